/*
 * Shows saved colouring creations in a two-column grid and handles three adapter callbacks: open a
 * creation in ColoringActivity for editing, view it in the shared creation dialog, or delete it
 * after confirmation. The grid is built in onResume, so it is rebuilt each time the fragment
 * returns to the screen. After a delete, whether made here or through the viewer dialog,
 * creationPaths and storeColorModel are both reloaded from Constants. The empty-state text is then
 * shown or hidden to match.
 */
package com.ralsavan.colorbook.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsavan.colorbook.ColoringActivity;
import com.ralsavan.colorbook.R;
import com.ralsavan.colorbook.adapter.ColoringAdapter;
import com.ralsavan.colorbook.model.StoreColorModel;
import com.ralsavan.colorbook.util.Constants;
import com.ralsavan.colorbook.util.CreationDialogInterface;

import hari.bounceview.BounceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Grid of saved colouring creations; storeColorModel holds the path->ref_id records, looked up by
 * path.
 */
public class Coloringfragment extends Fragment implements ColoringAdapter.SetClickListener, CreationDialogInterface {
    private View view;
    private RecyclerView recyclerView;
    private TextView txt_no_data;
    private ColoringAdapter coloringAdapter;
    private List<String> creationPaths;
    /**
     * Saved in the order of the saves, not the grid's order, so it is searched by path.
     */
    private List<StoreColorModel> storeColorModel = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.coloring_fragment, container, false);
        // Only finds views here. The adapter waits for onResume, so coloringAdapter stays null
        // until then.
        init();
        return view;
    }


    private void init() {
        // setAdapter reads this list again and overwrites it before the grid uses it.
        creationPaths = Constants.getColoringCreationList(Objects.requireNonNull(getActivity()));
        txt_no_data = view.findViewById(R.id.txt_no_data);
        recyclerView = view.findViewById(R.id.recyclerView);
    }


    private void setAdapter() {
        creationPaths = Constants.getColoringCreationList(Objects.requireNonNull(getActivity()));
        // A new layout manager and a new adapter replace the previous ones on every resume.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        coloringAdapter = new ColoringAdapter(getActivity(), creationPaths);
        recyclerView.setAdapter(coloringAdapter);
        coloringAdapter.setListener(this);

        // An empty list shows the no-data text, and any path hides it.
        if (creationPaths.size() > 0) {
            txt_no_data.setVisibility(View.GONE);
        } else {
            txt_no_data.setVisibility(View.VISIBLE);
        }
        // Reloaded together with the paths, so OnColorClick searches records that match what the
        // grid shows.
        storeColorModel = Constants.getStoreColorModel(getContext());

    }


    @Override
    public void OnDeleteClick(String path, int position) {
        showDeleteDialog(path);

    }

    private void deleteImage(String image) {
        File file = new File(image);
        file.delete();
        creationPaths = Constants.getColoringCreationList(Objects.requireNonNull(getActivity()));
        // setArray gives the new list to the existing adapter instead of building a new one as
        // setAdapter does.
        coloringAdapter.setArray(creationPaths);
        Constants.removePath(getActivity(), image);
        // Read again after removePath, so the in-memory records no longer hold the deleted path
        // either.
        storeColorModel = Constants.getStoreColorModel(getContext());
        Log.e("storeColorModel", "" + storeColorModel.size());
        if (creationPaths.size() > 0) {
            txt_no_data.setVisibility(View.GONE);
        } else {
            txt_no_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        Objects.requireNonNull(alert.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        alert.show();
        btn_close.setOnClickListener(v -> alert.dismiss());
        // Confirm deletes first and then dismisses. Close only dismisses, leaving the file and its
        // record in place.
        btn_right.setOnClickListener(v -> {
            deleteImage(image);
            alert.dismiss();
        });
    }

    @Override
    public void OnColorClick(String path, int position) {
        Intent intent = new Intent(getContext(), ColoringActivity.class);
        intent.putExtra(Constants.SEND_IMG, path);
        intent.putExtra(Constants.IsEdit, true);
        // ref_id is the one saved with this file.
        for (StoreColorModel model : storeColorModel) {
            // The loop does not stop at a match. With two records for the same path, say ref_id
            // "3" then "7", the later putExtra wins and "7" is sent. With no match, no REF_ID
            // extra is added.
            if (model.image_path.equals(path))
                intent.putExtra(Constants.REF_ID, model.ref_id);
        }
        startActivity(intent);
    }

    @Override
    public void OnItemClick(String url, int adapterPosition) {
        // The only difference from Drawingfragment's call is the second argument, true here and
        // false there. This fragment is passed in so that onCreationDialogDismiss refreshes the
        // grid.
        Constants.showDisplayCreationDialog(getActivity(), true, url, true, this);
    }

    @Override
    public void onCreationDialogDismiss(AlertDialog dialog) {
        creationPaths = Constants.getColoringCreationList(Objects.requireNonNull(getActivity()));
        coloringAdapter.setArray(creationPaths);
        // The viewer's delete has already removed the record of the deleted file.
        storeColorModel = Constants.getStoreColorModel(getContext());
        if (creationPaths.size() > 0) {
            txt_no_data.setVisibility(View.GONE);
        } else {
            txt_no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This overload has no body. Only the AlertDialog overload refreshes the grid.
     */
    @Override
    public void onCreationDialogDismiss(Dialog dialog) {

    }
}
