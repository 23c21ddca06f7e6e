/*
 * Serializable event carrying a boxed Long ETA, which may be null; its constructor takes only the
 * ETA.
 */
package com.galsarex.android.ride_o.model.event;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class VehicleMovementEvent implements Serializable {

    private Long eta;
    private LatLng vehiclePosition;

    public VehicleMovementEvent(Long eta) {
        this.eta = eta;
    }

    public Long getEta() {
        return eta;
    }

    @Override
    public String toString() {
        return "VehicleMovementEvent{" +
                "ETA=" + eta +
                ", vehiclePosition=" + vehiclePosition +
                '}';
    }
}
