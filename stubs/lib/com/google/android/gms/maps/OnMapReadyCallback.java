// Stand-in for Google Maps' OnMapReadyCallback (Google Play services Maps SDK, a host service not available here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
