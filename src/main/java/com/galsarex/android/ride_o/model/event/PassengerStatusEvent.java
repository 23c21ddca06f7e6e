/*
 * Serializable event carrying one passenger status string, fixed at construction and read through
 * its getter. The string is not checked, so it may be null.
 */
package com.galsarex.android.ride_o.model.event;

import java.io.Serializable;

public class PassengerStatusEvent implements Serializable {

    private String passengerStatus;

    public PassengerStatusEvent(String passengerStatus) {
        this.passengerStatus = passengerStatus;
    }

    public String getPassengerStatus() {
        return passengerStatus;
    }

    @Override
    public String toString() {
        return "PassengerStatusEvent{" +
                "passengerStatus='" + passengerStatus + '\'' +
                '}';
    }
}
