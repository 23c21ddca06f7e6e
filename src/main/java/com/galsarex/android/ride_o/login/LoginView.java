package com.galsarex.android.ride_o.login;

import com.galsarex.android.ride_o.listener.Listener;

import java.util.ArrayList;

/**
 * Callbacks that LoginPresenter drives. onError and onStatusChanged come from Listener.
 */
interface LoginView extends Listener {
  void showPassengers(ArrayList<String> passengerArrayList) ;
  void showOtpView(boolean shouldShow);
}
