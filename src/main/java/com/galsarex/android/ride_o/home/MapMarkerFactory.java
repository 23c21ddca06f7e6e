package com.galsarex.android.ride_o.home;

import android.content.Context;

import com.google.android.gms.maps.model.f_2;

public class MapMarkerFactory {
  private static f_2 marker;

  private MapMarkerFactory(Listener listener, Context context) {
  }

  /**
   * Each call returns a new instance. The listener and context are not kept.
   */
  public static MapMarkerFactory create(Listener listener, Context context) {
    return new MapMarkerFactory(listener, context);
  }


  /**
   * Returns the static marker, which all instances share.
   */
  public f_2 getMarker() {
    return marker;
  }

  public interface Listener {
  }
}
