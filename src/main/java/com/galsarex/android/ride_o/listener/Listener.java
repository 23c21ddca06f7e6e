/*
 * Callback contract through which an implementer receives either a status string or an error
 * string.
 */
package com.galsarex.android.ride_o.listener;

public interface Listener {
    void onStatusChanged(String status);
    void onError(String error);
}
