/*
 * Robolectric tests that drive ActivityStart's creations grid and its picture viewer over real
 * files written into the colouring and drawing folders. They check the edit and share intents, the
 * paging arrows and deletes. Each test writes small PNGs and stores records that pair each
 * colouring path with its ref id through Constants. It then pauses and resumes the activity so the
 * grid is built again from disk. The helpers lay the RecyclerView out at a fixed size so rows can
 * be found by position, and they idle the main looper after steps that post work. Every
 * getNextStartedActivity call takes one started intent off the shadow's queue, so the assertions
 * must run in the order the clicks started them.
 */
package com.ralsavan.colorbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralsavan.colorbook.model.StoreColorModel;
import com.ralsavan.colorbook.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    /**
     * Built fresh by setUp before every test.
     */
    private ActivityController<ActivityStart> controller;
    private ActivityStart start;
    private File colouringDir, drawingDir;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(ActivityStart.class).setup();
        start = controller.get();
        // Both paths are built from the same Constants the app uses, so the test writes into the
        // folders the grid lists.
        colouringDir = new File(start.getExternalFilesDir(null) + Constants.SAVED_COLORING_PATH);
        drawingDir = new File(Environment.getExternalStorageDirectory() + Constants.SAVED_DRAWING_PATH);
        // mkdirs returns false for a folder that already exists, so this also fails if either
        // folder is left over.
        assertTrue(colouringDir.mkdirs() && drawingDir.mkdirs());
    }

    @Test
    public void drawingsGridViewerPagingShareAndDeleteOfAnotherPage() throws IOException {
        // One colouring and two drawings. The grid first shows one row, so the colouring list is
        // the tab open at start.
        String colouring = png(colouringDir, "100.jpg");
        png(drawingDir, "a.png");
        png(drawingDir, "b.png");
        // Without a record the colouring would have no ref id for the edit intent to carry.
        saveRecord(colouring);
        comeBack();
        assertEquals(1, count());
        row(0).findViewById(R.id.img_edit).performClick();
        assertEdit(colouring);
        start.findViewById(R.id.btn_my_drawing).performClick();
        assertEquals(2, count());
        List<File> drawings = new ArrayList<>();
        // On the drawings tab the edit button starts a share chooser. Collecting both shared files
        // shows that the two rows point at different files.
        for (int i = 0; i < 2; i++) {
            row(i).findViewById(R.id.img_edit).performClick();
            drawings.add(sharedFile());
            assertTrue(drawings.get(i).exists());
        }
        assertFalse(drawings.get(0).equals(drawings.get(1)));

        // Opened on the last picture, there is no next page.
        row(1).performClick();
        Dialog last = ShadowDialog.getLatestDialog();
        assertShows(last.findViewById(R.id.btn_next), R.drawable.forward_disable);
        assertShows(last.findViewById(R.id.btn_previous), R.drawable.previous_blue);
        last.findViewById(R.id.btn_close).performClick();

        row(0).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        ImageView next = viewer.findViewById(R.id.btn_next), previous = viewer.findViewById(R.id.btn_previous);
        assertShows(next, R.drawable.forward_blue);
        assertShows(previous, R.drawable.previous_disable);
        // Here the arrows are stepped with down and up touch events, not performClick.
        tap(next);
        assertEquals(1, pager.getCurrentItem());
        assertShows(next, R.drawable.forward_disable);
        assertShows(previous, R.drawable.previous_blue);
        tap(previous);
        assertEquals(0, pager.getCurrentItem());
        assertShows(previous, R.drawable.previous_disable);
        // A swipe moves the arrows and the index they step from.
        pager.setCurrentItem(1);
        assertShows(next, R.drawable.forward_disable);
        tap(previous);
        assertEquals(0, pager.getCurrentItem());
        // Share sends the page that is showing, first page 0 and then page 1 after next.
        viewer.findViewById(R.id.btn_share).performClick();
        assertEquals(drawings.get(0), sharedFile());
        tap(next);
        viewer.findViewById(R.id.btn_share).performClick();
        assertEquals(drawings.get(1), sharedFile());

        // This deletes page 1, not the row 0 the viewer was opened from. The viewer still closes,
        // and only that file goes.
        viewer.findViewById(R.id.btn_delete).performClick();
        confirmDelete();
        assertFalse(viewer.isShowing());
        assertFalse(drawings.get(1).exists());
        assertEquals(1, count());
        // The empty message stays hidden while one row remains.
        assertEquals(View.GONE, noData().getVisibility());
        row(0).findViewById(R.id.img_edit).performClick();
        assertEquals(drawings.get(0), sharedFile());

        row(0).findViewById(R.id.img_delete).performClick();
        confirmDelete();
        assertFalse(drawings.get(0).exists());
        assertEquals(0, count());
        assertEquals(View.VISIBLE, noData().getVisibility());

        // A Drawing folder that can't be listed (no storage permission) shows as empty.
        assertTrue(drawingDir.delete() && drawingDir.createNewFile());
        comeBack();
        assertEquals(0, count());
    }

    @Test
    public void colouringEditAndDeletesKeepEachFileItsOwnRefId() throws IOException {
        png(colouringDir, "100.jpg");
        png(colouringDir, "200.jpg");
        // The grid's own order is read from Constants so that positions can be matched to paths.
        List<String> grid = Constants.getColoringCreationList(start);
        // Saved in the reverse of the grid's order, so a record taken by grid position is the other file's.
        saveRecord(grid.get(1));
        saveRecord(grid.get(0));
        comeBack();
        assertEquals(2, count());
        // Each row's edit intent must carry its own file's ref id, not the ref id of the record
        // stored at the same index.
        for (int i = 0; i < 2; i++) {
            row(i).findViewById(R.id.img_edit).performClick();
            assertEdit(grid.get(i));
        }

        // This holds row 1's view from before the delete, to tap it later.
        View laidOut = row(1);
        row(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        confirmDelete();
        // A tap on a row before the changed grid is laid out again is ignored.
        laidOut.performClick();
        // The deleted file's record is gone, and recordPaths also checks that the record left
        // still pairs with its own ref id.
        assertFalse(new File(grid.get(0)).exists());
        assertEquals(Collections.singletonList(grid.get(1)), recordPaths());
        assertEquals(1, count());
        row(0).findViewById(R.id.img_edit).performClick();
        assertEdit(grid.get(1));

        row(0).findViewById(R.id.img_delete).performClick();
        confirmDelete();
        assertFalse(new File(grid.get(1)).exists());
        assertEquals(0, recordPaths().size());
        assertEquals(0, count());
        assertEquals(View.VISIBLE, noData().getVisibility());
    }

    // ShareImage's viewer: only deleting the picture it opened on leads back to ActivityStart.
    @Test
    public void shareScreenViewerLeavesForStartOnlyWhenItsOwnPictureGoes() throws IOException {
        // Two colourings, each with its record, and the viewer opens on the first in grid order.
        saveRecord(png(colouringDir, "100.jpg"));
        saveRecord(png(colouringDir, "200.jpg"));
        String opened = Constants.getColoringCreationList(start).get(0);

        Constants.showDisplayCreationDialog(start, true, opened, false, null);
        // This steps to the other picture and deletes that one. No activity starts, and only the
        // opened picture's record is left.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_next));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        confirmDelete();
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(Collections.singletonList(opened), recordPaths());

        // Opened again on the same picture, deleting it empties the list and starts ActivityStart.
        Constants.showDisplayCreationDialog(start, true, opened, false, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        confirmDelete();
        assertEquals(0, Constants.getColoringCreationList(start).size());
        assertEquals(0, recordPaths().size());
        assertEquals(ActivityStart.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    // ActivityStart makes the open tab's grid again when it comes back.
    private void comeBack() {
        // The pause and resume make the activity run its resume work, and idle then lets any
        // posted grid update finish.
        controller.pause().resume();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View creations() {
        idle();
        // The grid lives in the fragment inside frame_container.
        return start.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    private RecyclerView grid() {
        RecyclerView recyclerView = creations().findViewById(R.id.recyclerView);
        // RecyclerView only creates view holders during layout. Without this measure and layout,
        // findViewHolderForAdapterPosition returns null.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    private int count() {
        return grid().getAdapter().getItemCount();
    }

    private View noData() {
        return creations().findViewById(R.id.txt_no_data);
    }

    private View row(int position) {
        // Positions must be within the adapter and on the laid-out 1080 by 1920 area, or this
        // throws a NullPointerException.
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String png(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // This is a blank 4 by 4 bitmap. PNG is lossless, so the quality value 100 has no
            // effect.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    // As ColoringActivity records a saved file: its path with the ref_id it was coloured from.
    private void saveRecord(String path) {
        List<StoreColorModel> records = Constants.getStoreColorModel(start);
        // The ref id comes from the file name, so a path ending in 100.jpg gets ref-100.jpg.
        records.add(new StoreColorModel(path, refOf(path)));
        Constants.saveModel(start, records);
    }

    private static String refOf(String path) {
        return "ref-" + new File(path).getName();
    }

    private List<String> recordPaths() {
        List<String> paths = new ArrayList<>();
        for (StoreColorModel model : Constants.getStoreColorModel(start)) {
            // Every stored record must still pair its path with that path's ref id.
            assertEquals(refOf(model.image_path), model.ref_id);
            paths.add(model.image_path);
        }
        return paths;
    }

    private static void confirmDelete() {
        // btn_right on the newest dialog is the confirm button of the delete prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        idle();
    }

    private static void tap(View view) {
        // The down and up events are both at (1, 1) inside the view, with zero times and no meta
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void assertShows(ImageView view, int drawable) {
        // Drawables loaded from one resource share a constant state, so comparing states tells
        // whether the view shows that resource even though the Drawable objects differ.
        assertEquals(view.getContext().getDrawable(drawable).getConstantState(), view.getDrawable().getConstantState());
    }

    // The file that the chooser just started shares, found under the drawings folder by its name.
    private File sharedFile() {
        // This takes the next started intent, which must be a chooser wrapping an ACTION_SEND.
        Intent chooser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the last segment of the URI is used, so the shared file is looked up by name inside
        // drawingDir.
        return new File(drawingDir, uri.getLastPathSegment());
    }

    private void assertEdit(String path) {
        Intent edit = shadowOf(start).getNextStartedActivity();
        // The edit intent must open ColoringActivity in edit mode, with the path and the path's
        // ref id.
        assertEquals(ColoringActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra(Constants.IsEdit, false));
        assertEquals(path, edit.getStringExtra(Constants.SEND_IMG));
        assertEquals(refOf(path), edit.getStringExtra(Constants.REF_ID));
    }
}
