/*
 * Runs a guided drawing screen. The step images for one picture load either from a server or, in
 * offline mode, from stored files, and the user paints over them in a DrawView. Online, a Volley
 * POST fetches the step list and a background task then downloads each image. position,
 * imageStepsList and bitmapList are shared state whose indices line up, and setSteps reads all
 * three whenever the arrows move. A header grid handles exit, eraser, clear, favourite, save and
 * showing the bottom bar, while a bottom bar of ImageViews rebuilt by invalidView handles brush,
 * colour, stroke, hint visibility and zoom. Setup runs in order: init binds views,
 * setBottomAdapter empties the bottom models, and setPaintAction rebuilds them once at least one
 * step bitmap exists.
 */
package com.ralsavan.colorbook;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorListener;
import com.ralsavan.colorbook.adapter.HeaderToolsAdapter;
import com.ralsavan.colorbook.database.DatabaseAccess;
import com.ralsavan.colorbook.model.CustomFlag;
import com.ralsavan.colorbook.model.FavModel;
import com.ralsavan.colorbook.model.ModelStep;
import com.ralsavan.colorbook.model.ToolsModel;
import com.ralsavan.colorbook.util.Constants;
import com.ralsavan.colorbook.util.ImageNetworkDialogInterface;
import com.ralsavan.colorbook.util.NetworkDialogInterface;
import com.ralsavan.colorbook.util.TouchImageView;
import com.ralsavan.colorbook.view.DrawView;
import com.warkiz.widget.IndicatorSeekBar;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DrawingActivity extends AppCompatActivity implements ImageNetworkDialogInterface, NetworkDialogInterface, DrawView.DrawTouch {
    /**
     * initImageLoader sets these. defaultOptions turns off memory and disc caching, and
     * invalidView passes it when loading the preview thumbnail.
     */
    DisplayImageOptions defaultOptions;
    ImageLoader imageLoader;
    ImageLoaderConfiguration config;
    RelativeLayout bottom_layout, relProgress;
    ImageView imgLoad, btn_next, btn_previous;
    TextView text_steps;
    FrameLayout paintLayout;
    DrawView paintView;
    /**
     * bitmap holds the current step scaled to width by width, made after the view has already been
     * given the unscaled one. previewBitmap is the thumbnail shown in the first bottom slot and
     * opened in a dialog when tapped.
     */
    Bitmap bitmap,previewBitmap;
    /**
     * imageId and ref_id are read from the same intent extra, so the favourite key and the id sent
     * in the step request are the same string.
     */
    String ref_id, categoryName, imageId, favId, sharePath, categoryId, imgName;
    TouchImageView imageView;
    ToolsModel toolsModel;
    ConnectionDetector connectionDetector, cd;
    DatabaseAccess databaseAccess;
    /**
     * imageStepsList holds the step records in display order. Its size is the total shown in
     * text_steps and the bound for the next arrow. Online, getAllStepsByImageId empties it and a
     * successful response fills it; offline, GetAllBitmapList assigns it.
     */
    List<ModelStep.Step> imageStepsList;
    /**
     * setSteps uses entry i as the picture for step i, so entries may be null but must stay in
     * step order. onCreate swaps this list for a synchronized one.
     */
    List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * position is the zero-based index of the shown step, read by setSteps and getImageFromUrl.
     * width is the screen width in pixels, set in init, and cellSize is a sixth of it, so 1080
     * gives 180.
     */
    int position, width, cellSize, selectIcon, unSelectIcon;
    ProgressDialog progressDialog;
    LinearLayout adContainer;
    LinearLayout img_layout;
    ImageView btn_redo, btn_undo;
    RecyclerView header_rec;
    List<ToolsModel> headerToolsModels;
    HeaderToolsAdapter headerToolsAdapter;
    InterstitialAd mInterstitialAd;
    /**
     * These are list indices, not flags. ERASE_ACTION and FAV_ACTION index headerToolsModels,
     * matching header taps 1 and 3. BRUSH_ACTION and ZOOM_ACTION index bottomToolsModels, matching
     * bottom taps 1 and 5. ERASE_ACTION and BRUSH_ACTION share the value 1 but index different
     * lists.
     */
    int ERASE_ACTION = 1, BRUSH_ACTION = 1, ZOOM_ACTION = 5, FAV_ACTION = 3;
    /**
     * This comes from the intent. It decides where steps load from (stored files or the server)
     * and how invalidView gets the preview.
     */
    boolean isOfflineMode;
    /**
     * This picks the target folder in saveImage, and in SaveImageTask it decides whether
     * Constants.shareImage or the ShareImage screen receives the file.
     */
    boolean isShare = false;

    /**
     * A fresh interstitial is requested only when ConnectionDetector reports a connection.
     */
    private void callNewInterstitial() {
        cd = new ConnectionDetector(DrawingActivity.this);
        if (cd.isConnectingToInternet()) {
            setmInterstitialAd();
        }
    }

    /**
     * Each call builds a new InterstitialAd and starts loading it. setStepAd shows it only once
     * isLoaded reports true, so an ad still loading is skipped.
     */
    public void setmInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner is added only when the ADS_VISIBILITY string resource equals "YES". Otherwise the
     * container is set to GONE so it takes no space.
     */
    private void checkBannerAdData() {
        adContainer = findViewById(R.id.nativeadView);
        if (getString(R.string.ADS_VISIBILITY).equals("YES")) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getString(R.string.AdmobBannerAdsID));
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The process-wide ImageLoader is set up here. onCreate calls this before init, so imageLoader
     * is ready when invalidView calls displayImage on it.
     */
    public void initImageLoader(Activity activity) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        config = new ImageLoaderConfiguration.Builder(activity).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        imageLoader = ImageLoader.getInstance();
        defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false).build();
    }

    /**
     * The online path starts the step request before init runs. Volley delivers the response later
     * on the main thread, so init and setClick have already bound the views by the time
     * DownloadBitmaps touches them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing);
        // permitAll means StrictMode reports nothing for disk or network work on the main thread,
        // such as the favourites database calls in getData.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);
        checkBannerAdData();
        // An interstitial is requested up front when ads are on, so setStepAd has one to show.
        if (getString(R.string.ADS_VISIBILITY).equals("YES")) {
            setmInterstitialAd();
        }
        Log.e("indrawing===", "true");
        // getAllStepsByImageId and GetAllBitmapList replace this dialog with new instances. Later
        // dismiss calls act on whichever instance the field holds at that moment.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        // Step downloads append to this list in the background while taps read it on the main
        // thread.
        bitmapList = Collections.synchronizedList(new ArrayList<>());
        imageId = getIntent().getStringExtra(Constants.REF_ID);
        ref_id = getIntent().getStringExtra(Constants.REF_ID);
        imgName = getIntent().getStringExtra(Constants.SEND_IMG);
        // Offline mode defaults to false when the extra is missing.
        isOfflineMode = getIntent().getBooleanExtra(Constants.IsOffLineMode, false);
        relProgress = findViewById(R.id.relProgress);
        cd = new ConnectionDetector(DrawingActivity.this);
        Log.e("bitmapList13===", "==" + ref_id);

        initImageLoader(DrawingActivity.this);
        // The offline path skips the connection check and setClick here. GetAllBitmapList calls
        // setClick after it assigns imageStepsList, so the arrows never read the list before it
        // exists.
        if (isOfflineMode) {
            init();
            new GetAllBitmapList().execute();
        } else{
            if (cd.isConnectingToInternet()) {
                getAllStepsByImageId(ref_id);
                init();
                setClick();
            } else {
                // Nothing loads without a connection. This activity is passed as the dialog's
                // ImageNetworkDialogInterface, whose methods are onImageCheckNetwork and
                // onImageDialogBackPress below.
                Constants.showImageNetworkDialog(DrawingActivity.this, this);
            }
        }


    }

    /**
     * This repeats the online start-up from onCreate once a connection is present, or shows the
     * same dialog again if there is still none.
     */
    @Override
    public void onImageCheckNetwork() {
        if (cd.isConnectingToInternet()) {
            getAllStepsByImageId(ref_id);
            init();
            setClick();
        } else {
            Constants.showImageNetworkDialog(DrawingActivity.this, DrawingActivity.this);
        }


    }

    @Override
    public void onImageDialogBackPress() {
        finish();
    }

    /**
     * relProgress is a progress view inside the layout, separate from progressDialog. The download
     * and offline tasks hide it once the first step is displayed.
     */
    public void visibleProgress(boolean isVisible) {
        if (isVisible) {
            relProgress.setVisibility(View.VISIBLE);
        } else
            relProgress.setVisibility(View.GONE);
    }

    /**
     * The image id is posted to Constants.STEP_URL as PARAM_IMG_ID, and the JSON reply is parsed
     * into ModelStep with Gson. imageStepsList is reset before sending, so a retry starts from an
     * empty list. On success, the downloads and all later UI setup continue in DownloadBitmaps; on
     * a request error only the dialog is dismissed.
     */
    public void getAllStepsByImageId(String imageId) {
        progressDialog = new ProgressDialog(DrawingActivity.this);
        progressDialog.show();
        progressDialog.setMessage(getString(R.string.please_wait));
        imageStepsList = new ArrayList<>();
        visibleProgress(true);
        Log.e("getstepurl===", "--" + Constants.STEP_URL + "---" + imageId);
        // Volley runs both callbacks on the main thread, which lets them touch the dialogs and
        // start an AsyncTask.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.STEP_URL, response -> {
            Log.e("result==", "--StepByImage" + response);
            if (!TextUtils.isEmpty(response) && response != null) {
                ModelStep model = new Gson().fromJson(response, ModelStep.class);
                Log.e("getmodeldata==", "--steps" + model.toString() + "--" + (model.data.step != null ? model.data.step.size() : null));
                // Without a step, there is nothing to show, which the no-data dialog tells.
                if (model.data.success == 1 && model.data.step != null && !model.data.step.isEmpty()) {
                    imageStepsList.addAll(model.data.step);
                    new DownloadBitmaps().execute();
                } else {
                    Constants.showNoDataDialog(this);
                    progressDialog.dismiss();
                    visibleProgress(false);
                }
            }
        }, error -> {
            Log.e("error==", "--StepByImage" + error);
            progressDialog.dismiss();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.PARAM_IMG_ID, imageId);
                return params;
            }
        };
        // A new request queue is created on every call instead of sharing one, and stopped once
        // its request is done.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
    }

    /**
     * This is the retry from the network dialog that setSteps shows. It tries the step at the
     * current position again.
     */
    @Override
    public void onCheckNetwork() {
        setSteps();
    }

    /**
     * Both arrows act on touch rather than click: ACTION_DOWN shows the red pressed icon and
     * ACTION_UP moves. Returning true consumes the event, so ACTION_UP is delivered. Each
     * successful move counts toward setStepAd.
     */
    private void setClick() {
        btn_previous.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btn_previous.setImageResource(R.drawable.previous_red);
                    break;
                case MotionEvent.ACTION_UP:
                    // For example, at position 1 a tap moves to 0, shows that step, and then greys
                    // the previous arrow because position is now 0 or less.
                    if (position > 0) {
                        btn_next.setImageResource(R.drawable.forward_blue);
                        btn_previous.setImageResource(R.drawable.previous_blue);
                        position = position - 1;
                        setSteps();
                        setStepAd();
                        if (position <= 0) {
                            btn_previous.setImageResource(R.drawable.previous_disable);
                        }
                    } else {
                        btn_previous.setImageResource(R.drawable.previous_disable);
                    }
                    break;
            }
            return true;
        });
        btn_next.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btn_next.setImageResource(R.drawable.forward_red);
                    break;
                case MotionEvent.ACTION_UP:
                    // With 5 steps the last index is 4, so from position 3 a tap moves to 4 and
                    // greys next. Before the online step list arrives its size is 0, the bound is
                    // -1, and a tap only shows the disabled icon.
                    if (position < imageStepsList.size() - 1) {
                        btn_next.setImageResource(R.drawable.forward_blue);
                        btn_previous.setImageResource(R.drawable.previous_blue);
                        position = position + 1;
                        setSteps();
                        setStepAd();
                        if (position >= imageStepsList.size() - 1) {
                            btn_next.setImageResource(R.drawable.forward_disable);
                        }
                    } else
                        btn_next.setImageResource(R.drawable.forward_disable);
                    break;
            }
            return true;
        });
    }

    /**
     * This is a blocking download, called here only from background tasks, and its argument is a
     * path appended to Constants.UPLOAD_URL. An IOException, or data BitmapFactory cannot decode,
     * gives null. DownloadBitmaps stores that null and getImageFromUrl skips it.
     */
    public Bitmap getBitmapFromUrl(String getUrl) {
        Bitmap img_available = null;
        try {
            URL url = new URL(Constants.UPLOAD_URL + getUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            img_available = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return img_available;
    }

    /**
     * Request code 1 is the value onRequestPermissionsResult checks before resuming a save.
     */
    public void requestPermission() {
        ActivityCompat.requestPermissions(DrawingActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    public boolean checkPermission(Context context) {
        int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If either permission is still missing, nothing further happens and this save attempt
        // simply ends.
        if (requestCode == 1) {
            // Saving needs both storage permissions, as in goSaveImage.
            if (checkPermission(getApplicationContext())) {
                new SaveImageTask().execute();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * adSteps counts step changes since the last reset, and setStepAd keeps it between 0 and 6.
     */
    int adSteps = 0;

    /**
     * After an interstitial is shown, the next one is requested straight away. This only happens
     * when a connection is present. With ads off, mInterstitialAd stays null and nothing shows.
     */
    public void setStepAd() {
        // Show an interstitial on every seventh step change
        adSteps++;
        // The counter resets on the seventh change even when no ad is loaded. The next chance then
        // comes seven changes later.
        if (adSteps == 7) {
            adSteps = 0;
            // Any error while showing the ad is logged, and step navigation carries on.
            try {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    callNewInterstitial();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDialogBackPress() {
        finish();
    }

    /**
     * DrawView.DrawTouch requires this method, but touches on the canvas need nothing extra here.
     * The undo and redo icons are updated through paintView.setEvent instead.
     */
    @Override
    public void onDrawTouch() {

    }

    /**
     * This fetches the single step at position when setSteps has no stored bitmap for it. The
     * index is read in doInBackground, not when execute is called, so if position moves in
     * between, the newer step is fetched. The result is not added to bitmapList, so going back to
     * that step fetches it again.
     */
    public class getImageFromUrl extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Checking isShowing first keeps the dialog from being shown twice.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        protected Bitmap doInBackground(String... args) {
            return getBitmapFromUrl(imageStepsList.get(position).image);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap (a failed fetch) leaves the previous step on screen. The progress dialog
            // closes either way.
            progressDialog.dismiss();
            if (bitmap != null) {
                DrawingActivity.this.bitmap = bitmap;
                imageView.setImageBitmap(DrawingActivity.this.bitmap);
                // Scaling happens after the view has taken the original, so only the field holds
                // the square width-by-width copy.
                DrawingActivity.this.bitmap = Constants.scaleBitmap(DrawingActivity.this.bitmap, DrawingActivity.this.width, DrawingActivity.this.width);
                // For example, position 0 of 12 steps gives "1/12", then a newline and the steps
                // label, passed through Constants.getTextString.
                DrawingActivity.this.text_steps.setText(Constants.getTextString(position + 1 + "/" + imageStepsList.size() + "\n" + getString(R.string.steps)));
            }
        }
    }

    /**
     * The step at position comes from bitmapList when present. Otherwise getImageFromUrl fetches
     * it, or, without a connection, the network dialog is shown and its retry returns here through
     * onCheckNetwork. Callers update position before calling this.
     */
    public void setSteps() {
        Log.e("bitmapList12=====", "" + bitmapList.size());
        // This is an index into bitmapList. A step not downloaded yet, or a null entry (a failed
        // decode or download), falls through to fetching that single step again.
        if (bitmapList != null && bitmapList.size() > position && bitmapList.get(position) != null) {
            bitmap = bitmapList.get(position);
            imageView.setImageBitmap(bitmap);
            bitmap = Constants.scaleBitmap(bitmap, width, width);
            text_steps.setText(Constants.getTextString(position + 1 + "/" + imageStepsList.size() + "\n" + getString(R.string.steps)));
        } else {
            if (connectionDetector.isConnectingToInternet()) {
                new getImageFromUrl().execute();
            } else
                Constants.showNetworkDialog(DrawingActivity.this, this);
        }
    }

    /**
     * During the save, the hint image follows isHintShow, so the render in saveImage includes or
     * leaves out the step picture. onPostExecute makes the hint visible again in every case.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            if (isHintShow)
                imageView.setVisibility(View.VISIBLE);
            else
                imageView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // saveImage sets sharePath, which onPostExecute then reads on the main thread.
            saveImage();
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            progressDialog.dismiss();
            imageView.setVisibility(View.VISIBLE);
            // A failed write leaves no file, so nothing is shared or reported as saved.
            if (sharePath == null)
                return;
            if (isShare) {
                Constants.shareImage(sharePath, DrawingActivity.this);
            } else {
                Intent intent = new Intent(DrawingActivity.this, ShareImage.class);
                intent.putExtra(Constants.imgPath, sharePath);
                intent.putExtra(Constants.IsDrawing, true);
                startActivity(intent);
                Toast.makeText(DrawingActivity.this, "" + getString(R.string.save_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This renders paintLayout to a PNG file. Shares go under the app-specific directory ".share",
     * and saves go to the public folder. sharePath is set before writing, and cleared if the write
     * then fails.
     */
    private void saveImage() {
        String root = null;
        File folder;
        File file = getApplicationContext().getExternalFilesDir(null);
        // The public folder path is computed first and is used unless isShare swaps in the
        // app-specific one.
        root = Environment.getExternalStorageDirectory() + Constants.SAVED_DRAWING_PATH;
        if (isShare) {
            root = file.getAbsolutePath() + Constants.SAVED_SHARE_PATH;
            folder = new File(root);
        } else {
            folder = new File(root);
        }
        // If the folder still cannot be created, the FileOutputStream below throws and the catch
        // clears sharePath.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The bitmap matches paintLayout's current size, so the layout must already be measured:
        // createBitmap throws on a zero width or height.
        Bitmap bm = Bitmap.createBitmap(paintLayout.getWidth(), paintLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        paintLayout.draw(c);
        // The name is the current millisecond clock value plus ".png". An existing file with that
        // name is removed first.
        File imgFile = new File(folder, System.currentTimeMillis() + ".png");
        if (imgFile.exists()) {
            imgFile.delete();
        }
        sharePath = imgFile.getAbsolutePath();
        // try-with-resources closes the stream even when compress throws. PNG is lossless, so the
        // quality argument of 100 has no effect on the output.
        try (OutputStream outputStream = new FileOutputStream(imgFile)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            sharePath = null;
        }
        // Both media-scan broadcasts are sent whether or not the write succeeded: one for the
        // storage root and one for the new file, so media apps can list it.
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        sendBroadcast(scanFileIntent);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imgFile));
        sendBroadcast(intent);
    }

    /**
     * This is the offline counterpart of the server path. It decodes every stored step file for
     * ref_id into bitmapList and loads the step records for the same id. decodeFile returns null
     * for a file it cannot read, and that null is kept so indices stay aligned with the steps.
     */
    public class GetAllBitmapList extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DrawingActivity.this);
            progressDialog.show();
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);

        }

        @Override
        protected String doInBackground(Void... voids) {
            Log.e("saveImageId123----", "" + ref_id);
            List<String> imgList = Constants.getOfflineDrawDataById(DrawingActivity.this, ref_id);
            for (int i = 0; i < imgList.size(); i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(imgList.get(i));
                bitmapList.add(bitmap);
            }
            imageStepsList = Constants.getOfflineDrawList(DrawingActivity.this, ref_id);
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            progressDialog.dismiss();
            // An empty list means nothing was stored for ref_id. invalidView also needs at least
            // one bitmap, because it reads the last entry to build the preview tool.
            if (bitmapList.size() > 0) {
                // The order matters. Clearing bottomToolsModels first makes the invalidView call
                // inside setPaintAction rebuild the bottom bar. setSteps then shows step 0, and
                // setClick wires the arrows now that imageStepsList exists.
                setBottomAdapter();
                setPaintAction();
                setSteps();
                setClick();
                visibleProgress(false);
            } else {
                Constants.showNoDataDialog(DrawingActivity.this);
            }
        }
    }



    /**
     * Every step is downloaded one after another, in list order. Each result is appended even when
     * null, so entry i stays step i. Arrow taps during the download go through setSteps, which
     * fetches a step on its own if its entry is not there yet.
     */
    public class DownloadBitmaps extends AsyncTask<String, String, List<Bitmap>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List<Bitmap> doInBackground(String... strings) {
            for (int i = 0; i < imageStepsList.size(); i++) {
                Bitmap bm = getBitmapFromUrl(imageStepsList.get(i).image);
                bitmapList.add(bm);
            }
            return bitmapList;
        }

        @Override
        protected void onPostExecute(List<Bitmap> bitmapList) {
            super.onPostExecute(bitmapList);
            // The same order as the offline path, minus setClick, which onCreate already ran.
            progressDialog.dismiss();
            setBottomAdapter();
            setPaintAction();
            setSteps();
            visibleProgress(false);
        }
    }

    /**
     * Views are bound here, the screen is measured and both tool bars are prepared.
     * setRedoUndoAction, run by the paintView event and by the undo and redo buttons, notifies
     * headerToolsAdapter, which setHeaderAdapter creates earlier in this method.
     */
    private void init() {
        categoryId = getIntent().getStringExtra(Constants.CATEGORY_ID);
        categoryName = getIntent().getStringExtra(Constants.CATEGORY_NAME);
        // favId joins the category name, category id, image name and ref_id. The favourites table
        // itself is keyed on imageId, which is the same extra as ref_id.
        favId = categoryName + "_" + categoryId + "_"+imgName + ref_id;
        Log.e("getName1212==", "==" + categoryName + "===" + categoryId);
        Log.e("favId==", "==" + favId+"====" + categoryName + "===" + categoryId);
        connectionDetector = new ConnectionDetector(DrawingActivity.this);
        imgLoad = findViewById(R.id.imgLoad);
        bottom_layout = findViewById(R.id.bottom_layout);
        paintLayout = findViewById(R.id.paintLayout);
        img_layout = findViewById(R.id.img_layout);
        imageView = findViewById(R.id.imageView);
        btn_next = findViewById(R.id.btn_next);
        btn_undo = findViewById(R.id.btn_undo);
        btn_redo = findViewById(R.id.btn_redo);
        btn_previous = findViewById(R.id.btn_previous);
        text_steps = findViewById(R.id.text_steps);
        paintView = findViewById(R.id.paintView);
        paintView.setDrawlisteners(this);
        header_rec = findViewById(R.id.header_rec);

        // getMetrics on the default display gives the full screen width in pixels, which is used
        // for the square step scaling.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        cellSize = width / 6;

        setHeaderAdapter();
        // This only empties bottomToolsModels. The bar itself is built later by setPaintAction,
        // once a step bitmap exists.
        setBottomAdapter();
        paintView.setEvent(() -> setRedoUndoAction());

        // Undo and redo act on ACTION_UP and switch painting off first. setPaintAction or the
        // eraser tool turns painting back on.
        btn_redo.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btn_redo.setImageResource(R.drawable.redo_red);
                    break;
                case MotionEvent.ACTION_UP:
                    paintView.setPaintEnable(false);
                    paintView.onClickRedo();
                    setRedoUndoAction();
                    break;
            }
            return true;
        });
        btn_undo.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btn_undo.setImageResource(R.drawable.undo_red);
                    break;
                case MotionEvent.ACTION_UP:
                    paintView.setPaintEnable(false);
                    paintView.onClickUndo();
                    setRedoUndoAction();
                    break;
            }
            return true;
        });
    }

    /**
     * Each button's icon comes from DrawView's stack sizes: an empty stack gives the u_1 or u_2
     * icon, and anything above zero gives the blue one. The header grid is refreshed as well, so
     * eraser and favourite changes appear.
     */
    public void setRedoUndoAction() {
        if (paintView.getRedoSize() <= 0) {
            btn_redo.setImageResource(R.drawable.u_1);
        } else {
            btn_redo.setImageResource(R.drawable.redo_blue);
        }
        if (paintView.getUndoSize() <= 0) {
            btn_undo.setImageResource(R.drawable.u_2);
        } else {
            btn_undo.setImageResource(R.drawable.undo_blue);
        }
        Log.e("getRedoSize", paintView.getRedoSize()+"=="+paintView.getUndoSize());
        headerToolsAdapter.notifyDataSetChanged();
    }

    /**
     * The header is a five-column grid of Constants.getHeaderModel items. The click switch maps
     * positions 0 to 5 to exit, eraser, clear, favourite, save, and showing or hiding the bottom
     * bar. Any exception during setup is caught and logged.
     */
    public void setHeaderAdapter() {
        try {
            header_rec.setLayoutManager(new GridLayoutManager(getApplicationContext(), 5));
            headerToolsModels = Constants.getHeaderModel();
            headerToolsAdapter = new HeaderToolsAdapter(DrawingActivity.this, headerToolsModels, new HeaderToolsAdapter.SetClickListener() {
                @Override
                public void OnItemClick(int position, ImageView imageView) {
                    switch (position) {
                        case 0:
                            showExitDialog();
                            break;
                        case 1:
                            // The eraser also updates bottomToolsModels: brush and zoom are
                            // unselected there, and invalidView redraws the bar with the new
                            // states.
                            headerToolsModels.get(ERASE_ACTION).setSelect(true);
                            headerToolsAdapter.setArray(headerToolsModels);
                            bottomToolsModels.get(ZOOM_ACTION).setSelect(false);
                            bottomToolsModels.get(BRUSH_ACTION).setSelect(false);
                            paintView.setZoomEnabled(false);
                            paintView.setPaintEnable(true);
                            paintView.setEraserEnable(true);
                            invalidView();
                            break;
                        case 2:
                            // Clearing empties the drawing, so the undo and redo icons are worked
                            // out again.
                            paintView.clearDrawing();
                            setRedoUndoAction();
                            break;
                        case 3:
                            // Toggle image in favourites
                            addFavImage();
                            // Re-reading the table here makes the heart show the result of the
                            // toggle.
                            setFavArray();
                            break;
                        case 4:
                            showSaveDialog();
                            break;
                        case 5:
                            // Here imageView is the tapped header icon passed to OnItemClick, not
                            // the hint field. The icons written into the last header model keep
                            // the choice when the adapter rebinds.
                            if (bottom_layout.getVisibility() == View.VISIBLE) {
                                bottom_layout.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.ic_more_vert_black_24dp);
                            } else {
                                bottom_layout.setVisibility(View.VISIBLE);
                                imageView.setImageResource(R.drawable.ic_more_horiz_black_24dp);
                            }
                            if (bottom_layout.getVisibility() == View.VISIBLE) {
                                headerToolsModels.get(headerToolsModels.size() - 1).icon = R.drawable.ic_more_horiz_black_24dp;
                                headerToolsModels.get(headerToolsModels.size() - 1).un_select_icon = R.drawable.ic_more_horiz_black_24dp;
                            } else {
                                headerToolsModels.get(headerToolsModels.size() - 1).icon = R.drawable.ic_more_vert_black_24dp;
                                headerToolsModels.get(headerToolsModels.size() - 1).un_select_icon = R.drawable.ic_more_vert_black_24dp;
                            }
                            break;
                    }
                }
            });
            header_rec.setAdapter(headerToolsAdapter);
            setFavArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * isDialogOpen stops a second stroke dialog opening while one is up. isHintShow decides
     * whether saves include the step picture. favList is the latest favourites snapshot from
     * getData.
     */
    boolean isDialogOpen = false;
    boolean isHintShow = true;
    private List<String> favList = new ArrayList<>();
    /**
     * Each call reloads favourites from the database. The header heart is red only when imageId
     * is already stored. A null imageId never matches.
     */
    public void setFavArray() {
        selectIcon = R.drawable.un_fav_select;
        unSelectIcon = R.drawable.un_fav_select_1;
        getData();
        Log.e("imgList1===", favList.size() + "===" + imageId);
        // An empty list cannot contain the id, so this size check only skips the lookup.
        if (favList.size() > 0) {

            Log.e("imgList2===", favList.size() + "===" + favList.contains(imageId));
            if (favList.contains(imageId)) {
                //----------------------  Set Selected icon----------------------------------
                selectIcon = R.drawable.fav_red_select;
                unSelectIcon = R.drawable.fav_red_unselect;
            }
        }
        // FAV_ACTION is the header slot that header tap 3 toggles.
        headerToolsModels.get(FAV_ACTION).setIcon(selectIcon);
        headerToolsModels.get(FAV_ACTION).setUn_select_icon(unSelectIcon);
        headerToolsAdapter.notifyDataSetChanged();
    }
    /**
     * This toggles the favourite: it deletes the id when present and inserts it otherwise. getData
     * runs again at the end so favList matches the table.
     */
    public void addFavImage() {
        String image_url = imageId;
        getData();
        Log.e("imgList2===", "" + image_url);
        // For example, with stored favourites {a, b} and imageId b, b is deleted. With {} or {a},
        // the id is inserted.
        if (favList.size() > 0) {
            if (favList.contains(image_url)) {
                deleteData(image_url);
            } else {
                insertData(image_url);
            }
        } else
            insertData(image_url);
        getData();
    }

    /**
     * Each database helper opens the instance from DatabaseAccess.getInstance, makes one call and
     * closes it again, so nothing stays open between taps.
     */
    public void getData() {
        databaseAccess = DatabaseAccess.getInstance(DrawingActivity.this);
        databaseAccess.open();
        favList = databaseAccess.getFavData();
        databaseAccess.close();
    }

    public void deleteData(String image_url) {
        databaseAccess = DatabaseAccess.getInstance(DrawingActivity.this);
        databaseAccess.open();
        databaseAccess.deleteFavData(image_url);
        databaseAccess.close();
    }

    /**
     * The favourite row stores the image id in FavModel.image_url, and setFavArray later looks for
     * imageId among the stored values.
     */
    public void insertData(String image_url) {
        FavModel model = new FavModel();
        model.image_url = image_url;
        databaseAccess = DatabaseAccess.getInstance(DrawingActivity.this);
        databaseAccess.open();
        databaseAccess.insertFavData(model);
        databaseAccess.close();
    }

    /**
     * This resets to brush mode: eraser and zoom are off, and every bottom tool except
     * BRUSH_ACTION is deselected. invalidView runs first to rebuild an emptied tool list, and again
     * after the selection change so the bottom bar shows it.
     */
    public void setPaintAction() {
        paintView.setEraserEnable(false);
        paintView.setPaintEnable(true);
        paintView.setZoomEnabled(false);
        headerToolsModels.get(ERASE_ACTION).setSelect(false);
        headerToolsAdapter.setArray(headerToolsModels);
        invalidView();
        for (int i = 0; i < bottomToolsModels.size(); i++) {
            bottomToolsModels.get(i).setSelect(false);
        }
        bottomToolsModels.get(BRUSH_ACTION).setSelect(true);
        invalidView();
        paintView.setPaintEnable(true);
        paintView.setEnabled(true);
        paintView.setClickable(true);
        setRedoUndoAction();
    }

    /**
     * The bottom bar is rebuilt from bottomToolsModels, one weighted ImageView per model. An empty
     * list is first refilled: a model made from the last step bitmap is appended to
     * Constants.getBottomModel, and the list is reversed, so that model becomes slot 0 and the
     * defaults follow in reverse order. Slot 0 shows the preview, and every other slot sends
     * touches to setActionClick with its index.
     */
    public void invalidView() {
        Log.e("bottomToolsModels1==", "===" + bottomToolsModels.size());
        if (bottomToolsModels == null || bottomToolsModels.size() == 0) {
            bottomToolsModels = Constants.getBottomModel();
            // This reads the last entry, so bitmapList must hold at least one item whenever the
            // model list is empty.
            bottomToolsModels.add(new ToolsModel(bitmapList.get(bitmapList.size() - 1)));
            Log.e("bottomToolsModels1==", "===" + bottomToolsModels.size());
            Collections.reverse(bottomToolsModels);
            //----------------------  Set BRUSH selected (By default)----------------------------------
            bottomToolsModels.get(BRUSH_ACTION).setSelect(true);
        }
        // imageViewList and img_layout are emptied together, so each rebuild starts from no views.
        imageViewList.clear();
        img_layout.removeAllViews();
        for (int i = 0; i < bottomToolsModels.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.weight = 1;
            params.setMargins(15, 15, 15, 15);
            ImageView img = new ImageView(DrawingActivity.this);
            img.setLayoutParams(params);

            toolsModel = bottomToolsModels.get(i);
            if (i == 0) {

                // Offline, the preview comes from Constants.getPreViewBitmap. Online, it loads
                // from UPLOAD_URL plus imgName, without caching and only when connected, so
                // previewBitmap can stay null.
                if (isOfflineMode) {
                    previewBitmap = Constants.getPreViewBitmap(DrawingActivity.this, ref_id);
                    Log.e("previewBitmap2===", "--" + previewBitmap + "===" + i);
                    img.setImageBitmap(previewBitmap);
                } else {
                    Log.e("previewBitmap23===", "--" + previewBitmap + "===" + i);
                    if (connectionDetector.isConnectingToInternet()) {
                        imageLoader.displayImage(Constants.UPLOAD_URL + imgName, img, defaultOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // The loader callback keeps the bitmap so the click handler below
                                // can open it in a dialog.
                                previewBitmap = bitmap;
                                Log.e("previewBitmap234===", "--" + previewBitmap);
                                img.setImageBitmap(previewBitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        }, (s, view, i1, i2) -> {

                        });
                    }
                }

                img.setOnClickListener(view -> {
                    Constants.displayImageDialog(this, previewBitmap);
                });
            } else {
                // Selected models show icon and the rest show un_select_icon. setActionClick swaps
                // between them while a finger is down.
                if (toolsModel.isSelect)
                    img.setImageResource(toolsModel.icon);
                else
                    img.setImageResource(toolsModel.un_select_icon);

                if (i != 0) {
                    int finalI = i;
                    img.setOnTouchListener((v, event) -> {
                        setActionClick(finalI, img, event);
                        return true;
                    });
                }
            }
            imageViewList.add(img);
            img_layout.addView(img);
        }
    }

    /**
     * ACTION_DOWN shows the pressed icon, and ACTION_UP restores the unselected one and runs the
     * tool for the slot: 1 brush, 2 colour picker, 3 stroke width, 4 hint visibility, 5 zoom. Here
     * imageView is the tapped bar icon, while this.imageView is the hint TouchImageView.
     */
    public void setActionClick(int actionPosition, ImageView imageView, MotionEvent motionEvent) {
        toolsModel = bottomToolsModels.get(actionPosition);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                imageView.setImageResource(toolsModel.un_select_icon);
                switch (actionPosition) {
                    case 1:
                        setPaintAction();
                        break;
                    case 2:
                        setColorDialog();
                        break;
                    case 3:
                        if (!isDialogOpen)
                            showBrushDialog(DrawingActivity.this);
                        break;
                    case 4:
                        // The hint toggle also swaps the model's icon pair to match the new
                        // visibility and rebuilds the bar so the change shows.
                        if (this.imageView.getVisibility() == View.VISIBLE) {
                            this.imageView.setVisibility(View.GONE);
                        } else {
                            this.imageView.setVisibility(View.VISIBLE);
                        }
                        int select_icon = 0;
                        int un_select_icon = 0;
                        if (this.imageView.getVisibility() == View.VISIBLE) {
                            select_icon = R.drawable.select_hide_view;
                            un_select_icon = R.drawable.un_select_hide_view;
                        } else {
                            select_icon = R.drawable.un_select_view;
                            un_select_icon = R.drawable.select_view;
                        }
                        toolsModel = bottomToolsModels.get(actionPosition);
                        toolsModel.setIcon(select_icon);
                        toolsModel.setUn_select_icon(un_select_icon);
                        bottomToolsModels.set(actionPosition, toolsModel);
                        invalidView();

                        break;
                    case 5:
                        // Zoom turns on only while the hint image is visible, and painting is
                        // disabled while it is on. Tapping the zoom tool again while zoomed
                        // returns to brush mode through disableZoomView.
                        if (!paintView.getZoomEnabled()) {
                            if (DrawingActivity.this.imageView.getVisibility() == View.VISIBLE) {
                                paintView.setPaintEnable(false);
                                paintView.setEnabled(false);
                                paintView.setClickable(false);
                                paintView.setZoomEnabled(true);
                                headerToolsModels.get(ERASE_ACTION).setSelect(false);
                                headerToolsAdapter.setArray(headerToolsModels);
                                for (int i = 0; i < bottomToolsModels.size(); i++) {
                                    bottomToolsModels.get(i).setSelect(false);
                                }
                                bottomToolsModels.get(ZOOM_ACTION).setSelect(true);
                                invalidView();
                            }
                        } else
                            disableZoomView();
                        break;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                imageView.setImageResource(toolsModel.icon);
                break;
        }
    }

    /**
     * Zoom is turned off and every selection cleared. setPaintAction then selects the brush and
     * re-enables painting, and the extra invalidView redraws the bar once more.
     */
    public void disableZoomView() {
        paintView.setZoomEnabled(false);
        headerToolsModels.get(ERASE_ACTION).setSelect(false);
        headerToolsAdapter.setArray(headerToolsModels);
        for (int i = 0; i < bottomToolsModels.size(); i++) {
            bottomToolsModels.get(i).setSelect(false);
        }
        setPaintAction();
        invalidView();
    }

    /**
     * selectColor is a one-element array because a lambda cannot assign a local variable. It holds
     * the latest colour from the picker's listener. Confirming passes that value to paintView, and
     * if no colour event has arrived it is still 0. Closing discards it.
     */
    public void setColorDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_color_pallete);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ColorPickerView colorPickerView = dialog.findViewById(R.id.colorPickerView);

        ImageView btn_close_picker = dialog.findViewById(R.id.btn_close_picker);
        ImageView btn_select_color = dialog.findViewById(R.id.btn_select_color);
        final int[] selectColor = new int[1];

        colorPickerView.attachBrightnessSlider(dialog.findViewById(R.id.brightnessSlide));
        colorPickerView.setFlagView(new CustomFlag(this, R.layout.layout_flag));
        colorPickerView.setColorListener((ColorListener) (color, fromUser) -> {
            selectColor[0] = color;
        });
        btn_close_picker.setOnClickListener(view -> {
            dialog.dismiss();
        });
        btn_select_color.setOnClickListener(view -> {
            paintView.setDrawingColor(selectColor[0]);
            dialog.dismiss();
        });
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * A slider with a maximum of 50 is preset to the current stroke width, and OK applies its
     * progress. isDialogOpen is set at once and cleared by both buttons. The dialog cannot be
     * cancelled by back or an outside touch, so one of those buttons always resets the flag.
     */
    public void showBrushDialog(Activity activity) {
        isDialogOpen = true;
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_stroke);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;

        ImageView btn_cancel = dialog.findViewById(R.id.btn_cancel);
        TextView text = dialog.findViewById(R.id.textView);
        IndicatorSeekBar seekbar = dialog.findViewById(R.id.i_seekbar);
        ImageView btn_ok = dialog.findViewById(R.id.btn_ok);
        seekbar.setMax(50);
        text.setText(Constants.getTextString(String.valueOf(paintView.getPaintWidth())));
        seekbar.setProgress(paintView.getPaintWidth());
        btn_cancel.setOnClickListener(view -> {
            dialog.dismiss();
            isDialogOpen = false;
        });
        btn_ok.setOnClickListener(view -> {
            isDialogOpen = false;
            paintView.setDrawingStroke(seekbar.getProgress());
            dialog.dismiss();
        });
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Back opens the exit confirmation instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The dialog first previews the canvas as it looks now. The with-hint and without-hint buttons
     * re-render it through getHintBitmap, which also changes the live hint view. Done hands over
     * to goSaveImage, which saves using the last isHintShow choice.
     */
    public void showSaveDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView imageView = dialog.findViewById(R.id.imageView);
        ImageView btn_with_hint = dialog.findViewById(R.id.btn_with_hint);
        ImageView btn_without_hint = dialog.findViewById(R.id.btn_without_hint);
        ImageView btn_cancel = dialog.findViewById(R.id.btn_cancel);
        ImageView btn_done = dialog.findViewById(R.id.btn_done);
        BounceView.addAnimTo(btn_cancel);
        BounceView.addAnimTo(btn_with_hint);
        BounceView.addAnimTo(btn_without_hint);
        BounceView.addAnimTo(btn_done);
        Bitmap bm = Bitmap.createBitmap(paintLayout.getWidth(), paintLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        paintLayout.draw(c);
        imageView.setImageBitmap(bm);
        btn_with_hint.setOnClickListener(view -> {
            isHintShow = true;
            imageView.setImageBitmap(getHintBitmap());
        });
        btn_without_hint.setOnClickListener(view -> {
            isHintShow = false;
            imageView.setImageBitmap(getHintBitmap());
        });
        btn_done.setOnClickListener(view -> {
            goSaveImage();
            dialog.dismiss();
        });
        btn_cancel.setOnClickListener(view -> dialog.dismiss());
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * The right button dismisses the dialog and finishes the activity, while the close button only
     * dismisses. The listeners are attached after show, and they still apply because the views
     * were inflated beforehand.
     */
    public void showExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams")
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit_paint, null);
        alertDialogBuilder.setView(dialogView);
        ImageView btn_close = dialogView.findViewById(R.id.btn_close);
        ImageView btn_right = dialogView.findViewById(R.id.btn_right);
        BounceView.addAnimTo(btn_close);
        BounceView.addAnimTo(btn_right);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;

        alertDialog.show();
        btn_close.setOnClickListener(view -> alertDialog.dismiss());
        btn_right.setOnClickListener(view -> {
            alertDialog.dismiss();
            finish();
        });
    }

    /**
     * Without both storage permissions, the save waits for onRequestPermissionsResult. With them,
     * it starts at once.
     */
    public void goSaveImage() {
        if (!checkPermission(getApplicationContext())) {
            requestPermission();
        } else {
            new SaveImageTask().execute();
        }
    }

    /**
     * isHintShow is applied to the hint view first, and then paintLayout is drawn into a new
     * ARGB_8888 bitmap of its current size.
     */
    public Bitmap getHintBitmap() {
        if (isHintShow)
            imageView.setVisibility(View.VISIBLE);
        else
            imageView.setVisibility(View.GONE);
        Bitmap bm = Bitmap.createBitmap(paintLayout.getWidth(), paintLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        paintLayout.draw(c);
        return bm;
    }

    /**
     * setBottomAdapter empties bottomToolsModels and invalidView refills it. imageViewList mirrors
     * the views added to img_layout.
     */
    List<ToolsModel> bottomToolsModels = new ArrayList<>();
    List<ImageView> imageViewList = new ArrayList<>();

    /**
     * Only the models are cleared here. The next invalidView sees the empty list and rebuilds it,
     * preview slot included.
     */
    public void setBottomAdapter() {
        if (bottomToolsModels != null) {
            bottomToolsModels.clear();
        }

    }
}
