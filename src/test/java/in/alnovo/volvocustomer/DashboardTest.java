/*
 * Drives MainActivity's dashboard in a logged-in session. Each card click must hide the dashboard
 * and put a fragment in main_container, and back or the toolbar's home item must bring the
 * dashboard back. The open-tickets visit is also checked for the list it hands its fragment and
 * for the open count before and after. The menu items are checked for the activity each starts,
 * and logout also for the flag it sets. The static helpers shown, texts and row are reused by
 * other tests, such as ProfileSettingsTest.
 */
package in.alnovo.volvocustomer;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.alnovo.volvocustomer.fragment.RegistrationNumberFragment;
import in.alnovo.volvocustomer.fragment.TicketListFragment;
import in.alnovo.volvocustomer.model.Ticket;
import in.alnovo.volvocustomer.util.SharedPrefUtilities;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the dashboard entries reach their screens; back and up bring the dashboard back. */
public class DashboardTest extends AppTestBase {

    @Test
    public void entriesReachTheirScreensAndBackRestoresDashboard() throws Exception {
        loggedIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dashboard = activity.findViewById(R.id.layoutDashboard);
        assertEquals("0", ((TextView) activity.findViewById(R.id.txtOpenCount)).getText().toString());

        activity.findViewById(R.id.cardReportBreakdown).performClick();
        // The fragment is awaited rather than asserted at once, because a fragment transaction
        // started by the click does not complete inside performClick.
        waitFor(() -> shown(activity) instanceof RegistrationNumberFragment);
        assertEquals(View.GONE, dashboard.getVisibility());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitFor(() -> dashboard.getVisibility() == View.VISIBLE);

        // The open list is fetched (code 22) and handed in as LIST; back shows its count.
        activity.findViewById(R.id.cardOpenTickets).performClick();
        waitFor(() -> shown(activity) instanceof TicketListFragment);
        assertEquals("open", shown(activity).getArguments().getString("TYPE"));
        // LIST travels as a Serializable ArrayList, so it is read back with getSerializable and
        // cast, and its first alias identifies the fetched ticket.
        ArrayList<Ticket> open = (ArrayList<Ticket>) shown(activity).getArguments().getSerializable("LIST");
        assertEquals("TKT1003", open.get(0).getTicketIdAlias());
        activity.onBackPressed();
        waitFor(() -> dashboard.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) activity.findViewById(R.id.txtOpenCount)).getText().toString());

        // cards and types are parallel arrays: index i pairs a card with the TYPE its fragment
        // must receive, for example cardCloseTickets with "close".
        int[] cards = {R.id.cardCloseTickets, R.id.cardCancelledTickets};
        String[] types = {"close", "cancelled"};
        for (int i = 0; i < 2; i++) {
            activity.findViewById(cards[i]).performClick();
            waitFor(() -> shown(activity) instanceof TicketListFragment);
            assertEquals(types[i], shown(activity).getArguments().getString("TYPE"));
            activity.onBackPressed();
            // Both conditions are awaited so the next click starts from an empty container; if
            // only visibility were checked, shown(activity) could still return the previous list
            // fragment and the next wait would pass too early.
            waitFor(() -> shown(activity) == null && dashboard.getVisibility() == View.VISIBLE);
        }

        shadowOf(activity).clickMenuItem(R.id.action_profile);
        started(ProfileActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        started(SettingsActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertTrue(prefs.getBoolean(SharedPrefUtilities.LOGOUT));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The fragment shown in MainActivity's main_container. */
    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The texts of a view and of all its children, joined by "|". */
    static String texts(View view) {
        // A TextView ends the recursion with its text and a trailing bar, so a label and value row
        // reads like "License Number|KAM1001|". A ViewGroup joins its children's texts in order,
        // and any other view gives an empty string.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(texts(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    /** The texts of row i of a list, as its adapter shows it. */
    static String row(ListView list, int i) {
        // Passing null as convertView makes the adapter build a fresh row view, whatever the
        // ListView has laid out at the moment.
        return texts(list.getAdapter().getView(i, null, list));
    }

    /** The activity's options menu, as its action bar holds it. */
    static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }
}
