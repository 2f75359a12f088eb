/*
 * Tests LocationPickerActivity opened with an ADDRESS extra and route "1". It checks the drawn
 * route, the breakdown marker and the camera on start, then marker moves by typed search, map tap
 * and suggestion pick, and finally the result DONE returns. DeviceGeocoder answers forward
 * geocoding from its static places list, which a test fills before searching. open() waits for the
 * map to hold a marker, and breakdownMarker asserts that exactly one marker, titled Breakdown,
 * exists. The failure tests check that an address that cannot be found blocks both the DONE button
 * and the menu's Done.
 */
package in.alnovo.volvocustomer;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import in.alnovo.volvocustomer.fragment.BreakdownDetailsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: LocationPickerActivity started for "Pune, Maharashtra" on route 1. */
@Config(shadows = LocationPickerTest.DeviceGeocoder.class)
public class LocationPickerTest extends AppTestBase {

    private static final LatLng PUNE = new LatLng(18.5204, 73.8567), NASHIK = new LatLng(19.9975, 73.7898);

    /**
     * Robolectric's ShadowGeocoder leaves the blocking getFromLocationName(String, int) to the
     * framework, which waits for a location service that is not there; this answers it as a
     * device's geocoder would, with the places the test sets.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so its contents outlive a single test; the first test clears it before adding
         * Nashik.
         */
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address place : places) {
                // A place matches when the queried name contains its locality, so "Nashik" and
                // "Nashik, Maharashtra, India" both find the Nashik entry while "Nash" does not.
                // Results stop once max are found.
                if (name.contains(place.getLocality()) && found.size() < max) found.add(place);
            }
            return found;
        }
    }

    private Activity picker;
    private GoogleMap map;
    private EditText address;
    private TextView button;

    @Test
    public void picksSearchedTappedAndSuggestedPlacesAndReturnsIt() throws Exception {
        open();
        // Two polylines are awaited, and the route is read from the second one (index 1). It must
        // start at the first route point and end exactly at PUNE.
        waitFor(() -> map.getPolylines().size() == 2);
        List<LatLng> route = map.getPolylines().get(1).getPoints();
        assertEquals(new LatLng(19.076, 72.8777), route.get(0));
        assertTrue(route.contains(new LatLng(18.7546, 73.4062)));
        assertEquals(PUNE, route.get(route.size() - 1));
        assertEquals("Pune, Maharashtra", address.getText().toString());
        assertEquals(PUNE, breakdownMarker().getPosition());
        assertEquals(PUNE, map.getCameraPosition().target);
        assertEquals("SEARCH", button.getText().toString());

        Address nashik = new Address(Locale.getDefault());
        nashik.setLocality("Nashik");
        nashik.setLatitude(NASHIK.latitude);
        nashik.setLongitude(NASHIK.longitude);
        DeviceGeocoder.places.clear();
        DeviceGeocoder.places.add(nashik);
        address.setText("Nashik");
        button.performClick();
        // The label, marker and camera are asserted straight after the click, so the typed search
        // must update them before performClick returns.
        assertEquals("DONE", button.getText().toString());
        assertEquals(NASHIK, breakdownMarker().getPosition());
        assertEquals(NASHIK, map.getCameraPosition().target);

        LatLng lonavala = new LatLng(18.76, 73.41);
        // The tap moves the marker at once, but the address text only changes once reverse
        // geocoding answers, hence the wait for Lonavala.
        map.click(lonavala);
        assertEquals(lonavala, breakdownMarker().getPosition());
        waitFor(() -> address.getText().toString().contains("Lonavala"));

        long now = SystemClock.uptimeMillis();
        // A touch on the field is dispatched before the text change, and the suggestion list is
        // only awaited after both.
        address.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        address.setText("Nash");
        View suggestions = picker.findViewById(R.id.layout_place_suggestions);
        ListView list = picker.findViewById(R.id.list_places_suggestion);
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        // The single suggestion for "Nash" splits into venue and place text. Clicking it hides the
        // list and writes both into the field, joined by a comma.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Nashik", ((TextView) row.findViewById(R.id.txt_venue)).getText().toString());
        assertEquals("Maharashtra, India", ((TextView) row.findViewById(R.id.txt_place)).getText().toString());
        row.performClick();
        assertEquals(View.GONE, suggestions.getVisibility());
        assertEquals("Nashik, Maharashtra, India", address.getText().toString());
        // The pick returns before its geocode answers: the UI thread does not wait for it.
        assertEquals(lonavala, breakdownMarker().getPosition());
        waitFor(() -> NASHIK.equals(breakdownMarker().getPosition()));

        // The final DONE returns RESULT_OK with the picked text and the marker's coordinates,
        // compared to within 1e-9.
        button.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Nashik, Maharashtra, India", result.getStringExtra(BreakdownDetailsFragment.BREAKDOWN_ADDRESS));
        assertEquals(NASHIK.latitude, result.getDoubleExtra(BreakdownDetailsFragment.BREAKDOWN_LATITUDE, 0), 1e-9);
        assertEquals(NASHIK.longitude, result.getDoubleExtra(BreakdownDetailsFragment.BREAKDOWN_LONGITUDE, 0), 1e-9);
    }

    /** ReverseGeocoder: the address without its "null" start; nothing found gives the error text, which DONE refuses. */
    @Test
    public void tapAddressTextAndNothingFound() throws Exception {
        open();
        map.click(new LatLng(19.99, 73.78));
        waitFor(() -> !address.getText().toString().startsWith("Pune"));
        // The wait only requires the Pune text to be replaced; the full reverse-geocoded line is
        // asserted afterwards.
        assertEquals("Nashik Main Road, Nashik, Nashik, Maharashtra, India, 422001", address.getText().toString());

        // A point with no address gives the error text. DONE is then refused, so the picker keeps
        // running.
        map.click(new LatLng(24.0, 82.0));
        waitFor(() -> address.getText().toString().equals("Unable To Find Location"));
        assertEquals("DONE", button.getText().toString());
        button.performClick();
        assertFalse(picker.isFinishing());
    }

    /** An address that can't be found keeps no location, so text typed after it is not returned by the menu's Done. */
    @Test
    public void addressNotFoundKeepsNoLocation() throws Exception {
        // "Atlantis" contains no locality from the places list, so DeviceGeocoder returns nothing
        // for it.
        open("Atlantis");
        waitFor(() -> address.getText().toString().equals("Unable To Find Location"));
        address.setText("Hadapsar");
        shadowOf(picker).clickMenuItem(R.id.action_done);
        assertFalse(picker.isFinishing());
    }

    private void open() throws Exception {
        open("Pune, Maharashtra");
    }

    private void open(String place) throws Exception {
        Intent intent = new Intent(app, LocationPickerActivity.class).putExtra("ADDRESS", place).putExtra("ROUTE", "1");
        picker = Robolectric.buildActivity(LocationPickerActivity.class, intent).setup().get();
        address = picker.findViewById(R.id.editAddress);
        button = picker.findViewById(R.id.txtSearch);
        GoogleMap[] ready = new GoogleMap[1];
        SupportMapFragment fragment = (SupportMapFragment) ((LocationPickerActivity) picker).getSupportFragmentManager().findFragmentById(R.id.mapView);
        // The GoogleMap arrives through a callback, so it is captured in a one-element array that
        // the lambda can assign.
        fragment.getMapAsync(m -> ready[0] = m);
        // Waiting for a marker as well as the map ensures the picker has placed its breakdown
        // point before any test reads it.
        waitFor(() -> ready[0] != null && !ready[0].getMarkers().isEmpty());
        map = ready[0];
    }

    /** The picker keeps a single marker, the breakdown point. */
    private Marker breakdownMarker() {
        List<Marker> markers = map.getMarkers();
        // Requiring exactly one marker catches a move that adds a marker instead of relocating the
        // existing one.
        assertEquals(1, markers.size());
        assertEquals("Breakdown", markers.get(0).getTitle());
        return markers.get(0);
    }
}
