/*
 * Feeds a RecyclerView of favorite pictures, split the same way into online and offline modes, and
 * adds setArray to swap the online list. The three-argument constructor prepares the shared
 * Universal Image Loader. Its rows show a name, a picture fetched from Constants.UPLOAD_URL plus
 * the image file name, and a download button that is hidden when the expected local file path is
 * already listed. Offline rows decode saved files directly and show a delete button. Taps,
 * downloads and deletes are forwarded to the ClickInterface or OfflineClickInterface the caller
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
import com.ralsavan.colorbook.ActivityFavImages;
import com.ralsavan.colorbook.R;
import com.ralsavan.colorbook.model.ModelImages;
import com.ralsavan.colorbook.model.StoreSubModel;
import com.ralsavan.colorbook.util.Constants;

import java.io.File;
import java.util.List;

/**
 * Same two-mode list as the draw adapter. Online rows use onlineImgList and check
 * ActivityFavImages.subImageList for existing downloads; offline rows use imgList.
 */
public class SelectFavImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    DisplayImageOptions defaultOptions;
    ImageLoader imageLoader;
    ImageLoaderConfiguration config;
    /**
     * Offline entries, read only while isOffLine is true.
     */
    List<StoreSubModel> imgList;
    /**
     * Package-private and false by default; only the four-argument constructor called with true
     * makes it true.
     */
    boolean isOffLine;
    private Activity context;
    private List<ModelImages.Image> onlineImgList;
    private ClickInterface clickInterface;
    private OfflineClickInterface offlineClickInterface;

    public SelectFavImageAdapter(Activity context, List<ModelImages.Image> imgList, ClickInterface clickInterface) {
        this.context = context;
        this.onlineImgList = imgList;
        this.clickInterface = clickInterface;
        initImageLoader(context);
    }

    /**
     * Offline constructor: it skips initImageLoader, so imageLoader and defaultOptions stay null
     * and only the offline branch of onBindViewHolder may run.
     */
    public SelectFavImageAdapter(Activity context, boolean isOffLine, List<StoreSubModel> imgList, OfflineClickInterface offlineClickInterface) {
        this.context = context;
        this.imgList = imgList;
        this.isOffLine = isOffLine;
        this.offlineClickInterface = offlineClickInterface;
    }

    /**
     * Initializes the process-wide ImageLoader singleton with a default configuration and builds
     * options that cache each fetched picture in memory and on disk for reuse when rows are
     * rebound.
     */
    public void initImageLoader(Activity context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        imageLoader = ImageLoader.getInstance();
        defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    }

    /**
     * Swaps the offline list and redraws every row; the new list must be non-null while in offline
     * mode.
     */
    public void setOfflineArray(List<StoreSubModel> imgList) {
        this.imgList = imgList;
        notifyDataSetChanged();
    }

    /**
     * Swaps the online list and redraws every row. The new list must be non-null, because
     * getItemCount calls size() on it in online mode.
     */
    public void setArray(List<ModelImages.Image> imgList) {
        this.onlineImgList = imgList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One row layout serves both modes; binding toggles the delete and download buttons.
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_image, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * The offline constructor requires a non-null list, and the online constructor needs a
     * non-null onlineImgList, which has no default in this class.
     */
    @Override
    public int getItemCount() {
        if (isOffLine) {
            return imgList.size();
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
            // Decodes the stored file synchronously on each bind; a missing or undecodable file
            // makes decodeFile return null, which clears the image.
            viewHolder.img_main.setImageBitmap(BitmapFactory.decodeFile(imgList.get(position).path));

            // position is fixed at bind time, so the path sent is that of the entry at that index
            // when the row was bound.
            viewHolder.btn_delete.setOnClickListener(v -> {
                if (offlineClickInterface != null)
                    offlineClickInterface.onDeleteImage(v, imgList.get(position).path);
            });

            // Replaces the holder's own itemView listener, so offline taps go to
            // offlineClickInterface.
            viewHolder.itemView.setOnClickListener(v -> {
                if (offlineClickInterface != null)
                    offlineClickInterface.recItemClick(v, imgList.get(position), position);
            });
        } else {
            if (ActivityFavImages.subImageList != null) {
                Log.e("subImageList56", "" + ActivityFavImages.subImageList.size());
                if (ActivityFavImages.subImageList.size() > 0) {
                    // Expected local file: the app's external files directory plus
                    // Constants.SAVED_IMG_PATH_DOWNLOAD, joined with the image name. For b.png
                    // that gives the directory's absolute path followed by a separator and b.png.
                    String path = context.getExternalFilesDir(null).getAbsolutePath() + Constants.SAVED_IMG_PATH_DOWNLOAD;

                    File storeDir = new File(path);
                    File f = new File(storeDir, onlineImgList.get(position).image);

                    // hide the download button when this image is already stored locally
                    boolean alreadyDownloaded = false;
                    Log.e("subImageList", "-----" + ActivityFavImages.subImageList.size());

                    for (StoreSubModel st : ActivityFavImages.subImageList) {
                        Log.e("path===", "------" + f.getAbsolutePath().equals(st.path));
                        // Counts as downloaded only on an exact string match of absolute paths;
                        // the loop stops at the first match.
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
                    Log.e("subImageList", "-----" + ActivityFavImages.subImageList.size());
                } else {
                    // An empty subImageList means nothing has been downloaded yet, so download
                    // stays available.
                    viewHolder.btn_download.setVisibility(View.VISIBLE);
                }
            }

            // Reports only the bound position; the receiver resolves which image to download.
            viewHolder.btn_download.setOnClickListener(v -> {
                if (clickInterface != null)
                    clickInterface.onDownloadClick(v, position);
            });

            try {
                // Any exception while capitalizing the name is printed, and the TextView keeps its
                // current text.
                viewHolder.textView.setText(Constants.getCapitalizeString(onlineImgList.get(position).name));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shown before each fetch and hidden again by onLoadingFailed or onLoadingComplete.
            viewHolder.progressImg.setVisibility(View.VISIBLE);
            try {
                // Loads Constants.UPLOAD_URL plus the image name into img_main with the caching
                // options; the trailing progress listener ignores progress updates.
                imageLoader.displayImage(Constants.UPLOAD_URL + onlineImgList.get(position).image, viewHolder.img_main, defaultOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                // Shows a placeholder while the picture is fetched, so a recycled
                                // row does not keep showing its previous picture.
                                viewHolder.img_main.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher_background));
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // Only the spinner is hidden here; this listener sets no image on
                                // failure.
                                viewHolder.progressImg.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // A completed or failed load hides the spinner. A cancelled one
                                // leaves it, since the row's next load shows its own.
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

            // Replaces the holder's listener in online mode, sending the position captured at bind
            // time and the image read at tap time.
            viewHolder.itemView.setOnClickListener(v -> {
                if (clickInterface != null)
                    clickInterface.recItemClick(v, position, onlineImgList.get(position));
            });
        }
    }

    /**
     * Online-mode callbacks, supplied through the three-argument constructor.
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
     * Holds the row's views, which are looked up once per inflated row. Its own click handler
     * reads getAdapterPosition at tap time, but onBindViewHolder installs its own listener on
     * itemView in both modes.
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
            progressImg = itemView.findViewById(R.id.progressImg);
            btn_delete = itemView.findViewById(R.id.btn_delete);
            progressImg = itemView.findViewById(R.id.progressImg);
            btn_download = itemView.findViewById(R.id.btn_download);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickInterface != null) {
                clickInterface.recItemClick(v, getAdapterPosition(), onlineImgList.get(getAdapterPosition()));
            }
        }

    }

}
