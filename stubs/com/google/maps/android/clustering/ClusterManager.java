// Stand-in for android-maps-utils (no Google Play services here): keeps the items added to it;
// it draws no clusters.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> {
    private final Context context;
    // May be null: the app builds the manager before its map is ready.
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();

    public ClusterManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
    }

    public void addItem(T item) {
        items.add(item);
    }
}
