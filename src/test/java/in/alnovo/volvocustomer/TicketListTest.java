/*
 * Checks the open, close and cancelled ticket lists reached from the dashboard, and
 * TicketListAdapter's filter on its own. The UI tests open MainActivity for a logged-in user, tap
 * a card, wait until a TicketListFragment is shown and read rows through DashboardTest's helpers.
 * The close list starts empty until its refresh menu item fetches tickets and stores them through
 * DatabaseHandler; the cancelled list opened afterwards shows one stored ticket.
 */
package in.alnovo.volvocustomer;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.alnovo.volvocustomer.adapter.TicketListAdapter;
import in.alnovo.volvocustomer.fragment.TicketListFragment;
import in.alnovo.volvocustomer.model.Ticket;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;

import java.time.Duration;
import java.util.ArrayList;

import static in.alnovo.volvocustomer.DashboardTest.menu;
import static in.alnovo.volvocustomer.DashboardTest.row;
import static in.alnovo.volvocustomer.DashboardTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the open, close and cancelled ticket lists, their refresh and the search by id. */
public class TicketListTest extends AppTestBase {

    @Test
    public void openListShowsTheFetchedTickets() throws Exception {
        loggedIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.cardOpenTickets).performClick();
        waitFor(() -> shown(activity) instanceof TicketListFragment);

        ListView list = activity.findViewById(R.id.listView);
        // The open list is filled on opening, without a refresh, and holds the single open ticket.
        assertEquals(1, list.getAdapter().getCount());
        // Matching the alias followed by "|" keeps one alias from matching inside a longer one.
        assertTrue(row(list, 0).contains("TKT1003|"));
        assertTrue(row(list, 0).contains("Current Status : In Progress"));
    }

    @Test
    public void refreshStoresClosedAndCancelledTicketsAndSearchFiltersById() throws Exception {
        loggedIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.cardCloseTickets).performClick();
        waitFor(() -> shown(activity) instanceof TicketListFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmptyList).getVisibility());

        // Refresh sends code 3; closed and cancelled rows are stored, the close list shows its own.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        ListView list = activity.findViewById(R.id.listView);
        // The adapter count is awaited because the refresh result arrives after the click.
        waitFor(() -> list.getAdapter().getCount() == 2);
        DatabaseHandler db = new DatabaseHandler(app);
        // Two rows are stored under "false" and one under "true", matching the two close rows
        // shown here and the one cancelled row shown later.
        assertEquals(2, db.getRecordCount(DatabaseHandler.TABLE_CLOSED_TICKETS, "false"));
        assertEquals(1, db.getRecordCount(DatabaseHandler.TABLE_CLOSED_TICKETS, "true"));
        assertEquals(View.GONE, activity.findViewById(R.id.txtEmptyList).getVisibility());
        assertTrue(row(list, 0).contains("TKT1002|") && row(list, 1).contains("TKT1001|"));

        // Idling 200 ms runs the posted main-looper work before the menu's search view is looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SearchView search = (SearchView) menu(activity).findItem(R.id.action_search).getActionView();
        // The query filters without being submitted and leaves only TKT1001; clearing it restores
        // both rows.
        search.setQuery("1001", false);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0).contains("TKT1001|"));
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getCount());

        activity.onBackPressed();
        // Back pops the list, leaving no fragment shown.
        waitFor(() -> shown(activity) == null);
        activity.findViewById(R.id.cardCancelledTickets).performClick();
        waitFor(() -> shown(activity) instanceof TicketListFragment);
        ListView cancelled = shown(activity).getView().findViewById(R.id.listView);
        assertEquals(1, cancelled.getAdapter().getCount());
        assertTrue(row(cancelled, 0).contains("TKT1004|"));
    }

    @Test
    public void filterMatchesAliasSubstringsIgnoringCase() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ArrayList<Ticket> tickets = new ArrayList<>();
        for (String alias : new String[]{"TKT1001", "TKT1002", "BRK2001"}) {
            Ticket ticket = new Ticket();
            ticket.setTicketIdAlias(alias);
            tickets.add(ticket);
        }
        // Only aliases are set, so these checks rely on the filter reading the alias alone.
        TicketListAdapter adapter = new TicketListAdapter(activity, R.layout.layout_ticket_list, tickets, "close");

        // "tkt" matches both TKT aliases regardless of case, and "K20" matches inside BRK2001
        // only, so matching is by substring, not prefix.
        adapter.filter("tkt");
        assertEquals(2, adapter.getCount());
        adapter.filter("K20");
        assertEquals(1, adapter.getCount());
        assertEquals("BRK2001", adapter.getItem(0).getTicketIdAlias());
        // No match empties the list, unlike RegNumAdapter, and the empty query restores all three.
        adapter.filter("x");
        assertEquals(0, adapter.getCount());
        adapter.filter("");
        assertEquals(3, adapter.getCount());
    }
}
