/*
 * Drives the picture list and favourites screens under Robolectric. They run against a local
 * AppServer that serves pictures, steps and uploads from stubs/server/data, and against a second
 * small HTTP server that returns whatever JSON a test puts in reply. Before each test, setUp
 * points the app's static URL constants at these servers, so every test depends on it running
 * first. Background loading is awaited by polling the view tree through waitFor, which advances
 * the main looper. Rows, thumbnails and dialogs are read through small helpers, and downloads are
 * checked through the files and offline records the app keeps via Constants.
 */
package com.ralsavan.colorbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsavan.colorbook.database.DatabaseAccess;
import com.ralsavan.colorbook.model.EatResponse;
import com.ralsavan.colorbook.model.FavModel;
import com.ralsavan.colorbook.model.StoreSubModel;
import com.ralsavan.colorbook.util.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AppServer;

/** Jobs 2, 3, 4, 5 and 8: the picture lists against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureListTest {
    /**
     * Folder the AppServer serves; storeDownloads also copies picture files straight from it to
     * fake an earlier download.
     */
    private static final File DATA = new File("stubs/server/data");
    /**
     * Started once for the class on port 0, so on a free port, and shared by every test; baseUrl
     * gives its address.
     */
    private static AppServer server;
    /** Answers every request with reply, for replies the stand-in never gives. */
    private static HttpServer replies;
    /**
     * Read on the HttpServer's handler thread while tests set it on the test thread, hence
     * volatile; it must be set before any request reaches replies.
     */
    private static volatile String reply;
    private Application app;
    /**
     * Folder the app's downloads are written to and read from; tests build their expected paths
     * under it.
     */
    private File downloads;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start(DATA, 0);
        // Bound to the loopback address with port 0, so the system picks a free port that
        // repliesUrl reads back.
        replies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        replies.createContext("/", ex -> {
            // The declared length is reply's char count, which equals the bytes written only while
            // the reply is ASCII, as every reply set here is.
            ex.sendResponseHeaders(200, reply.length());
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.getBytes());
            }
        });
        replies.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        replies.stop(0);
    }

    @Before
    public void setUp() {
        String base = server.baseUrl();
        // These static fields are read by the app code, so setting them before each activity
        // starts routes its requests to the AppServer. Some tests overwrite them, and this reset
        // keeps one test's change out of the next.
        Constants.IMAGES_URL = base + "api/images.php";
        Constants.STEP_URL = base + "api/step.php";
        Constants.UPLOAD_URL = base + "uploads/";
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the app's singletons would keep an earlier test's context
        ReflectionHelpers.setStaticField(DatabaseAccess.class, "instance", null);
        downloads = new File(app.getExternalFilesDir(null), "How to colorbook Download");
    }

    @After
    public void tearDown() {
        // Destroys the shared ImageLoader only when it was initialised, so it is not carried into
        // the next test.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    /**
     * Polls done up to 600 times. Each round advances the main looper by 20 ms of simulated time
     * and sleeps 10 ms so background threads can progress. That caps the wait at about 6 s of real
     * time and 12 s of looper time; the final assert fails with "timed out" if done is still
     * false.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static View row(Activity a, int position) {
        // findViewHolderForAdapterPosition gives null for a row not yet bound or laid out, so
        // callers must tolerate null while waiting.
        RecyclerView.ViewHolder holder = ((RecyclerView) a.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static int rows(Activity a) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter();
        // Zero before an adapter is attached, so waiting on a count never meets a null adapter.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static boolean thumbnailShown(Activity a, int position) {
        View row = row(a, position);
        // A thumbnail counts as shown once the row's progressImg spinner is GONE; a row not yet
        // laid out counts as not shown.
        return row != null && row.findViewById(R.id.progressImg).getVisibility() == View.GONE;
    }

    private static Bitmap shown(View row) {
        // Assumes img_cat_main holds a BitmapDrawable; any other drawable fails with a
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_cat_main)).getDrawable()).getBitmap();
    }

    private static Dialog pictureDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the picture dialog has img_fav, which tells it apart from other dialogs
        // ShadowDialog may report as latest; null means it is not showing yet.
        return d != null && d.isShowing() && d.findViewById(R.id.img_fav) != null ? d : null;
    }

    private List<String> favourites() {
        // Opens and closes the database around the read, so each call sees what the app has
        // written so far.
        DatabaseAccess db = DatabaseAccess.getInstance(app);
        db.open();
        List<String> favs = db.getFavData();
        db.close();
        return favs;
    }

    /** Stores the line and colour files of these pictures as a download would. */
    private void storeDownloads(String... names) throws Exception {
        // Creates the folder first because Files.copy fails when the target's parent is missing;
        // it also fails if the target file already exists.
        downloads.mkdirs();
        EatResponse stored = new EatResponse();
        stored.eatList = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            StoreSubModel m = new StoreSubModel();
            // image_id is the name's 1-based place in the AppServer's order: house gives "1",
            // flower gives "2", and any other name gives "0".
            m.image_id = String.valueOf(Arrays.asList("house", "flower").indexOf(names[i]) + 1);
            m.path = new File(downloads, names[i] + ".png").getAbsolutePath();
            m.coloringPath = new File(downloads, names[i] + "_color.png").getAbsolutePath();
            Files.copy(new File(DATA, names[i] + ".png").toPath(), new File(m.path).toPath());
            Files.copy(new File(DATA, names[i] + "_color.png").toPath(), new File(m.coloringPath).toPath());
            stored.eatList.add(m);
        }
        Constants.setOfflineDataById(app, stored);
    }

    private ActivitySelectDrawImages onlineList() {
        ActivitySelectDrawImages a = Robolectric.buildActivity(ActivitySelectDrawImages.class).setup().get();
        // The AppServer's list has three pictures, so the wait ends only when all three rows exist
        // and each thumbnail has loaded.
        waitFor(() -> rows(a) == 3 && thumbnailShown(a, 0) && thumbnailShown(a, 1) && thumbnailShown(a, 2));
        return a;
    }

    private static String repliesUrl() {
        return "http://127.0.0.1:" + replies.getAddress().getPort() + "/";
    }

    private static boolean progressShown(Activity a) {
        // Reads the activity's private progressDialog field by reflection; the dialog must already
        // exist when this is called.
        return ReflectionHelpers.<Dialog>getField(a, "progressDialog").isShowing();
    }

    private void addFavourites(String... ids) {
        DatabaseAccess db = DatabaseAccess.getInstance(app);
        db.open();
        for (String id : ids) {
            FavModel fav = new FavModel();
            // Favourites are keyed by the picture id kept in image_url, which is what favourites()
            // returns.
            fav.image_url = id;
            db.insertFavData(fav);
        }
        db.close();
    }

    private ActivityFavImages favouritesOnline(int count) {
        ActivityFavImages a = Robolectric.buildActivity(ActivityFavImages.class).setup().get();
        // Checks only the first and last rows; with count 1, the same row is checked twice.
        waitFor(() -> rows(a) == count && thumbnailShown(a, 0) && thumbnailShown(a, count - 1));
        return a;
    }

    @Test
    public void onlineListShowsNamesAndThumbnails() {
        ActivitySelectDrawImages a = onlineList();
        String[] names = {"House", "Flower", "Fish"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) row(a, i).findViewById(R.id.tv_main_cat_name)).getText().toString());
            assertEquals(View.VISIBLE, row(a, i).findViewById(R.id.btn_download).getVisibility());
        }
        Bitmap house = shown(row(a, 0));
        assertEquals(300, house.getWidth());
        // Native graphics decode real pixels, so a line pixel and an inside pixel together prove
        // the served house.png is shown at its 300 px width.
        assertEquals(Color.BLACK, house.getPixel(60, 200)); // the wall's line
        assertEquals(Color.WHITE, house.getPixel(100, 240));
    }

    @Test
    public void noConnectionFallsBackToOfflineWithToast() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a disconnected Wi-Fi network as the active one before the activity is built.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ActivitySelectDrawImages a = Robolectric.buildActivity(ActivitySelectDrawImages.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(a.getString(R.string.no_internet)));
        assertTrue(a.isOfflineMode);
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_no_data).getVisibility()); // nothing downloaded yet
    }

    @Test
    public void downloadSavesEverythingAndHidesItsButton() {
        ActivitySelectDrawImages a = onlineList();
        row(a, 0).findViewById(R.id.btn_download).performClick();
        // The success toast is the signal that all files and records below have been written.
        waitFor(() -> ShadowToast.showedToast(a.getString(R.string.download_success)));

        assertEquals(Color.BLACK, BitmapFactory.decodeFile(new File(downloads, "house.png").getPath()).getPixel(60, 200));
        assertTrue(new File(downloads, "house_color.png").isFile());
        assertTrue(new File(downloads, "preViewImage/house.png").isFile());
        // The house has id "1" and three steps. Each stored step path must decode, and the step
        // names keep their server order.
        List<String> steps = Constants.getOfflineDrawDataById(app, "1");
        assertEquals(3, steps.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("house_step" + (i + 1) + ".png", Constants.getOfflineDrawList(app, "1").get(i).image);
            assertNotNull(BitmapFactory.decodeFile(steps.get(i)));
        }
        List<StoreSubModel> stored = Constants.getOfflineDataById(app);
        assertEquals(1, stored.size());
        assertEquals("1", stored.get(0).image_id);
        assertEquals(new File(downloads, "house_color.png").getAbsolutePath(), stored.get(0).coloringPath);
        // The button hides after the toast, so this waits instead of asserting at once.
        waitFor(() -> row(a, 0).findViewById(R.id.btn_download).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.btn_download).getVisibility());

        // a second download in the same visit: the fish, with two steps and no colour image
        row(a, 2).findViewById(R.id.btn_download).performClick();
        waitFor(() -> Constants.getOfflineDrawDataById(app, "3").size() > 0);
        assertEquals(2, Constants.getOfflineDrawDataById(app, "3").size());
        // Step files are stored under a folder named by the picture id, here "3".
        assertTrue(Constants.getOfflineDrawDataById(app, "3").get(0).endsWith("/3/fish_step1.png"));
        // Index 1 because the fish record is appended after the house's.
        StoreSubModel fish = Constants.getOfflineDataById(app).get(1);
        assertEquals("3", fish.image_id);
        assertEquals(null, fish.coloringPath);
    }

    @Test
    public void offlineListShowsDownloadsAndDeletesOne() throws Exception {
        // Both pictures are stored before the activity starts, so the first switch to offline
        // lists them.
        storeDownloads("house", "flower");
        ActivitySelectDrawImages a = onlineList();
        a.findViewById(R.id.btn_offline).performClick();
        waitFor(() -> rows(a) == 2 && row(a, 1) != null);
        // subImageList is a static list of the rows shown; the first row's path is captured before
        // the delete removes it.
        String deleted = ActivitySelectDrawImages.subImageList.get(0).path;
        assertTrue(shown(row(a, 0)).sameAs(BitmapFactory.decodeFile(deleted)));
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.btn_delete).getVisibility());

        row(a, 0).findViewById(R.id.btn_delete).performClick();
        // btn_right in the confirmation dialog confirms the delete; the idle below runs the
        // resulting UI updates.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(deleted).exists());
        assertEquals(1, rows(a));
        assertEquals(1, Constants.getOfflineDataById(app).size());
        // The record left is the other picture, not the one deleted.
        assertFalse(deleted.equals(Constants.getOfflineDataById(app).get(0).path));

        a.findViewById(R.id.btn_offline).performClick(); // back online: each picture once
        waitFor(() -> row(a, 2) != null && row(a, 2).findViewById(R.id.btn_download).getVisibility() == View.VISIBLE);
        // The server's three pictures; the remaining download adds no extra row.
        assertEquals(3, rows(a));
    }

    @Test
    public void pictureDialogTogglesFavouriteAndOpensScreens() {
        ActivitySelectDrawImages a = onlineList();
        row(a, 2).performClick(); // the fish has no colour image
        waitFor(() -> pictureDialog() != null);
        Dialog dialog = pictureDialog();
        dialog.findViewById(R.id.img_fav).performClick();
        // Favourites store the picture id, "3" for the fish.
        assertEquals(List.of("3"), favourites());
        dialog.findViewById(R.id.img_fav).performClick();
        assertTrue(favourites().isEmpty());
        dialog.findViewById(R.id.btn_coloring).performClick();
        // The fish has no colour image, so the coloring button shows a toast, starts nothing and
        // closes the dialog.
        assertTrue(ShadowToast.showedToast(a.getString(R.string.img_not_available)));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertFalse(dialog.isShowing());

        // openFromDialog reopens the house's dialog, because the previous press closed this one.
        Intent colour = openFromDialog(a, R.id.btn_coloring);
        assertEquals(ColoringActivity.class.getName(), colour.getComponent().getClassName());
        assertEquals("house_color.png", colour.getStringExtra("sendImgName"));
        assertEquals("1", colour.getStringExtra("ref_id"));
        Intent draw = openFromDialog(a, R.id.btn_drawing);
        assertEquals(DrawingActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals("house.png", draw.getStringExtra("sendImgName"));
    }

    /** Opens the house's picture dialog and presses one of its buttons. */
    private static Intent openFromDialog(ActivitySelectDrawImages a, int button) {
        // Waits because the dialog appears only after background work that follows the click.
        row(a, 0).performClick();
        waitFor(() -> pictureDialog() != null);
        pictureDialog().findViewById(button).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the
        // activity this press started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void favouritesOnlineDownloadThenOfflineDelete() throws Exception {
        // The flower (id "2") is downloaded in advance and both pictures are favourites, so row 1
        // starts without a download button.
        storeDownloads("flower");
        addFavourites("1", "2");
        ActivityFavImages a = favouritesOnline(2);
        assertEquals("House", ((TextView) row(a, 0).findViewById(R.id.tv_main_cat_name)).getText().toString());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.btn_download).getVisibility()); // the flower is downloaded
        assertEquals(View.GONE, a.findViewById(R.id.text_no_data).getVisibility());
        row(a, 0).findViewById(R.id.btn_download).performClick();
        waitFor(() -> ShadowToast.showedToast(a.getString(R.string.download_success)));
        assertEquals(3, Constants.getOfflineDrawDataById(app, "1").size());

        a.findViewById(R.id.btn_offline).performClick();
        // Waits until both offline rows exist and show their delete buttons.
        waitFor(() -> rows(a) == 2 && row(a, 1) != null && row(a, 1).findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE);
        String deleted = ActivityFavImages.subImageList.get(0).path;
        assertTrue(shown(row(a, 0)).sameAs(BitmapFactory.decodeFile(deleted)));
        row(a, 0).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(deleted).exists());
        assertEquals(1, rows(a));
        assertEquals(1, Constants.getOfflineDataById(app).size());
    }

    @Test
    public void favouritesEmptyShowsMessage() {
        ActivityFavImages a = Robolectric.buildActivity(ActivityFavImages.class).setup().get();
        // No favourites were added, so the screen shows its no-data text and an empty list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_no_data).getVisibility());
        assertEquals(0, rows(a));
    }

    /** A failed list request, download or picture load each close the progress dialog. */
    @Test
    public void failuresCloseTheProgressDialog() {
        // First a list reply with success 0 from the replies server, then a request to
        // api/none.php on the AppServer; each must end with the progress dialog hidden.
        reply = "{\"data\":{\"success\":0}}";
        for (String url : new String[]{repliesUrl(), server.baseUrl() + "api/none.php"}) {
            // Set before each build, since the list is requested as the activity starts.
            Constants.IMAGES_URL = url;
            ActivitySelectDrawImages a = Robolectric.buildActivity(ActivitySelectDrawImages.class).setup().get();
            waitFor(() -> !progressShown(a));
        }
        // Restored so that onlineList and favouritesOnline can load their lists and thumbnails.
        Constants.IMAGES_URL = server.baseUrl() + "api/images.php";
        addFavourites("1");
        // The array initializer builds both screens, thumbnails loaded, before the loop first
        // changes UPLOAD_URL. As a result, only the download and the picture load use the broken
        // folder.
        for (Activity a : new Activity[]{onlineList(), favouritesOnline(1)}) {
            Constants.UPLOAD_URL = server.baseUrl() + "none/";
            row(a, 0).findViewById(R.id.btn_download).performClick();
            waitFor(() -> !progressShown(a));
            // A failed download is reported with the no_internet text.
            assertEquals(a.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
            row(a, 0).performClick(); // the picture does not load
            waitFor(() -> !progressShown(a));
        }
    }

    @Test
    public void stepRepliesOnTheList() {
        stepReplies(onlineList());
    }

    @Test
    public void stepRepliesOnFavourites() {
        addFavourites("1", "2");
        // favouritesOnline(2) gives rows for house and flower, the two rows stepReplies presses.
        stepReplies(favouritesOnline(2));
    }

    /** A step reply without a step list ends at the no-data dialog; an undecodable step is stored as missing. */
    private void stepReplies(Activity a) {
        // Step lists now come from the replies server, so each reply set below is what the
        // download reads.
        Constants.STEP_URL = repliesUrl();
        reply = "{\"data\":{\"success\":1}}";
        row(a, 0).findViewById(R.id.btn_download).performClick();
        // tvOk exists only in the no-data dialog, so waiting for it tells that dialog apart from
        // the progress dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvOk) != null);
        assertFalse(progressShown(a));
        // images.txt is not an image, so this step cannot be decoded.
        reply = "{\"data\":{\"success\":1,\"step\":[{\"image\":\"images.txt\"}]}}";
        row(a, 1).findViewById(R.id.btn_download).performClick();
        waitFor(() -> ShadowToast.showedToast(a.getString(R.string.download_success)));
        // Row 1 is the flower, id "2"; its single step is stored as a null path.
        assertEquals(Arrays.asList((String) null), Constants.getOfflineDrawDataById(app, "2"));
    }
}
