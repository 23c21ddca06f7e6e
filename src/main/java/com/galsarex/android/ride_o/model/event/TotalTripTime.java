/*
 * Serializable event pairing a total trip time, already held as a string, with a route type
 * string. Only the total time has a getter, so the route type is visible only through toString.
 */
package com.galsarex.android.ride_o.model.event;

import java.io.Serializable;

public class TotalTripTime implements Serializable {
    private String totalTime;
    private String routeType;

    public TotalTripTime(String totalTime, String routeType) {
        this.totalTime = totalTime;
        this.routeType = routeType;
    }

    public String getTotalTime() {
        return totalTime;
    }

    @Override
    public String toString() {
        return "TotalTripTime{" +
                "totalTime='" + totalTime + '\'' +
                ", routeType='" + routeType + '\'' +
                '}';
    }
}
