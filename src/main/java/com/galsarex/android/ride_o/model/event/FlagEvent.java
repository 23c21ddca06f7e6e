/*
 * Serializable event with no fields, so an instance carries no data beyond its type.
 */
package com.galsarex.android.ride_o.model.event;

import java.io.Serializable;

public class FlagEvent implements Serializable {
    public FlagEvent(boolean flag) {
    }
}
