/*
 * Program-wide constants: a default map position, placeholder credentials, a default timestamp
 * string, two request codes and a timeout value.
 */
package in.alnovo.volvocustomer.model;

import com.google.android.gms.maps.model.LatLng;

public class AppConstants {

    public static final LatLng DEFAULT_MAP_LOCATION = new LatLng(24.171898, 81.380529);

    public static final String TOKEN = "YOUR_TOKEN";
    /**
     * Not final, so any code can reassign it; SharedPrefUtilities.getDate returns its value at
     * call time when a key is absent.
     */
    public static String DEFAULT_TIMESTAMP = "1 Jan 2015 00:00:00";
    public static final int REQUEST_ADD_NEW_DRIVER = 1245;
    public static final int REQUEST_LOCATION_PICKER = 123;
    public static final int TIME_OUT = 15;
    public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
}
