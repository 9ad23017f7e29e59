/*
 * Shows a row of tool buttons built from a list of ToolsModel entries and reports a tap on one by
 * its list position. Each bound button shows the model's icon when isSelect is set and
 * un_select_icon otherwise. A touch listener swaps to icon while the finger is down, goes back to
 * un_select_icon on release, and then calls the listener given at construction. isSelect is read
 * only at bind time, so a change to it shows on the next bind of that row.
 */
package com.ralsavan.colorbook.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsavan.colorbook.R;
import com.ralsavan.colorbook.model.ToolsModel;

import java.util.List;

public class BottomToolsAdapter extends RecyclerView.Adapter<BottomToolsAdapter.Holder> {

    /**
     * Used only to get the LayoutInflater when rows are created.
     */
    private Activity context;
    private List<ToolsModel> toolsModels;
    private SetClickListener clickListener;

    public BottomToolsAdapter(Activity context, List<ToolsModel> toolsModels, SetClickListener clickListener) {
        this.context = context;
        this.toolsModels = toolsModels;
        this.clickListener = clickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tools, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        // Chooses the resting image: icon marks the selected tool, un_select_icon every other one.
        if (toolsModels.get(position).isSelect) {
            holder.imageView.setImageResource(toolsModels.get(position).icon);
        } else {
            holder.imageView.setImageResource(toolsModels.get(position).un_select_icon);
        }

        // The listener returns true for every event, so the ImageButton's own click handling never
        // runs and the ACTION_UP branch is the only way a tap reaches the listener.
        holder.imageView.setOnTouchListener((view, motionEvent) -> {

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Shows the selected image as press feedback for as long as the finger is
                    // down.
                    holder.imageView.setImageResource(toolsModels.get(position).icon);
                    break;
                // The click fires on ACTION_UP even if the finger slid off the button;
                // ACTION_CANCEL puts the resting icon back.
                case MotionEvent.ACTION_UP:

                    // Release always drops back to un_select_icon, even when isSelect is true, so
                    // a selected tool shows its selected icon again only after the row is rebound.
                    holder.imageView.setImageResource(toolsModels.get(position).un_select_icon);
                    if (clickListener != null) {
                        // position is the value captured when the row was bound, not one read when
                        // the touch happens.
                        clickListener.OnItemClick(position);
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
        // The row count follows the current size of the list reference passed to the constructor.
        return toolsModels.size();
    }

    /**
     * Looks up the row's views once, when the row is created, so each bind reuses them instead of
     * searching the layout again.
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
     * Callback fired on ACTION_UP with the bind-time position of the tapped tool.
     */
    public interface SetClickListener {
        void OnItemClick(int position);
    }
}
