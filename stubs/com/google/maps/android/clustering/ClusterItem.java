// Stand-in for android-maps-utils (no Google Play services here): an item that a cluster
// manager keeps.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
