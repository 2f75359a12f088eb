package in.alnovo.volvocustomer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import in.alnovo.volvocustomer.util.SharedPrefUtilities;
import stubs.ApiServer;
import stubs.GoogleServer;
import stubs.UptimeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in servers for each test and points the app's "api" setting at the API one.
 * Network answers arrive on other threads and post to the main looper, so waitFor runs the looper
 * until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer api;
    protected UptimeServer uptime;
    protected Application app;
    protected SharedPrefUtilities prefs;

    @Before
    public void startStandIns() throws Exception {
        GoogleServer.start();
        api = ApiServer.start();
        uptime = UptimeServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs = new SharedPrefUtilities(app);
        // Set before any activity starts, so every request goes to the local API server.
        prefs.setValue(SharedPrefUtilities.API_END_POINT, api.url());
    }

    @After
    public void stopStandIns() {
        api.stop();
        uptime.stop();
    }

    /** Runs the main looper (and its clock, in small steps) until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, because answers come from real threads.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // Advances the looper clock 50 ms each round so delayed posts come due; the sleep
            // gives network threads time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked only after the looper has run once, even when it already
            // holds.
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not reached in 20 s");
    }

    /** The activity the app started last, checked against the expected class and created. */
    protected <T extends Activity> T started(Class<T> expected) {
        // This takes the intent off the queue, so a second call returns the next started activity
        // or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built with the started intent, so its extras reach the activity.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A customer who has logged in with licence KAM1001 (user 501) and set a PIN. */
    protected void loggedIn() {
        // The values the app keeps after a login: licence, PIN, user id and name.
        prefs.setLicense("KAM1001");
        prefs.setPin("4321");
        prefs.setValue("userId", "501");
        prefs.setValue("userName", "Anil Kulkarni");
    }
}
