/*
 * Robolectric tests with native graphics. They run DrawingActivity over a stored offline lesson
 * and over local HTTP servers, and they also test DrawView and TouchImageView on their own. The
 * activity tests wait by polling: waitFor idles the main looper and sleeps until a condition
 * holds, since step downloads and saves finish off the main thread. Touches are built with
 * explicit pointer ids and a shared clock that rises with each event. Pixels are checked by
 * drawing a laid-out view into a new bitmap. The static Constants.STEP_URL and UPLOAD_URL are set
 * by the tests that reach a server, before they open the activity.
 */
package com.ralsavan.colorbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsavan.colorbook.model.BitmapResponse;
import com.ralsavan.colorbook.model.ModelStep;
import com.ralsavan.colorbook.util.Constants;
import com.ralsavan.colorbook.util.TouchImageView;
import com.ralsavan.colorbook.view.DrawView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingLessonTest {

    /**
     * A shared event clock, moved on 20 ms per event so each event comes after the one before it.
     */
    private static long time;

    /** One event with a finger at each x, y pair. */
    private static boolean touch(View v, int action, float... xy) {
        // Each x, y pair is one finger, so four values make a two-finger event; an odd last value
        // is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // A pointer's id equals its index, so finger 1 keeps id 1 across the events of a
            // pinch.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time is 0; meta, button, device, edge, source and flags are 0; x and y precision
        // are 1. The result is whether the view took the event.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void stroke(View v, float x1, float y1, float x2, float y2) {
        touch(v, MotionEvent.ACTION_DOWN, x1, y1);
        // The midpoint move gives the stroke a path segment between down and up.
        touch(v, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(v, MotionEvent.ACTION_UP, x2, y2);
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // There are at most 500 rounds with a 10 ms sleep, about five seconds plus idle time, and
        // then the assertion fails if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap render(View v) {
        // The view must be laid out first, because createBitmap throws on a zero width or height.
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        return bm;
    }

    private static String png(File dir, String name) throws Exception {
        // A fully opaque black 40 by 40 image, so a black pixel in a saved picture shows where it
        // was drawn.
        Bitmap bm = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLACK);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void offlineLessonStepsStrokeUndoRedoAndSaveWithoutHint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The save path writes to shared external storage, so both storage permissions are granted
        // up front.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // What a download stores: the step files, the steps and the preview, under the picture's id.
        BitmapResponse stored = new BitmapResponse();
        stored.bitmapList = new ArrayList<>();
        stored.imageStepsList = new ArrayList<>();
        ModelStep model = new ModelStep();
        for (int i = 1; i <= 2; i++) {
            stored.bitmapList.add(png(app.getFilesDir(), "step" + i + ".png"));
            // Step is an inner class and needs a ModelStep instance to create it.
            stored.imageStepsList.add(model.new Step());
        }
        stored.preViewImage = png(app.getFilesDir(), "preview.png");
        // It is stored under id 7, the same ref_id the intent passes.
        Constants.setOfflineDrawDataById(app, "7", stored);

        Intent intent = new Intent(app, DrawingActivity.class);
        intent.putExtra("sendImgName", "cat.png");
        intent.putExtra("ref_id", "7");
        intent.putExtra("isOfflineMode", true);
        DrawingActivity activity = Robolectric.buildActivity(DrawingActivity.class, intent).setup().get();
        TextView steps = activity.findViewById(R.id.text_steps);
        // The counter reads 1/2 once the first of the two stored steps is shown.
        waitFor(() -> steps.getText().toString().startsWith("1/2"));

        tap(activity.findViewById(R.id.btn_next));
        assertTrue(steps.getText().toString().startsWith("2/2"));

        DrawView paintView = activity.findViewById(R.id.paintView);
        int w = paintView.getWidth(), h = paintView.getHeight();
        // This draws a line along the upper quarter, from an eighth of the width to the middle.
        stroke(paintView, w / 8f, h / 4f, w / 2f, h / 4f);
        assertEquals(1, paintView.getUndoSize());
        tap(activity.findViewById(R.id.btn_undo));
        assertEquals(0, paintView.getUndoSize());
        assertEquals(1, paintView.getRedoSize());
        tap(activity.findViewById(R.id.btn_redo));
        assertEquals(1, paintView.getUndoSize());
        assertEquals(0, paintView.getRedoSize());
        // A stroke after redo draws, and so does one after undo.
        stroke(paintView, w / 8f, h * 3 / 4f, w / 2f, h * 3 / 4f);
        // A quarter of the width lies inside this lower stroke, so the pixel there is drawn, not
        // transparent.
        assertNotEquals(0, render(paintView).getPixel(w / 4, h * 3 / 4));
        tap(activity.findViewById(R.id.btn_undo));
        assertEquals(0, render(paintView).getPixel(w / 4, h * 3 / 4));
        stroke(paintView, w / 8f, h * 3 / 4f, w / 2f, h * 3 / 4f);
        // The redone upper stroke and this new lower one make two undo entries.
        assertEquals(2, paintView.getUndoSize());
        assertNotEquals(0, render(paintView).getPixel(w / 4, h * 3 / 4));

        // Header tool 4 is save; the dialog saves without the step image. A file that cannot be
        // written opens no share screen.
        RecyclerView header = activity.findViewById(R.id.header_rec);
        // A plain file at the save folder's path stops the folder from being made, so the first
        // pass saves nothing. The file is deleted after that pass, so the second pass can save.
        File blocker = new File(Environment.getExternalStorageDirectory(), "How To colorbook");
        assertTrue(blocker.createNewFile());
        for (int i = 0; i < 2; i++) {
            // Idling lets the header lay out before its row 4 is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            tap(header.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.imageView));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_without_hint).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
            waitFor(() -> !activity.progressDialog.isShowing());
            // peekNextStartedActivity leaves the intent queued, so the intent read after the loop
            // is the one started by the second pass.
            assertEquals(i == 1, shadowOf(activity).peekNextStartedActivity() != null);
            blocker.delete();
        }

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralsavan.colorbook.ShareImage", started.getComponent().getClassName());
        // One file means the blocked first pass left nothing behind.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "How To colorbook/Drawing").listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getAbsolutePath(), started.getStringExtra("imagePath"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // The stroke is in the picture (paintView fills paintLayout), the black step image is not.
        assertEquals(Color.BLACK, picture.getPixel(w / 4, h / 4));
        assertNotEquals(Color.BLACK, picture.getPixel(w / 2, h / 2));
    }

    private static DrawingActivity open(String refId, boolean offline) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawingActivity.class);
        return Robolectric.buildActivity(DrawingActivity.class, intent.putExtra("ref_id", refId).putExtra("isOfflineMode", offline)).setup().get();
    }

    @Test
    public void stepAnswersWithoutStepsShowNoDataAndCloseTheProgress() throws Exception {
        // The answer is held in an array so the handler serves a new body on each loop pass.
        String[] body = new String[1];
        // Port 0 binds a free loopback port, and the URL below reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The length from String.length matches the byte count here because the answers are
            // ASCII.
            ex.sendResponseHeaders(200, body[0].length());
            ex.getResponseBody().write(body[0].getBytes());
            ex.close();
        });
        server.start();
        Constants.STEP_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/step.php";
        // The answers are a reply with no step field, an empty step list, and a failure flag. Each
        // must close the progress dialog and show the dialog with tvOk.
        for (String answer : new String[]{"{'data':{'success':1}}", "{'data':{'success':1,'step':[]}}", "{'data':{'success':0,'step':[]}}"}) {
            body[0] = answer;
            DrawingActivity activity = open("9", false);
            waitFor(() -> !activity.progressDialog.isShowing());
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).isShown());
        }
        server.stop(0);
    }

    @Test
    public void offlineStepWhoseFileIsGoneAndCannotBeFetchedClosesTheProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BitmapResponse stored = new BitmapResponse();
        // The path points at a file that is never written, so the step must be fetched again.
        stored.bitmapList = new ArrayList<>(List.of(new File(app.getFilesDir(), "gone.png").getPath()));
        stored.imageStepsList = new ArrayList<>(List.of(new ModelStep().new Step()));
        stored.preViewImage = png(app.getFilesDir(), "preview.png");
        Constants.setOfflineDrawDataById(app, "8", stored);
        // Port 1 on loopback is used so that fetching the missing file fails.
        Constants.UPLOAD_URL = "http://127.0.0.1:1/";
        DrawingActivity activity = open("8", true);
        // The test passes once the progress dialog closes despite the failed fetch.
        waitFor(() -> !activity.progressDialog.isShowing());
    }

    @Test
    public void nextWhileStepsDownloadShowsThatStep() throws Exception {
        // Serves the data folder under stubs/server on a free port.
        AppServer server = AppServer.start(new File("stubs/server/data"), 0);
        Constants.STEP_URL = server.baseUrl() + "api/step.php";
        Constants.UPLOAD_URL = server.baseUrl() + "uploads/";
        // The downloads wait behind this task until the user has tapped next.
        CountDownLatch tapped = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so AsyncTasks queued after this blocked one
        // cannot start until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                tapped.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            DrawingActivity activity = open("1", false);
            // The list of three steps has arrived, but its images are still held back.
            waitFor(() -> activity.imageStepsList.size() == 3);
            tap(activity.findViewById(R.id.btn_next));
            // This releases the downloads only after the tap, so the activity must show step 2
            // when its image lands.
            tapped.countDown();
            waitFor(() -> ((TextView) activity.findViewById(R.id.text_steps)).getText().toString().startsWith("2/3"));
        } finally {
            // This opens the latch again in case of failure, so the executor is not left blocked
            // for later tests. A count already at zero is unaffected.
            tapped.countDown();
            server.stop();
        }
    }

    /**
     * Measures exactly and lays out at the origin, so width and height are w and h.
     */
    private static <T extends View> T laidOut(T view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        return view;
    }

    private DrawView drawView() {
        // A 100 by 100 view that draws in red.
        DrawView view = laidOut(new DrawView(RuntimeEnvironment.getApplication(), null), 100, 100);
        view.setDrawingColor(Color.RED);
        return view;
    }

    @Test
    public void undoAndRedoMoveWholeStrokesAndANewStrokeClearsRedo() {
        DrawView view = drawView();
        int[] events = new int[1];
        // The callback counts one event per finished stroke, so two strokes give 2.
        view.setEvent(() -> events[0]++);
        stroke(view, 10, 20, 90, 20);
        stroke(view, 10, 60, 90, 60);
        assertEquals(2, events[0]);
        assertEquals(2, view.getUndoSize());

        view.onClickUndo();
        assertEquals(1, view.getUndoSize());
        assertEquals(1, view.getRedoSize());
        // After one undo the stroke at y 20 is still red and the one at y 60 is transparent.
        assertEquals(Color.RED, render(view).getPixel(50, 20));
        assertEquals(0, render(view).getPixel(50, 60));
        view.onClickRedo();
        assertEquals(Color.RED, render(view).getPixel(50, 60));

        view.onClickUndo();
        // A new stroke after an undo empties the redo list, leaving 2 undo entries and 0 redo
        // entries.
        stroke(view, 10, 80, 90, 80);
        assertEquals(2, view.getUndoSize());
        assertEquals(0, view.getRedoSize());
    }

    @Test
    public void eraserClearsTheDrawingAlongItsStrokeOnly() {
        DrawView view = drawView();
        stroke(view, 10, 50, 90, 50);
        view.setEraserEnable(true);
        view.setDrawingStroke(20);
        // The 20-wide eraser line at x 50 crosses the red line at (50, 50). At x 20 the red stays,
        // and undoing the erase brings the pixel back.
        stroke(view, 50, 10, 50, 90);
        Bitmap drawn = render(view);
        assertEquals(0, drawn.getPixel(50, 50));
        assertEquals(Color.RED, drawn.getPixel(20, 50));
        view.onClickUndo();
        assertEquals(Color.RED, render(view).getPixel(50, 50));
    }

    @Test
    public void paintingTurnedOffMidTouchAndZoomDrawNothing() {
        DrawView view = drawView();
        touch(view, MotionEvent.ACTION_DOWN, 10, 50);
        // Turning painting off between down and move means the rest of the touch draws nothing.
        view.setPaintEnable(false);
        touch(view, MotionEvent.ACTION_MOVE, 90, 50);
        touch(view, MotionEvent.ACTION_UP, 90, 50);
        assertEquals(0, render(view).getPixel(50, 50));
        view.setZoomEnabled(true);
        // With zoom on, DrawView does not take the down event.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 10, 50));
        touch(view, MotionEvent.ACTION_UP, 90, 50);
        assertEquals(0, render(view).getPixel(50, 50));
    }

    @Test
    public void aTapOnAPinchedAndPannedPictureMapsOntoItsBitmapPixelAsColoringDoes() {
        Bitmap bm = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(bm);
        laidOut(view, 400, 600);
        // Pointer index 1 is shifted into the action bits, so POINTER_DOWN and POINTER_UP refer to
        // the second finger.
        int pointer2 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, MotionEvent.ACTION_DOWN, 100, 300);
        // The fingers start 200 apart and spread 40 further per move, ending at x 0 and 400: a 2x
        // pinch. The remaining finger then drags to (30, 330).
        touch(view, MotionEvent.ACTION_POINTER_DOWN | pointer2, 100, 300, 300, 300);
        for (int i = 1; i <= 5; i++) {
            touch(view, MotionEvent.ACTION_MOVE, 100 - 20 * i, 300, 300 + 20 * i, 300);
        }
        touch(view, MotionEvent.ACTION_POINTER_UP | pointer2, 0, 300, 400, 300);
        touch(view, MotionEvent.ACTION_MOVE, 30, 330);
        touch(view, MotionEvent.ACTION_UP, 30, 330);

        // ColoringActivity's arithmetic, on the centre of each pixel as the view shows it.
        float scale = TouchImageView.drawableWidthForDeviceRelated / bm.getWidth();
        int checked = 0;
        for (int i = 0; i < 100; i++) {
            // i walks the 10 by 10 pixels. For example i = 23 is column 3, row 2, with its centre
            // at (3.5, 2.5).
            float[] p = {i % 10 + 0.5f, i / 10 + 0.5f};
            // The centre is mapped through the view's image matrix to where it shows on screen.
            view.getImageMatrix().mapPoints(p);
            // Only points inside the 400 by 600 view can be tapped.
            if (p[0] >= 0 && p[1] >= 0 && p[0] < 400 && p[1] < 600) {
                PointF pt = view.transformCoordTouchToBitmap(p[0], p[1], true);
                // Dividing the bitmap point by the scale and truncating must give back the same
                // column and row.
                assertEquals(i % 10, (int) (pt.x / scale));
                assertEquals(i / 10, (int) (pt.y / scale));
                checked++;
            }
        }
        // Zoomed in, only some of the pixels are on the view.
        assertTrue(checked > 20 && checked < 100);
    }
}
