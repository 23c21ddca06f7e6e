/*
 * Serializable event pairing a map position with a point name. Only the name has a getter, and the
 * position is visible only through toString.
 */
package com.galsarex.android.ride_o.model.event;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class PointPositionEvent implements Serializable {

    private LatLng position;

    private String pointName;

    public PointPositionEvent(LatLng position, String pointName) {
        this.position = position;
        this.pointName = pointName;
    }

    public String getPointName() {
        return pointName;
    }

    @Override
    public String toString() {
        return "PointPositionEvent{" +
                "pointPosition=" + position +
                ", pointName='" + pointName + '\'' +
                '}';
    }

    /**
     * Leaves both fields null, so toString prints pointPosition=null and pointName='null'.
     */
    public PointPositionEvent() {
    }
}
