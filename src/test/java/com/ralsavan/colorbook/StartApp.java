package com.ralsavan.colorbook;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralsavan.colorbook.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.AppServer;

/**
 * The start command (mvn -B -ntp test -Dtest=StartApp): runs the server stand-in, points the app at it,
 * launches ActivityStart under Robolectric and writes its screen to target/start-screen.png.
 * Its name does not end in Test, so a plain mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Relative path and port 0, as in the tests, so this must run from the project root.
        AppServer server = AppServer.start(new File("stubs/server/data"), 0);
        try {
            String base = server.baseUrl();
            // The URLs are set before the activity is built, so its first requests reach this
            // server.
            Constants.IMAGES_URL = base + "api/images.php";
            Constants.STEP_URL = base + "api/step.php";
            Constants.UPLOAD_URL = base + "uploads/";
            System.out.println("Server stand-in: " + base);

            ActivityStart activity = Robolectric.buildActivity(ActivityStart.class).setup().get();
            // Pending posted work runs before the window is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Written under Maven's target folder, which the build has already created.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Start screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
