// Stand-in for Google Maps' Marker (Google Play services Maps SDK, a host service not available here):
// a marker the app added, holding the position and title it was given.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
    }
}
