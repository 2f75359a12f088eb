/*
 * Tests the configuration path on the login screen. Eight logo taps open a password dialog, and
 * the right password opens a URL dialog. A valid URL clears the local closed tickets and licence,
 * stores the URL with a trailing slash, and restarts at the splash screen with the task cleared.
 * Wrong answers keep their dialog open with an error on its TextInputLayout. tapLogo, answer and
 * field drive the dialogs, and field finds the input by walking the dialog's view tree.
 */
package in.alnovo.volvocustomer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import in.alnovo.volvocustomer.model.Ticket;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;
import stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: 8 taps on the login logo, password "123", a new API URL, wipe and restart. */
public class ApiEndpointTest extends AppTestBase {

    @Test
    public void newEndpointWipesDataAndRestartsTheSyncAgainstIt() throws Exception {
        // A closed ticket is seeded so that the wipe shows as the count dropping from 1 to 0.
        DatabaseHandler db = new DatabaseHandler(app);
        Ticket ticket = new Ticket();
        ticket.setTicketId("TKT1001");
        ticket.setKamId("9001");
        ticket.setIsDeleted("false");
        db.insertTicket(ticket);
        assertEquals(1, db.getRecordCount(DatabaseHandler.TABLE_CLOSED_TICKETS));
        prefs.setLicense("KAM1001");
        // A second API server replaces the first, so the later sync can only succeed against the
        // URL entered here. Reassigning api makes stopStandIns stop the new one.
        ApiServer old = api;
        api = ApiServer.start();
        old.stop();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog password = tapLogo(activity);
        answer(password, "123");
        AlertDialog url = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(password, url);
        // The URL is entered without its trailing slash, and the app stores it with one.
        String newUrl = api.url().substring(0, api.url().length() - 1);
        answer(url, newUrl);

        assertEquals(0, db.getRecordCount(DatabaseHandler.TABLE_CLOSED_TICKETS));
        assertEquals("", prefs.getLicense());
        assertEquals(newUrl + "/", prefs.getApiEndPoint());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The flag is checked as a single bit because other flags may be set too.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Running the splash screen with the restart intent performs the sync. Reaching
        // LoginActivity with three routes stored shows that it used the new server.
        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        started(LoginActivity.class);
        assertEquals(3, db.getRecordCount(DatabaseHandler.TABLE_ROUTES));
    }

    @Test
    public void wrongPasswordAndNonUrlAreRefusedOnTheField() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog password = tapLogo(activity);
        // A wrong password leaves the dialog showing, so the positive button does not dismiss it
        // on failure.
        answer(password, "321");
        assertTrue(password.isShowing());
        assertEquals("Incorrect Password! Please try again", field(password).getError().toString());

        answer(password, "123");
        AlertDialog url = (AlertDialog) ShadowDialog.getLatestDialog();
        answer(url, "not a web address");
        assertTrue(url.isShowing());
        assertEquals("It doesn't seem a web address! Please try again", field(url).getError().toString());
        // A rejected URL leaves the stored endpoint unchanged.
        assertEquals(api.url(), prefs.getApiEndPoint());
    }

    @Test
    public void eightTapsOnTheTitleOpenTheConfigDialog() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // These taps use performClick with no looper time between them.
        for (int i = 0; i < 8; i++) activity.findViewById(R.id.txtConfig).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("http://uptime.example:8081/",
                ((TextView) dialog.findViewById(R.id.ed_api_end_point_eos)).getText().toString());
    }

    /** Taps the logo 8 times, 100 ms apart, and returns the password dialog that opens. */
    private AlertDialog tapLogo(LoginActivity activity) {
        View logo = activity.findViewById(R.id.imgLogo);
        for (int i = 0; i < 8; i++) {
            // Advancing the clock 100 ms before each tap gives every tap its own time, 100 ms
            // after the last.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            long now = SystemClock.uptimeMillis();
            // A DOWN followed by an UP 50 ms later at (10,10) makes one tap through the touch path
            // rather than performClick.
            logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            logo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void answer(AlertDialog dialog, String text) {
        field(dialog).getEditText().setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper so that the click's follow-up, such as the next dialog or a field
        // error, has happened before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextInputLayout field(AlertDialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search of the view tree. It returns the first TextInputLayout met, or null when
     * there is none.
     */
    private static TextInputLayout find(View view) {
        if (view instanceof TextInputLayout) return (TextInputLayout) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextInputLayout found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
