/*
 * Lists saved drawings by file path, using the same row layout as the coloring list and decoding
 * each file to a bitmap on bind. When a holder is created, the second button's image is replaced
 * with a share icon, and a tap on it goes to OnShareClick. Delete reports both path and position,
 * while a tap on the whole row reports only the path. The listener is set after construction and
 * may be absent, in which case taps do nothing.
 */
package com.ralsavan.colorbook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsavan.colorbook.R;

import java.util.List;

public class DrawingAdapter extends RecyclerView.Adapter<DrawingAdapter.Holder> {

    private Context context;
    private List<String> stringList;

    private SetClickListener clickListener;

    /**
     * No listener yet; setListener must be called before any tap is reported.
     */
    public DrawingAdapter(Context context, List<String> stringList) {
        this.context = context;
        this.stringList = stringList;
    }

    public void setListener(SetClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mycreation_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        // A file that cannot be decoded gives a null bitmap and an empty image, not an exception.
        Bitmap bitmap = BitmapFactory.decodeFile(stringList.get(position));
        holder.imageView.setImageBitmap(bitmap);

        // Both button handlers capture the bind-time position and use it to look up the path when
        // clicked.
        holder.img_delete.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.OnDeleteClick(stringList.get(position), position);
            }
        });

        holder.img_edit.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.OnShareClick(stringList.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count is read from the list given to the constructor, since nothing here replaces
        // it.
        return stringList.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        ImageView img_edit, imageView, img_delete;

        Holder(View v) {
            super(v);

            img_edit = v.findViewById(R.id.img_edit);
            imageView = v.findViewById(R.id.imageView);
            img_delete = v.findViewById(R.id.img_delete);

            // Set once per holder rather than on bind, because no bind step changes this button's
            // image.
            img_edit.setImageResource(R.drawable.share_1);

            v.setOnClickListener(view -> {
                // Reads the current adapter position; a tap while the row is being laid out or
                // removed (-1) is ignored.
                if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.OnItemClick(stringList.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * OnItemClick receives only the path, unlike the other two callbacks.
     */
    public interface SetClickListener {
        void OnDeleteClick(String path, int position);

        void OnShareClick(String path, int position);

        void OnItemClick(String path);
    }
}
