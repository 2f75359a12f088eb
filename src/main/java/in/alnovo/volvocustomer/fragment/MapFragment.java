package in.alnovo.volvocustomer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import in.alnovo.volvocustomer.controller.RouteDesigner;
import in.alnovo.volvocustomer.model.Ticket;

/**
 * The Route Map tab of the ticket view pager: the breakdown point of ViewPagerFragment.ticket and,
 * when the details name one, the van's or dealer's point with the route between them.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {

    private MapView mapView;

    // Set by initializeMap; the map is drawn once both it and the view are there.
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is made once and reused, as the other tabs do, so the drawn map is kept.
        if (mapView == null) {
            mapView = new MapView(getActivity());
            mapView.onCreate(savedInstanceState);
            mapView.onResume();
            if (activity != null)
                mapView.getMapAsync(this);
        }
        return mapView;
    }

    /**
     * Called by ViewPagerFragment once the ticket is loaded, which can be before this tab's view
     * exists; the map is then drawn when the view is made.
     */
    public void initializeMap(Activity activity) {
        this.activity = activity;
        if (mapView != null && activity != null)
            mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Ticket ticket = ViewPagerFragment.ticket;
        LatLng breakdown = getPoint(ticket.getBreakdownLatitude(), ticket.getBreakdownLongitude());
        LatLng vanOrDealer = getPoint(ticket.getDealerOrVanLatitude(), ticket.getDealerOrVanLongitude());

        if (breakdown != null)
            map.addMarker(new MarkerOptions().position(breakdown).title("Breakdown"));
        if (vanOrDealer != null)
            map.addMarker(new MarkerOptions().position(vanOrDealer).title(ticket.getDealerOrVanName()));

        // The route drawing fits the camera to both points; a lone breakdown point is centred.
        if (breakdown != null && vanOrDealer != null)
            new RouteDesigner(activity, map).drawByGoogleApi(true, "#d3252a", "#830f12", breakdown, vanOrDealer);
        else if (breakdown != null)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(breakdown, 12));
    }

    /**
     * Null when either coordinate is missing (null, "", "null", "Not Available") or not a number.
     */
    private LatLng getPoint(String latitude, String longitude) {
        try {
            return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }
}
