package com.galsarex.android.ride_o.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * The position is fixed at construction. Title and snippet are returned as given, null included.
 */
public class MapMarker implements ClusterItem {
    private final LatLng position;
    private String title = null;
    private String snippet = null;

    /**
     * Creates a map marker item
     * @param lat - latitude
     * @param lng - longitude
     * @param title - title of the marker
     * @param snippet - snippet of the marker
     */
    public MapMarker(double lat, double lng, String title, String snippet) {
        position = new LatLng(lat, lng);
        this.title = title;
        this.snippet = snippet;
    }


    /**
     * Returns the snippet, not the title.
     */
    @Override
    public String getSnippet() {
        return snippet;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }
}
