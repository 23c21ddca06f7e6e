/*
 * create builds an instance and ignores its arguments. getMarker returns a marker held in a static
 * field, which all instances share.
 */
package com.galsarex.android.ride_o.home;

import android.content.Context;

import com.google.android.gms.maps.model.Marker;

public class MapMarkerFactory {
  private static Marker marker;

  private MapMarkerFactory(Listener listener, Context context) {
  }

  public static MapMarkerFactory create(Listener listener, Context context) {
    return new MapMarkerFactory(listener, context);
  }


  public Marker getMarker() {
    return marker;
  }

  public interface Listener {
  }
}
