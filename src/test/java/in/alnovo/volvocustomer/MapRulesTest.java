/*
 * Checks the map helpers on their own. The private RouteDesigner.decodePoly and
 * LocationPickerActivity.getLocationObject are called through reflection. Route drawing runs on a
 * plain Activity, and ReverseGeocoder runs without views. GeneralUtilities' progress bar is also
 * checked. map() gets a GoogleMap from a MapView that is never attached, and progressBars counts
 * shown popup windows, which is how a visible progress bar is seen here.
 */
package in.alnovo.volvocustomer;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.WindowManagerGlobal;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Arrays;

import in.alnovo.volvocustomer.controller.ReverseGeocoder;
import in.alnovo.volvocustomer.controller.RouteDesigner;
import in.alnovo.volvocustomer.util.GeneralUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The helpers behind the map screens: coordinate readers, route drawing, reverse geocoding, the progress bar. */
public class MapRulesTest extends AppTestBase {

    /** RouteDesigner.decodePoly reads Google's documented example polyline. */
    @Test
    public void decodesEncodedPolyline() throws Exception {
        // decodePoly is private, so it is looked up by name and made accessible; a rename or a
        // changed parameter type fails here at run time, not at compile time.
        Method decode = RouteDesigner.class.getDeclaredMethod("decodePoly", String.class);
        decode.setAccessible(true);
        assertEquals(Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453)),
                decode.invoke(new RouteDesigner(app, map()), "_p~iF~ps|U_ulLnnqC_mqNvxq`@"));
    }

    /** LocationPickerActivity.getLocationObject keeps every digit of "lat,lng" from HighwayPath.js. */
    @Test
    public void readsEveryDigitOfRouteCoordinates() throws Exception {
        Method read = LocationPickerActivity.class.getDeclaredMethod("getLocationObject", String.class);
        read.setAccessible(true);
        // The activity is only built, not set up, so the reader is called before any of its views
        // exist.
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class).get();
        assertEquals(new LatLng(18.52047, 73.85673), read.invoke(picker, "18.52047,73.85673"));
        // The negative longitude checks that the sign after the comma survives the parse.
        assertEquals(new LatLng(19.1, -72.8), read.invoke(picker, "19.1,-72.8"));
    }

    /** drawByGoogleApi on a plain Activity, which its comment allows, draws the route and fits the camera to it. */
    @Test
    public void drawsRouteAndFitsCameraOnPlainActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleMap map = map();
        LatLng pune = new LatLng(18.5204, 73.8567), nashik = new LatLng(19.9975, 73.7898);
        new RouteDesigner(activity, map).drawByGoogleApi(true, "#d3252a", "#830f12", pune, nashik);
        // Two polylines and a camera target above 19 degrees latitude show that the route was
        // drawn and the camera moved north toward the Nashik end.
        waitFor(() -> map.getPolylines().size() == 2 && map.getCameraPosition().target.latitude > 19);
        assertEquals(0, progressBars());
    }

    /** The two-argument ReverseGeocoder has no views to fill and finishes with the address. */
    @Test
    public void reverseGeocodesWithoutViews() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReverseGeocoder task = new ReverseGeocoder(activity, new LatLng(19.99, 73.78));
        task.execute();
        // execute runs the task off the UI thread; once its status is FINISHED, get returns the
        // result without blocking.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(task.get().toString().contains("Nashik"));
    }

    /** A second start before the stop leaves no progress bar showing once stopped. */
    @Test
    public void secondProgressBarStartIsStoppedToo() throws Exception {
        GeneralUtilities utilities = new GeneralUtilities(Robolectric.buildActivity(Activity.class).setup().get());
        utilities.startProgressBar();
        utilities.startProgressBar();
        // Two starts still show only one popup, so a second start does not open a second window.
        assertEquals(1, progressBars());
        utilities.stopProgressBar();
        // The always-true condition returns at once; the call lets queued work such as the popup's
        // dismissal run before the count.
        waitFor(() -> true);
        assertEquals(0, progressBars());
    }

    private GoogleMap map() throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        new MapView(app).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private static int progressBars() {
        int count = 0;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            // Popup windows add view roots whose names start with "PopupWindow", so each such root
            // counts as one shown progress bar.
            if (name.startsWith("PopupWindow")) count++;
        }
        return count;
    }
}
