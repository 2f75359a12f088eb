/*
 * Turns a place name into coordinates with the platform Geocoder, showing the app's progress bar
 * while the blocking lookup runs.
 */
package in.alnovo.volvocustomer.controller;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import in.alnovo.volvocustomer.util.GeneralUtilities;

import java.util.List;
import java.util.Locale;

public class GeoCodingHandler {

    private Context context;
    private GeneralUtilities generalUtilities;

    public GeoCodingHandler(Context context){
        this.context = context;
        generalUtilities=new GeneralUtilities(context);
    }

    /**
     * Only the first match is used. When there is no match or the lookup throws, the method
     * returns (0,0), so callers read that pair as "not found".
     */
    public LatLng getLocation(String locationName){
        generalUtilities.startProgressBar();
        double latitude=0;
        double longitude=0;
        Geocoder coder = new Geocoder(context, Locale.getDefault());
        List<Address> address;

        try {
            address = coder.getFromLocationName(locationName,1);
            if (address.size()>0) {
                latitude = address.get(0).getLatitude();
                longitude = address.get(0).getLongitude();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The progress bar is stopped in finally, so it is cleared on both the success path
            // and the failure path.
            generalUtilities.stopProgressBar();
        }

        return new LatLng(latitude,longitude);
    }

}
