/*
 * Callback a presenter uses to report a success result or error text.
 */
package com.galsarex.android.ride_o.presenter;

public interface AuthView {
    void onSuccess(String result);
    void showError(String error);
}
