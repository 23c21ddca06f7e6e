/*
 * Serializable event holding one boolean set at construction; it has no getter, so the value is
 * only visible through toString.
 */
package com.galsarex.android.ride_o.model.event;

import java.io.Serializable;

public class NoDataEvent implements Serializable {
    private boolean noData;

    public NoDataEvent(boolean noData) {
        this.noData = noData;
    }

    @Override
    public String toString() {
        return "NoDataEvent{" +
                "noData=" + noData +
                '}';
    }
}
