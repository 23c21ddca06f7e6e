/*
 * Sends the logout request to the server and reports the result to the home view. It builds a
 * request from the stored FCM id, sends it with the stored auth token, and passes either a status
 * message or an error to the view. The request runs on an IO thread and the result arrives on the
 * main thread, so the view's callbacks may update the UI.
 */
package com.galsarex.android.ride_o.home;

import android.util.Log;

import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.galsarex.android.ride_o.data_manager.api.LogoutRequest;
import com.galsarex.android.ride_o.data_manager.api.ApiClient;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainPresenter {
  /**
   * Receives every outcome of logout; it must stay valid until the request finishes, because the
   * callbacks hold no other reference.
   */
  private MainView view;

  public MainPresenter(MainView view) {
    this.view = view;
  }

  public void logout() {
    LogoutRequest logoutRequest = new LogoutRequest(SharedPrefHelper.getInstance().getFcmId());
    // subscribeOn puts the request on the IO scheduler wherever it sits in the chain; observeOn
    // moves onNext and onError to the main thread.
    ApiClient.getApi().logout(SharedPrefHelper.getInstance().getAuthToken(), logoutRequest)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Observer<Response<ResponseBody>>() {
          // Completion adds nothing, because onNext already reported the status code.
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            // Transport failures reach the view like a refused logout.
            e.printStackTrace();
            Log.d("MainPresenter", "onError: " + e.getMessage());
            view.onError("Could not log out");
          }

          @Override
          public void onNext(Response<ResponseBody> response) {
            Log.d("MainPresenter", "onNext: response code :" + response.code());
            // Only HTTP 201 counts as success. Any other status, including 200, goes to the view's onError.
            if (response.code() == 201) {
              view.onStatusChanged("Logged out successfully");
            } else {
              view.onError("Could not log out");
              Log.d("MainPresenter", "onNext: responseCode :" + response.code());
            }
          }
        });
  }
}
