/*
 * An IOException whose getMessage always returns the same fixed no-network text.
 */
package com.galsarex.android.ride_o.data_manager.services.remote_services;

import java.io.IOException;

public class NoConnectivityException extends IOException {
    @Override
    public String getMessage() {
        return "No network available, please check your WiFi or Data connection";
    }
}
