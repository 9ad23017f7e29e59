/*
 * Static helpers shared by the coloring and drawing screens: storage folder paths, API URLs,
 * SharedPreferences caches, a favourites toggle and the app's dialogs. Offline data is stored as
 * Gson JSON: one EatResponse under SAVE_PREF, one BitmapResponse per category under DRAW_PREF, and
 * the saved-coloring list as one MyPref entry per index plus a separate count. saveModel writes
 * that count after the entries, and getStoreColorModel reads it first. The creation viewer hands
 * its current page to showDeleteDialog, which for colorings calls removePath to rewrite that list.
 * Favourites go through DatabaseAccess, opened and closed around each call, and are cached in the
 * static favList.
 */
package com.ralsavan.colorbook.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.ralsavan.colorbook.ActivityStart;
import com.ralsavan.colorbook.R;
import com.ralsavan.colorbook.adapter.FullScreenAdapter;
import com.ralsavan.colorbook.database.DatabaseAccess;
import com.ralsavan.colorbook.model.BitmapResponse;
import com.ralsavan.colorbook.model.EatResponse;
import com.ralsavan.colorbook.model.FavModel;
import com.ralsavan.colorbook.model.ModelStep;
import com.ralsavan.colorbook.model.StoreColorModel;
import com.ralsavan.colorbook.model.StoreSubModel;
import com.ralsavan.colorbook.model.ToolsModel;

import hari.bounceview.BounceView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

public class Constants {

    /**
     * Key in MyPref that holds how many StoreColorModel entries are stored; getStoreColorModel
     * reads only indexes below it.
     */
    private static final String COLOR_MODEL = "COLOR_MODEL";
    /**
     * These folder suffixes are appended to a storage root. The download and coloring paths go
     * under the app's getExternalFilesDir(null) directory, and the drawing path under
     * Environment.getExternalStorageDirectory(), so a file is found only under the root its reader
     * uses.
     */
    public static final String SAVED_IMG_PATH_DOWNLOAD = "/How to colorbook Download/";
    public static final String SAVED_COLORING_PATH = "/How To colorbook/Coloring/";
    public static final String SAVED_DRAWING_PATH = "/How To colorbook/Drawing/";
    public static final String SAVED_SHARE_PATH = "/.share/";
    /**
     * Both are built from SAVED_IMG_PATH_DOWNLOAD, so the preview and step entries sit inside the
     * download folder and move with it if that constant changes.
     */
    public static final String SAVED_PREVIEW_IMAGE = SAVED_IMG_PATH_DOWNLOAD + "preViewImage";
    public static final String SAVED_STEP_IMAGE = SAVED_IMG_PATH_DOWNLOAD + ".stepImage";
    public static final String DEFAULT_COLOR = "#F02640";

    /**
     * SAVE_PREF holds the single key SUB_CATEGORY, so each setOfflineDataById call replaces the
     * whole cached EatResponse.
     */
    public static final String SAVE_PREF = "SAVE_PREF";
    public static final String SUB_CATEGORY = "SUB_CATEGORY";

    /**
     * DRAW_CATEGORY is a key prefix with the category id appended, so id "12" is stored under
     * "DRAW_CATEGORY12" and every category keeps its own BitmapResponse.
     */
    public static final String DRAW_PREF = "DRAW_PREF";
    public static final String DRAW_CATEGORY = "DRAW_CATEGORY";

    public static final String IS_PAINT = "isPainting";
    public static final String SEND_IMG = "sendImgName";
    public static final String MyPref = "MyPref";
    public static final String IsOffLineMode = "isOfflineMode";
    public static final String IsDrawing = "IsDrawing";
    public static final String IsEdit = "IsEdit";
    public static final String imgPath = "imagePath";
    /**
     * Shared static state: showImageDialog reassigns both fields each time it opens and on every
     * favourite tap, so favList reflects the database only as of the last such load.
     */
    public static DatabaseAccess databaseAccess;
    public static List<String> favList = new ArrayList<>();
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_NAME = "category_name";
    /**
     * These URL fields are non-final statics joined once at class initialisation. Reassigning
     * BASE_URL later does not change MAIN_URL, UPLOAD_URL, IMAGES_URL or STEP_URL, which keep the
     * original prefix.
     */
    public static String BASE_URL = "https://colorbook-api.example/howtodraw/";

    public static String MAIN_URL = BASE_URL + "api/";
    public static String UPLOAD_URL = BASE_URL + "uploads/";
    /**
     * IMAGES_URL and STEP_URL build on MAIN_URL, so each one is BASE_URL + "api/" + a script name,
     * e.g. BASE_URL + "api/step.php".
     */
    public static String IMAGES_URL = MAIN_URL + "images.php";
    public static String STEP_URL = MAIN_URL + "step.php";
    public static final String REF_ID = "ref_id";
    public static String PARAM_IMG_ID = "image_id";

    //get coloring saved image list in store
    public static List<String> getColoringCreationList(Context context) {
        // Entries are the absolute paths of every file in the coloring folder under the app's
        // external files directory. They come in whatever order listFiles returns, and nothing
        // here sorts them.
        List<String> creationPaths = new ArrayList<>();
        String folderPath = context.getExternalFilesDir(null).getAbsolutePath() + SAVED_COLORING_PATH;
        File file = new File(folderPath);
        // A missing folder skips the listing and yields an empty list.
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null if the path exists but is not a readable directory, which
            // lists nothing.
            for (File value : files != null ? files : new File[0]) {
                creationPaths.add(value.getAbsolutePath());
            }
            return creationPaths;
        }
        Log.e("", "" + creationPaths.size());
        Collections.reverse(creationPaths);
        return creationPaths;
    }

    //get offline data
    public static List<StoreSubModel> getOfflineDataById(Context context) {
        String json;
        // The result is never null: a missing key, or JSON whose eat list is absent, both fall
        // back to an empty list.
        SharedPreferences settings = context.getSharedPreferences(SAVE_PREF, Context.MODE_PRIVATE);
        List<StoreSubModel> arrayItems = new ArrayList<>();
        json = settings.getString(SUB_CATEGORY, null);
        if (json != null) {
            // Gson matches JSON names to EatResponse fields, so renaming a field there leaves that
            // field unread in data already stored.
            EatResponse eatResponse = new Gson().fromJson(json, EatResponse.class);
            arrayItems = eatResponse.getEatList();
        }
        if (arrayItems == null) {
            arrayItems = new ArrayList<>();
        }
        Log.e("arrayItems--", "==" + arrayItems.size());
        return arrayItems;
    }

    //set offline data
    public static void setOfflineDataById(Context context, EatResponse eatResponse) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getOfflineDataById in the same process already sees the new JSON.
        SharedPreferences settings = context.getSharedPreferences(SAVE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String json = new Gson().toJson(eatResponse);
        editor.putString(SUB_CATEGORY, json);
        editor.apply();
    }

    //set offline data
    public static void setOfflineDrawDataById(Context context, String categoryId, BitmapResponse bitmaps) {
        // The whole BitmapResponse goes under one per-category key. getOfflineDrawDataById,
        // getOfflineDrawList and getPreViewBitmap each read a different part of that same JSON.
        SharedPreferences settings = context.getSharedPreferences(DRAW_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String json = new Gson().toJson(bitmaps);
        editor.putString(DRAW_CATEGORY + categoryId, json);
        editor.apply();
    }

    //get offline data
    public static List<String> getOfflineDrawDataById(Context context, String categoryId) {
        String json;
        SharedPreferences settings = context.getSharedPreferences(DRAW_PREF, Context.MODE_PRIVATE);
        // Same fallback as the coloring cache: no stored entry, or a null bitmapList after
        // parsing, gives an empty list rather than null.
        List<String> arrayItems = new ArrayList<>();
        json = settings.getString(DRAW_CATEGORY + categoryId, null);
        if (json != null) {
            BitmapResponse bitmapResponse = new Gson().fromJson(json, BitmapResponse.class);
            arrayItems = bitmapResponse.bitmapList;
        }
        if (arrayItems == null) {
            arrayItems = new ArrayList<>();
        }
        return arrayItems;
    }

    //get offline data
    public static List<ModelStep.Step> getOfflineDrawList(Context context, String categoryId) {
        String json;
        SharedPreferences settings = context.getSharedPreferences(DRAW_PREF, Context.MODE_PRIVATE);
        // Reads the step list from the same per-category JSON; with nothing cached, or no steps in
        // it, the result is an empty list.
        List<ModelStep.Step> arrayItems = new ArrayList<>();
        json = settings.getString(DRAW_CATEGORY + categoryId, null);
        if (json != null) {
            BitmapResponse bitmapResponse = new Gson().fromJson(json, BitmapResponse.class);
            arrayItems = bitmapResponse.getimageStepsList();
        }
        if (arrayItems == null) {
            arrayItems = new ArrayList<>();
        }
        return arrayItems;
    }

    //get offline data
    public static Bitmap getPreViewBitmap(Context context, String categoryId) {
        String json;
        SharedPreferences settings = context.getSharedPreferences(DRAW_PREF, Context.MODE_PRIVATE);
        // Stays null when the category has no cached JSON. BitmapFactory.decodeFile also returns
        // null when the stored preview file cannot be decoded, so callers must handle a null
        // bitmap.
        Bitmap bitmap = null;
        json = settings.getString(DRAW_CATEGORY + categoryId, null);
        if (json != null) {
            BitmapResponse bitmapResponse = new Gson().fromJson(json, BitmapResponse.class);
            bitmap = BitmapFactory.decodeFile(bitmapResponse.preViewImage);
        }
        Log.e("BitmapFactory---", "" + bitmap);
        return bitmap;
    }

    //show dialog when no internet connection found
    public static void showNetworkDialog(final Activity activity, final NetworkDialogInterface networkDialogInterface) {
        // The dialog cannot be cancelled and its key listener consumes every key, so only the OK
        // button closes it. A back press just reports onDialogBackPress and leaves the dialog open
        // for the caller to handle.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_internet, null);
        alertDialog.setView(view);
        TextView btnOk = view.findViewById(R.id.btn_ok);
        BounceView.addAnimTo(btnOk);
        final AlertDialog dialog = alertDialog.create();
        dialog.setCancelable(false);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        dialog.show();

        // Dismiss runs before the callback, so onCheckNetwork can show a fresh dialog without
        // stacking it on this one.
        btnOk.setOnClickListener(view1 -> {
            dialog.dismiss();
            if (networkDialogInterface != null)
                networkDialogInterface.onCheckNetwork();
        });
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (networkDialogInterface != null)
                    networkDialogInterface.onDialogBackPress();
            }
            // Returning true marks each key event as handled, which is what stops back from
            // closing the dialog.
            return true;
        });
    }

    //show dialog when no internet connection found
    public static void showImageNetworkDialog(final Activity activity, final ImageNetworkDialogInterface networkDialogInterface) {
        // Behaves like showNetworkDialog but reports through ImageNetworkDialogInterface, calling
        // onImageCheckNetwork and onImageDialogBackPress instead.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_internet, null);
        alertDialog.setView(view);
        TextView btnOk = view.findViewById(R.id.btn_ok);
        BounceView.addAnimTo(btnOk);
        final AlertDialog dialog = alertDialog.create();
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        dialog.show();

        btnOk.setOnClickListener(view1 -> {
            dialog.dismiss();
            if (networkDialogInterface != null)
                networkDialogInterface.onImageCheckNetwork();
        });
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (networkDialogInterface != null)
                    networkDialogInterface.onImageDialogBackPress();
            }
            return true;
        });
    }

    //check download image same or not for downloading image
    public static boolean workImgSavedOrNot(Context context, String img_name, String path) {
        // img_name is compared with each file's absolute path, so it must be the full path, not
        // the bare file name. With path SAVED_COLORING_PATH, a name matches only if it equals the
        // files-dir path + "/How To colorbook/Coloring/" + the file name. A null name or a missing
        // folder gives false.
        boolean found = false;
        Log.e("img_name====", img_name + "+=imagePath");
        if (img_name != null) {
            String folderPath = context.getExternalFilesDir(null).getAbsolutePath() + path;
            File file = new File(folderPath);
            if (file.exists()) {
                File[] files = file.listFiles();
                for (File value : files) {
                    Log.e("same==", img_name + "==" + value.getAbsolutePath());
                    if (img_name.equals(value.getAbsolutePath())) {
                        Log.e("match==", "true");
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    //get drawing saved image list
    public static List<String> getDrawingCreationList(Context context) {
        List<String> creationPaths = new ArrayList<>();
        context.getExternalFilesDir(null);
        // Unlike colorings, drawings are listed from the shared external storage root, not from
        // the app's own files directory.
        String folderPath = Environment.getExternalStorageDirectory() + SAVED_DRAWING_PATH;
        File file = new File(folderPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            // Without storage permission the folder exists but listFiles gives null: nothing listed.
            for (File value : files != null ? files : new File[0]) {
                Log.e("file===", value.getAbsolutePath() + "");
                creationPaths.add(value.getAbsolutePath());
            }
            return creationPaths;
        }
        Collections.reverse(creationPaths);
        return creationPaths;
    }

    //save store model list
    public static void saveModel(Activity activity, List<StoreColorModel> storeColorModelList) {
        // LinkedHashSet drops duplicates, as judged by StoreColorModel's equals and hashCode, and
        // keeps the first occurrence of each in its original order.
        LinkedHashSet<StoreColorModel> uniqueValues = new LinkedHashSet<>(storeColorModelList);
        List<StoreColorModel> storeColorModels = new ArrayList<>(uniqueValues);
        // Each model is written as JSON under the R.string.coloring text followed by its index, so
        // entries fill indexes 0 to size-1 with no gaps.
        for (int i = 0; i < storeColorModels.size(); i++) {
            SharedPreferences settings = activity.getSharedPreferences(MyPref, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            String json = new Gson().toJson(storeColorModels.get(i));
            editor.putString(activity.getString(R.string.coloring) + i, json);
            editor.apply();
        }
        // Readers trust this count. After a shrink from 5 entries to 3, the keys for indexes 3 and
        // 4 stay in the file, but getStoreColorModel stops at 3 and never reads them.
        setStoreColorModelSize(activity, storeColorModels.size());
        Log.e("storeColorModels", "" + storeColorModels.size());
    }

    //get store model list
    public static List<StoreColorModel> getStoreColorModel(Context context) {
        List<StoreColorModel> storeClassModelArrayList = new ArrayList<>();
        // Reads indexes 0 up to the stored count; with no count saved, the default 0 gives an
        // empty list.
        for (int i = 0; i < getStoreColorModelSize(context); i++) {
            SharedPreferences settings = context.getSharedPreferences(MyPref, Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = settings.getString(context.getString(R.string.coloring) + i, null);
            // Gson returns null when the key was missing and the string is null, and such entries
            // are skipped, so the result can be shorter than the count.
            StoreColorModel storeFirstModel = gson.fromJson(json, StoreColorModel.class);
            if (storeFirstModel != null) {
                storeClassModelArrayList.add(storeFirstModel);
            }
        }
        return storeClassModelArrayList;
    }

    //get model header tool list
    public static List<ToolsModel> getHeaderColorModel() {
        List<ToolsModel> toolsModels = new ArrayList<>();
        // Fixed five-entry toolbar for the coloring screen, in the order back, refresh, redo,
        // undo, save; each ToolsModel gets the selected drawable first and the plain one second.
        toolsModels.add(new ToolsModel(R.drawable.back_selected, R.drawable.back));
        toolsModels.add(new ToolsModel(R.drawable.refresh_selected, R.drawable.refresh));
        toolsModels.add(new ToolsModel(R.drawable.redo_selected, R.drawable.redo));
        toolsModels.add(new ToolsModel(R.drawable.undo_selected, R.drawable.undo));
        toolsModels.add(new ToolsModel(R.drawable.save_selected, R.drawable.save));
        return toolsModels;
    }

    //get model header bottom list
    public static List<ToolsModel> getBottomColorModel() {
        List<ToolsModel> toolsModels = new ArrayList<>();
        // Four bottom tools for the coloring screen, in the order favourite, fill, drop, paint,
        // each given as a pair of drawables.
        toolsModels.add(new ToolsModel(R.drawable.fav_red_select, R.drawable.fav_red_unselect));
        toolsModels.add(new ToolsModel(R.drawable.fill, R.drawable.fill_1));
        toolsModels.add(new ToolsModel(R.drawable.drop, R.drawable.drop_1));
        toolsModels.add(new ToolsModel(R.drawable.paint_selected, R.drawable.paint));
        return toolsModels;
    }

    //display full bitmap
    public static void displayImageDialog(Activity activity, Bitmap bitmap) {
        // A titleless dialog stretched to full width, wrapped in height and centred. It ignores
        // back and outside touches, so btn_close is the only way out.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.display_dialog);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        ImageView imageView = dialog.findViewById(R.id.imageView);
        ImageView btn_close = dialog.findViewById(R.id.btn_close);
        Log.e("image=====", "" + bitmap);
        imageView.setImageBitmap(bitmap);
        btn_close.setOnClickListener(v -> dialog.dismiss());
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Draws the source into a new ARGB_8888 bitmap through a scale matrix with separate x and y
     * ratios, so aspect ratio is not kept. For example, 200x100 scaled to 100x100 gives ratioX 0.5
     * and ratioY 1.0, halving only the width. The source bitmap is left unchanged, and both target
     * sizes must be positive for createBitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG turns on bilinear filtering, so scaled edges are smoothed rather than
        // sampled pixel by pixel.
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * url is a local file path, not a web address. FileProvider turns it into a content URI under
     * the authority packageName + ".provider", which must match the provider declared for the app,
     * or getUriForFile throws IllegalArgumentException. The share text carries the app's store
     * link.
     */
    public static void shareImage(String url, Activity activity) {
        File imageFile = new File(url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName() + System.getProperty("line.separator"));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.photo_editor_share_image)));
    }

    //show rating dialog
    public static void showRatingDialog(final Activity activity) {
        // Submit branches on the star value. A rating of 3 or more opens the store listing, 0
        // shows the rating_error toast and keeps the dialog open, and anything in between, such as
        // 2.5, closes it and opens the feedback dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rating, null);
        alertDialog.setView(view);
        RatingBar ratingBar = view.findViewById(R.id.rating_bar);
        ImageView btnSubmit = view.findViewById(R.id.btn_submit);
        TextView tvNo = view.findViewById(R.id.tv_no);
        BounceView.addAnimTo(btnSubmit);
        BounceView.addAnimTo(tvNo);
        final AlertDialog dialog = alertDialog.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        dialog.show();
        btnSubmit.setOnClickListener(v -> {
            if (ratingBar.getRating() >= 3) {
                try {
                    // The market: scheme needs an installed store app; when none handles it,
                    // ActivityNotFoundException falls back to the web listing URL.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }
                dialog.dismiss();
            } else {
                if (ratingBar.getRating() <= 0) {
                    Toast.makeText(activity, "" + activity.getString(R.string.rating_error), Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    showFeedbackDialog(activity);
                }
            }
        });
        tvNo.setOnClickListener(view1 -> {
            dialog.dismiss();
        });
    }


    private static void showFeedbackDialog(final Activity activity) {
        // Submit always closes the dialog but sends only when the text is non-empty;
        // TextUtils.isEmpty checks length only, so feedback of just spaces is still sent.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_feedback, null);
        alertDialog.setView(view);

        EditText edtFeedback = view.findViewById(R.id.edt_feedback);
        final ImageView btnSubmit = view.findViewById(R.id.btn_submit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        final AlertDialog dialog = alertDialog.create();
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        BounceView.addAnimTo(btnSubmit);
        BounceView.addAnimTo(btnCancel);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        btnCancel.setOnClickListener(view1 -> {
            dialog.dismiss();
        });

        btnSubmit.setOnClickListener(view1 -> {
            dialog.dismiss();
            if (!TextUtils.isEmpty(edtFeedback.getText().toString())) {
                sendFeedback(edtFeedback.getText().toString(), activity);
            }
        });
    }

    public static List<ToolsModel> getHeaderModel() {
        List<ToolsModel> toolsModels = new ArrayList<>();
        // Toolbar for the drawing screen, in the order back, eraser, refresh, favourite, save.
        toolsModels.add(new ToolsModel(R.drawable.back_selected, R.drawable.back));
        toolsModels.add(new ToolsModel(R.drawable.eraser_selected, R.drawable.eraser));
        toolsModels.add(new ToolsModel(R.drawable.refresh_selected, R.drawable.refresh));
        toolsModels.add(new ToolsModel(R.drawable.fav_red_select, R.drawable.fav_red_unselect));
        toolsModels.add(new ToolsModel(R.drawable.save_selected, R.drawable.save));
        return toolsModels;
    }

    public static List<ToolsModel> getBottomModel() {
        // Bottom tools for the drawing screen, in the order zoom, hide view, point, picker, paint.
        List<ToolsModel> toolsModels = new ArrayList<>();
        toolsModels.add(new ToolsModel(R.drawable.zoom_select, R.drawable.zoom_unselect));
        toolsModels.add(new ToolsModel(R.drawable.select_hide_view, R.drawable.un_select_hide_view));
        toolsModels.add(new ToolsModel(R.drawable.point_select, R.drawable.point_unselect));
        toolsModels.add(new ToolsModel(R.drawable.picker_select, R.drawable.picker_un_select));
        toolsModels.add(new ToolsModel(R.drawable.paint_selected, R.drawable.paint));
        return toolsModels;
    }

    public static void showNoDataDialog(final Activity activity) {
        // The dialog is not cancelable, so tapping tvOk is the only exit, and it finishes the
        // calling activity along with the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_no_data_found, null);
        alertDialog.setView(view);
        final AlertDialog dialog = alertDialog.create();
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        TextView textView = view.findViewById(R.id.tvOk);
        textView.setOnClickListener(v -> {
            activity.finish();
            dialog.dismiss();
        });
        // When the activity is already finishing, showing is skipped so no window is attached to a
        // closing activity; the OK handler then never runs.
        if (!activity.isFinishing())
            dialog.show();
    }

    /**
     * Defaults to 0 when nothing has been saved, which makes getStoreColorModel return an empty
     * list.
     */
    private static int getStoreColorModelSize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        return prefs.getInt(COLOR_MODEL, 0);
    }

    private static void setStoreColorModelSize(Context context, int size) {
        SharedPreferences settings = context.getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(COLOR_MODEL, size);
        editor.apply();
    }

    /**
     * Uppercases the first character and lowercases the rest with the default locale, so "hELLO
     * wORLD" becomes "Hello world". An empty string throws StringIndexOutOfBoundsException from
     * substring(0, 1), and null throws NullPointerException.
     */
    public static String getCapitalizeString(String s) {
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    public static String getTextString(String s) {
        return s;
    }

    /**
     * Builds a chooser for mail apps (type message/rfc822) addressed to the feedback_mail
     * resource. The body lists the OS release, the app versionName, brand, model and manufacturer,
     * followed by the user's text.
     */
    private static void sendFeedback(String feeds, Activity activity) {
        PackageInfo pInfo = null;
        // The app's own package is looked up. If NameNotFoundException is thrown, the stack trace
        // is printed and no mail is offered.
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String appVersion = pInfo.versionName;
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getResources().getString(R.string.feedback_mail)});
            i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for" + " battery Charger");
            i.putExtra(Intent.EXTRA_TEXT, "\n\n----------------------------------\n Device OS: Android \n Device OS version: " + Build.VERSION.RELEASE + "\n App Version: " + appVersion + "\n Device Brand: " + Build.BRAND + "\n Device Model: " + Build.MODEL + "\n Device Manufacturer: " + Build.MANUFACTURER
                    + "\n" + "feedback : " + feeds);
            try {
                // If no app can take the chooser, the toast informs the user instead of letting
                // the exception escape.
                activity.startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    //show display dialog
    public static void showDisplayCreationDialog(final Activity activity, boolean isColoring, final String path, final boolean removeFromStore, final CreationDialogInterface creationDialogInterface) {
        // Opens a pager over the saved colorings or drawings, starting at the page whose path
        // equals path; btnEdit is always hidden here.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_show_creation);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        ViewPager viewPager = dialog.findViewById(R.id.viewPager);
        ImageView btn_next = dialog.findViewById(R.id.btn_next);
        ImageView btn_pre = dialog.findViewById(R.id.btn_previous);
        ImageView btnDeleteImage = dialog.findViewById(R.id.btn_delete);
        ImageView btnShareImage = dialog.findViewById(R.id.btn_share);
        ImageView btnEdit = dialog.findViewById(R.id.btn_edit_image);
        ImageView btn_close = dialog.findViewById(R.id.btn_close);
        // A one-element array lets the touch and page-change lambdas update the current index; a
        // plain local int would have to be effectively final.
        final int[] pos = {0};
        List<String> creationPaths;

        BounceView.addAnimTo(btn_next);
        BounceView.addAnimTo(btn_pre);
        BounceView.addAnimTo(btnEdit);
        BounceView.addAnimTo(btnShareImage);
        BounceView.addAnimTo(btnDeleteImage);
        BounceView.addAnimTo(btn_close);


        if (isColoring)
            creationPaths = getColoringCreationList(activity);
        else
            creationPaths = getDrawingCreationList(activity);
        final List<String> finalCreationPaths = creationPaths;
        // The loop keeps the last index whose path matches; if path is not in the list, pos stays
        // 0 and the first page is shown.
        for (int i = 0; i < finalCreationPaths.size(); i++) {

            if (finalCreationPaths.get(i).equals(path))
                pos[0] = i;
        }
        btnEdit.setVisibility(View.GONE);
        // The adapter is set only for a non-empty list; with no files the pager stays empty.
        if (!finalCreationPaths.isEmpty()) {
            viewPager.setAdapter(new FullScreenAdapter(activity, finalCreationPaths));
            viewPager.setCurrentItem(pos[0]);
        }

        // Initial arrow icons: for 3 files opened at index 2, next is disabled and previous is
        // blue; at index 0, previous is disabled. The pos > 0 check below overrides the previous
        // icon set here.
        if (pos[0] < finalCreationPaths.size() - 1) {
            btn_next.setImageResource(R.drawable.forward_blue);
            btn_pre.setImageResource(R.drawable.previous_blue);
        } else {
            btn_next.setImageResource(R.drawable.forward_disable);
        }

        if (pos[0] > 0) {
            btn_pre.setImageResource(R.drawable.previous_blue);
        } else {
            btn_pre.setImageResource(R.drawable.previous_disable);
        }
        btn_pre.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btn_pre.setImageResource(R.drawable.previous_red);
                    break;
                case MotionEvent.ACTION_UP:
                    if (pos[0] > 0) {
                        btn_next.setImageResource(R.drawable.forward_blue);
                        btn_pre.setImageResource(R.drawable.previous_blue);
                        pos[0]--;
                        viewPager.setCurrentItem(pos[0]);
                        if (pos[0] <= 0) {
                            btn_pre.setImageResource(R.drawable.previous_disable);
                        }
                    } else {
                        btn_pre.setImageResource(R.drawable.previous_disable);
                    }
                    break;
            }
            // The touch is always consumed, so no click event fires. Navigation happens only on
            // ACTION_UP; a swipe keeps pos in step through the page listener below.
            return true;
        });

        btn_next.setOnTouchListener((view, motionEvent) -> {
            // Mirrors the previous button: red while pressed, then on release it moves one page
            // forward if any remain and disables the arrow on reaching the last page.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btn_next.setImageResource(R.drawable.forward_red);
                    break;
                case MotionEvent.ACTION_UP:
                    if (pos[0] < finalCreationPaths.size() - 1) {
                        btn_next.setImageResource(R.drawable.forward_blue);
                        btn_pre.setImageResource(R.drawable.previous_blue);
                        pos[0]++;
                        viewPager.setCurrentItem(pos[0]);
                        if (pos[0] >= finalCreationPaths.size() - 1) {
                            btn_next.setImageResource(R.drawable.forward_disable);
                        }
                    } else {
                        btn_next.setImageResource(R.drawable.forward_disable);
                    }
                    break;
            }
            return true;
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // setCurrentItem from the arrow buttons also lands here when the page changes, so
                // pos and both icons are rewritten after every page change, whether by swipe or by
                // button.
                pos[0] = position;
                btn_pre.setImageResource(position > 0 ? R.drawable.previous_blue : R.drawable.previous_disable);
                btn_next.setImageResource(position < finalCreationPaths.size() - 1 ? R.drawable.forward_blue : R.drawable.forward_disable);
            }
        });

        btnDeleteImage.setOnClickListener(v -> {
            // The current pager page, not the opening path, picks the file to delete. The viewer
            // closes right after the confirm dialog opens, and the callback later receives the
            // delete dialog, not this one.
            String deletedPath = finalCreationPaths.get(viewPager.getCurrentItem());
            showDeleteDialog(deletedPath, activity, isColoring, path, removeFromStore, creationDialogInterface);
            dialog.dismiss();
        });
        btnShareImage.setOnClickListener(v -> shareImage(finalCreationPaths.get(viewPager.getCurrentItem()), activity));
        btn_close.setOnClickListener(v -> {
            // The listener is told before dismissal and is given this viewer dialog.
            if (creationDialogInterface != null)
                creationDialogInterface.onCreationDialogDismiss(dialog);
            dialog.dismiss();
        });
        dialog.show();
    }

    public static void showDeleteDialog(final String deletedPath, final Activity activity, final boolean isColoring, final String path, final boolean removeFromStore, final CreationDialogInterface creationListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_photo, null);
        alertDialog.setView(view);
        ImageView btn_close = view.findViewById(R.id.btn_close);
        ImageView btn_right = view.findViewById(R.id.btn_right);
        BounceView.addAnimTo(btn_close);
        BounceView.addAnimTo(btn_right);

        final AlertDialog dialog = alertDialog.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        dialog.show();

        // Close only dismisses; nothing is deleted.
        btn_close.setOnClickListener(v -> dialog.dismiss());

        btn_right.setOnClickListener(v -> {
            // The file is removed from disk first; colorings also lose their stored
            // StoreColorModel records, so lists built from MyPref stop showing them.
            File fileDelete = new File(deletedPath);
            fileDelete.delete();
            if (isColoring) {
                removePath(activity, deletedPath);
            }
            Log.e("path==", deletedPath + "===" + path);
            // A grid (removeFromStore) is refreshed after any delete; elsewhere, deleting the image
            // that opened the viewer goes back to ActivityStart and another page just closes.
            if (removeFromStore || deletedPath.equals(path)) {
                if (removeFromStore) {
                    if (creationListener != null) {
                        creationListener.onCreationDialogDismiss(dialog);
                    }
                } else {
                    activity.startActivity(new Intent(activity, ActivityStart.class));
                }
            }
            dialog.dismiss();
        });
    }

    /**
     * Reloads all stored models, drops each whose image_path equals path and saves the rest
     * through saveModel, which also rewrites the count.
     */
    public static void removePath(Activity activity, String path) {
        List<StoreColorModel> storeColorModels = getStoreColorModel(activity);
        // Every record of the path goes; an edited file may have been recorded more than once.
        for (int i = storeColorModels.size() - 1; i >= 0; i--) {
            // Iterating from the end keeps indexes valid after remove(i). With records [a, b, b],
            // removing index 2 and then index 1 leaves [a], whereas a forward loop would shift the
            // second b into the slot just checked and skip it.
            if (storeColorModels.get(i).image_path.equals(path))
                storeColorModels.remove(i);
        }
        saveModel(activity, storeColorModels);
    }

    /**
     * Shows a bitmap with drawing, coloring, cancel and favourite buttons. Each action button
     * calls its dialogInterface method, if a listener was given, and then dismisses. The favourite
     * icon shows fav_red_unselect when currentImagePath is a favourite and un_fav_select_1
     * otherwise.
     */
    public static void showImageDialog(final Bitmap bitmap, final Activity activity, String currentImagePath, final ImageDialogInterface dialogInterface) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_dialog);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        ImageView img_fav = dialog.findViewById(R.id.img_fav);
        ImageView imageView = dialog.findViewById(R.id.imageView);
        ImageView btn_drawing = dialog.findViewById(R.id.btn_drawing);
        ImageView btn_coloring = dialog.findViewById(R.id.btn_coloring);
        ImageView btn_cancel = dialog.findViewById(R.id.btn_cancel);
        BounceView.addAnimTo(btn_cancel);
        BounceView.addAnimTo(btn_drawing);
        BounceView.addAnimTo(btn_coloring);
        BounceView.addAnimTo(img_fav);
        imageView.setImageBitmap(bitmap);

        // Favourites are reloaded into the shared static favList each time the dialog opens. The
        // icon state comes from whether currentImagePath is in that list.
        databaseAccess = DatabaseAccess.getInstance(activity);
        databaseAccess.open();
        favList = databaseAccess.getFavData();
        databaseAccess.close();
        // An empty list and a list without the path both give the not-favourite icon.
        if (favList.size() > 0) {
            if (favList.contains(currentImagePath)) {
                img_fav.setImageResource(R.drawable.fav_red_unselect);
            } else {
                img_fav.setImageResource(R.drawable.un_fav_select_1);
            }
        } else {
            img_fav.setImageResource(R.drawable.un_fav_select_1);
        }

        btn_drawing.setOnClickListener(view -> {
            if (dialogInterface != null)
                dialogInterface.onDialogDrawing();
            dialog.dismiss();
        });
        img_fav.setOnClickListener(view -> {

            // Toggles membership based on favList as last loaded: a path already in it is deleted,
            // and any other path is inserted.
            if (favList.size() > 0) {
                if (favList.contains(currentImagePath)) {
                    deleteData(activity, currentImagePath);
                } else {
                    insertData(activity, currentImagePath);
                }
            } else {
                insertData(activity, currentImagePath);
            }

            // After the write, the list is reloaded from the database, so the icon and the shared
            // favList show the stored state rather than an assumed toggle.
            databaseAccess = DatabaseAccess.getInstance(activity);
            databaseAccess.open();
            favList = databaseAccess.getFavData();
            databaseAccess.close();

            if (favList.size() > 0) {
                if (favList.contains(currentImagePath)) {
                    img_fav.setImageResource(R.drawable.fav_red_unselect);
                } else {
                    img_fav.setImageResource(R.drawable.un_fav_select_1);
                }
            } else {
                img_fav.setImageResource(R.drawable.un_fav_select_1);
            }
        });
        btn_coloring.setOnClickListener(view -> {
            if (dialogInterface != null)
                dialogInterface.onDialogColoring();
            dialog.dismiss();
        });
        btn_cancel.setOnClickListener(view -> {
            if (dialogInterface != null)
                dialogInterface.onDialogDismiss();
            dialog.dismiss();
        });
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    //save image url as favourite
    private static void insertData(Activity activity, String image_url) {
        // Opens the database for this single insert and closes it again; the local variable
        // shadows the static databaseAccess field, which is left untouched.
        FavModel favModel = new FavModel();
        favModel.image_url = image_url;
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(activity);
        databaseAccess.open();
        databaseAccess.insertFavData(favModel);
        databaseAccess.close();
    }

    public static void deleteData(Activity activity, String image_url) {
        // Deletes favourites matching image_url, opening and closing the database around the one
        // call; like insertData, it uses a local instance rather than the static field.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(activity);
        databaseAccess.open();
        databaseAccess.deleteFavData(image_url);
        databaseAccess.close();

    }
}
