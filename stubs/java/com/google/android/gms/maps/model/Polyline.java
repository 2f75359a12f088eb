// Stand-in for the Google Maps Android SDK's Polyline: a line kept on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;

    /**
     * Made by GoogleMap.addPolyline; copies the points, so later changes to the options (the app
     * reuses them) do not change this line.
     */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
