// Stand-in for android-maps-utils (no Google Play services here): the one spherical formula the
// app uses.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

public final class SphericalUtil {
    private SphericalUtil() {
    }

    // Initial great-circle heading from one point to another, in degrees within [-180, 180),
    // 0 being north and 90 east.
    public static double computeHeading(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double heading = Math.toDegrees(Math.atan2(
                Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        if (heading >= -180.0 && heading < 180.0) {
            return heading;
        }
        return ((heading - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }
}
