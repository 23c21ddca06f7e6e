// Stand-in for the Google Maps SDK (no Google Play services here): plain classes that keep
// the map's state so the app's jobs run.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
