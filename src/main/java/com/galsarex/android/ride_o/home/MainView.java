/*
 * Home screen view; all of its callbacks, such as onError and onStatusChanged, come from Listener.
 */
package com.galsarex.android.ride_o.home;

import com.galsarex.android.ride_o.listener.Listener;

interface MainView extends Listener {
}
