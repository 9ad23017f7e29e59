/*
 * Shows saved drawing creations in a two-column grid, reusing the colouring layout, and lets the
 * user view, share or delete each one. It keeps only the path list, with no ref_id records beside
 * it. setAdapter is where the paths are reloaded, a fresh DrawingAdapter is attached and the
 * empty-state text is set. It runs when the view is created, after each delete and after each
 * viewer dismiss.
 */
package com.ralsavan.colorbook.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsavan.colorbook.R;
import com.ralsavan.colorbook.adapter.DrawingAdapter;
import com.ralsavan.colorbook.util.Constants;
import com.ralsavan.colorbook.util.CreationDialogInterface;

import hari.bounceview.BounceView;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class Drawingfragment extends Fragment implements DrawingAdapter.SetClickListener, CreationDialogInterface {
    private View view;
    private RecyclerView recyclerView;
    private List<String> creationPaths;
    private TextView txt_no_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.coloring_fragment, container, false);
        init();
        return view;

    }


    private void init() {

        txt_no_data = view.findViewById(R.id.txt_no_data);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Set once here. Each later setAdapter call swaps only the adapter and keeps this layout
        // manager.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // Called from onCreateView rather than onResume. Afterwards only deleteImage and
        // onCreationDialogDismiss rebuild the grid.
        setAdapter();
    }


    private void setAdapter() {

        creationPaths = Constants.getDrawingCreationList(Objects.requireNonNull(getActivity()));

        // A new adapter is made on each call rather than updated in place.
        DrawingAdapter drawingAdapter = new DrawingAdapter(getActivity(), creationPaths);
        recyclerView.setAdapter(drawingAdapter);
        drawingAdapter.setListener(this);

        // An empty list shows the no-data text, and any path hides it.
        if (creationPaths.size() > 0) {
            txt_no_data.setVisibility(View.GONE);
        } else {
            txt_no_data.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void OnItemClick(String url) {
        // Passes false where Coloringfragment passes true. This fragment receives the dismiss
        // callback.
        Constants.showDisplayCreationDialog(getActivity(), false, url, true, this);
    }


    @Override
    public void OnDeleteClick(String path, int position) {
        showDeleteDialog(path);
    }

    private void deleteImage(String image) {
        File file = new File(image);
        file.delete();
        creationPaths = Constants.getDrawingCreationList(Objects.requireNonNull(getActivity()));
        // setAdapter reloads the list and sets the text for both cases. Deleting the last drawing
        // therefore still shows the no-data text.
        if (creationPaths.size() > 0) {
            txt_no_data.setVisibility(View.GONE);
        }
        setAdapter();
    }

    private void showDeleteDialog(final String image) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_delete_photo, null);
        builder.setView(view);
        ImageView btn_close = view.findViewById(R.id.btn_close);
        ImageView btn_right = view.findViewById(R.id.btn_right);

        BounceView.addAnimTo(btn_close);
        BounceView.addAnimTo(btn_right);

        final AlertDialog alert = builder.create();
        Objects.requireNonNull(alert.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        alert.show();
        btn_close.setOnClickListener(v -> alert.dismiss());
        // Confirm deletes the file and rebuilds the grid before the dialog closes.
        btn_right.setOnClickListener(v -> {
            deleteImage(image);
            alert.dismiss();
        });
    }

    @Override
    public void OnShareClick(String url, int position) {
        // Sharing works from the path alone, handed to Constants.shareImage.
        Constants.shareImage(url, getActivity());
    }

    @Override
    public void onCreationDialogDismiss(AlertDialog dialog) {
        creationPaths = Constants.getDrawingCreationList(Objects.requireNonNull(getActivity()));
        if (creationPaths.size() > 0) {
            txt_no_data.setVisibility(View.GONE);
        }
        setAdapter();
    }

    @Override
    public void onCreationDialogDismiss(Dialog dialog) {

    }
}
