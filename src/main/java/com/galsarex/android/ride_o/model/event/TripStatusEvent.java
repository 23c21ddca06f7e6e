/*
 * Event carrying a trip status string set at construction and read through its getter; unlike most
 * events here it is not Serializable.
 */
package com.galsarex.android.ride_o.model.event;

import com.galsarex.android.ride_o.data_manager.api.model.Route;

public class TripStatusEvent {
    private String tripStatus;
    private Route route;


    @Override
    public String toString() {
        return "TripStatusEvent{" +
                "tripStatus='" + tripStatus + '\'' +
                ", route=" + route +
                '}';
    }

    public TripStatusEvent(String tripStatus) {
        this.tripStatus = tripStatus;

    }

    public String getTripStatus() {
        return tripStatus;
    }
}
