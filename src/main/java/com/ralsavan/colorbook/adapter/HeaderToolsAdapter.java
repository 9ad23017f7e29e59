/*
 * Shows header tool buttons from a ToolsModel list and reports each tap with its position and the
 * tapped ImageButton. Binding picks icon or un_select_icon from isSelect. A touch listener shows
 * icon while pressed, restores un_select_icon on release and then calls the listener given to the
 * constructor. setArray swaps in a new tool list and rebinds every row, so a changed selection can
 * be shown.
 */
package com.ralsavan.colorbook.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsavan.colorbook.R;
import com.ralsavan.colorbook.model.ToolsModel;

import java.util.List;

public class HeaderToolsAdapter extends RecyclerView.Adapter<HeaderToolsAdapter.Holder> {

    private Activity context;
    private List<ToolsModel> toolsModels;
    private SetClickListener clickListener;

    public HeaderToolsAdapter(Activity context, List<ToolsModel> toolsModels, SetClickListener clickListener) {
        this.context = context;
        this.toolsModels = toolsModels;
        this.clickListener = clickListener;
    }

    /**
     * Replaces the list reference and forces a full rebind, which is how new isSelect values reach
     * the buttons.
     */
    public void setArray(List<ToolsModel> toolsModels) {
        this.toolsModels = toolsModels;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tools, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        if (toolsModels.get(position).isSelect) {
            holder.imageView.setImageResource(toolsModels.get(position).icon);
        } else {
            holder.imageView.setImageResource(toolsModels.get(position).un_select_icon);
        }

        // Returns true for every event, so the button's own click handling is bypassed and only
        // ACTION_UP reaches the listener; ACTION_CANCEL restores the resting image without a
        // callback.
        holder.imageView.setOnTouchListener((view, motionEvent) -> {

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    holder.imageView.setImageResource(toolsModels.get(position).icon);
                    break;
                case MotionEvent.ACTION_UP:
                    // The release image ignores isSelect; a selected tool shows its selected icon
                    // again only after its row is rebound.
                    holder.imageView.setImageResource(toolsModels.get(position).un_select_icon);
                    if (clickListener != null) {
                        // Passes the ImageButton itself, which is an ImageView, so the receiver
                        // gets the tapped view as well as its bind-time position.
                        clickListener.OnItemClick(position, holder.imageView);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    holder.imageView.setImageResource(toolsModels.get(position).isSelect ? toolsModels.get(position).icon : toolsModels.get(position).un_select_icon);
                    break;
            }
            return true;
        });

    }

    @Override
    public int getItemCount() {
        // Counts the list currently held, whether it came from the constructor or from setArray.
        return toolsModels.size();
    }

    /**
     * Looks up the row's views once at creation; binding only touches imageView.
     */
    class Holder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageButton imageView;
        LinearLayout cell;

        Holder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
            cell = itemView.findViewById(R.id.cell);
        }
    }

    /**
     * Callback fired on ACTION_UP with the bind-time position and the row's button.
     */
    public interface SetClickListener {
        void OnItemClick(int position, ImageView img);
    }
}
