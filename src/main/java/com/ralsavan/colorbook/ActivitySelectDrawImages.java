/*
 * Shows a two-column grid of drawable images and lets the user open one for drawing or coloring,
 * or download it for offline use. Online mode fetches the list from the server with Volley.
 * Offline mode lists entries saved through Constants.getOfflineDataById, after dropping any whose
 * file no longer decodes. A download runs as a chain of async tasks and image-loader callbacks:
 * outline, optional color image, recording the entry, step images, preview, then the final
 * BitmapResponse. The steps pass results through shared fields (bitmap, saveFile, colorSaveFile,
 * imgName, colorImgName, saveImageId, bitmapList, imageStepsList, progressDialog), so only one
 * download can be in flight at a time.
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
import androidx.appcompat.widget.Toolbar;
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
import com.ralsavan.colorbook.adapter.SelectDrawImageAdapter;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ActivitySelectDrawImages extends AppCompatActivity implements NetworkDialogInterface {
    TextView txt_no_data;
    ConnectionDetector connectionDetector;
    ProgressDialog progressDialog;
    InterstitialAd mInterstitialAd;
    RecyclerView recyclerView;
    Bitmap preViewBitmap, preViewUpdateBitmap;
    ConnectionDetector cd;
    ImageView btn_offline;
    Bitmap bitmap;
    ImageLoaderConfiguration config;
    ImageLoader imageLoader;
    /**
     * Adapter position of the item last opened for drawing or downloaded. onResume and the end of
     * a download redraw that cell with notifyItemChanged.
     */
    int notifyPosition;
    /**
     * Absolute file paths of the downloaded step images, one per entry of imageStepsList and in
     * the same order; a failed step contributes null.
     */
    List<String> bitmapList = new ArrayList<>();
    /**
     * Images from the last successful server response; setAdapter builds the online grid from this
     * list and onDownloadClick reads names and ids from it by position.
     */
    List<ModelImages.Image> fillimages = new ArrayList<>();

    List<ModelStep.Step> imageStepsList;
    TextView tv_toolbar_title, btn_load_more;
    String saveFile, saveImageId, preViewFile, colorSaveFile;
    /**
     * isColor tells the shared download tasks which pass is running: false for the outline image,
     * true for the color image that follows it. isOfflineMode selects which list the grid shows
     * and is forwarded to the drawing and coloring screens.
     */
    boolean isColor, isLoadMore = false, isOfflineMode;
    SelectDrawImageAdapter recMainAdapter;
    /**
     * Static, so it is shared by every instance of this activity. It holds the downloaded entries
     * and is replaced, not just refilled, each time it is reloaded from
     * Constants.getOfflineDataById.
     */
    public static List<StoreSubModel> subImageList = new ArrayList<>();
    String colorImgName, imgName;

    /**
     * Built in onCreate with memory and disk caching off, so each loadImage call with these
     * options fetches the image again rather than reusing a cached copy.
     */
    DisplayImageOptions defaultOptions;

    DatabaseAccess databaseAccess;

    /**
     * Starts loading a fresh interstitial; the click handlers only show it once isLoaded() is true
     * and otherwise navigate straight away.
     */
    public void setmInterstitialAd() {
        mInterstitialAd = new InterstitialAd(ActivitySelectDrawImages.this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    protected void onResume() {
        // A new interstitial is requested on every resume when the ADS_VISIBILITY string resource
        // is "YES", so an ad shown before leaving is replaced.
        super.onResume();
        if (getString(R.string.ADS_VISIBILITY).equals("YES")) {
            setmInterstitialAd();
        }

        cd = new ConnectionDetector(ActivitySelectDrawImages.this);


        // Redraws the item that was opened or downloaded before leaving, so its cell can pick up
        // the new local state on return.
        if (recMainAdapter != null) {
            recMainAdapter.notifyItemChanged(notifyPosition);
        }
    }

    private void setClick() {
        btn_offline.setOnClickListener(v -> {
            // Flips the mode, then rebuilds the whole screen so the switch icon and the grid
            // contents follow the new mode.
            isOfflineMode = !isOfflineMode;
            setAllScreenData();


        });
    }


    /**
     * Brings the switch icon in line with isOfflineMode, then fills the grid. Online with
     * connectivity fetches from the server. Online without connectivity forces offline mode on,
     * sets the switch icon to on and shows saved data with a toast. Offline shows saved data
     * directly.
     */
    public void setAllScreenData() {

        if (isOfflineMode) {
            btn_offline.setImageResource(R.drawable.switch_on);
        } else {
            btn_offline.setImageResource(R.drawable.switch_off);
        }


        if (!isOfflineMode) {
            if (cd.isConnectingToInternet()) {
                try {
                    recyclerView.setVisibility(View.VISIBLE);
                    getAllImageByCategory();

                } catch (Error e) {
                    e.printStackTrace();
                }

            } else {
                isOfflineMode = true;
                btn_offline.setImageResource(R.drawable.switch_on);
                setOfflineModel();
                Toast.makeText(ActivitySelectDrawImages.this, "" + getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

            }
        } else {
            setOfflineModel();
        }


    }


    /**
     * Shows the saved downloads when at least one is stored. GetOfflineData and SetEmptyData then
     * reload, deduplicate and prune them before setOfflineAdapter builds the grid. With nothing
     * stored, the grid is hidden and the empty text and a toast appear.
     */
    public void setOfflineModel() {
        if (Constants.getOfflineDataById(getApplicationContext()).size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            new GetOfflineData().execute();
        } else {
            recyclerView.setVisibility(View.GONE);
            txt_no_data.setVisibility(View.VISIBLE);
            Toast.makeText(ActivitySelectDrawImages.this, "" + getString(R.string.no_data), Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);

        // The ImageLoader singleton is initialised before getInstance below, because the loader
        // must be configured before any loadImage call.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        config = new ImageLoaderConfiguration.Builder(getApplicationContext()).
                defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();

        imageLoader = ImageLoader.getInstance();
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .build();

        // The launching screen decides the starting mode; without the extra the screen starts
        // online.
        isOfflineMode = getIntent().getBooleanExtra(Constants.IsOffLineMode, false);
        // cd must exist before init(), because init() ends in setAllScreenData, which asks cd
        // about connectivity.
        cd = new ConnectionDetector(ActivitySelectDrawImages.this);

        init();
        setClick();


        tv_toolbar_title.setText(getResources().getString(R.string.app_name));
    }

    /**
     * Looks up views and wires the toolbar and buttons. It then calls setAllScreenData, which must
     * come after btn_offline, recyclerView and txt_no_data are assigned because it uses all three.
     */
    private void init() {
        connectionDetector = new ConnectionDetector(ActivitySelectDrawImages.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("");

        final ImageView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(v -> backIntent());
        BounceView.addAnimTo(btn_back);

        txt_no_data = findViewById(R.id.text_no_data);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        recyclerView = findViewById(R.id.recyclerView);


        btn_load_more = findViewById(R.id.btn_load_more);

        btn_offline = findViewById(R.id.btn_offline);
        // Two columns per row in the image grid.
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 2);


        recyclerView.setLayoutManager(manager);

        setAllScreenData();


        // The load-more button is hidden here, so its listener below cannot be reached through the
        // UI.
        btn_load_more.setVisibility(View.GONE);
        btn_load_more.setOnClickListener(v -> {
            isLoadMore = true;

        });

    }

    /**
     * Builds the offline grid from subImageList, where each entry points to local files. Tapping
     * an entry shows a dialog with the decoded outline file. Coloring opens ColoringActivity with
     * coloringPath when one was saved. Drawing opens DrawingActivity with the outline path. A
     * loaded interstitial is shown first, and navigation waits for onAdClosed.
     */
    public void setOfflineAdapter() {

        if (subImageList.size() > 0) {
            txt_no_data.setVisibility(View.GONE);
        } else {
            txt_no_data.setVisibility(View.VISIBLE);
        }
        recMainAdapter = new SelectDrawImageAdapter(ActivitySelectDrawImages.this, true, subImageList, new SelectDrawImageAdapter.OfflineClickInterface() {
            @Override
            public void recItemClick(View view, StoreSubModel storeSubModel, int position) {
                // The preview bitmap is decoded from the stored file on the main thread each time
                // an item is tapped.
                Constants.showImageDialog(BitmapFactory.decodeFile(storeSubModel.path), ActivitySelectDrawImages.this, storeSubModel.image_id, new ImageDialogInterface() {
                    @Override
                    public void onDialogColoring() {
                        // coloringPath is empty or null when the downloaded item had no color
                        // image, so coloring is refused with a toast.
                        if (!TextUtils.isEmpty(storeSubModel.coloringPath)) {
                            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                // The listener is attached after show(); navigation happens only
                                // when the ad is closed, so the next screen does not open under
                                // the ad.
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
                            Toast.makeText(ActivitySelectDrawImages.this, getString(R.string.img_not_available), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onDialogDrawing() {
                        Log.e("subImageList----", "" + subImageList.get(position).image_id);
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    // Recorded so onResume refreshes this cell after the drawing
                                    // screen returns.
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

                    }
                });
            }

            @Override
            public void onDeleteImage(View view, String path) {
                showDeleteDialog(path);
            }
        }
        );


        recyclerView.setAdapter(recMainAdapter);
        recMainAdapter.notifyDataSetChanged();

    }

    /**
     * Asks for confirmation before a delete. Close only dismisses the dialog; confirm deletes the
     * file and its entry, then dismisses the dialog.
     */
    private void showDeleteDialog(String imagePath) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View dialogView = layoutInflater.inflate(R.layout.dialog_delete_photo, null);
        final AlertDialog alertdialog;
        alert.setView(dialogView);
        final ImageView btn_close = dialogView.findViewById(R.id.btn_close);
        final ImageView btn_right = dialogView.findViewById(R.id.btn_right);
        BounceView.addAnimTo(btn_close);
        BounceView.addAnimTo(btn_right);
        alertdialog = alert.create();
        // The window background is made transparent so only the inflated layout's own background
        // is visible.
        Objects.requireNonNull(alertdialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertdialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        alertdialog.show();

        btn_close.setOnClickListener(view -> alertdialog.dismiss());

        btn_right.setOnClickListener(view -> {
            deleteImage(imagePath);
            alertdialog.dismiss();
        });

    }

    /**
     * Deletes the file and removes the first entry whose path matches it, then saves the shortened
     * list. storeSubImages replaces subImageList with the reloaded copy, so the adapter is handed
     * the list only after that call. Finally the external storage root is rescanned so media
     * indexes drop the file.
     */
    public void deleteImage(String imgPath) {
        File imgFile = new File(imgPath);

        imgFile.delete();
        // The loop stops at the first match, so if two entries share a path only one is removed
        // here.
        for (int i = 0; i < subImageList.size(); i++) {
            if (imgPath.equals(subImageList.get(i).path)) {
                subImageList.remove(subImageList.get(i));
                break;
            }

        }
        storeSubImages();
        if (subImageList.size() == 0) {
            txt_no_data.setVisibility(View.VISIBLE);
        } else {
            txt_no_data.setVisibility(View.GONE);
        }

        recMainAdapter.setOfflineArray(subImageList);

        MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()}, null,
                (path, uri) -> {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                });
    }


    /**
     * POSTs to IMAGES_URL with no parameters while a non-cancelable progress dialog is shown. A
     * response with success == 1 and a non-null image list replaces fillimages. subImageList is
     * then reloaded from saved data and deduplicated, and the online grid is built. Any other
     * parsed response shows the no-data dialog. A network error only closes the progress dialog.
     */
    public void getAllImageByCategory() {

        showProgressDialog(getString(R.string.please_wait));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.IMAGES_URL, response -> {
            Log.e("result==", "--ImageByCat" + response);
            if (!TextUtils.isEmpty(response) && response != null) {
                ModelImages model = new Gson().fromJson(response, ModelImages.class);
                Log.e("getmodeldata==", "--images" + model.toString());

                if (model.data.success == 1 && model.data.images != null) {
                    Log.e("getmodeldata==", "--images" + model.data.images.size());
                    // Each response replaces the list, so going back online does not list it twice.
                    fillimages.clear();
                    fillimages.addAll(model.data.images);

                    subImageList.clear();
                    subImageList = Constants.getOfflineDataById(getApplicationContext());
                    Log.e("subImageList1---", "----" + subImageList.size());

                    if (subImageList.size() > 0) {
                        // Deduplication relies on StoreSubModel's equals and hashCode; going
                        // through a HashSet does not keep the original order.
                        Set<StoreSubModel> hs = new HashSet<>(subImageList);
                        subImageList = new ArrayList<StoreSubModel>(hs);
                    }
                    progressDialog.dismiss();
                    setAdapter();

                } else {
                    progressDialog.dismiss();
                    Constants.showNoDataDialog(ActivitySelectDrawImages.this);
                }

            }

        }, error -> {
            Log.e("error==", "--ImageByCat" + error);
            progressDialog.dismiss();
        });

        // A new queue is created for each call and stopped once its single request finishes, so no
        // queue outlives the request.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

    }

    /**
     * Builds the online grid from fillimages. Tapping an item loads the full outline image from
     * UPLOAD_URL without caching and shows it in a dialog. From there, coloring and drawing pass
     * the server image names, not local paths, to the next screen. The download button starts the
     * download chain for that position.
     */
    public void setAdapter() {

        if (fillimages.size() > 0) {
            txt_no_data.setVisibility(View.GONE);
        } else {
            txt_no_data.setVisibility(View.VISIBLE);
        }
        recMainAdapter = new SelectDrawImageAdapter(ActivitySelectDrawImages.this, fillimages, new SelectDrawImageAdapter.ClickInterface() {
            @Override
            public void recItemClick(View view, int position, ModelImages.Image image) {

                showProgressDialog(getString(R.string.please_wait));

                Log.e("colorImage111---", "---" + Constants.UPLOAD_URL + image.colorImage);

                // Loads the outline image, not the color image; the color name logged above is
                // only used later, if the user picks coloring.
                imageLoader.loadImage(Constants.UPLOAD_URL + image.image, defaultOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressDialog.dismiss();

                        Constants.showImageDialog(loadedImage, ActivitySelectDrawImages.this, image.imageId, new ImageDialogInterface() {
                            @Override
                            public void onDialogColoring() {
                                // Items without a color image on the server cannot be colored
                                // online, so the user only gets a toast.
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
                                } else
                                    Toast.makeText(ActivitySelectDrawImages.this, ActivitySelectDrawImages.this.getString(R.string.img_not_available), Toast.LENGTH_SHORT).show();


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

                            }
                        });


                    }
                });


            }

            @Override
            public void onDownloadClick(View view, int position) {

                // The item's names and id are copied into fields before anything else, because
                // every later step of the download chain reads them from there.
                notifyPosition = position;
                colorImgName = fillimages.get(position).colorImage;
                imgName = fillimages.get(position).image;
                saveImageId = fillimages.get(position).imageId;
                // Reset so an item without a color image does not record the color file of the
                // previous download.
                colorSaveFile = null;

                // If either storage permission is missing, only the permission request is made;
                // the user has to tap download again after granting it.
                if (isPermissionMissing(getApplicationContext())) {
                    requestPermission();
                } else {
                    isColor = false;
                    // The outline pass always runs first; the color pass, if any, is started from
                    // DownloadSaveImageTask once the outline is saved.
                    new DownloadImage().execute(Constants.UPLOAD_URL + fillimages.get(position).image);
                }

            }
        });


        recyclerView.setAdapter(recMainAdapter);
        recMainAdapter.notifyDataSetChanged();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the default handling runs for request code 2; a grant does not start any pending
        // download.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true when read or write external storage permission is not granted; both must be
     * granted to return false.
     */
    public boolean isPermissionMissing(Context context) {
        int readResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readResult != PackageManager.PERMISSION_GRANTED || writeResult != PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission() {
        ActivityCompat.requestPermissions(ActivitySelectDrawImages.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                2);
    }

    /**
     * Creates a new non-cancelable dialog and stores it in progressDialog, the single field that
     * every callback later dismisses.
     */
    public void showProgressDialog(String txtMsg) {

        if (progressDialog != null) progressDialog = null;
        progressDialog = new ProgressDialog(ActivitySelectDrawImages.this);
        progressDialog.setMessage(txtMsg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Fetches one bitmap on a background thread. On any failure it returns null and the chain
     * stops with the progress dialog closed and a message.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // During the color pass the dialog from the outline pass is still open, so no second
            // dialog is created.
            if (!isColor) {
                showProgressDialog(getString(R.string.download_image));
            }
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
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // The bitmap is handed to DownloadSaveImageTask through this field, because that
                // task takes no arguments.
                ActivitySelectDrawImages.this.bitmap = bitmap;
                new DownloadSaveImageTask().execute();

            } else {
                progressDialog.dismiss();
                Toast.makeText(ActivitySelectDrawImages.this, "" + getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the downloaded bitmap as PNG into the app's external files folder under
     * SAVED_IMG_PATH_DOWNLOAD. The file name comes from colorImgName or imgName depending on
     * isColor. Its absolute path is stored in colorSaveFile or saveFile before the file is
     * written. A failure to create or write the file is only logged.
     */
    protected void saveImageToInternalStorage(Bitmap bitmap) {
        String path = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + Constants.SAVED_IMG_PATH_DOWNLOAD;
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();

        File file = null;
        if (isColor) {
            file = new File(dir, colorImgName);
            colorSaveFile = file.getAbsolutePath();
        } else {
            file = new File(dir, imgName);
            saveFile = file.getAbsolutePath();
        }
        Log.e("saveFile1=====", "" + saveFile);
        try {
            // A name that resolves outside the folder is refused. For example, if dir is
            // /files/Download and the name is "../x.png", the canonical path /files/x.png does not
            // start with /files/Download/, so nothing is written.
            if (!isInsideDir(dir, file)) {
                throw new IOException("Invalid file name: " + file.getName());
            }
            FileOutputStream fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, with a separator appended to the base. That way a sibling such as
     * /files/Download2/a.png does not pass for /files/Download.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }


    public class DownloadSaveImageTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Runs the file write off the main thread; the bitmap to write is whichever one
            // DownloadImage last stored in the field.
            saveImageToInternalStorage(bitmap);
            return null;


        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            Log.e("isColor----", isColor + "====" + colorImgName);

            // After the outline pass, a non-empty colorImgName starts the color pass. Once that
            // pass ends, isColor is true and this branch is skipped, so each download fetches at
            // most two images.
            if (!isColor && !TextUtils.isEmpty(colorImgName)) {
                isColor = true;
                new DownloadImage().execute(Constants.UPLOAD_URL + colorImgName);

            } else {

                Log.e("subImageList1-----", "--" + subImageList.size());


                // Record the download only after both files are written, so saveFile and
                // colorSaveFile refer to this item; colorSaveFile stays null without a color image.
                StoreSubModel storeSubModel = new StoreSubModel();

                storeSubModel.path = saveFile;
                storeSubModel.coloringPath = colorSaveFile;
                storeSubModel.image_id = saveImageId;

                subImageList.add(storeSubModel);
                // Redraws the downloaded cell so it can reflect the new entry in subImageList.
                recMainAdapter.notifyItemChanged(notifyPosition);
                Log.e("subImageList****-----", "==" + subImageList.size());
                storeSubImages();
                // The step images are fetched only after the entry is saved; the progress dialog
                // from the download stays open until the end of the chain.
                getAllStepsByImageId(saveImageId);
                Log.e("subImageList3----------", "==" + subImageList.size());

            }

        }
    }

    /**
     * Saves subImageList through Constants.setOfflineDataById wrapped in an EatResponse, then
     * replaces the field with the list read back. After this call, subImageList refers to a
     * different list than before, and holders of the old reference will not see later changes.
     */
    public void storeSubImages() {
        EatResponse response = new EatResponse();
        response.eatList = new ArrayList<>();
        response.eatList = subImageList;
        Constants.setOfflineDataById(getApplicationContext(), response);
        subImageList.clear();
        subImageList = Constants.getOfflineDataById(getApplicationContext());
        Log.e("imgList45===", "===" + subImageList.size());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void backIntent() {
        finish();
    }

    @Override
    public void onBackPressed() {
        backIntent();
    }

    /**
     * Starts the drawing or coloring screen. In online mode imgName is a server file name; in
     * offline mode it is a local file path. isOfflineMode is passed along so the target screen can
     * tell which kind it received.
     */
    public void passIntent(Class classname, String imgName, String imageId) {
        Intent intent = new Intent(ActivitySelectDrawImages.this, classname);
        intent.putExtra(Constants.SEND_IMG, imgName);
        intent.putExtra(Constants.REF_ID, imageId);
        intent.putExtra(Constants.IsOffLineMode, isOfflineMode);
        startActivity(intent);
    }


    @Override
    public void onCheckNetwork() {
        if (connectionDetector.isConnectingToInternet()) {
            getAllImageByCategory();

        } else {
            Constants.showNetworkDialog(ActivitySelectDrawImages.this, ActivitySelectDrawImages.this);
        }
    }

    @Override
    public void onDialogBackPress() {
        backIntent();
    }


    /**
     * Fetches the drawing steps for one image by POSTing PARAM_IMG_ID to STEP_URL. Both step lists
     * are replaced with new empty ones first, so results from an earlier download are not mixed
     * in. On success, DownloadBitmaps saves each step image. Any other parsed response closes the
     * dialog and shows no-data, and a network error only closes the dialog.
     */
    public void getAllStepsByImageId(String imgId) {
        imageStepsList = new ArrayList<>();
        bitmapList = new ArrayList<>();

        Log.e("STEP_URL===", "--" + Constants.STEP_URL + "---" + imgId);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.STEP_URL, response -> {
            Log.e("result==", "--StepByImage" + response);
            if (!TextUtils.isEmpty(response) && response != null) {
                ModelStep model = new Gson().fromJson(response, ModelStep.class);
                Log.e("getmodeldata==", "--steps" + model.toString() + "--" + model.data.step + "===" + model.data.success);
                Log.e("getmodeldata133==", "--steps" + (model.data.step != null) + "----" + model.data.step);

                if (model.data.success == 1 && model.data.step != null) {
                    imageStepsList.addAll(model.data.step);


                    new DownloadBitmaps().execute();


                } else {
                    progressDialog.dismiss();
                    Constants.showNoDataDialog(ActivitySelectDrawImages.this);
                }
            }

        }, error -> {
            Log.e("error==", "--StepByImage" + error);
            progressDialog.dismiss();
        })
        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.PARAM_IMG_ID, imgId);

                return params;
            }
        };

        // As with the image list, each request gets its own queue, which is stopped when the
        // request completes.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

    }

    public class DownloadBitmaps extends AsyncTask<String, String, List<String>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Steps are downloaded one after another on the background thread, in the order the server
         * listed them, so bitmapList stays aligned with imageStepsList; both start empty for each
         * download.
         */
        @Override
        protected List<String> doInBackground(String... params) {
            for (int i = 0; i < imageStepsList.size(); i++) {
                String image = getBitmapFromUrl(imageStepsList.get(i).image);
                Log.e("bitmap-----67", "" + image);
                bitmapList.add(image);
            }
            return bitmapList;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            // The outline is fetched again here through the uncached loader to serve as the
            // preview; a failure ends the chain with a toast and records no BitmapResponse.
            imageLoader.loadImage(Constants.UPLOAD_URL + imgName, defaultOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressDialog.dismiss();
                    Toast.makeText(ActivitySelectDrawImages.this, "" + getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    preViewBitmap = loadedImage;
                    // Both preview fields hold the same bitmap; preViewUpdateBitmap is the one
                    // written to disk and preViewBitmap is the one stored in the BitmapResponse.
                    preViewUpdateBitmap = loadedImage;
                    Log.e("preViewBitmap1===", "-----" + loadedImage + "=====" + colorImgName);
                    new savePreViewBitmap().execute();
                }
            });


        }
    }

    /**
     * Downloads one step image, re-encodes it as PNG and stores it at
     * ".stepImage/<saveImageId>/<path>" in the app's external files folder. Returns the absolute
     * file path, or null if the connection, file setup or decoding fails; that null is still added
     * to bitmapList by the caller.
     */
    public String getBitmapFromUrl(String path) {
        try {
            // path is used both as the URL suffix and as the local file name, so the saved file
            // keeps the server's name.
            URL url = new URL(Constants.UPLOAD_URL + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            final String stepBasePath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + Constants.SAVED_STEP_IMAGE;
            final String filePath = stepBasePath + "/" + saveImageId;

            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(file, path);
            // The check is made against the common step folder rather than the per-image folder,
            // so a name that climbs out of the image folder but stays under the step folder still
            // passes.
            if (!isInsideDir(new File(stepBasePath), file)) {
                throw new IOException("Invalid file name: " + path);
            }


            // try-with-resources closes both streams even when decoding or compressing throws.
            try (input; OutputStream output = new FileOutputStream(file)) {
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                // A response that does not decode as an image returns null here; the output file
                // has already been opened by then.
                if (myBitmap == null) return null;
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return file.getAbsolutePath();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Last step when the item has a color image. It loads the color image without caching, closes
     * the progress dialog, and stores a BitmapResponse under saveImageId. That response holds the
     * step paths, the step list, the preview bitmap and path, and the color bitmap. A load failure
     * ends with a no-internet toast and nothing is stored.
     */
    public void saveColorImage() {
        imageLoader.loadImage(Constants.UPLOAD_URL + colorImgName, defaultOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressDialog.dismiss();
                Toast.makeText(ActivitySelectDrawImages.this, "" + getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap colorBitmap) {

                Log.e("preViewBitmap1===", "-----" + colorBitmap + "=====" + colorImgName);

                progressDialog.dismiss();
                try {
                    BitmapResponse bitmapResponse = new BitmapResponse();
                    bitmapResponse.bitmapList = new ArrayList<>();
                    bitmapResponse.bitmapList = bitmapList;
                    bitmapResponse.imageStepsList = new ArrayList<>();
                    bitmapResponse.imageStepsList = imageStepsList;
                    bitmapResponse.previewBitmap = preViewBitmap;

                    bitmapResponse.colorBitmap = colorBitmap;

                    bitmapResponse.preViewImage = preViewFile;

                    Constants.setOfflineDrawDataById(getApplicationContext(), saveImageId, bitmapResponse);
                    Toast.makeText(ActivitySelectDrawImages.this.getApplicationContext(), "" + ActivitySelectDrawImages.this.getString(R.string.download_success), Toast.LENGTH_SHORT).show();


                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        });


    }

    public class savePreViewBitmap extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... unused) {

            // Writing the preview PNG happens on the background thread; onPostExecute then reads
            // preViewFile, which this call sets.
            saveDrawingBitmapToImageStorage(preViewUpdateBitmap);
            return null;


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // Chooses the ending of the download chain: with a color image the color bitmap is
            // fetched and stored too; without one the response is stored here without colorBitmap.
            if (!TextUtils.isEmpty(colorImgName)) {
                saveColorImage();


            } else {

                progressDialog.dismiss();
                try {
                    Log.e("bitmapList12===", "--" + preViewBitmap + "==" + bitmapList.size() + "==" + saveImageId + "===" + preViewFile);
                    BitmapResponse bitmapResponse = new BitmapResponse();
                    bitmapResponse.bitmapList = new ArrayList<>();
                    bitmapResponse.bitmapList = bitmapList;
                    bitmapResponse.imageStepsList = new ArrayList<>();
                    bitmapResponse.imageStepsList = imageStepsList;
                    bitmapResponse.previewBitmap = preViewBitmap;
                    bitmapResponse.preViewImage = preViewFile;

                    Constants.setOfflineDrawDataById(getApplicationContext(), saveImageId, bitmapResponse);
                    Toast.makeText(ActivitySelectDrawImages.this.getApplicationContext(), "" + ActivitySelectDrawImages.this.getString(R.string.download_success), Toast.LENGTH_SHORT).show();


                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            Log.e("saveImageId12----", "" + saveImageId);

        }
    }

    /**
     * Saves the preview bitmap as PNG under SAVED_PREVIEW_IMAGE using the outline's server name,
     * and records the absolute path in preViewFile before writing. A name that resolves outside
     * the folder, or a write error, is only logged.
     */
    protected void saveDrawingBitmapToImageStorage(Bitmap bitmap) {
        String path = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + Constants.SAVED_PREVIEW_IMAGE;
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();

        File file = new File(dir, imgName);
        preViewFile = file.getAbsolutePath();
        Log.e("saveFile1=====", "" + saveFile);
        try {
            if (!isInsideDir(dir, file)) {
                throw new IOException("Invalid file name: " + file.getName());
            }
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    class GetOfflineData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(String... strings) {


            // No background work is done; the task is used only to show the dialog first and to
            // reload and deduplicate the list on the main thread.
            return null;
        }


        @Override
        protected void onPostExecute(String img) {


            subImageList.clear();
            // Reloads saved entries and deduplicates them through a HashSet before pruning; the
            // resulting order follows the set, not the saved order.
            subImageList = Constants.getOfflineDataById(getApplicationContext());
            Log.e("subImageList", "---" + subImageList.size());
            Set<StoreSubModel> hs = new HashSet<>(subImageList);

            ArrayList<StoreSubModel> sub = new ArrayList<>(hs);
            subImageList.clear();
            subImageList.addAll(sub);
            // Pruning of entries whose files are gone runs next, and that task builds the adapter
            // when it finishes.
            new SetEmptyData().execute();


        }
    }

    class SetEmptyData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            // Drops every entry whose outline file no longer decodes. For example, with [A, B, C]
            // where B's file is gone, B is removed at i = 1 and C moves to index 1. i then drops
            // to 0 and the loop increment brings it back to 1, so C is still checked.
            for (int i = 0; i < subImageList.size(); i++) {
                Bitmap myBitmap = BitmapFactory.decodeFile(subImageList.get(i).path);
                if (myBitmap == null) {
                    subImageList.remove(subImageList.get(i));
                    // the next entry has shifted into this index
                    i--;
                }
            }


            return null;
        }


        @Override
        protected void onPostExecute(String img) {


            progressDialog.dismiss();
            // The dialog opened by GetOfflineData is closed here, at the end of the offline load,
            // and the grid is then built from the pruned list.
            setOfflineAdapter();


        }
    }
}
