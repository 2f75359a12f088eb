/*
 * Checks the screens the dashboard menu opens. ProfileActivity lists details stored in
 * preferences. SettingsActivity's reset clears tickets and preferences and restarts at
 * SplashActivity. Two other options only show a dialog, and one opens AboutActivity. Profile rows
 * are read as bar-joined texts through DashboardTest.row.
 */
package in.alnovo.volvocustomer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import in.alnovo.volvocustomer.custom.PullToZoomListView;
import in.alnovo.volvocustomer.model.Ticket;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;

import static in.alnovo.volvocustomer.DashboardTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11, 12, 13: the profile list, the settings options and the About text. */
public class ProfileSettingsTest extends AppTestBase {

    @Test
    public void profileListsTheStoredDetails() {
        loggedIn();
        prefs.setValue("email", "anil.kulkarni@example.com");
        prefs.setValue("contactNumber1", "9822012345");
        prefs.setValue("address", "Plot 14");
        prefs.setValue("city", "Pune");
        prefs.setValue("state", "Maharashtra");
        prefs.setValue("imei", "356938035643809");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        // PullToZoomListView wraps the ListView that holds the rows, and getPullRootView returns
        // it.
        ListView list = ((PullToZoomListView) activity.findViewById(R.id.listview)).getPullRootView();
        StringBuilder rows = new StringBuilder();
        // All rows are joined into one string and each expected label and value pair is searched
        // as a substring, so row order is not checked. The joined text doubles as the failure
        // message.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(row(list, i));
        // The address row joins address, city and state with ", ".
        for (String shown : new String[]{"License Number|KAM1001|", "Email Id|anil.kulkarni@example.com|",
                "Contact Number|9822012345|", "Address|Plot 14, Pune, Maharashtra|", "Device IMEI Number|356938035643809|"})
            assertTrue(rows.toString(), rows.toString().contains(shown));
    }

    @Test
    public void resetWipesTicketsAndPreferencesThenRestartsAtSplash() {
        loggedIn();
        Ticket ticket = new Ticket();
        ticket.setTicketId("7001");
        ticket.setKamId("9001");
        ticket.setIsDeleted("false");
        DatabaseHandler db = new DatabaseHandler(app);
        // One stored ticket gives reset something to delete; the table count of 0 afterwards shows
        // it went.
        db.insertTicket(ticket);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        activity.findViewById(R.id.layoutReset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button reads CANCEL, so confirming the reset means clicking the negative
        // button.
        assertEquals("CANCEL", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click queued before the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, db.getRecordCount(DatabaseHandler.TABLE_CLOSED_TICKETS));
        assertEquals("", prefs.getLicense());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must carry FLAG_ACTIVITY_CLEAR_TASK, checked by masking the intent's flags.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aboutShowsTheIntroAndTwoOptionsAreNotAvailable() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int option : new int[]{R.id.layoutChangePassword, R.id.layoutTerms}) {
            // Resetting ShadowDialog before each click makes getLatestDialog return this option's
            // dialog and not the previous one's.
            ShadowDialog.reset();
            activity.findViewById(option).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals("This operation is not available at the moment.", message.getText().toString());
        }

        activity.findViewById(R.id.layoutApplication).performClick();
        AboutActivity about = started(AboutActivity.class);
        WebView intro = about.findViewById(R.id.webViewIntro);
        assertEquals(about.getString(R.string.app_intro), shadowOf(intro).getLastLoadData().data);
        assertEquals("text/html", shadowOf(intro).getLastLoadData().mimeType);
    }
}
