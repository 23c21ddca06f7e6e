/*
 * Event carrying a boxed Long ETA, which may be null; unlike most events here it is not
 * Serializable.
 */
package com.galsarex.android.ride_o.model.event;

public class TotalETAEvent {
    private Long eta;

    public TotalETAEvent(Long eta) {
        this.eta = eta;
    }

    public Long getEta() {
        return eta;
    }

    @Override
    public String toString() {
        return "TotalETAEvent{" +
                "ETA=" + eta +
                '}';
    }
}
