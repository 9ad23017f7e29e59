/*
 * Lists saved images by file path and decodes each file into a bitmap when its row is bound.
 * Delete, edit and whole-row taps hand the path and position to a listener. The listener is
 * optional and set after construction with setListener, and until then taps do nothing. setArray
 * replaces the path list and redraws every row. The delete and edit buttons get a bounce animation
 * from BounceView, while the row tap is wired once per holder and reads its position at click
 * time.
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

import hari.bounceview.BounceView;

import java.util.List;

public class ColoringAdapter extends RecyclerView.Adapter<ColoringAdapter.Holder> {

    private Context context;
    private List<String> stringList;
    private SetClickListener clickListener;

    /**
     * Starts without a listener; every callback below checks for null, so taps are ignored until
     * setListener is called.
     */
    public ColoringAdapter(Context context, List<String> stringList) {
        this.context = context;
        this.stringList = stringList;
    }

    public void setListener(SetClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Swaps in a new list reference and rebinds all rows, since no finer-grained change is
     * reported.
     */
    public void setArray(List<String> stringList) {
        this.stringList = stringList;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mycreation_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        // BitmapFactory.decodeFile returns null for a file it cannot decode, and the row then
        // shows no image rather than failing.
        Bitmap bitmap = BitmapFactory.decodeFile(stringList.get(position));
        holder.imageView.setImageBitmap(bitmap);

        // These two handlers use the position captured at bind time, unlike the row tap, which
        // asks the holder for its current position.
        holder.img_delete.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.OnDeleteClick(stringList.get(position), position);
            }
        });

        holder.img_edit.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.OnColorClick(stringList.get(position), position);
            }
        });

        // Runs on every bind of a row, including rebinds of a recycled holder.
        BounceView.addAnimTo(holder.img_delete);
        BounceView.addAnimTo(holder.img_edit);

    }

    @Override
    public int getItemCount() {
        // Counts the list given to the constructor or to the latest setArray call.
        return stringList.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        /**
         * img_edit triggers OnColorClick, img_delete triggers OnDeleteClick, and imageView only
         * shows the decoded file.
         */
        ImageView img_edit, imageView, img_delete;

        Holder(View v) {
            super(v);

            img_edit = v.findViewById(R.id.img_edit);
            imageView = v.findViewById(R.id.imageView);
            img_delete = v.findViewById(R.id.img_delete);

            v.setOnClickListener(view -> {
                // getAdapterPosition() is read at click time; during a pending layout it is
                // NO_POSITION (-1), and such a tap is ignored.
                if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.OnItemClick(stringList.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }

    /**
     * All three callbacks receive the file path and the position it had in the list.
     */
    public interface SetClickListener {
        void OnDeleteClick(String path, int position);

        void OnColorClick(String path, int position);

        void OnItemClick(String path, int position);
    }
}
