/*
 * Runs SplashActivity against the test backend and checks what it leaves behind: lookup rows in
 * the SQLite tables, the LoginActivity it starts, and the dialogs it shows when the network or a
 * lookup fails. Tests read the outcome through the application's queue of started activities,
 * DatabaseHandler record counts and the latest shown dialog. The main looper is idled so posted
 * work and dialog clicks take effect before each check.
 */
package in.alnovo.volvocustomer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import in.alnovo.volvocustomer.model.Route;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: SplashActivity fetches the six lookup tables into SQLite, then opens LoginActivity; with
 * routes cached it waits 2 s; offline it offers RETRY/CANCEL.
 */
public class StartupSyncTest extends AppTestBase {

    @Test
    public void syncsLookupTablesThenOpensLogin() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A started activity is the sign that the sync has finished.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        started(LoginActivity.class);
        DatabaseHandler db = new DatabaseHandler(app);
        // Five of the six tables are counted, and each count must match exactly, so rows stored
        // twice would fail the test.
        assertEquals(4, db.getRecordCount(DatabaseHandler.TABLE_LANGUAGES));
        assertEquals(3, db.getRecordCount(DatabaseHandler.TABLE_WARRANTY));
        assertEquals(2, db.getRecordCount(DatabaseHandler.TABLE_STATES));
        assertEquals(3, db.getRecordCount(DatabaseHandler.TABLE_ROUTES));
        assertEquals(4, db.getRecordCount(DatabaseHandler.TABLE_PRODUCT_VARIANT));
    }

    /** Resumed again while the lookups are pending: they are sent once and Login opens once. */
    @Test
    public void resumeDuringSyncSyncsOnce() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing and resuming mid-sync runs the resume path a second time, the case that must not
        // send the lookups again.
        splash.pause().resume();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The extra second gives a duplicate sync time to finish and start Login again before the
        // checks.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        started(LoginActivity.class);
        // A second Login start would still be waiting in the queue here.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Four languages rather than eight shows the rows were not stored twice.
        assertEquals(4, new DatabaseHandler(app).getRecordCount(DatabaseHandler.TABLE_LANGUAGES));
    }

    /** A lookup that fails (nothing listens at the API address) shows the startup error, which closes the app. */
    @Test
    public void failedLookupShowsTheStartupErrorAndCloses() throws Exception {
        // Pointing the API base at local port 1 makes the request fail instead of reaching the
        // test backend.
        prefs.setValue(SharedPrefUtilities.API_END_POINT, "http://127.0.0.1:1/");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.startup_error), message(error));
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the error finishes the splash screen without starting any activity.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void cachedRoutesOpenLoginAfterTwoSeconds() {
        // Seeding a route before the activity is built puts the splash screen on its cached path.
        new DatabaseHandler(app).insertRoutes(new ArrayList<>(Collections.singletonList(new Route("1", "Pune - Mumbai", "240"))));
        Robolectric.buildActivity(SplashActivity.class).setup();

        // 1.9 s of idle time is just short of the 2 s delay, and 2.1 s in total passes it,
        // bracketing when Login starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        started(LoginActivity.class);
    }

    @Test
    public void offlineOffersRetryAndCancelClosesWithTheStartupError() {
        // The shadow reports no active default network, so the splash screen sees itself as
        // offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        // The offline dialog is already showing after setup, so no waiting is needed.
        assertEquals(app.getString(R.string.internet_error), message(offline));
        assertEquals("RETRY", offline.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        offline.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Message", ((TextView) error.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(app.getString(R.string.startup_error), message(error));
        // Cancel swaps the offline dialog for a startup error titled "Message"; the activity
        // finishes only once that dialog is confirmed.
        assertFalse(activity.isFinishing());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    static String message(AlertDialog dialog) {
        // Reads the body text from the dialog's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
