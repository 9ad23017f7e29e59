/*
 * Robolectric tests that drive ColoringActivity through its own views. They open a picture in
 * offline mode, pick swatches, tap pixels to fill them, use the header tools to undo, redo, reset
 * and save, and then check the filled pixels, the saved file and the stored records. One test runs
 * the fill task directly. Fills finish on a background thread and are delivered through the main
 * looper, so each check waits with idleUntil until the expected pixel or state appears.
 */
package com.ralsavan.colorbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsavan.colorbook.model.StoreColorModel;
import com.ralsavan.colorbook.util.Constants;
import com.ralsavan.colorbook.util.TheAnimationTask;
import com.ralsavan.colorbook.util.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * NATIVE graphics mode gives Bitmap, Canvas and getPixel real pixel data, which every pixel check
 * here depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each round runs main-looper work due in the next 50 ms, so posted results such as a finished
     * fill are delivered, then sleeps 10 ms so background threads can move on. After 200 rounds
     * without the condition holding, the test fails with "timed out".
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** 100x100 white picture; a line at x 48..51 splits it, a line at y 48..51 splits its left half. */
    private String linePicture() throws Exception {
        // The lines leave three white areas: top-left (x and y below 48), bottom-left (x below 48,
        // y above 51) and the right half (x above 51). PNG is lossless, so the activity loads
        // exactly white and black pixels.
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(picture);
        Paint black = new Paint();
        canvas.drawRect(48, 0, 52, 100, black);
        canvas.drawRect(0, 48, 48, 52, black);
        File file = new File(app.getExternalFilesDir(null), "line.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * setup() takes the activity to resumed; the 200 ms idle then runs work it queued while
     * starting, before the test touches its views.
     */
    private ColoringActivity openOffline(String path, String refId) {
        Intent intent = new Intent(app, ColoringActivity.class);
        intent.putExtra("sendImgName", path);
        intent.putExtra("ref_id", refId);
        intent.putExtra("isOfflineMode", true);
        ColoringActivity activity = Robolectric.buildActivity(ColoringActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    /**
     * A down and an up at the same point 50 ms apart, with no move between them, reach the view's
     * handlers as a tap.
     */
    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the view where the given pixel of the shown picture is drawn. */
    private static void tapPixel(TouchImageView view, int x, int y) {
        // unit is drawable pixels per picture pixel. The pixel's centre is mapped through the
        // image matrix, and padding is added because the matrix places the drawable inside the
        // padded area. Example: with unit 1 and a matrix that scales by 3 and then shifts down
        // 150, pixel (20,20) lands at (61.5, 211.5) plus padding.
        float unit = (float) view.getDrawable().getIntrinsicWidth() / ColoringActivity.originalBitmap.getWidth();
        float[] pt = {(x + 0.5f) * unit, (y + 0.5f) * unit};
        Matrix matrix = new Matrix(view.getImageMatrix());
        matrix.mapPoints(pt);
        touch(view, pt[0] + view.getPaddingLeft(), pt[1] + view.getPaddingTop());
    }

    private static Bitmap shown(TouchImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Permissions are granted first so that no permission request stops the save. The tap goes to
     * header tool 4, the one these tests use to save. getNextStartedActivity takes the intent off
     * Robolectric's queue, so each call sees only a new start.
     */
    private Intent save(ColoringActivity activity) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView header = activity.findViewById(R.id.header_rec);
        View saveButton = header.getChildAt(4).findViewById(R.id.imageView);
        touch(saveButton, 5, 5);
        // A one-element array lets the lambda hand back the intent it polled.
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * In these tests tool 1 resets, 2 redoes, 3 undoes and 4 saves. getChildAt counts laid-out
     * rows, which match adapter positions only while the header list is not scrolled.
     */
    private static void header(ColoringActivity activity, int tool) {
        touch(((RecyclerView) activity.findViewById(R.id.header_rec)).getChildAt(tool).findViewById(R.id.imageView), 5, 5);
    }

    /**
     * The page is found by its title rather than by child index; null means the Bright page is not
     * laid out.
     */
    private static RecyclerView swatches(ColoringActivity activity) {
        ViewGroup pager = activity.findViewById(R.id.pager_color);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ("Bright".equals(((TextView) page.findViewById(R.id.tv_color_name)).getText().toString()))
                return page.findViewById(R.id.rec_2);
        }
        return null;
    }

    /**
     * A tap at (20,20) in orange has to fill the whole top-left area, (0,0) through (47,47), and
     * stop at both lines, leaving the bottom-left area and the right half white.
     */
    @Test
    public void tapFillsTouchedAreaWithChosenSwatchUpToItsLines_andSaveOpensShareImage() throws Exception {
        ColoringActivity activity = openOffline(linePicture(), "7");
        TouchImageView imageView = activity.findViewById(R.id.paintLayout).findViewById(R.id.imageView);

        // choose the second swatch of the first palette
        swatches(activity).getChildAt(1).performClick();
        // Child 1 of the Bright page is its second colour, #FF8C00.
        assertEquals("#FF8C00", ColoringActivity.selected_color);
        int orange = Color.parseColor("#FF8C00");

        tapPixel(imageView, 20, 20);
        idleUntil(() -> shown(imageView).getPixel(20, 20) == orange);
        // Choosing a swatch has to move the ring from the first swatch to the second.
        assertEquals(View.VISIBLE, swatches(activity).getChildAt(1).findViewById(R.id.view_ring).getVisibility());
        assertEquals(View.INVISIBLE, swatches(activity).getChildAt(0).findViewById(R.id.view_ring).getVisibility());
        Bitmap result = shown(imageView);
        assertEquals(orange, result.getPixel(0, 0));
        assertEquals(orange, result.getPixel(47, 47));
        assertEquals(Color.BLACK, result.getPixel(49, 20));
        assertEquals(Color.BLACK, result.getPixel(20, 49));
        assertEquals(Color.WHITE, result.getPixel(20, 80));
        assertEquals(Color.WHITE, result.getPixel(80, 20));

        // A file that cannot be written is neither recorded nor shown as saved.
        File blocker = new File(app.getExternalFilesDir(null), "How To colorbook");
        // A plain file with the save folder's name makes creating that folder fail, so the save
        // cannot write its picture.
        assertTrue(blocker.createNewFile());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        header(activity, 4);
        // A failed save starts no activity, so the test waits for the progress dialog to close to
        // know the save has ended.
        idleUntil(() -> !activity.progressDialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(Constants.getStoreColorModel(app).isEmpty());
        // Deleting the blocker lets the next save create the folder.
        blocker.delete();

        Intent share = save(activity);
        assertEquals("com.ralsavan.colorbook.ShareImage", share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("imagePath"));
        // Colourings are saved under "How To colorbook/Coloring" in the app's external files
        // folder.
        assertEquals(new File(app.getExternalFilesDir(null), "How To colorbook/Coloring"), saved.getParentFile());
        assertEquals(orange, BitmapFactory.decodeFile(saved.getPath()).getPixel(20, 20));
        List<StoreColorModel> records = Constants.getStoreColorModel(app);
        assertEquals(1, records.size());
        assertEquals(saved.getAbsolutePath(), records.get(0).image_path);
        // The ref_id passed in the intent is stored with the record.
        assertEquals("7", records.get(0).ref_id);
    }

    /**
     * A 20x20 white bitmap is split by a black column at x 10. A fill whose target and new colour
     * are the same leaves every pixel as it was. A fill started at the corner (0,19), on the
     * bitmap's edge, turns columns 0 to 9 of every row red and changes nothing past the line.
     */
    @Test
    public void fillWithSameColourChangesNothing_andAreaOnBorderFillsToBorder() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        new Canvas(bitmap).drawRect(10, 0, 11, 20, new Paint());
        // An immutable copy taken before any fill, to compare against.
        Bitmap before = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        TouchImageView view = new TouchImageView(app, null);

        TheAnimationTask same = new TheAnimationTask(bitmap, new Point(3, 3), Color.WHITE, Color.WHITE, view);
        same.execute();
        idleUntil(() -> same.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(before.sameAs(same.getBitmap()));

        TheAnimationTask border = new TheAnimationTask(bitmap, new Point(0, 19), Color.WHITE, Color.RED, view);
        border.execute();
        idleUntil(() -> border.getStatus() == AsyncTask.Status.FINISHED);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                int expected = x < 10 ? Color.RED : x == 10 ? Color.BLACK : Color.WHITE;
                assertEquals(expected, bitmap.getPixel(x, y));
            }
        }
        // onPostExecute put the filled bitmap into the view, so the view shows the same pixels.
        assertTrue(shown(view).sameAs(bitmap));
    }

    /**
     * Two saves from two new activities add records in save order, each with its own path and ref
     * id. A later edit save of the first colouring must not add a third record.
     */
    @Test
    public void secondSaveKeepsTheFirstRecord() throws Exception {
        String picture = linePicture();
        // Each save opens a new activity on the same picture and returns the path handed to
        // ShareImage.
        String first = save(openOffline(picture, "1")).getStringExtra("imagePath");
        String second = save(openOffline(picture, "2")).getStringExtra("imagePath");

        List<StoreColorModel> records = Constants.getStoreColorModel(app);
        assertEquals(2, records.size());
        assertEquals(first, records.get(0).image_path);
        assertEquals("1", records.get(0).ref_id);
        assertEquals(second, records.get(1).image_path);
        assertEquals("2", records.get(1).ref_id);

        // editing the first colouring overwrites its file and keeps one record of it
        Intent edit = new Intent(app, ColoringActivity.class);
        edit.putExtra("sendImgName", first);
        edit.putExtra("ref_id", "1");
        edit.putExtra("IsEdit", true);
        ColoringActivity editing = Robolectric.buildActivity(ColoringActivity.class, edit).setup().get();
        // The permissions granted by the earlier saves still hold, so this save needs no new
        // grant.
        touch(((RecyclerView) editing.findViewById(R.id.header_rec)).getChildAt(4).findViewById(R.id.imageView), 5, 5);
        // An edit save is expected to end by finishing the activity, and the test waits for that.
        idleUntil(editing::isFinishing);
        assertEquals(2, Constants.getStoreColorModel(app).size());
    }

    @Test
    public void undoTakesBackTheLastFillRedoRepeatsIt_andResetForgetsBoth() throws Exception {
        ColoringActivity activity = openOffline(linePicture(), "7");
        TouchImageView imageView = activity.findViewById(R.id.paintLayout).findViewById(R.id.imageView);
        // No swatch is chosen, so the fills use #F02640, the first Bright colour.
        int red = Color.parseColor("#F02640");
        tapPixel(imageView, 20, 20);
        tapPixel(imageView, 80, 20);
        // The test waits only for the second fill and relies on fills finishing in the order of
        // the taps.
        idleUntil(() -> shown(imageView).getPixel(80, 20) == red);
        // Undo takes back only the last fill; the first one stays red.
        header(activity, 3);
        idleUntil(() -> shown(imageView).getPixel(80, 20) == Color.WHITE);
        assertEquals(red, shown(imageView).getPixel(20, 20));
        header(activity, 2);
        idleUntil(() -> shown(imageView).getPixel(80, 20) == red);

        // Reset, then undo and redo with nothing left to undo, then a new fill. Neither earlier
        // fill may come back, so reset has to clear the undo and redo history as well as the
        // picture.
        header(activity, 1);
        header(activity, 3);
        header(activity, 2);
        tapPixel(imageView, 20, 80);
        idleUntil(() -> shown(imageView).getPixel(20, 80) == red);
        assertEquals(Color.WHITE, shown(imageView).getPixel(20, 20));
        assertEquals(Color.WHITE, shown(imageView).getPixel(80, 20));
    }

    @Test
    public void colourImageThatCannotBeFetchedOffersRetryOrBack() throws Exception {
        // The upload address points at a local port where no server is expected, so fetching the
        // image fails. The change stays in effect for later tests in the same run.
        Constants.UPLOAD_URL = "http://127.0.0.1:1/";
        Robolectric.buildActivity(ColoringActivity.class, new Intent(app, ColoringActivity.class).putExtra("sendImgName", "a.png")).setup();
        // Without the offline flag the image is fetched. The test passes once the latest dialog
        // shows an OK button.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
    }
}
