/*
 * Exercises the start screen, the share screen, and the no-connection dialogs of the colouring and
 * drawing screens under Robolectric with native graphics. Tests save small red pictures into the
 * saved-colouring or saved-drawing folder, build an activity through Robolectric, and run the main
 * looper with idle. They then read dialogs, toasts and the next started intent through
 * Robolectric's shadows. Network state is switched through the ConnectivityManager shadow; only
 * the image-retry test starts an AppServer, pointing UPLOAD_URL at it.
 */
package com.ralsavan.colorbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.ralsavan.colorbook.fragment.Coloringfragment;
import com.ralsavan.colorbook.fragment.Drawingfragment;
import com.ralsavan.colorbook.model.BitmapResponse;
import com.ralsavan.colorbook.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartShareTest {

    /**
     * Runs the tasks already due on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File savePicture(File folder) throws Exception {
        folder.mkdirs();
        // nanoTime gives each call its own name, so two saves in one folder make two files.
        File file = new File(folder, System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as PNG despite the .jpg name; BitmapFactory decodes by content, so the 40 x
            // 30 red picture reads back either way.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static File coloringFolder() {
        // Colourings go under the app's external files folder, while drawings go under shared
        // external storage.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Constants.SAVED_COLORING_PATH);
    }

    private static File drawingFolder() {
        return new File(Environment.getExternalStorageDirectory(), Constants.SAVED_DRAWING_PATH);
    }

    private static ActivityStart start() {
        ActivityStart activity = Robolectric.buildActivity(ActivityStart.class).setup().get();
        idle();
        return activity;
    }

    private static Fragment shownFragment(ActivityStart activity) {
        // The current tab is whichever fragment sits in frame_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static int gridSize(ActivityStart activity) {
        RecyclerView grid = shownFragment(activity).getView().findViewById(R.id.recyclerView);
        // The number of saved pictures the shown tab lists.
        return grid.getAdapter().getItemCount();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String nextClass(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    @Test
    public void startShowsEachCreationsTabAndRefreshesOnReturn() throws Exception {
        // One drawing and no colouring exist before the start screen opens.
        savePicture(drawingFolder());
        ActivityController<ActivityStart> controller = Robolectric.buildActivity(ActivityStart.class).setup();
        ActivityStart activity = controller.get();
        idle();
        assertTrue(shownFragment(activity) instanceof Coloringfragment);
        // The colouring tab is shown first and is empty.
        assertEquals(0, gridSize(activity));

        activity.findViewById(R.id.btn_my_drawing).performClick();
        idle();
        assertTrue(shownFragment(activity) instanceof Drawingfragment);
        assertEquals(1, gridSize(activity));

        // A drawing saved while the user is on another screen shows when the start comes back.
        controller.pause().stop();
        // Saved between stop and restart, so only the refresh on return can make it appear.
        savePicture(drawingFolder());
        controller.restart().start().resume();
        idle();
        // The drawing tab stays selected across the restart, and its grid now lists both files.
        assertTrue(shownFragment(activity) instanceof Drawingfragment);
        assertEquals(2, gridSize(activity));
    }

    @Test
    public void startOpensPictureListAndFavourites() {
        ActivityStart activity = start();
        activity.findViewById(R.id.btn_pictures).performClick();
        // nextClass consumes each started intent, so the second check sees only the favourites
        // launch.
        assertEquals(ActivitySelectDrawImages.class.getName(), nextClass(activity));
        activity.findViewById(R.id.btn_favourites).performClick();
        assertEquals(ActivityFavImages.class.getName(), nextClass(activity));
    }

    private static Dialog rate(ActivityStart activity, float stars) {
        activity.findViewById(R.id.btn_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        dialog.findViewById(R.id.btn_submit).performClick();
        return dialog;
    }

    @Test
    public void ratingWithoutStarsKeepsDialogWithToast() {
        ActivityStart activity = start();
        Dialog dialog = rate(activity, 0);
        // Zero stars keep the dialog open with the rating_error toast and start nothing.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.rating_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, next(activity));
    }

    @Test
    public void lowRatingSendsTypedFeedbackByMail() {
        ActivityStart activity = start();
        Dialog rating = rate(activity, 2);
        // Two stars close the rating dialog and open the feedback dialog, which becomes the latest
        // one.
        assertFalse(rating.isShowing());
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("too few pictures");
        feedback.findViewById(R.id.btn_submit).performClick();

        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does; the typed
        // text ends the mail body after "feedback : ".
        Intent mail = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(activity.getString(R.string.feedback_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("feedback : too few pictures"));
    }

    @Test
    public void highRatingOpensStore() {
        ActivityStart activity = start();
        // Four stars close the dialog and open the app's store page.
        assertFalse(rate(activity, 4).isShowing());
        Intent store = next(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.ralsavan.colorbook"), store.getData());
    }

    private static ShareImage share(File file, String kindKey) {
        // The path goes under Constants.imgPath, and kindKey, IsDrawing or IS_PAINT, is set to
        // true to give the picture's kind.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImage.class)
                .putExtra(Constants.imgPath, file.getAbsolutePath())
                .putExtra(kindKey, true);
        ShareImage activity = Robolectric.buildActivity(ShareImage.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void shareImageShowsSavedFileAndGoesHome() throws Exception {
        ShareImage activity = share(savePicture(drawingFolder()), Constants.IsDrawing);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_share)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // The centre pixel of the 40 x 30 red picture proves the saved file itself is displayed.
        assertEquals(Color.RED, shown.getPixel(20, 15));

        activity.findViewById(R.id.btn_home).performClick();
        assertEquals(ActivityStart.class.getName(), nextClass(activity));
        // Home starts the start screen and finishes the share screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareImageSharesFileThroughProvider() throws Exception {
        ShareImage activity = share(savePicture(drawingFolder()), Constants.IsDrawing);
        activity.findViewById(R.id.btn_share).performClick();

        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose EXTRA_STREAM is a content URI from the app's
        // provider; opening it through the content resolver yields the same 40 px wide picture.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ralsavan.colorbook.provider", uri.getAuthority());
        Bitmap shared = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
        assertEquals(40, shared.getWidth());
    }

    @Test
    public void shareImageViewerShowsColouringAndDeleteGoesHome() throws Exception {
        // Two colourings are saved so the viewer has more than one page; saved is the one being
        // shared.
        savePicture(coloringFolder());
        File saved = savePicture(coloringFolder());
        ShareImage activity = share(saved, Constants.IS_PAINT);
        activity.findViewById(R.id.btn_view).performClick();
        idle();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The viewer opens at the shared file's place in getColoringCreationList, whatever order
        // that list gives.
        assertEquals(Constants.getColoringCreationList(activity).indexOf(saved.getAbsolutePath()), pager.getCurrentItem());

        viewer.findViewById(R.id.btn_delete).performClick();
        // The confirmation's btn_right deletes the file, and the screen then goes home.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertFalse(saved.exists());
        assertEquals(ActivityStart.class.getName(), nextClass(activity));
    }

    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Off leaves no active network at all; on reports a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    // The no-connection dialog is up; OK while still offline runs the callback's check again,
    // which asks again with a new dialog.
    private static Dialog retryOffline() throws Exception {
        Dialog dialog = null;
        // Polls up to 100 times, idling and sleeping 50 ms each round, because the dialog appears
        // after background work. It stops once the latest dialog has btn_ok.
        for (int i = 0; i < 100 && (dialog == null || dialog.findViewById(R.id.btn_ok) == null); i++) {
            idle();
            Thread.sleep(50);
            dialog = ShadowDialog.getLatestDialog();
        }
        dialog.findViewById(R.id.btn_ok).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // The old dialog closes and a different one shows, which is how a retry while offline is
        // seen.
        assertFalse(dialog.isShowing());
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        return again;
    }

    private static void back(Dialog dialog) {
        // Both down and up are sent, since a dialog acts on back at key up.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static ColoringActivity colourOnline() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColoringActivity.class)
                .putExtra("sendImgName", "house_color.png").putExtra("ref_id", "1");
        return Robolectric.buildActivity(ColoringActivity.class, intent).setup().get();
    }

    @Test
    public void imageNetworkDialogRetryLoadsPictureOnceOnline() throws Exception {
        AppServer server = AppServer.start(new File("stubs/server/data"), 0);
        try {
            // Only the upload folder is set, because this screen loads its picture from there.
            Constants.UPLOAD_URL = server.baseUrl() + "uploads/";
            online(false);
            ColoringActivity activity = colourOnline();
            // One retry while still offline; then the network is switched on and OK is pressed on
            // the new dialog.
            Dialog again = retryOffline();
            online(true);
            again.findViewById(R.id.btn_ok).performClick();
            ImageView image = activity.imageView;
            // Polls up to 100 times, with 50 ms sleeps, until the image view gets a drawable.
            for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
                idle();
                Thread.sleep(50);
            }
            Bitmap served = BitmapFactory.decodeFile("stubs/server/data/house_color.png");
            // Comparing the width with the served file's shows that the loaded picture came from
            // the AppServer.
            assertEquals(served.getWidth(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        } finally {
            server.stop();
        }
    }

    @Test
    public void imageNetworkDialogBackClosesColouring() throws Exception {
        online(false);
        ColoringActivity activity = colourOnline();
        // Back on the no-connection dialog finishes the colouring screen.
        back(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkDialogForMissingStepRetriesAndGoesBack() throws Exception {
        File step2 = savePicture(drawingFolder());
        // Stores offline steps for picture "1": the first path does not exist and the second is a
        // saved file. Gson's lenient reader accepts the single-quoted JSON.
        Constants.setOfflineDrawDataById(RuntimeEnvironment.getApplication(), "1", new Gson().fromJson(
                "{'bitmapList':['/gone.png','" + step2 + "'],'imageStepsList':[{'image':'a.png'},{'image':'b.png'}]}",
                BitmapResponse.class));
        online(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawingActivity.class)
                .putExtra("sendImgName", "house.png").putExtra("ref_id", "1").putExtra("isOfflineMode", true);
        DrawingActivity activity = Robolectric.buildActivity(DrawingActivity.class, intent).setup().get();
        // After one offline retry, back on the new dialog finishes the drawing screen.
        back(retryOffline());
        assertTrue(activity.isFinishing());
    }
}
