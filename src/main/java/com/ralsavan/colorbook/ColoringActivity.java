/*
 * Shows one line-art picture, lets the user flood-fill tapped areas with a chosen color, and
 * supports undo, redo, reset, saving as PNG and toggling a favourite. onCreate initialises the
 * image loader, then init reads the intent extras, binds views, builds the header and bottom tool
 * grids and loads the picture through setBitmaps, from a saved file, a local offline file or a
 * download; only then does setClick attach the touch handler. Each tap is mapped from screen to
 * bitmap pixels and filled on the static currentBitmap. undolist and redolist hold ModelUndoRedo
 * entries, and enableDisableUndo refreshes the header icons after each change. Saving checks
 * storage permissions, writes the drawn bitmap in SaveImageTask, records the path with its id,
 * then opens or returns to ShareImage.
 */
package com.ralsavan.colorbook;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorListener;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;
import com.ralsavan.colorbook.adapter.AdapterDialog;
import com.ralsavan.colorbook.adapter.AdapterSubColor;
import com.ralsavan.colorbook.adapter.BottomToolsAdapter;
import com.ralsavan.colorbook.adapter.HeaderToolsAdapter;
import com.ralsavan.colorbook.database.DatabaseAccess;
import com.ralsavan.colorbook.model.CustomFlag;
import com.ralsavan.colorbook.model.FavModel;
import com.ralsavan.colorbook.model.ModelColor;
import com.ralsavan.colorbook.model.ModelGetColors;
import com.ralsavan.colorbook.model.ModelUndoRedo;
import com.ralsavan.colorbook.model.StoreColorModel;
import com.ralsavan.colorbook.model.ToolsModel;
import com.ralsavan.colorbook.util.Constants;
import com.ralsavan.colorbook.util.ImageNetworkDialogInterface;
import com.ralsavan.colorbook.util.TheAnimationTask;
import com.ralsavan.colorbook.util.TouchImageView;

import hari.bounceview.BounceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ColoringActivity extends AppCompatActivity implements AdapterSubColor.ClickInterface , ImageNetworkDialogInterface {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public int RequestPermissionCode = 1;
    /**
     * Created in init and shared by both async tasks, which show it before work and dismiss it
     * after.
     */
    ProgressDialog progressDialog;

    TouchImageView imageView;
    RelativeLayout layout_dialog;

    /**
     * Static, so these are shared class-wide and outlive a single screen; originalBitmap is the
     * loaded picture whose width gives the touch scale, and bitmap is re-pointed to currentBitmap
     * on each tap and read by undo and redo.
     */
    public static Bitmap bitmap, originalBitmap;
    /**
     * Last tap position, converted into pixel coordinates of the bitmap before any fill uses it.
     */
    private static int currentX = 0, currentY = 0;
    /**
     * Hex string of the chosen swatch, set in init and ItemClick; fill_color holds the parsed
     * value actually used for filling.
     */
    public static String selected_color;

    /**
     * Mutable copy of the loaded picture that every fill, undo and redo paints on; replaced
     * whenever setBitmaps or a download loads the picture again.
     */
    public static Bitmap currentBitmap;


    /**
     * Read from the intent; when true and no saved work exists, image_path is decoded as a local
     * file instead of being downloaded.
     */
    boolean isOfflineMode;
    DatabaseAccess databaseAccess;

    ImageLoaderConfiguration config;
    ImageLoader imageLoader;
    DisplayImageOptions defaultOptions;

    /**
     * ImageLoader.getInstance() is a process-wide singleton, so the init call here acts on the
     * shared instance; defaultOptions turn off both memory and disc caching.
     */
    public void initImageLoader(Activity activity) {

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        config = new ImageLoaderConfiguration.Builder(activity)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        imageLoader = ImageLoader.getInstance();
        defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false).build();
    }

    AdView mAdView;


    /**
     * Runs on every onResume; an ad is requested only when the ADS_VISIBILITY string resource
     * equals "YES" exactly (case-sensitive), and any other value hides the ad view.
     */
    private void showBanner() {
        mAdView = findViewById(R.id.nativeadView);
        if(getString(R.string.ADS_VISIBILITY).equals("YES")){
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        showBanner();
    }

    /**
     * isSave turns true once saveImage starts writing and false again if writing fails, so after a
     * successful save back closes directly; otherwise the exit dialog asks first.
     */
    @Override
    public void onBackPressed() {
        if (!isSave) {
            showExitDialog();
        } else {
            finish();
        }
    }

    ImageView btn_close;

    public void setMainIntent() {
        finish();
    }

    /**
     * Used by back press and by header tool 0; the right button dismisses and then finishes the
     * screen, while the close button only dismisses.
     */
    public void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ColoringActivity.this);
        View dialogView = LayoutInflater.from(ColoringActivity.this).inflate(R.layout.dialog_exit_paint, null);

        builder.setView(dialogView);

        // This local btn_close shadows the field of the same name, so the field bound in init
        // keeps its own listener.
        ImageView btn_close = dialogView.findViewById(R.id.btn_close);
        ImageView btn_right = dialogView.findViewById(R.id.btn_right);

        BounceView.addAnimTo(btn_close);
        BounceView.addAnimTo(btn_right);

        AlertDialog alertDialog = builder.create();
        // The window exists once create() has run; a transparent background lets the custom
        // layout's own shape show instead of the default dialog frame.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        alertDialog.show();

        btn_close.setOnClickListener(view -> alertDialog.dismiss());

        btn_right.setOnClickListener(view -> {
            alertDialog.dismiss();
            setMainIntent();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coloring);

        // init must run before setClick, because setClick uses imageView, btn_close and
        // layout_dialog, which init binds.
        initImageLoader(this);
        init();
        setClick();
    }

    private void setClick() {


        // The field btn_close hides the color-group overlay that bottom tool 1 opens.
        btn_close.setOnClickListener(view -> layout_dialog.setVisibility(View.GONE));

        // a tap flood-fills the touched area with the current color and records it for undo/redo
        runOnUiThread(() -> imageView.setOnTouchListener((view, motionEvent) -> {
            // Only ACTION_UP starts a fill, so the down and move events of a pan or pinch do not
            // paint anything.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                // These raw view coordinates are overwritten just below by the bitmap coordinates.
                currentX = (int) motionEvent.getX();
                currentY = (int) motionEvent.getY();
                // transformCoordTouchToBitmap returns a point in the drawable's laid-out size, and
                // dividing by this scale maps it onto originalBitmap pixels; for example a
                // 540-pixel-wide bitmap drawn 1080 wide gives scale 2, so a mapped point (400,
                // 300) becomes pixel (200, 150).
                float scale = TouchImageView.drawableWidthForDeviceRelated/originalBitmap.getWidth();
                PointF pt = imageView.transformCoordTouchToBitmap(motionEvent.getX(), motionEvent.getY(), true);
                currentX= (int) (pt.x/scale);
                currentY= (int) (pt.y/scale);


                // Aliasing bitmap to currentBitmap keeps undo and redo, which read bitmap,
                // painting on the same object as the taps.
                bitmap = currentBitmap;
                // A tap that maps past the right or bottom edge is ignored, so getPixel is not
                // called outside the bitmap.
                if (bitmap.getWidth()>currentX && bitmap.getHeight() > currentY) {
                int selectedPixel = bitmap.getPixel(currentX, currentY);
                int fill_color = this.fill_color;
                Point point = new Point();
                point.x = currentX;
                point.y = currentY;

                if (bitmap.getWidth()>currentX && bitmap.getHeight() > currentY) {
                    Log.e("currentX", currentX + " " + currentY + " " + selectedPixel + " " + fill_color);

                    // The color under the tap is what the fill replaces; keeping it in the undo
                    // entry lets undo fill the same area back to it.
                    final int old_color = bitmap.getPixel(currentX, currentY);
                    // TheAnimationTask receives the seed point, the color to replace and the new
                    // color along with the view; its getBitmap() result becomes the new
                    // currentBitmap.
                    TheAnimationTask obj = new TheAnimationTask(bitmap, point, old_color, fill_color, imageView);
                    obj.execute();
                    currentBitmap = obj.getBitmap();
                    // Each tap is recorded in undolist with its point and both colors, and a new
                    // tap drops what could be redone, as the undo and redo icons show.
                    undolist.add(new ModelUndoRedo(point, old_color, fill_color));
                    redolist.clear();
                    enableDisableUndo();
                }
            }

        }
        // Returning false leaves the event unconsumed, so TouchImageView still receives every
        // event for its own zoom and pan handling.
        return false;
    }));
    }

    /**
     * Loads the color groups once and feeds the same list to the ViewPager, with one page of
     * swatches per group, and to the vertical list in the overlay; picking a group in the list
     * jumps the pager to that page and hides the overlay.
     */
    private void setColorPickerAdapters() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        rec_dialog.setLayoutManager(linearLayoutManager);

        dialog = new Dialog(ColoringActivity.this, android.R.style.Theme_Translucent_NoTitleBar);

        this.colors_list.clear();
        this.colors_list = ModelGetColors.getallcolordata();
        this.colorPagerAdapter = new ColorPagerAdapter(colors_list, getApplicationContext());
        this.pager_color.setAdapter(colorPagerAdapter);
        dialogRecAdapter = new AdapterDialog(getApplicationContext(), colors_list, (view, position) -> {
            pager_color.setCurrentItem(position);
            layout_dialog.setVisibility(View.GONE);
        });

        this.rec_dialog.setAdapter(dialogRecAdapter);

        colorPagerAdapter.notifyDataSetChanged();
        dialogRecAdapter.notifyDataSetChanged();

    }
    /**
     * Saved-path-to-id records; saveImage reloads them, appends one and persists the list after
     * each successful write.
     */
    public List<StoreColorModel> storeColorModel = new ArrayList<>();
    /**
     * Order matters: the undo lists and connectionDetector exist before anything reads them, views
     * are bound before setBitmaps draws into imageView, and setHeaderAdapter has run before the
     * final enableDisableUndo uses headerToolsModels and headerToolsAdapter.
     */
    private void init() {
        this.undolist = new ArrayList<>();
        this.redolist = new ArrayList<>();

        connectionDetector = new ConnectionDetector(this);

        // Missing boolean extras default to false; the string extras are null when absent.
        isOfflineMode = getIntent().getBooleanExtra(Constants.IsOffLineMode, false);
        isEdit = getIntent().getBooleanExtra(Constants.IsEdit, false);
        image_path = getIntent().getStringExtra(Constants.SEND_IMG);
        image_id = getIntent().getStringExtra(Constants.REF_ID);

        progressDialog = new ProgressDialog(ColoringActivity.this);
        paintLayout = findViewById(R.id.paintLayout);
        imageView = findViewById(R.id.imageView);
        layout_dialog = findViewById(R.id.layout_dialog);
        pager_color = findViewById(R.id.pager_color);
        btn_close = findViewById(R.id.btn_close);
        rec_dialog = findViewById(R.id.rec_dialog);
        progress_bar = findViewById(R.id.progress_bar);
        header_rec = findViewById(R.id.header_rec);
        bottom_rec = findViewById(R.id.bottom_rec);

        selected_color = Constants.DEFAULT_COLOR;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // DEFAULT_COLOR must be a valid color string.
        fill_color = Color.parseColor(Constants.DEFAULT_COLOR);
        selected_color = Constants.DEFAULT_COLOR;

        setHeaderAdapter();
        setBottomAdapter();
        setBitmaps();

        setColorPickerAdapters();
        AdapterSubColor.setInterface(ColoringActivity.this);

        BounceView.addAnimTo(btn_close);

        enableDisableUndo();
    }


    /**
     * ARGB color used for new fills; set from DEFAULT_COLOR in init, from a swatch in ItemClick
     * and from the picker dialog.
     */
    int fill_color;

    private void redo() {
        //if we've got more redo then proceed with this
        if (redolist.size() > 0) {
            // Both operations work on the shared static bitmap, which the tap handler points at
            // the latest fill result.
            // This replays the stored point, painting old_color again with new_color from the
            // last entry of redolist, and then moves that entry to undolist.
            TheAnimationTask obj = new TheAnimationTask(bitmap, redolist.get(redolist.size() - 1).point, redolist.get(redolist.size() - 1).old_color, redolist.get(redolist.size() - 1).new_color,imageView);
            obj.execute();
            currentBitmap = obj.getBitmap();
            // The entry moves as the same object, so a later undo repaints exactly the point and
            // colors that were redone.
            undolist.add(redolist.get(redolist.size() - 1));
            redolist.remove(redolist.size() - 1);
        }
        enableDisableUndo();
    }

    private void undo() {

        //if we've got more undo then proceed with this
        if (undolist.size() > 0) {

            // This repaints the last entry of undolist from new_color back to old_color and moves
            // the entry to redolist, which is the mirror of redo().
            TheAnimationTask obj = new TheAnimationTask(bitmap, undolist.get(undolist.size() - 1).point, undolist.get(undolist.size() - 1).new_color, undolist.get(undolist.size() - 1).old_color,imageView);
            obj.execute();
            currentBitmap = obj.getBitmap();
            // Entries leave undolist last-in-first-out: after taps A then B, the first undo
            // reverts B and the second reverts A, leaving redolist as [B, A] so redo replays A
            // first.
            redolist.add(undolist.get(undolist.size() - 1));
            undolist.remove(undolist.size() - 1);
        }

        //oncall remember to enable disable the undo and redo
        enableDisableUndo();
    }

    HeaderToolsAdapter headerToolsAdapter;
    List<ToolsModel> headerToolsModels;
    RecyclerView header_rec, bottom_rec;

    //    undo and redo array lists store the positions of the pixels that we have tapped
    public ArrayList<ModelUndoRedo> undolist, redolist;


    /**
     * Header positions 2 and 3 are the redo and undo tools, matching the click switch in
     * setHeaderAdapter; their icons show the active drawable only while the matching list is
     * non-empty, and setArray hands the updated models back to the adapter.
     */
    public void enableDisableUndo() {

        if (redolist.size() > 0) {
            headerToolsModels.get(2).setUn_select_icon(R.drawable.redo);
        } else {
            headerToolsModels.get(2).setUn_select_icon(R.drawable.redo_unselected);
        }

        if (undolist.size() > 0) {
            headerToolsModels.get(3).setUn_select_icon(R.drawable.undo);
        } else {
            headerToolsModels.get(3).setUn_select_icon(R.drawable.undo_unselected);
        }

        headerToolsAdapter.setArray(headerToolsModels);
    }

    /**
     * Five columns; positions map to exit (0), reset (1), redo (2), undo (3) and save (4), which
     * relies on the order Constants.getHeaderColorModel returns.
     */
    public void setHeaderAdapter() {

        header_rec.setLayoutManager(new GridLayoutManager(getApplicationContext(), 5));

        headerToolsModels = Constants.getHeaderColorModel();
        headerToolsAdapter = new HeaderToolsAdapter(ColoringActivity.this, headerToolsModels, (position, view) -> {
            switch (position) {
                case 0:
                    showExitDialog();
                    break;
                case 1:
                    imageView.resetZoom();
                    // Resetting reloads the image from its source, which replaces currentBitmap
                    // and discards all fills, and with them the undo and redo lists.
                    setBitmaps();
                    undolist.clear();
                    redolist.clear();
                    enableDisableUndo();
                    break;
                case 2:
                    redo();
                    enableDisableUndo();
                    break;
                case 3:
                    undo();
                    enableDisableUndo();
                    break;
                case 4:
                    // Saving needs both read and write storage grants; without them the request is
                    // made, and onRequestPermissionsResult starts the save once the grant arrives.
                    if (!checkPermission(getApplicationContext())) {
                        requestPermission();
                    } else {
                        new SaveImageTask().execute();
                    }
                    break;
            }

        });
        header_rec.setAdapter(headerToolsAdapter);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around the background write; the result
     * is the written file's path, or null when saving failed.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();

        }

        @Override
        protected String doInBackground(Void... voids) {
            // saveImage replaces image_path with the new file's path before returning true, so the
            // string passed on is the file just written.
            return saveImage() ? image_path : null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();
            // A file that could not be written is neither shown nor reported as saved.
            if (s == null) {
                return;
            }

            // When editing, the share intent is returned as RESULT_OK and the screen closes.
            // Otherwise the share screen is opened on top.
            Intent intent = new Intent(ColoringActivity.this, ShareImage.class);
            // ShareImage receives the saved path, the reference id and IS_PAINT set to true.
            intent.putExtra(Constants.imgPath, image_path);
            intent.putExtra(Constants.REF_ID, image_id);
            intent.putExtra(Constants.IS_PAINT, true);
            if (isEdit) {
                setResult(RESULT_OK, intent);
                finish();
            } else {
                startActivity(intent);
                Toast.makeText(ColoringActivity.this, ""+getString(R.string.save_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Index of the favourite tool in the reversed bottomToolsModels, which is also case 3 in its
     * click switch.
     */
    int FAV_ACTION = 3;
    boolean isEdit = false;

    public void addFavImage() {
        String image_id = this.image_id;
        // favList is refreshed from the database first, so the toggle is decided against stored
        // data rather than a stale list.
        getData();
        Log.e("imgList2===", "" + image_id);
        // When the current id is already stored it is removed, otherwise it is inserted, so each
        // tap toggles the favourite. The list is re-read afterwards so favList reflects the
        // database.
        if (favList.size() > 0) {
            // contains compares by equals: with favList ["a", "b"], an id "b" is deleted and an id
            // "c" is inserted.
            if (favList.contains(image_id)) {
                deleteData(image_id);
            } else {
                insertData(image_id);
            }
        } else {
            insertData(image_id);
        }
        getData();
    }

    int selectIcon, unSelectIcon;

    /**
     * Picks the red icon pair when image_id is already a favourite and the default pair otherwise;
     * it runs once during setup and again after each toggle.
     */
    public void setFavArray() {
        this.selectIcon = R.drawable.un_fav_select;
        this.unSelectIcon = R.drawable.un_fav_select_1;

        getData();
        if (favList.size() > 0) {
            Log.e("imgList2===", favList.size() + "===" + favList.contains(image_id));
            if (favList.contains(image_id)) {
                this.selectIcon = R.drawable.fav_red_select;
                this.unSelectIcon = R.drawable.fav_red_unselect;
            }
        }

        bottomToolsModels.get(FAV_ACTION).setIcon(selectIcon);
        bottomToolsModels.get(FAV_ACTION).setUn_select_icon(unSelectIcon);
        // On the first call from setPreViewAdapter the adapter does not exist yet, so only the
        // models are updated.
        if (bottomToolsAdapter != null) {
            bottomToolsAdapter.notifyDataSetChanged();
        }


    }

    private List<String> favList = new ArrayList<>();

    /**
     * Each call opens the database, replaces favList with the stored ids and closes it again; the
     * other two helpers below open and close around their single operation in the same way.
     */
    public void getData() {
        databaseAccess = DatabaseAccess.getInstance(ColoringActivity.this);
        databaseAccess.open();
        favList = databaseAccess.getFavData();
        databaseAccess.close();
    }

    public void deleteData(String url) {
        databaseAccess = DatabaseAccess.getInstance(ColoringActivity.this);
        databaseAccess.open();
        databaseAccess.deleteFavData(url);
        databaseAccess.close();
    }

    /**
     * The value stored as image_url is whatever is passed in, which addFavImage supplies as
     * image_id.
     */
    public void insertData(String imgLink) {
        FavModel favModel = new FavModel();
        favModel.image_url = imgLink;
        databaseAccess = DatabaseAccess.getInstance(ColoringActivity.this);
        databaseAccess.open();
        databaseAccess.insertFavData(favModel);
        databaseAccess.close();
    }

    BottomToolsAdapter bottomToolsAdapter;
    List<ToolsModel> bottomToolsModels;

    public void setBottomAdapter() {
        // Four columns for the bottom tools.
        bottom_rec.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));

        bottomToolsModels = Constants.getBottomColorModel();
        setPreViewAdapter();
    }

    public void setPreViewAdapter() {

        // Reverses the list in place, so the positions in the switch below and FAV_ACTION refer to
        // the reversed order; setFavArray must come after this so it updates the right entry.
        Collections.reverse(bottomToolsModels);
        setFavArray();
        bottomToolsModels.get(0).setSelect(true);
        Log.e("bottomToolsModels", "" + bottomToolsModels.size());
        bottomToolsAdapter = new BottomToolsAdapter(ColoringActivity.this, bottomToolsModels, new BottomToolsAdapter.SetClickListener() {
            @Override
            public void OnItemClick(int position) {
                switch (position) {
                    case 0:
                        // Position 0 starts selected and has no action.
                        break;
                    case 1:
                        // Opens the color-group overlay, which btn_close or picking a group hides
                        // again.
                        layout_dialog.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        setColorDialog();
                        break;
                    case 3:
                        addFavImage();
                        setFavArray();
                        break;
                }

            }
        });
        bottom_rec.setAdapter(bottomToolsAdapter);

    }

    boolean isSave = false;
    FrameLayout paintLayout;

    /**
     * Loads the picture from one of three sources: saved work on disk, a download when online mode
     * is set, or a local file in offline mode. The disk paths fill originalBitmap and
     * currentBitmap at once; the download fills them later in onPostExecute.
     */
    public void setBitmaps() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // When Constants.workImgSavedOrNot reports image_path as saved work under
        // SAVED_COLORING_PATH, the file is decoded directly.
        if (Constants.workImgSavedOrNot(getApplicationContext(), image_path, Constants.SAVED_COLORING_PATH)) {
            originalBitmap = BitmapFactory.decodeFile(image_path);
            imageView.setImageBitmap(originalBitmap);

            // copy(config, true) yields a mutable bitmap, which a fill that writes pixels needs;
            // BitmapFactory returns immutable bitmaps by default.
            currentBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        } else if (!isOfflineMode) {
            // Without a connection the network dialog is shown, and its callbacks
            // onImageCheckNetwork and onImageDialogBackPress retry or leave.
            if (connectionDetector.isConnectingToInternet()) {
                new getImageFromUrl().execute();
            } else {
                Constants.showImageNetworkDialog(ColoringActivity.this, this);
            }
        } else {
            Log.e("offlineClickInterface", "" + image_path);
            originalBitmap = BitmapFactory.decodeFile(image_path);
            imageView.setImageBitmap(originalBitmap);

            currentBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        }

    }


    RecyclerView rec_dialog;

    @Override
    public void onImageCheckNetwork() {
        if (connectionDetector.isConnectingToInternet()) {
            new ColoringActivity.getImageFromUrl().execute();
        } else {
            Constants.showImageNetworkDialog(ColoringActivity.this, this);
        }
    }


    @Override
    public void onImageDialogBackPress() {
        finish();
    }

    /**
     * Downloads the picture from UPLOAD_URL followed by image_path; a malformed URL or any I/O
     * error yields a null bitmap.
     */
    public class getImageFromUrl extends AsyncTask<String, String, Bitmap> {

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }

        public getImageFromUrl() {
        }


        @Override
        protected Bitmap doInBackground(String... param) {
            Bitmap bitmap = null;
            try {

                URL url = new URL(Constants.UPLOAD_URL + image_path);
                Log.e("getimgs==", "--" + Constants.UPLOAD_URL + image_path);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                // decodeStream also returns null when the data cannot be decoded as an image.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                httpURLConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(final Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // On a null result the progress dialog is still dismissed and, as with no connection,
            // the network dialog offers a retry or a way back, so no tap reaches a missing picture.
            if (bitmap != null) {
                progressDialog.dismiss();
                // A successful download replaces originalBitmap and gives the fills a fresh
                // mutable copy in currentBitmap.
                originalBitmap = bitmap;

                imageView.setImageBitmap(originalBitmap);
                currentBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            } else {
                progressDialog.dismiss();
                if (!isFinishing())
                    Constants.showImageNetworkDialog(ColoringActivity.this, ColoringActivity.this);
            }
        }
    }

    AdapterDialog dialogRecAdapter;
    AdapterSubColor subColorAdapter;
    ColorPagerAdapter colorPagerAdapter;
    ViewPager pager_color;

    /**
     * One page per color group, each showing the group name and a horizontal list of its swatches;
     * the page index is handed to AdapterSubColor so ItemClick receives it back as page_pos.
     */
    public class ColorPagerAdapter extends PagerAdapter {


        List<ModelColor> colorList;
        Context context;

        ColorPagerAdapter(List<ModelColor> colorList, Context context) {
            this.colorList = colorList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return colorList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_pagercolor, container, false);
            TextView tv_color_name = view.findViewById(R.id.tv_color_name);
            // rec_2 and subColorAdapter always hold the most recently instantiated page, not
            // necessarily the visible one.
            rec_2 = view.findViewById(R.id.rec_2);

            tv_color_name.setText(colorList.get(position).name);

            subColorAdapter = new AdapterSubColor(getApplicationContext(), colorList.get(position).getSetColors(), position);
            rec_2.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
            rec_2.setAdapter(subColorAdapter);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    RecyclerView rec_2;
    ConnectionDetector connectionDetector;
    ProgressBar progress_bar;

    Dialog dialog;

    @Override
    public void ItemClick(View view, int pos, String color, int page_pos) {
        ColoringActivity.selected_color = color;

        // Color.parseColor throws IllegalArgumentException if a swatch string is not a valid
        // color.
        this.fill_color = Color.parseColor(color);
        pager_color.setAdapter(colorPagerAdapter);
        pager_color.setCurrentItem(page_pos);
    }

    List<ModelColor> colors_list = new ArrayList<>();

    /**
     * Builds a full-width, centred dialog with a ColorPickerView and a brightness slider; select
     * copies the last picked color into fill_color, and close discards it.
     */
    public void setColorDialog() {

        final Dialog dialog = new Dialog(ColoringActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_select_color_pallete);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the window's current attributes so that only width, height and gravity are
        // overridden.
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        // Back can still cancel the dialog, but a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.getWindow().setAttributes(layoutParams);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ColorPickerView colorPickerView = dialog.findViewById(R.id.colorPickerView);
        ImageView btn_close_picker = dialog.findViewById(R.id.btn_close_picker);
        ImageView btn_select_color = dialog.findViewById(R.id.btn_select_color);
        BrightnessSlideBar brightnessSlideBar = dialog.findViewById(R.id.brightnessSlide);
        // A one-element array lets the listener lambda update a value the select button later
        // reads, since lambdas capture only effectively final locals; it stays 0 until the
        // listener delivers a color.
        final int[] pickedColor = new int[1];
        BounceView.addAnimTo(btn_close_picker);
        BounceView.addAnimTo(btn_select_color);
        colorPickerView.attachBrightnessSlider(brightnessSlideBar);

        CustomFlag customFlag = new CustomFlag(this, R.layout.layout_flag);
        colorPickerView.setFlagView(customFlag);
        colorPickerView.setColorListener((ColorListener) (color, fromUser) -> {
            pickedColor[0] = color;
        });

        btn_close_picker.setOnClickListener(view -> dialog.dismiss());

        btn_select_color.setOnClickListener(view -> {
                    fill_color = pickedColor[0];
                    dialog.dismiss();
                }
        );
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


    /**
     * This runs on a background thread from SaveImageTask. It returns false when the file could
     * not be written.
     */
    private boolean saveImage() {
        // Zoom is reset before the drawable's bitmap is read.
        imageView.resetZoom();

        // Set before writing so back skips the exit dialog once saving starts; the catch below
        // clears it again on failure.
        isSave = true;

        // Saves under the app-specific external files directory plus SAVED_COLORING_PATH; mkdirs
        // creates any missing parent folders.
        String savePath = this.getExternalFilesDir(null).getAbsolutePath() + Constants.SAVED_COLORING_PATH;

        File file = new File(savePath);

        if (!file.exists()) {
            file.mkdirs();
        }

        // The bitmap written is the one the image view is currently drawing, taken from its
        // BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        File imageFile = null;

        // Editing overwrites the file at image_path; otherwise each save creates a new file named
        // from the current time in milliseconds.
        if (this.isEdit) {
            imageFile = new File(image_path);
        } else {
            imageFile = new File(file, System.currentTimeMillis() + ".png");
        }

        try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
            // PNG ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            isSave = false;
            return false;
        }

        // image_path now points at the written file, so SaveImageTask passes it on and a later
        // edit save targets the same file.
        image_path = imageFile.getAbsolutePath();

        // The saved path-to-id records are loaded, and the new mapping is appended and persisted
        // once the file is written.
        storeColorModel = Constants.getStoreColorModel(this);
        storeColorModel.add(new StoreColorModel(imageFile.getAbsolutePath(), image_id));
        Constants.saveModel(this, storeColorModel);

        // Two media-scan broadcasts are sent, the first for the external storage root and the
        // second for the new file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        sendBroadcast(intent);

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
        return true;
    }

    public void requestPermission() {
        // Both storage permissions are requested together under the same request code.
        ActivityCompat.requestPermissions(ColoringActivity.this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, RequestPermissionCode);
    }


    /**
     * Returns true only when both read and write storage are granted.
     */
    public boolean checkPermission(Context context) {
        int readPermissionResult = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        int writePermissionResult = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return readPermissionResult == PackageManager.PERMISSION_GRANTED &&
                writePermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == RequestPermissionCode) {
            // The save starts only when the first result, for READ_EXTERNAL_STORAGE in the order
            // requested, is granted; an empty result or a denial does nothing further.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new SaveImageTask().execute();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * image_path is a local file path or a path appended to UPLOAD_URL, depending on the source,
     * and becomes the saved file's path after a save. image_id is the reference passed to
     * ShareImage, used as the favourite key and stored with each saved path.
     */
    String image_path, image_id;
}
