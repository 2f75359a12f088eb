package in.alnovo.volvocustomer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Arrays;

import in.alnovo.volvocustomer.controller.RouteDesigner;

import static org.junit.Assert.assertEquals;

/** The private coordinate readers behind the drawn routes. */
public class MapRulesTest extends AppTestBase {

    /** RouteDesigner.decodePoly reads Google's documented example polyline. */
    @Test
    public void decodesEncodedPolyline() throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        new MapView(app).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        Method decode = RouteDesigner.class.getDeclaredMethod("decodePoly", String.class);
        decode.setAccessible(true);
        assertEquals(Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453)),
                decode.invoke(new RouteDesigner(app, map[0]), "_p~iF~ps|U_ulLnnqC_mqNvxq`@"));
    }

    /** LocationPickerActivity.getLocationObject keeps every digit of "lat,lng" from HighwayPath.js. */
    @Test
    public void readsEveryDigitOfRouteCoordinates() throws Exception {
        Method read = LocationPickerActivity.class.getDeclaredMethod("getLocationObject", String.class);
        read.setAccessible(true);
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class).get();
        assertEquals(new LatLng(18.52047, 73.85673), read.invoke(picker, "18.52047,73.85673"));
        assertEquals(new LatLng(19.1, -72.8), read.invoke(picker, "19.1,-72.8"));
    }
}
