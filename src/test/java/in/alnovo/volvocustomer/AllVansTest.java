/*
 * Drives MainActivity from a filled breakdown form into AllVansFragment and checks what it shows.
 * It checks list order, one marker per row, distances against a great-circle formula, route
 * polylines, and the assignment dialogs with their effect on the server's open-ticket status.
 * openDashboard must run first because it sets main, which openAllVans and the back-stack checks
 * use. Two tests feed hand-built JSON straight into onRequestCompleted. They count the distance
 * requests through log entries tagged DISTANCE to check batching and threading. Network answers
 * arrive off the main thread, so every check that depends on one goes through waitFor.
 */
package in.alnovo.volvocustomer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import fr.ganfra.materialspinner.MaterialSpinner;
import in.alnovo.volvocustomer.fragment.AllVansFragment;
import in.alnovo.volvocustomer.fragment.BreakdownDetailsFragment;
import in.alnovo.volvocustomer.model.Van;
import in.alnovo.volvocustomer.model.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the nearby vans and dealers, reached from a filled breakdown form's btnGetAllVans. */
public class AllVansTest extends AppTestBase {

    /**
     * This is the breakdown point returned by the location picker. Distances, the breakdown marker
     * and the route start are all compared with it exactly.
     */
    private static final LatLng PUNE = new LatLng(18.5204, 73.8567);
    /**
     * Set by openDashboard. It stays null in any test that skips that call.
     */
    private MainActivity main;

    @Test
    public void listsNearestVansThenDealersAndAssignsToVan() throws Exception {
        openDashboard();
        AllVansFragment fragment = openAllVans();
        ListView list = fragment.getView().findViewById(R.id.listView);
        GoogleMap map = mapOf(fragment);
        List<Marker> markers = map.getMarkers();
        // Seven rows plus the breakdown marker, which is added after the row markers and so sits
        // at index 7.
        assertEquals(8, markers.size());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Van van = (Van) list.getItemAtPosition(i);
            names.add(van.getDealerVanName());
            assertDistanceFromPune(van);
            // Marker i must sit at row i's coordinates, so markers are added in list order.
            assertEquals(new LatLng(Double.parseDouble(van.getLatitude()), Double.parseDouble(van.getLongitude())), markers.get(i).getPosition());
        }
        // Expected order: the four vans first, then the three dealers.
        assertEquals(Arrays.asList("Service Van Pune", "Service Van Lonavala", "Service Van Mumbai", "Service Van Nashik",
                "Sahyadri Truck Services", "Konkan Commercial Vehicles", "Godavari Motors"), names);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2 km", ((TextView) row.findViewById(R.id.txtDistance)).getText().toString());

        assertEquals("Breakdown", markers.get(7).getTitle());
        assertEquals(PUNE, markers.get(7).getPosition());

        TextView assign = fragment.getView().findViewById(R.id.txtRealTicket);
        // Row 4 is the first dealer, so the action label switches to the dealer wording.
        tapRow(list, 4);
        assertEquals("ASSIGN TO DEALER", assign.getText().toString());
        // Routes are drawn asynchronously. Each selection adds two polylines and earlier ones stay
        // on the map, so after the second tap index 3 is the newest.
        waitFor(() -> map.getPolylines().size() == 2);
        tapRow(list, 0);
        assertEquals("ASSIGN TO VAN", assign.getText().toString());
        waitFor(() -> map.getPolylines().size() == 4);
        // The newest route starts at the breakdown point and ends at row 0's van.
        List<LatLng> route = map.getPolylines().get(3).getPoints();
        assertEquals(PUNE, route.get(0));
        assertEquals(new LatLng(18.531, 73.8446), route.get(route.size() - 1));

        // The status is queried on the server before and after the assignment, so the test sees
        // the server-side effect and not only the dialog.
        assertEquals("0", openTicketStatus());
        fragment.getView().findViewById(R.id.btnRealTicket).performClick();
        AlertDialog done = answerTo("CONFIRM");
        assertEquals("Request Completed", title(done));
        // The ticket id is generated, so only its shape is checked: TKT followed by digits.
        assertTrue(message(done).matches("Ticket TKT\\d+ has been assigned successfully\\."));
        assertEquals("1", openTicketStatus());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing the completion dialog empties the back stack, removing both the form and the
        // list, and the dashboard shows again.
        waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutDashboard).getVisibility());
    }

    @Test
    public void offlineVanAndCallCentreAssignments() throws Exception {
        openDashboard();
        AllVansFragment fragment = openAllVans();
        ListView list = fragment.getView().findViewById(R.id.listView);
        // Row 3 is the van whose assignment ends in the offline message rather than "Request
        // Completed".
        assertEquals("V03", ((Van) list.getItemAtPosition(3)).getDealerVanId());
        tapRow(list, 3);
        fragment.getView().findViewById(R.id.btnRealTicket).performClick();
        AlertDialog created = answerTo("CONFIRM");
        assertEquals("Request Created", title(created));
        assertEquals("The van is in offline. Please contact to 1800-0000-0000 for support.", message(created));
        // The ticket is still opened on the server even though the van is offline.
        assertEquals("1", openTicketStatus());
        created.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);

        // A fresh form and list are needed because the previous dialog emptied the back stack.
        fragment = openAllVans();
        fragment.getView().findViewById(R.id.btnCallCenter).performClick();
        // The call-centre button asks first. The assignment happens only after YES.
        assertEquals("Do you want to assign this ticket to CCE?", message((AlertDialog) ShadowDialog.getLatestDialog()));
        AlertDialog done = answerTo("YES");
        assertEquals("Request Completed", title(done));
        assertTrue(message(done).endsWith("has been assigned successfully."));
    }

    /** 30 destinations go as 25 + 5, 50 as 25 + 25; each entry keeps the distance to its own point. */
    @Test
    public void distanceMatrixBatchesOfAtMost25() throws Exception {
        openDashboard();
        AllVansFragment fragment = openAllVans();
        ListView list = fragment.getView().findViewById(R.id.listView);
        for (int size : new int[]{30, 50}) {
            JSONArray dealers = new JSONArray();
            for (int i = 0; i < size; i++) {
                // scrambled distances, so a batch out of order would pair an entry with another's
                double lat = PUNE.latitude + ((i * 7) % size + 1) * 0.01;
                dealers.put(new JSONObject().put("DealerVanId", "X" + i).put("DealerVanName", "Dealer " + i)
                        .put("DealerVanLattitude", String.valueOf(lat)).put("DealerVanLongitude", String.valueOf(PUNE.longitude))
                        .put("DealerVanCity", "Pune").put("DealerVanState", "Maharashtra").put("NoOfAssignedTicket", "0")
                        .put("Type", "dealer").put("DeviceStatus", "true"));
            }
            // Cleared so that only this round's DISTANCE entries are counted.
            ShadowLog.clear();
            // Hands the list to the fragment as if the ALL_VANS request had answered. Only the
            // distance lookups then go over the network.
            fragment.onRequestCompleted(dealers.toString(), WebService.ALL_VANS);
            waitFor(() -> list.getCount() == size);
            List<Integer> batches = new ArrayList<>();
            for (ShadowLog.LogItem call : ShadowLog.getLogsForTag("DISTANCE")) {
                // Counts one request's destinations: the text between "destinations=" and the next
                // "&", split on "|". For example, "destinations=a|b|c&key" gives 3.
                batches.add(call.msg.split("destinations=")[1].split("&")[0].split("\\|").length);
            }
            // Batches appear in request order, with full batches of 25 first and the remainder
            // last. 50 splits evenly, with no empty third batch.
            assertEquals(size == 30 ? Arrays.asList(25, 5) : Arrays.asList(25, 25), batches);
            for (int i = 0; i < size; i++) {
                // Each row is checked against its own coordinates. Because the latitudes are
                // scrambled, a batch result paired with the wrong entries would fail here.
                assertDistanceFromPune((Van) list.getItemAtPosition(i));
            }
        }
    }

    /**
     * A nearby list arriving on a network thread has its distances fetched there, before the main
     * thread runs again; of ten vans, the eight nearest are listed, though the server sends them
     * farthest first.
     */
    @Test
    public void distancesOffTheMainThreadAndTheEightNearestVans() throws Exception {
        openDashboard();
        AllVansFragment fragment = openAllVans();
        ListView list = fragment.getView().findViewById(R.id.listView);
        JSONArray vans = new JSONArray();
        for (int i = 0; i < 10; i++) {
            // Van i lies (10-i)*0.01 degrees north of the breakdown. Van 0 is the farthest at 0.10
            // and Van 9 the nearest at 0.01, so the server order is farthest first.
            vans.put(new JSONObject().put("DealerVanId", "W" + i).put("DealerVanName", "Van " + i)
                    .put("DealerVanLattitude", String.valueOf(PUNE.latitude + (10 - i) * 0.01)).put("DealerVanLongitude", String.valueOf(PUNE.longitude))
                    .put("DealerVanCity", "Pune").put("DealerVanState", "Maharashtra").put("NoOfAssignedTicket", "0")
                    .put("Type", "van").put("DeviceStatus", "true"));
        }
        ShadowLog.clear();
        // Calls the callback on its own thread, as a network answer would.
        Thread network = new Thread(() -> fragment.onRequestCompleted(vans.toString(), WebService.ALL_VANS));
        network.start();
        // The main looper is not run while this thread works, so the distance request must be made
        // on this thread to be logged by the time it ends.
        network.join(20000);
        // Ten destinations fit in one batch, so exactly one request is made.
        assertEquals(1, ShadowLog.getLogsForTag("DISTANCE").size());
        // Only eight of the ten are listed, dropping Van 0 and Van 1, the two farthest.
        waitFor(() -> list.getCount() == 8);
        for (int i = 0; i < 8; i++) {
            // Row i is Van 9-i: nearest first, the reverse of the order sent.
            assertEquals("Van " + (9 - i), ((Van) list.getItemAtPosition(i)).getDealerVanName());
        }
    }

    /**
     * Runs the splash screen until it starts its next activity, then marks the customer as logged
     * in and builds MainActivity into main.
     */
    private void openDashboard() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
        loggedIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The breakdown form for MH12AB1234 filled (location picked at Pune), then btnGetAllVans. */
    private AllVansFragment openAllVans() throws Exception {
        // The caller details travel as a Serializable HashMap under "Caller", next to the
        // registration under "RegNo".
        HashMap<String, String> caller = new HashMap<>();
        caller.put("CallerName", "Anil Kulkarni");
        caller.put("CallerContact", "9822000001");
        caller.put("CallerLanguage", "Marathi");
        Bundle args = new Bundle();
        args.putString("RegNo", "MH12AB1234");
        args.putSerializable("Caller", caller);
        BreakdownDetailsFragment form = new BreakdownDetailsFragment();
        form.setArguments(args);
        // Added with addToBackStack, so the form is one back-stack entry. The tests later wait for
        // the count to return to 0.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_container, form).addToBackStack("MAIN").commit();
        waitFor(() -> form.getView() != null);
        View view = form.getView();
        EditText state = view.findViewById(R.id.autoStates);
        AutoCompleteTextView city = view.findViewById(R.id.autoCities);
        state.setText("Maharashtra");
        // The city text is set only after focusing the field has given it an adapter, which the
        // wait below ensures.
        city.requestFocus();
        waitFor(() -> city.getAdapter() != null);
        city.setText("Pune");
        MaterialSpinner routes = view.findViewById(R.id.spnrRoutes);
        routes.setSelection(3);
        ((MaterialSpinner) view.findViewById(R.id.spnrJobType)).setSelection(1);
        // Runs pending main-thread work so that the spinner selections have taken effect before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mumbai - Pune Expressway", routes.getSelectedItem().toString());
        view.findViewById(R.id.editBreakdownLocation).performClick();
        // The location field opens a picker for a result, and its intent carries the city and
        // state text as ADDRESS.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("Pune, Maharashtra", picker.getStringExtra("ADDRESS"));
        assertEquals("1", picker.getStringExtra("ROUTE"));
        // The picker's answer is delivered as RESULT_OK with an address and PUNE's coordinates,
        // which become the breakdown point.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(BreakdownDetailsFragment.BREAKDOWN_ADDRESS, "Pune Main Road, Pune")
                .putExtra(BreakdownDetailsFragment.BREAKDOWN_LATITUDE, PUNE.latitude)
                .putExtra(BreakdownDetailsFragment.BREAKDOWN_LONGITUDE, PUNE.longitude));
        ((EditText) view.findViewById(R.id.editNature)).setText("Engine overheating");
        ((EditText) view.findViewById(R.id.editTravelled)).setText("120450");
        view.findViewById(R.id.btnGetAllVans).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof AllVansFragment);
        AllVansFragment fragment = (AllVansFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        ListView list = fragment.getView().findViewById(R.id.listView);
        // Returns only once the seven entries sent by the API server are listed.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 7);
        return fragment;
    }

    private GoogleMap mapOf(Fragment fragment) throws Exception {
        // A one-element array lets the async callback set a value that the lambda cannot assign to
        // a local directly.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) fragment.getView().findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private void tapRow(ListView list, int position) {
        // A freshly built row view, with the position passed as both position and id, fires the
        // list's item-click listener as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the given button of the confirmation dialog and waits for the answer's dialog. */
    private AlertDialog answerTo(String button) throws Exception {
        // The current dialog is kept before clicking, then the helper waits until a different
        // dialog is the latest, which is the reply.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(button, confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String title(AlertDialog dialog) {
        // The title is looked up with the AppCompat alertTitle id because these are AppCompat
        // dialogs. The message uses the platform id.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The stand-in's open-ticket check (code 22) for MH12AB1234: "1" when it has an open ticket. */
    private String openTicketStatus() throws Exception {
        // setDoOutput makes the connection send a POST. The body is a form field carrying the
        // registration number.
        HttpURLConnection http = (HttpURLConnection) new URL(api.url() + "Api/OpenTicket?kam=1&OpenTicket=tt&OpenTicket1=tt").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write("VehicleRegisterNumber=MH12AB1234".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            // Returns the Status field of the JSON reply as text.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("Status");
        }
    }

    /** The distance shown is the great-circle distance from the breakdown, as the stand-in works it out. */
    private static void assertDistanceFromPune(Van van) {
        // Haversine formula with an Earth radius of 6371 km and a tolerance of 0.002 km. A point
        // 0.01 degrees due north comes to 6371 × 0.01 × π/180 ≈ 1.112 km.
        double lat1 = Math.toRadians(PUNE.latitude), lat2 = Math.toRadians(Double.parseDouble(van.getLatitude()));
        double dLng = Math.toRadians(Double.parseDouble(van.getLongitude()) - PUNE.longitude);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        assertEquals(van.getDealerVanName(), 2 * 6371 * Math.asin(Math.sqrt(h)), van.getDistance(), 0.002);
    }
}
