/*
 * Serializable event carrying one point status string, fixed at construction and read through its
 * getter, with no validation of its content.
 */
package com.galsarex.android.ride_o.model.event;

import java.io.Serializable;

public class PointStatusEvent implements Serializable {
    private String pointStatus;

    public PointStatusEvent(String pointStatus) {
        this.pointStatus = pointStatus;
    }

    public String getPointStatus() {
        return pointStatus;
    }

    @Override
    public String toString() {
        return "PointStatusEvent{" +
                "pointStatus='" + pointStatus + '\'' +
                '}';
    }
}
