/*
 * Binds each palette's name into a list row and reports a tap on a row to the listener given at
 * construction, as that row's position in the list. The adapter keeps the list it was given, so
 * the row count is read from that list on every layout.
 */
package com.ralsavan.colorbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsavan.colorbook.R;
import com.ralsavan.colorbook.model.ModelColor;

import java.util.List;

/**
 * Lists the palette names; a tap passes the palette's position to the listener.
 */
public class AdapterDialog extends RecyclerView.Adapter<AdapterDialog.Holder> {

    private Context context;
    private List<ModelColor> colorList;
    private SetClickListener clickListener;

    public AdapterDialog(Context context, List<ModelColor> colorList, SetClickListener clickListener) {
        this.context = context;
        this.colorList = colorList;
        this.clickListener = clickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_palette, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        holder.tv_palette_name.setText(colorList.get(position).name);
        // The position is the one from this bind, so it indexes colorList as it was when the row
        // was bound; with no listener set a tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.OnItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView tv_palette_name;

        Holder(View itemView) {
            super(itemView);
            tv_palette_name = itemView.findViewById(R.id.tv_palette_name);
        }
    }

    /**
     * Row tap callback; position indexes the palette list given to the adapter.
     */
    public interface SetClickListener {
        void OnItemClick(View view, int position);
    }
}
