/*
 * Feeds a RecyclerView of coloring pictures in either an online or an offline mode. The
 * three-argument constructor sets up the shared Universal Image Loader and leaves isOffLine false.
 * Its rows show a name, a picture fetched from Constants.UPLOAD_URL plus the image file name, and
 * a download button that is hidden when ActivitySelectDrawImages.subImageList already holds that
 * file's local path. The four-argument constructor skips the image loader, because offline rows
 * decode pictures straight from their stored paths and show a delete button instead. Row taps,
 * downloads and deletes are passed to the ClickInterface or OfflineClickInterface the caller
 * supplied.
 */
package com.ralsavan.colorbook.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralsavan.colorbook.ActivitySelectDrawImages;
import com.ralsavan.colorbook.R;
import com.ralsavan.colorbook.model.ModelImages;
import com.ralsavan.colorbook.model.StoreSubModel;
import com.ralsavan.colorbook.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists pictures in one of two modes fixed at construction: online entries from onlineImgList, or
 * offline entries from storeOfflineModels saved on the device. isOffLine picks which list, which
 * listener and which buttons each row uses.
 */
public class SelectDrawImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built in initImageLoader, so it is set only by the online constructor and read only while
     * binding online rows.
     */
    DisplayImageOptions defaultOptions;
    ImageLoader imageLoader;
    ImageLoaderConfiguration config;
    private Activity context;
    private List<StoreSubModel> storeOfflineModels;
    /**
     * Starts empty and is replaced by the online constructor; after the offline constructor it
     * stays empty, so passing false there gives an item count of zero.
     */
    private List<ModelImages.Image> onlineImgList = new ArrayList<>();
    private ClickInterface clickInterface;
    private OfflineClickInterface offlineClickInterface;
    /**
     * Defaults to false, so only the four-argument constructor called with true puts the adapter
     * in offline mode.
     */
    private boolean isOffLine;

    public SelectDrawImageAdapter(Activity context, List<ModelImages.Image> imgList, ClickInterface clickInterface) {
        this.context = context;
        this.onlineImgList = imgList;
        this.clickInterface = clickInterface;
        initImageLoader(context);
    }

    /**
     * Offline constructor: initImageLoader is not called, so imageLoader and defaultOptions stay
     * null and only the offline branch of onBindViewHolder may run.
     */
    public SelectDrawImageAdapter(Activity context, boolean isOffLine, List<StoreSubModel> storeOfflineModels, OfflineClickInterface offlineClickInterface) {
        this.context = context;
        this.storeOfflineModels = storeOfflineModels;
        this.isOffLine = isOffLine;
        this.offlineClickInterface = offlineClickInterface;
    }

    /**
     * Initializes the process-wide ImageLoader singleton with a default configuration. It also
     * prepares options that cache each fetched picture in memory and on disk, so a row rebound
     * after scrolling can reuse the cached bitmap.
     */
    public void initImageLoader(Activity context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        imageLoader = ImageLoader.getInstance();
        defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    }

    /**
     * Swaps in a new offline list and redraws every row; getItemCount reads this list only in
     * offline mode.
     */
    public void setOfflineArray(List<StoreSubModel> storeOfflineModels) {
        this.storeOfflineModels = storeOfflineModels;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both modes share one row layout, and onBindViewHolder decides which of the delete and
        // download buttons are visible.
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_image, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the list for the current mode; that list must be non-null, or size() throws.
        if (isOffLine) {
            return storeOfflineModels.size();
        } else {
            return onlineImgList.size();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        if (isOffLine) {
            viewHolder.btn_delete.setVisibility(View.VISIBLE);
            viewHolder.btn_download.setVisibility(View.GONE);
            // Decodes the saved file synchronously on every bind; if the file is missing or cannot
            // be decoded, decodeFile returns null and the image is cleared.
            viewHolder.img_main.setImageBitmap(BitmapFactory.decodeFile(storeOfflineModels.get(position).path));

            // position is captured when the row is bound, so the callback receives the path of the
            // entry that held that index at bind time.
            viewHolder.btn_delete.setOnClickListener(v -> {
                if (offlineClickInterface != null)
                    offlineClickInterface.onDeleteImage(v, storeOfflineModels.get(position).path);
            });

            // Replaces the listener MyViewHolder set on itemView, so taps reach
            // offlineClickInterface instead of the holder's empty onClick.
            viewHolder.itemView.setOnClickListener(v -> {
                if (offlineClickInterface != null)
                    offlineClickInterface.recItemClick(v, storeOfflineModels.get(position), position);
            });
        } else {
            // Download starts visible and is hidden below only when a matching local file is
            // listed.
            viewHolder.btn_delete.setVisibility(View.GONE);
            viewHolder.btn_download.setVisibility(View.VISIBLE);
            Log.e("path===", "---" + ActivitySelectDrawImages.subImageList.size());

            if (ActivitySelectDrawImages.subImageList != null) {
                if (ActivitySelectDrawImages.subImageList.size() > 0) {

                    // Builds the expected local file for this row: the app's external files
                    // directory plus Constants.SAVED_IMG_PATH_DOWNLOAD, then the image name. For
                    // an image named a.png, f is that directory joined with a.png.
                    String path = context.getExternalFilesDir(null).getAbsolutePath() + Constants.SAVED_IMG_PATH_DOWNLOAD;

                    File storeDir = new File(path);

                    File f = new File(storeDir, onlineImgList.get(position).image);

                    // hide the download button when this image is already stored locally
                    boolean alreadyDownloaded = false;
                    Log.e("subImageList", "-----" + ActivitySelectDrawImages.subImageList.size());

                    for (StoreSubModel st : ActivitySelectDrawImages.subImageList) {
                        Log.e("path===", "---" + st.path + "---" + f.getAbsolutePath());
                        // Matching is exact string equality of absolute paths, so a stored path
                        // written in any other form does not count as downloaded.
                        if (f.getAbsolutePath().equals(st.path)) {
                            alreadyDownloaded = true;
                            break;
                        }
                    }
                    if (alreadyDownloaded) {
                        viewHolder.btn_download.setVisibility(View.GONE);
                    } else {
                        viewHolder.btn_download.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty subImageList means nothing has been downloaded yet.
                    viewHolder.btn_download.setVisibility(View.VISIBLE);
                }
            }

            try {
                // Any exception while building the capitalized name is printed, and the TextView
                // keeps whatever text it already held.
                viewHolder.textView.setText(Constants.getCapitalizeString(onlineImgList.get(position).name));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The spinner is hidden when the load completes or fails. A cancelled load leaves it,
            // since the row's next load shows its own.
            viewHolder.progressImg.setVisibility(View.VISIBLE);
            try {
                // Fetches Constants.UPLOAD_URL plus the image name into img_main with the caching
                // options. The listener shows a placeholder when loading starts and sets the
                // bitmap when it completes; the trailing progress listener ignores progress.
                imageLoader.displayImage(Constants.UPLOAD_URL + onlineImgList.get(position).image, viewHolder.img_main, defaultOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                viewHolder.img_main.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher_background));
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                viewHolder.progressImg.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                viewHolder.progressImg.setVisibility(View.GONE);
                                viewHolder.img_main.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        },
                        (s, view, i, i1) -> {
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reports only the bound position; the receiver has to look up the image itself.
            viewHolder.btn_download.setOnClickListener(v -> {
                if (clickInterface != null)
                    clickInterface.onDownloadClick(v, position);
            });

            // Sends both the position and the image read from onlineImgList at tap time.
            viewHolder.itemView.setOnClickListener(v -> {
                if (clickInterface != null)
                    clickInterface.recItemClick(v, position, onlineImgList.get(position));
            });
        }

    }

    /**
     * Online-mode callbacks, used only by the three-argument constructor.
     */
    public interface ClickInterface {
        void recItemClick(View view, int position, ModelImages.Image image);

        void onDownloadClick(View v, int position);
    }

    /**
     * Offline-mode callbacks; onDeleteImage receives the stored file path of the row.
     */
    public interface OfflineClickInterface {
        void recItemClick(View view, StoreSubModel model, int position);

        void onDeleteImage(View view, String path);
    }

    /**
     * Looks up the row's views once per inflated row. The itemView listener set here is replaced
     * in every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ProgressBar progressImg;
        ImageView img_main, btn_delete;
        ImageView btn_download;
        TextView textView;

        MyViewHolder(View itemView) {
            super(itemView);
            img_main = itemView.findViewById(R.id.img_cat_main);
            textView = itemView.findViewById(R.id.tv_main_cat_name);
            btn_delete = itemView.findViewById(R.id.btn_delete);
            progressImg = itemView.findViewById(R.id.progressImg);
            btn_download = itemView.findViewById(R.id.btn_download);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }

    }

}
