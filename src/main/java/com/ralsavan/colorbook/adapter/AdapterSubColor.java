/*
 * Draws one palette page's colours as round swatches and rings the swatch whose hex string matches
 * ColoringActivity.selected_color, ignoring case. Taps go to one listener kept in a static field
 * that all instances share, so every page reports to whatever was passed to setInterface last. The
 * page position given at construction tells that listener which page a tap came from.
 */
package com.ralsavan.colorbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsavan.colorbook.ColoringActivity;
import com.ralsavan.colorbook.R;
import com.ralsavan.colorbook.model.ModelSetColor;

import java.util.List;

/**
 * Swatches of one palette page; the swatch of ColoringActivity.selected_color shows a ring.
 */
public class AdapterSubColor extends RecyclerView.Adapter<AdapterSubColor.Holder> {

    /**
     * Static, so it belongs to no single adapter and stays set between pages; while it is null,
     * taps are ignored.
     */
    private static ClickInterface clickInterface;

    private Context context;
    private List<ModelSetColor> colorList;
    private int pagePosition;

    public AdapterSubColor(Context context, List<ModelSetColor> colorList, int pagePosition) {
        this.context = context;
        this.colorList = colorList;
        this.pagePosition = pagePosition;
    }

    public static void setInterface(ClickInterface clickInterface) {
        AdapterSubColor.clickInterface = clickInterface;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sub_color, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        String color = colorList.get(position).color;
        // density turns dp into pixels: at a density of 2.0 the swatch outline is 2 px and the
        // ring 6 px wide.
        float density = context.getResources().getDisplayMetrics().density;

        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        // Color.parseColor throws IllegalArgumentException on a string it cannot read as a colour,
        // so every entry in the list must be a valid hex colour.
        swatch.setColor(Color.parseColor(color));
        swatch.setStroke((int) density, Color.GRAY);
        holder.view_color.setBackground(swatch);

        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke((int) (3 * density), Color.DKGRAY);
        holder.view_ring.setBackground(ring);
        // Visibility is set on every bind because holders are reused. INVISIBLE keeps the ring's
        // space, so swatches do not shift. The ring follows a change of selected_color only after
        // the page is rebound.
        holder.view_ring.setVisibility(color.equalsIgnoreCase(ColoringActivity.selected_color) ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setOnClickListener(v -> {
            if (clickInterface != null) {
                clickInterface.ItemClick(v, position, color, pagePosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        View view_color, view_ring;

        Holder(View itemView) {
            super(itemView);
            view_color = itemView.findViewById(R.id.view_color);
            view_ring = itemView.findViewById(R.id.view_ring);
        }
    }

    public interface ClickInterface {
        void ItemClick(View view, int pos, String color, int pagePos);
    }
}
