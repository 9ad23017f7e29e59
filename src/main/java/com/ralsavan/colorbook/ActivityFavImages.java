/*
 * Shows the user's favourite images in a two-column grid, taken either from the server's image
 * list or from images already saved on the device, and downloads a chosen image with what is
 * needed to draw it offline. Favourite ids come from the local database through getData and filter
 * whichever source is active; isOfflineMode picks the source, and the toolbar switch flips it. An
 * online download runs as a chain that passes its state through shared fields: DownloadImage
 * fetches the line image, DownloadSaveImageTask writes it and may loop once more for the colour
 * image, and then getAllStepsByImageId, DownloadBitmaps, savePreViewBitmap and saveColorImage
 * fetch the steps and a preview and store them under the image id. Saved records live in the
 * static subImageList and are written back through Constants after each change.
 */
package com.ralsavan.colorbook;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralsavan.colorbook.adapter.SelectFavImageAdapter;
import com.ralsavan.colorbook.database.DatabaseAccess;
import com.ralsavan.colorbook.model.BitmapResponse;
import com.ralsavan.colorbook.model.EatResponse;
import com.ralsavan.colorbook.model.ModelImages;
import com.ralsavan.colorbook.model.ModelStep;
import com.ralsavan.colorbook.model.StoreSubModel;
import com.ralsavan.colorbook.util.Constants;
import com.ralsavan.colorbook.util.ImageDialogInterface;
import com.ralsavan.colorbook.util.NetworkDialogInterface;

import hari.bounceview.BounceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Implements NetworkDialogInterface so that the network dialog shown from Constants can either
 * retry the image request or close this screen.
 */
public class ActivityFavImages extends AppCompatActivity implements NetworkDialogInterface {
    /**
     * Every image from the last successful server response; fillimages holds the subset whose
     * imageId is in favList and is the list the online adapter shows.
     */
    List<ModelImages.Image> allFillimages = new ArrayList<>();
    List<ModelImages.Image> fillimages = new ArrayList<>();
    /**
     * Image ids of the favourites, replaced as a whole on each getData call; every filter in this
     * class matches against it.
     */
    List<String> favList = new ArrayList<>();
    ConnectionDetector cd;
    TextView tv_toolbar_title, text_no_data;
    ImageView btn_offline;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    SelectFavImageAdapter recMainAdapter;
    DatabaseAccess databaseAccess;
    InterstitialAd mInterstitialAd;
    /**
     * Adapter position of the item last tapped or downloaded; DownloadSaveImageTask refreshes this
     * row once the saved record is added.
     */
    int notifyPosition;
    /**
     * State of the current download chain: imgName and colorImgName are server file names,
     * saveFile and colorSaveFile are the absolute paths written, saveImageId is the record key,
     * and preViewFile is the preview's path. A second download started before the chain ends
     * overwrites them.
     */
    String imgName, saveFile, saveImageId, colorImgName, colorSaveFile, preViewFile;
    /**
     * False during the line-image pass and true during the colour pass; it picks the target file
     * name in saveImageToInternalStorage and decides whether DownloadImage shows a progress
     * dialog.
     */
    boolean isColor;
    ImageLoaderConfiguration config;
    ImageLoader imageLoader;
    DisplayImageOptions defaultOptions;
    /**
     * Every saved offline record, shared by all instances because it is static; storeSubImages
     * replaces it with a fresh copy read back from the store after each write.
     */
    public static List<StoreSubModel> subImageList = new ArrayList<>();
    ConnectionDetector connectionDetector;
    /**
     * preViewUpdateBitmap is set to the same object as preViewBitmap; bitmap carries the last
     * downloaded image from DownloadImage to DownloadSaveImageTask.
     */
    Bitmap preViewBitmap, preViewUpdateBitmap, bitmap;
    List<ModelStep.Step> imageStepsList;
    /**
     * Saved records filtered to the current favourites; this is the list the offline adapter
     * shows.
     */
    List<StoreSubModel> storeSubImageList = new ArrayList<>();
    boolean isOfflineMode = false;
    /**
     * Holds file paths rather than bitmaps: one per step, in the same order as imageStepsList,
     * with null for any step that failed to save.
     */
    List<String> bitmapList = new ArrayList<>();

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds a new interstitial and starts loading it. Because it runs on every resume, an ad
     * already shown is replaced when the user comes back. Callers check isLoaded before showing
     * it.
     */
    public void setmInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest request = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cd = new ConnectionDetector(this);
        // Ads are used only when this string resource equals YES; otherwise mInterstitialAd stays
        // null and every navigation happens at once.
        if (getString(R.string.ADS_VISIBILITY).equals("YES")) {
            setmInterstitialAd();
        }
        // Refreshes the grid when the user returns to this screen. On the first resume in online
        // mode the adapter may not exist yet, because it is built only after the server responds,
        // so the refresh is skipped.
        if (recMainAdapter != null) setAdapterData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_image);

        // Starts in the mode passed by the caller; defaults to online when the extra is absent.
        isOfflineMode = getIntent().getBooleanExtra(Constants.IsOffLineMode, false);
        config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        imageLoader = ImageLoader.getInstance();
        // Memory and disc caching are both off, so each loadImage call with these options fetches
        // the image from the network again.
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .build();

        // init must come before setClick, because setClick attaches a listener to btn_offline,
        // which init looks up.
        init();
        setClick();
        tv_toolbar_title.setText(getResources().getString(R.string.favourite));
    }

    private void setClick() {
        btn_offline.setOnClickListener(view -> {
            // Flips the mode and then reruns the whole load, so the switch icon and the grid
            // source change together.
            isOfflineMode = !isOfflineMode;
            setAllScreenData();
        });
    }

    /**
     * Updates the switch icon, reloads the favourites and then picks a source. Online with a
     * connection sends the server request; online without one forces offline mode, turns the
     * switch on and shows a toast; offline goes straight to the saved records. When there are no
     * favourites, only the no-data text is shown and the grid keeps whatever it had.
     */
    public void setAllScreenData() {
        if (isOfflineMode) {
            btn_offline.setImageResource(R.drawable.switch_on);
        } else {
            btn_offline.setImageResource(R.drawable.switch_off);
        }

        getData();
        if (favList.size() > 0) {
            getData();
            text_no_data.setVisibility(View.VISIBLE);
            if (!isOfflineMode) {
                if (connectionDetector.isConnectingToInternet()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    getAllImageByCategory();
                } else {
                    // The forced switch to offline mode stays in effect, so later passIntent calls
                    // also send offline mode to the next activity.
                    isOfflineMode = true;
                    btn_offline.setImageResource(R.drawable.switch_on);
                    setOfflineModel();
                    Toast.makeText(this, "" + getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            } else {
                setOfflineModel();
            }
        } else {
            text_no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the grid only if the store holds at least one saved record; GetOfflineData then
     * reloads those records and builds the adapter. With none saved, the grid is hidden and a
     * no-data toast appears.
     */
    public void setOfflineModel() {
        if (Constants.getOfflineDataById(getApplicationContext()).size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            new GetOfflineData().execute();
        } else {
            recyclerView.setVisibility(View.GONE);
            text_no_data.setVisibility(View.VISIBLE);
            Toast.makeText(this, "" + getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
    }

    private void init() {
        connectionDetector = new ConnectionDetector(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar installed on the line above; the title is
        // cleared because tv_toolbar_title shows the screen name instead.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("");
        ImageView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> backIntent());
        BounceView.addAnimTo(btn_back);
        btn_offline = findViewById(R.id.btn_offline);
        text_no_data = findViewById(R.id.text_no_data);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        recyclerView = findViewById(R.id.recyclerView);

        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // Saved records are loaded before setAllScreenData, which may go straight to offline mode.
        subImageList = Constants.getOfflineDataById(getApplicationContext());
        setAllScreenData();
    }

    /**
     * Re-reads the favourites, rebuilds storeSubImageList from subImageList and installs a new
     * offline adapter. A tap decodes the saved file at the record's path and shows it in the image
     * dialog, whose buttons open colouring with coloringPath or drawing with path.
     */
    public void setOfflineAdapter() {
        getData();
        storeSubImageList.clear();
        for (int i = 0; i < subImageList.size(); i++) {
            if (favList.contains(subImageList.get(i).image_id)) {
                storeSubImageList.add(subImageList.get(i));
            }
        }

        if (storeSubImageList.size() > 0) {
            text_no_data.setVisibility(View.GONE);
        } else {
            text_no_data.setVisibility(View.VISIBLE);
        }

        recMainAdapter = new SelectFavImageAdapter(this, isOfflineMode, storeSubImageList, new SelectFavImageAdapter.OfflineClickInterface() {
            @Override
            public void recItemClick(View view, StoreSubModel storeSubModel, final int position) {
                Constants.showImageDialog(BitmapFactory.decodeFile(storeSubModel.path), ActivityFavImages.this, storeSubModel.image_id, new ImageDialogInterface() {
                    @Override
                    public void onDialogColoring() {
                        // coloringPath is null for records saved without a colour image, so
                        // colouring is refused with a toast.
                        if (!TextUtils.isEmpty(storeSubModel.coloringPath)) {
                            // When an ad has loaded, navigation waits until the ad closes;
                            // otherwise the next screen opens at once.
                            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        passIntent(ColoringActivity.class, storeSubModel.coloringPath, storeSubModel.image_id);
                                    }
                                });
                            } else {
                                passIntent(ColoringActivity.class, storeSubModel.coloringPath, storeSubModel.image_id);
                            }
                        } else {
                            Toast.makeText(ActivityFavImages.this, getString(R.string.img_not_available), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDialogDrawing() {
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    notifyPosition = position;
                                    passIntent(DrawingActivity.class, storeSubModel.path, storeSubModel.image_id);
                                }
                            });
                        } else {
                            notifyPosition = position;
                            passIntent(DrawingActivity.class, storeSubModel.path, storeSubModel.image_id);
                        }
                    }

                    @Override
                    public void onDialogDismiss() {
                        // Re-reads the favourites and refilters into the existing adapter after
                        // the dialog closes.
                        setAdapterData();
                    }
                });
            }

            @Override
            public void onDeleteImage(View view, String img) {
                // img is the saved file's absolute path, the same value held in
                // StoreSubModel.path.
                showDeleteDialog(img);
            }
        });
        recyclerView.setAdapter(recMainAdapter);
        recMainAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation with a custom layout: btn_right deletes the image and closes the
     * dialog, and btn_close only closes it.
     */
    private void showDeleteDialog(String img) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_delete_photo, null);
        builder.setView(v);

        ImageView btn_close = v.findViewById(R.id.btn_close);
        ImageView btn_right = v.findViewById(R.id.btn_right);

        BounceView.addAnimTo(btn_close);
        BounceView.addAnimTo(btn_right);

        final AlertDialog dialog = builder.create();
        // The transparent window background lets the custom layout's own shape show;
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        dialog.show();

        btn_close.setOnClickListener(v1 -> dialog.dismiss());
        btn_right.setOnClickListener(v1 -> {
            deleteImage(img);
            dialog.dismiss();
        });

    }

    /*delete offline image*/
    public void deleteImage(String img) {
        File fdelete = new File(img);
        fdelete.delete();
        // Only the first record with this path is removed, and the loop stops right after the
        // removal, so the shifted indexes are never visited.
        for (int i = 0; i < storeSubImageList.size(); i++) {
            if (img.equals(storeSubImageList.get(i).path)) {
                storeSubImageList.remove(storeSubImageList.get(i));
                break;
            }
        }

        // subImageList is the full list that storeSubImages writes next, so this removal is the
        // one that reaches the store.
        for (int i = 0; i < subImageList.size(); i++) {
            if (img.equals(subImageList.get(i).path)) {
                subImageList.remove(subImageList.get(i));
                break;
            }
        }

        // storeSubImages also rebuilds storeSubImageList from the store, so the list given to the
        // adapter below reflects what was saved.
        storeSubImages();
        if (storeSubImageList.size() == 0) {
            text_no_data.setVisibility(View.VISIBLE);
        } else {
            text_no_data.setVisibility(View.GONE);
        }
        recMainAdapter.setOfflineArray(storeSubImageList);
        // Asks the media scanner to rescan the external storage root after the deletion; the
        // callback only logs the result.
        MediaScannerConnection.scanFile(this,
                new String[]{Environment.getExternalStorageDirectory().toString()},
                null,
                (path, uri) -> {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                });
    }

    /**
     * Saves subImageList to the store, then reads it back and refilters it to the favourites. The
     * order matters: clear runs on the same list object that eatResponse holds, so clearing before
     * the save would store an empty list.
     */
    public void storeSubImages() {
        EatResponse eatResponse = new EatResponse();
        eatResponse.eatList = new ArrayList<>();
        // eatList points at subImageList itself; the empty list created on the line above is
        // discarded.
        eatResponse.eatList = subImageList;
        Constants.setOfflineDataById(getApplicationContext(), eatResponse);
        subImageList.clear();
        subImageList = Constants.getOfflineDataById(getApplicationContext());
        storeSubImageList.clear();
        for (int i = 0; i < subImageList.size(); i++) {
            if (favList.contains(subImageList.get(i).image_id)) {
                storeSubImageList.add(subImageList.get(i));
            }
        }
        if (storeSubImageList.size() > 0) {
            text_no_data.setVisibility(View.GONE);
        } else {
            text_no_data.setVisibility(View.VISIBLE);
        }

        Log.e("imgList45===", "===" + subImageList.size());
    }

    /**
     * Sends a POST request with no parameters to IMAGES_URL and parses the reply with Gson. A
     * reply with success equal to 1 and a non-null image list becomes allFillimages and builds the
     * online adapter; any other parsed reply opens the no-data dialog. A network error only
     * dismisses the progress dialog.
     */
    public void getAllImageByCategory() {
        showProgressDialog(getString(R.string.please_wait));
        StringRequest req = new StringRequest(Request.Method.POST, Constants.IMAGES_URL,
                response -> {
                    Log.e("result==", "--ImageByCat" + response);
                    if (!TextUtils.isEmpty(response) && response != null) {
                        ModelImages model = new Gson().fromJson(response, ModelImages.class);
                        Log.e("getmodeldata==", "--images" + model.toString());
                        progressDialog.dismiss();
                        if (model.data.success == 1) {
                            if (model.data.images != null) {
                                allFillimages = model.data.images;
                                setAdapter();
                            } else {
                                Constants.showNoDataDialog(this);
                            }
                        } else {
                            Constants.showNoDataDialog(this);
                        }
                    }
                },
                error -> {
                    Log.e("error==", "--ImageByCat" + error);
                    progressDialog.dismiss();
                }) {
        };
        // A new queue is made for each request and stopped once that request finishes, so its
        // worker threads do not keep running.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(req);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
    }

    /**
     * Filters allFillimages by the current favourites into fillimages and installs a new online
     * adapter. Tapping an item loads the full image and opens the image dialog; the download
     * button starts the save chain for that item.
     */
    public void setAdapter() {
        fillimages.clear();
        getData();
        for (int i = 0; i < allFillimages.size(); i++) {
            if (favList.contains(allFillimages.get(i).imageId)) {
                fillimages.add(allFillimages.get(i));
            }
        }

        if (fillimages.size() > 0) {
            text_no_data.setVisibility(View.GONE);
        } else {
            text_no_data.setVisibility(View.VISIBLE);
        }

        recMainAdapter = new SelectFavImageAdapter(this, fillimages, new SelectFavImageAdapter.ClickInterface() {
            @Override
            public void recItemClick(View view, final int position, final ModelImages.Image image) {
                // Stays visible until the image loads or fails to load.
                showProgressDialog(getString(R.string.please_wait));
                notifyPosition = position;
                // The full image is loaded from UPLOAD_URL plus its file name, with caching off,
                // so every tap downloads it again.
                imageLoader.loadImage(Constants.UPLOAD_URL + image.image, defaultOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        progressDialog.dismiss();
                        Constants.showImageDialog(loadedImage, ActivityFavImages.this, image.imageId, new ImageDialogInterface() {
                            @Override
                            public void onDialogColoring() {
                                // Colouring needs a colour file name from the server; the next
                                // activity receives that name, not a local path.
                                if (!TextUtils.isEmpty(image.colorImage)) {
                                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                        mInterstitialAd.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdClosed() {
                                                super.onAdClosed();
                                                passIntent(ColoringActivity.class, image.colorImage, image.imageId);
                                            }
                                        });
                                    } else {
                                        passIntent(ColoringActivity.class, image.colorImage, image.imageId);
                                    }
                                } else {
                                    Toast.makeText(ActivityFavImages.this, getString(R.string.img_not_available), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onDialogDrawing() {
                                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            notifyPosition = position;
                                            // In online mode, drawing receives the server file
                                            // name of the line image.
                                            passIntent(DrawingActivity.class, image.image, image.imageId);
                                        }
                                    });
                                } else {
                                    notifyPosition = position;
                                    passIntent(DrawingActivity.class, image.image, image.imageId);
                                }
                            }

                            @Override
                            public void onDialogDismiss() {
                                setAdapterData();
                            }
                        });
                    }
                });
            }

            @Override
            public void onDownloadClick(View view, int position) {
                // The shared download fields are filled before the chain starts, because every
                // later stage reads them rather than taking arguments.
                notifyPosition = position;
                imgName = fillimages.get(position).image;
                saveImageId = fillimages.get(position).imageId;
                colorImgName = fillimages.get(position).colorImage;
                // Reset so that a colour path left by an earlier download is not attached to this
                // image's record.
                colorSaveFile = null;
                // A missing permission is asked for and the download does not start: the user taps
                // download again after granting.
                if (isPermissionMissing(getApplicationContext())) {
                    requestPermission();
                } else {
                    // The first pass always fetches the line image; DownloadSaveImageTask decides
                    // whether a colour pass follows.
                    isColor = false;
                    new DownloadImage().execute(Constants.UPLOAD_URL + fillimages.get(position).image);
                }
            }
        });
        recyclerView.setAdapter(recMainAdapter);
        recMainAdapter.notifyDataSetChanged();
    }

    /**
     * Drops the reference to any earlier dialog without dismissing it and shows a new
     * non-cancelable one, so later dismiss calls reach only the newest dialog.
     */
    public void showProgressDialog(String text) {
        if (progressDialog != null) {
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /*Save the downloaded bitmap into the download directory*/
    public class DownloadSaveImageTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Ignores its arguments and writes the shared bitmap field that DownloadImage set; it
         * returns null, so onPostExecute's parameter is always null.
         */
        @Override
        protected Bitmap doInBackground(String... imgIds) {
            saveImageToInternalStorage(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Dismissed after each pass. The colour pass opens no new dialog, so during that pass
            // this dismisses a dialog that is already closed.
            progressDialog.dismiss();
            Log.e("subImageList3----------", "==" + subImageList.size());

            // Example: with colorImgName set, pass one saves the line image into saveFile, isColor
            // turns true, and pass two saves the colour image into colorSaveFile before the record
            // below is built with both paths. With an empty colour name the record is built after
            // one pass and coloringPath stays null.
            if (!isColor && !TextUtils.isEmpty(colorImgName)) {
                isColor = true;
                new DownloadImage().execute(Constants.UPLOAD_URL + colorImgName);
            } else {
                Log.e("subImageList1-----", "--" + subImageList.size());
                // colorSaveFile is set only when a colour pass ran; without one it stays null.
                StoreSubModel mData = new StoreSubModel();
                mData.path = saveFile;
                mData.coloringPath = colorSaveFile;
                mData.image_id = saveImageId;
                subImageList.add(mData);
                // Refreshes the downloaded item's row so the adapter can redraw it now that a
                // saved record exists.
                recMainAdapter.notifyItemChanged(notifyPosition);
                Log.e("subImageList2-----", "==" + subImageList.size());
                // The record is written to the store first, and only then are the drawing steps
                // requested for the same image id.
                storeSubImages();
                getAllStepsByImageId(saveImageId);
                Log.e("subImageList3----------", "==" + subImageList.size());
            }
        }
    }

    /*download bitmap*/
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first pass shows a dialog, so the colour pass runs under no progress
            // indicator.
            if (!isColor) showProgressDialog(getString(R.string.download_image));
        }

        @Override
        protected Bitmap doInBackground(String... urls) {

            String imageURL = urls[0];

            Bitmap bitmap = null;
            // Download Image from URL
            try (InputStream input = new URL(imageURL).openStream()) {
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result ends the chain with a no-internet toast, so no record is added for
            // this image.
            if (result != null) {
                bitmap = result;
                new DownloadSaveImageTask().execute();
            } else {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "" + getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*Save Bitmap to directory*/
    protected void saveImageToInternalStorage(Bitmap bitmap) {
        File directory = new File(getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + Constants.SAVED_IMG_PATH_DOWNLOAD);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File file;
        if (isColor) {
            file = new File(directory, colorImgName);
            colorSaveFile = file.getAbsolutePath();
        } else {
            file = new File(directory, imgName);
            saveFile = file.getAbsolutePath();
        }
        Log.e("saveFile1=====", "" + saveFile);
        try {
            // Refuses any name that resolves outside the directory: for a file name such as
            // ../a.png the canonical path leaves the directory, the IOException is caught and
            // printed, and nothing is written.
            if (!isInsideDirectory(directory, file)) {
                throw new IOException("Invalid file name: " + file.getName());
            }
            OutputStream fOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The separator appended to the base keeps a sibling folder from passing: with base
     * /x/Download/, the path /x/Download2/a.png does not start with it and is rejected.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }


    public void requestPermission() {
        // Asks for both storage permissions together under request code 2.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    /*returns true when a storage permission is not granted*/
    public boolean isPermissionMissing(Context context) {
        int readResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readResult != PackageManager.PERMISSION_GRANTED || writeResult != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Re-reads the favourites and refilters the source of the current mode, then hands the list to
     * the existing adapter rather than building a new one. It needs recMainAdapter to be non-null,
     * which is why onResume checks for it.
     */
    public void setAdapterData() {
        // fillimages is cleared in both modes; only the online branch refills it.
        fillimages.clear();
        getData();
        if (isOfflineMode) {
            storeSubImageList.clear();
            for (int i = 0; i < subImageList.size(); i++) {
                if (favList.contains(subImageList.get(i).image_id)) {
                    storeSubImageList.add(subImageList.get(i));
                }
            }
            if (storeSubImageList.size() > 0) {
                text_no_data.setVisibility(View.GONE);
            } else {
                text_no_data.setVisibility(View.VISIBLE);
            }
            recMainAdapter.setOfflineArray(storeSubImageList);
        } else {
            for (int i = 0; i < allFillimages.size(); i++) {
                if (favList.contains(allFillimages.get(i).imageId)) {
                    fillimages.add(allFillimages.get(i));
                }
            }

            if (fillimages.size() > 0) {
                text_no_data.setVisibility(View.GONE);
            } else {
                text_no_data.setVisibility(View.VISIBLE);
            }
            recMainAdapter.setArray(fillimages);
        }
    }

    /*get fav data stored in the database*/
    public void getData() {
        databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        favList = databaseAccess.getFavData();
        databaseAccess.close();
        Log.e("favList===", "==" + favList.size());
    }

    /*delete fav data stored in the database*/
    public void deleteData(String image) {
        // Opens the database, removes the favourite row for the given image and closes it.
        databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        databaseAccess.deleteFavData(image);
        databaseAccess.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Toast.makeText(this, "ghhj", Toast.LENGTH_SHORT).show();
    }

    public void backIntent() {
        finish();
    }

    @Override
    public void onBackPressed() {
        backIntent();
    }

    /**
     * data holds a server file name in online mode and a local file path in offline mode; the
     * current mode goes with it so the next activity can tell which it received.
     */
    public void passIntent(Class mainClass, String data, String imgId) {
        Intent intent = new Intent(this, mainClass);
        intent.putExtra(Constants.SEND_IMG, data);
        intent.putExtra(Constants.REF_ID, imgId);
        intent.putExtra(Constants.IsOffLineMode, isOfflineMode);
        startActivity(intent);
    }

    /**
     * Called from the network dialog: it retries the server request when a connection is present
     * and otherwise shows the dialog again.
     */
    @Override
    public void onCheckNetwork() {
        if (connectionDetector.isConnectingToInternet()) {
            getAllImageByCategory();
        } else {
            Constants.showNetworkDialog(this, this);
        }
    }

    @Override
    public void onDialogBackPress() {
        backIntent();
    }

    /**
     * Step images are downloaded only when success is 1 and the step list is non-null.
     */
    public void getAllStepsByImageId(final String imageId) {
        // Fresh lists on every call keep the steps and paths of an earlier download out of this
        // one; DownloadBitmaps and the storing stages read these fields.
        imageStepsList = new ArrayList<>();
        bitmapList = new ArrayList<>();
        Log.e("getstepurl===", "--" + Constants.STEP_URL + "---" + imageId);
        // Sent as a POST request, with the image id supplied by getParams as a form parameter.
        StringRequest req = new StringRequest(Request.Method.POST, Constants.STEP_URL,
                response -> {
                    Log.e("result==", "--StepByImage" + response);
                    if (!TextUtils.isEmpty(response) && response != null) {
                        ModelStep model = new Gson().fromJson(response, ModelStep.class);
                        Log.e("getmodeldata==", "--steps" + model.toString() + "--" + model.data.step);
                        if (model.data.success == 1) {
                            if (model.data.step != null) {
                                // Steps are appended to the lists created at the start of this
                                // call, so each call starts fresh.
                                imageStepsList.addAll(model.data.step);
                                new DownloadBitmaps().execute();
                            } else {
                                Constants.showNoDataDialog(this);
                            }
                        } else {
                            Constants.showNoDataDialog(this);
                        }
                    }
                },
                error -> {
                    Log.e("error==", "--StepByImage" + error);
                    progressDialog.dismiss();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.PARAM_IMG_ID, imageId);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(req);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
    }

    /**
     * Writes the preview image to disk and then finishes the chain. With a colour file name it
     * continues to saveColorImage; otherwise it stores the steps, step paths, preview bitmap and
     * preview path under saveImageId.
     */
    public class savePreViewBitmap extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // preViewUpdateBitmap is the same object as preViewBitmap, set in DownloadBitmaps just
            // before this task starts.
            saveDrawingBitmapToImageStorage(preViewUpdateBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!TextUtils.isEmpty(colorImgName)) {
                saveColorImage();
            } else {
                progressDialog.dismiss();
                try {
                    Log.e("bitmapList12===", "--" + preViewBitmap + "==" + bitmapList.size() + "==" + saveImageId + "===" + preViewFile);
                    // If storing the bundle throws OutOfMemoryError, the error is printed and the
                    // success toast does not appear.
                    BitmapResponse data = new BitmapResponse();
                    data.bitmapList = new ArrayList<>();
                    data.bitmapList = bitmapList;
                    data.imageStepsList = new ArrayList<>();
                    data.imageStepsList = imageStepsList;
                    data.previewBitmap = preViewBitmap;
                    data.preViewImage = preViewFile;
                    Constants.setOfflineDrawDataById(getApplicationContext(), saveImageId, data);
                    Toast.makeText(getApplicationContext(), "" + getString(R.string.download_success), Toast.LENGTH_SHORT).show();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the colour image again from the server rather than reading the copy saved earlier,
     * and stores the same bundle as the preview branch with colorBitmap added. Only a completed
     * load stores anything.
     */
    public void saveColorImage() {
        imageLoader.loadImage(Constants.UPLOAD_URL + colorImgName, defaultOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                final Bitmap colorBitmap = loadedImage;
                Log.e("preViewBitmap1===", "-----" + colorBitmap + "=====" + colorImgName);
                progressDialog.dismiss();
                try {
                    BitmapResponse data = new BitmapResponse();
                    data.bitmapList = new ArrayList<>();
                    data.bitmapList = bitmapList;
                    data.imageStepsList = new ArrayList<>();
                    data.imageStepsList = imageStepsList;
                    data.previewBitmap = preViewBitmap;
                    data.colorBitmap = colorBitmap;
                    data.preViewImage = preViewFile;
                    Constants.setOfflineDrawDataById(getApplicationContext(), saveImageId, data);
                    Toast.makeText(getApplicationContext(), "" + getString(R.string.download_success), Toast.LENGTH_SHORT).show();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads the steps one after another in the background, adding one saved path per step in
     * step order. Once all are done it loads the line image as the preview and hands over to
     * savePreViewBitmap.
     */
    public class DownloadBitmaps extends AsyncTask<String, String, List<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            for (int i = 0; i < imageStepsList.size(); i++) {
                // Each path lands at the same index as its step; a step that fails still adds a
                // null, so the two lists stay aligned.
                bitmapList.add(getBitmapFromUrl(imageStepsList.get(i).image));
            }
            return bitmapList;
        }

        @Override
        protected void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            // The preview comes from the line image's server file name held in imgName.
            imageLoader.loadImage(Constants.UPLOAD_URL + imgName, defaultOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    preViewBitmap = loadedImage;
                    preViewUpdateBitmap = preViewBitmap;
                    Log.e("preViewBitmap1===", "-----" + preViewBitmap + "=====" + colorImgName);
                    new ActivityFavImages.savePreViewBitmap().execute();
                }
            });
        }
    }

    /**
     * Saves the step image under .stepImage and returns its absolute path, or null if the
     * connection, path check or decoding fails.
     */
    public String getBitmapFromUrl(String imgName) {
        try {
            URL url = new URL(Constants.UPLOAD_URL + imgName);
            // A plain HTTP connection opened for input; any failure before the file is written
            // leads to the outer catch and a null result.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            // Step images go into the SAVED_STEP_IMAGE folder of the app's external files
            // directory, using the step's server file name.
            File directory = new File(getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + Constants.SAVED_STEP_IMAGE);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            File file = new File(directory, imgName);
            if (!isInsideDirectory(directory, file)) {
                throw new IOException("Invalid file name: " + file.getName());
            }
            // The existing input stream and the new output stream are both closed when the block
            // ends.
            try (input; OutputStream fOutputStream = new FileOutputStream(file)) {
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                // A stream that does not decode to an image returns null at once instead of a
                // path.
                if (myBitmap == null) return null;
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the preview as PNG into the SAVED_PREVIEW_IMAGE folder under the line image's file
     * name. preViewFile is set before the write, so the stored path is present even when the write
     * fails.
     */
    protected void saveDrawingBitmapToImageStorage(Bitmap bitmap) {
        File directory = new File(getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + Constants.SAVED_PREVIEW_IMAGE);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File file = new File(directory, imgName);
        preViewFile = file.getAbsolutePath();
        Log.e("saveFile1=====", "" + saveFile);
        try {
            if (!isInsideDirectory(directory, file)) {
                throw new IOException("Invalid file name: " + file.getName());
            }
            OutputStream fOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, does no background work, and then on the main thread reloads the
     * saved records and builds the offline adapter.
     */
    class GetOfflineData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            // Reloading here picks up any records written since init read the store.
            subImageList = Constants.getOfflineDataById(getApplicationContext());
            setOfflineAdapter();
        }
    }
}
