// Stand-in for the Google Maps Android SDK's Marker: a point kept on the stand-in GoogleMap until
// removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final LatLng position;
    private final String title;
    private float anchorU = 0.5f;
    private float anchorV = 1f;

    /**
     * Made by GoogleMap.addMarker; owner is the map's marker list, which remove() takes it off.
     */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The app's MarkerOptions never carry a snippet, so there is none.
     */
    public String getSnippet() {
        return null;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public void remove() {
        owner.remove(this);
    }
}
