/*
 * Names the three kinds of map marker: pickup, vehicle and drop.
 */
package com.galsarex.android.ride_o.route;

public enum MarkerType {
    PICKUP_MARKER,
    VEHICLE_MARKER,
    DROP_MARKER
}
