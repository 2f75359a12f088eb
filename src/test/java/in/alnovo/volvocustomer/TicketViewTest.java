/*
 * Opens a ticket from a dashboard list and checks what the ViewPagerFragment's four tabs show: the
 * map's markers and route lines, the activity rows, the history rows and the details texts. The
 * activity field is set by openTicket; tapRow finds a row by its alias and waits for the pager to
 * resume, showTab selects a tab through the static viewPager and waits for its list to fill, and
 * tab finds the child fragment by class. The ticket data sits in the static
 * ViewPagerFragment.ticket, which the history check edits directly. The second test caches a
 * closed ticket, then goes offline and checks the same tabs still fill.
 */
package in.alnovo.volvocustomer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import in.alnovo.volvocustomer.fragment.ActivityHistoryFragment;
import in.alnovo.volvocustomer.fragment.MapFragment;
import in.alnovo.volvocustomer.fragment.TicketActivityFragment;
import in.alnovo.volvocustomer.fragment.TicketDetailsFragment;
import in.alnovo.volvocustomer.fragment.TicketListFragment;
import in.alnovo.volvocustomer.fragment.ViewPagerFragment;
import in.alnovo.volvocustomer.model.Ticket;
import in.alnovo.volvocustomer.sqlite.DatabaseHandler;

import static in.alnovo.volvocustomer.DashboardTest.row;
import static in.alnovo.volvocustomer.DashboardTest.shown;
import static in.alnovo.volvocustomer.DashboardTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a tapped ticket's details (code 25) fill the four tabs; closed tickets show offline. */
public class TicketViewTest extends AppTestBase {

    /**
     * Set by openTicket and reused by tapRow when the test goes back to the list.
     */
    private MainActivity activity;

    @Test
    public void detailsFillTheFourTabs() throws Exception {
        ViewPagerFragment pager = openTicket(R.id.cardOpenTickets, "TKT1003");
        // A one-slot array lets the map callback hand the map out, since a lambda cannot assign a
        // local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) tab(pager, MapFragment.class).getView()).getMapAsync(m -> map[0] = m);
        // The wait ends once two polylines exist; the second is taken as the route and must have
        // more than its two end points.
        waitFor(() -> map[0] != null && map[0].getPolylines().size() == 2);
        // Marker 0 is the breakdown place and marker 1 the service van, each at its exact
        // coordinates.
        assertEquals("Breakdown", map[0].getMarkers().get(0).getTitle());
        assertEquals(new LatLng(18.7480, 73.4172), map[0].getMarkers().get(0).getPosition());
        assertEquals("Service Van Lonavala", map[0].getMarkers().get(1).getTitle());
        assertEquals(new LatLng(18.7546, 73.4062), map[0].getMarkers().get(1).getPosition());
        Polyline route = map[0].getPolylines().get(1);
        assertTrue(route.getPoints().size() > 2);

        String activityTab = showTab(pager, 1, TicketActivityFragment.class);
        assertTrue(activityTab, activityTab.contains("TKT1003|") && activityTab.contains("Service Van Lonavala|")
                && activityTab.contains("Engine overheating, coolant leak|") && activityTab.contains("Radiator hose to be replaced|"));
        String history = showTab(pager, 2, ActivityHistoryFragment.class);
        assertTrue(history, history.contains("Breakdown reported") && history.contains("Van reached the vehicle"));
        // The reused history tab updated with no history, then with it again: one of message and list shows.
        ActivityHistoryFragment historyTab = (ActivityHistoryFragment) tab(pager, ActivityHistoryFragment.class);
        View empty = historyTab.getView().findViewById(R.id.txtEmptyList);
        String json = ViewPagerFragment.ticket.getHistoryJson();
        // An empty JSON array must show the empty message and leave the list without an adapter;
        // restoring the saved JSON must hide the message again.
        ViewPagerFragment.ticket.setHistoryJson("[]");
        historyTab.notifyUpdate();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertNull(((ListView) historyTab.getView().findViewById(R.id.listView)).getAdapter());
        ViewPagerFragment.ticket.setHistoryJson(json);
        historyTab.notifyUpdate();
        assertEquals(View.GONE, empty.getVisibility());
        // The details tab is not a list, so it is read with DashboardTest's texts instead of
        // showTab.
        ViewPagerFragment.viewPager.setCurrentItem(3);
        String filled = texts(tab(pager, TicketDetailsFragment.class).getView());
        // The newline between the name and the number shows they share one text view.
        assertTrue(filled, filled.contains("Ticket ID - TKT1003|") && filled.contains("MH04EF9012|")
                && filled.contains("Mahesh Pawar|") && filled.contains("Sunil Deshmukh\n9890011001|"));
    }

    @Test
    public void closedTicketIsCachedAndShownOffline() throws Exception {
        openTicket(R.id.cardCloseTickets, "TKT1001");
        DatabaseHandler db = new DatabaseHandler(app);
        // Waiting on the vehicle JSON ensures the details fetched when the ticket opened have been
        // written to the database.
        waitFor(() -> db.getTicket("7001", "close").getVehicleJson() != null);
        Ticket cached = db.getTicket("7001", "close");
        assertEquals("Anil Kulkarni", cached.getUserName());
        assertEquals("Low air pressure, brakes jammed", cached.getDescription());
        assertEquals("Service Van Pune", cached.getDealerOrVanName());
        assertTrue(cached.getHistoryJson().contains("Air dryer cartridge replaced"));
        assertTrue(cached.getVehicleJson().contains("MH12AB1234"));

        activity.onBackPressed();
        waitFor(() -> shown(activity) instanceof TicketListFragment);
        // With the network off and old dialogs cleared, any offline dialog caused by reopening
        // would be the latest dialog at the end.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        ShadowDialog.reset();
        ViewPagerFragment pager = tapRow("TKT1001");
        String activityTab = showTab(pager, 1, TicketActivityFragment.class);
        assertTrue(activityTab, activityTab.contains("TKT1001|") && activityTab.contains("Low air pressure, brakes jammed|"));
        String history = showTab(pager, 2, ActivityHistoryFragment.class);
        assertTrue(history, history.contains("Air dryer cartridge replaced"));
        // The tabs filled without any dialog appearing.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** From the dashboard card to the list (refreshed if it is read from the database), then the row. */
    private ViewPagerFragment openTicket(int card, String alias) throws Exception {
        loggedIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(card).performClick();
        waitFor(() -> shown(activity) instanceof TicketListFragment);
        // Other lists are refreshed and awaited until they hold a row to tap.
        if (card != R.id.cardOpenTickets) {
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
            waitFor(() -> ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        }
        return tapRow(alias);
    }

    private ViewPagerFragment tapRow(String alias) throws Exception {
        ListView list = shown(activity).getView().findViewById(R.id.listView);
        int i = 0;
        while (!row(list, i).contains(alias + "|")) i++;
        // performItemClick needs a row view, so the adapter builds one; the position doubles as
        // the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Waiting until the pager is resumed, not only shown, gives its tabs time to be created.
        waitFor(() -> shown(activity) instanceof ViewPagerFragment && shown(activity).isResumed());
        return (ViewPagerFragment) shown(activity);
    }

    /** Selects tab i and returns the texts of its list once they show. */
    private String showTab(ViewPagerFragment pager, int i, Class<? extends Fragment> type) throws Exception {
        ViewPagerFragment.viewPager.setCurrentItem(i);
        ListView list = tab(pager, type).getView().findViewById(R.id.listView);
        // Both a set adapter and at least one row are awaited before the row texts are joined.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < list.getAdapter().getCount(); row++) text.append(row(list, row));
        return text.toString();
    }

    private static Fragment tab(ViewPagerFragment pager, Class<? extends Fragment> type) {
        for (Fragment fragment : pager.getChildFragmentManager().getFragments())
            if (type.isInstance(fragment)) return fragment;
        // A missing tab fails the test with the class name instead of returning null.
        throw new AssertionError(type.getSimpleName() + " not made");
    }
}
