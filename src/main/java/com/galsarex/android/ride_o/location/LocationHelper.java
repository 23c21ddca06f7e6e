/*
 * Turns comma-separated coordinate text ("lat,lng" or "lat,lng,bearing") into map LatLng objects
 * and android Location objects.
 */
package com.galsarex.android.ride_o.location;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

public class LocationHelper {

    /**
     * Splits on commas and reads the first two parts, e.g. "32.1,34.8" gives LatLng(32.1, 34.8);
     * extra parts are ignored. Fewer than two parts throws ArrayIndexOutOfBoundsException, and a
     * non-numeric part throws NumberFormatException.
     */
    public static LatLng parseLatLng(String message){
        String[] latitudeLongitude = message.split(",");
        Log.d("LocationHelper", "getVehicleLatLng: "+"latitude :"+latitudeLongitude[0]+"longitude :"+latitudeLongitude[1]);
        return new LatLng(Double.valueOf(latitudeLongitude[0]), Double.valueOf(latitudeLongitude[1]));
    }
    public static Location createLocation(double latitude, double longitude){
        Location location = new Location("Ride-O");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
    /**
     * Needs a third part for the bearing, e.g. "32.1,34.8,90" sets bearing 90. Changes and returns
     * the given Location; if it is null, a new one with provider "fused" is created.
     */
    public static Location updateLocation(Location location, String message){
        String[] latitudeLongitude = message.split(",");
        if(location == null) {
            location = new Location("fused");
        }
        location.setLatitude(Double.valueOf(latitudeLongitude[0]));
        location.setLongitude(Double.valueOf(latitudeLongitude[1]));
        location.setBearing(Float.valueOf(latitudeLongitude[2]));
        return location;
    }
}
