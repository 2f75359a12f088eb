package in.alnovo.volvocustomer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import in.alnovo.volvocustomer.util.SharedPrefUtilities;
import stubs.ApiServer;
import stubs.GoogleServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app (not a test): the launcher activity under Robolectric against the stand-in
 * servers, followed to the screen it settles on, which is saved as a PNG screenshot.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        GoogleServer.start();
        ApiServer api = ApiServer.start();
        // Set before the splash screen starts, so its first requests already go to the local API
        // server.
        new SharedPrefUtilities(RuntimeEnvironment.getApplication()).setValue(SharedPrefUtilities.API_END_POINT, api.url());

        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Follow every activity the current one starts until none is started for five seconds.
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 5000; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The next activity is built from the class named in its intent and receives that
                // intent's extras.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                quiet = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view must be laid out by now; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Screenshot: " + png.getAbsolutePath());
        api.stop();
    }
}
