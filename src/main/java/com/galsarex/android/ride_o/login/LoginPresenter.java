/*
 * Sends the two login requests to the server and turns their HTTP status codes into calls on a
 * LoginView. checkPhone asks whether a phone number is known and, on success, tells the view to
 * show the OTP input. loginWithServer sends the token with the number and, on success, stores the
 * returned auth token, passengers, name and parent id in SharedPrefHelper and informs the view.
 * Each request runs on a new background thread and its results are observed on the main thread, so
 * the callbacks can update the view directly.
 */
package com.galsarex.android.ride_o.login;

import android.util.Log;

import com.galsarex.android.ride_o.presenter.PhoneAuthPresenter;
import com.galsarex.android.ride_o.data_manager.api.ApiClient;
import com.galsarex.android.ride_o.data_manager.api.CheckPhoneRequest;
import com.galsarex.android.ride_o.data_manager.api.CheckPhoneResponse;
import com.galsarex.android.ride_o.data_manager.api.LoginRequest;
import com.galsarex.android.ride_o.data_manager.api.LoginResponse;
import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.google.firebase.iid.FirebaseInstanceId;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public class LoginPresenter {
  /**
   * The only state: the view that receives every result and error, set once in the constructor.
   */
  private LoginView view ;

  public LoginPresenter(LoginView view) {
    this.view = view ;
  }

  public void checkPhone(String contactNo , String countryCode) {
    ApiClient.getApi().checkPhoneNumber(new CheckPhoneRequest(contactNo,countryCode))
        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
        .subscribe(new Observer<Response<CheckPhoneResponse>>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            e.printStackTrace();
            Log.d("LoginPresenter", "onError: " + e.getMessage());
            view.onError("Failed to connect to Ride-O");
          }

          @Override public void onNext(Response<CheckPhoneResponse> checkPhoneResponseResponse) {
            // Only status 200 counts as a known number; every other code, including other 2xx
            // codes, is reported as not registered.
            if (checkPhoneResponseResponse.code() == 200 ) {
              view.showOtpView(true);
            }
            else {
              Log.d("LoginPresenter", "onNext: response code :" + checkPhoneResponseResponse.code());
              view.onError("This phone number is not registered with us");
            }
          }
        });
  }

  public void loginWithServer(String token , String contactNumber , String countryCode) {
    ApiClient.getApi().login(new LoginRequest(token,contactNumber,countryCode))
        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
        .subscribe(new Observer<Response<LoginResponse>>() {
          @Override public void onCompleted() {

          }

          // A failed login call is shown as a connection error, as in checkPhone.
          @Override public void onError(Throwable e) {
            e.printStackTrace();
            view.onError("Failed to connect to Ride-O");
          }

          @Override public void onNext(Response<LoginResponse> loginResponseResponse) {
            // Both 200 and 201 count as success, but only with a body; a success code with an
            // empty body falls through to the generic error branch below.
            if ((loginResponseResponse.code() == 201 || loginResponseResponse.code() == 200) && loginResponseResponse.body() != null) {
              SharedPrefHelper.getInstance().setAuthToken(loginResponseResponse.body().getAuthToken());
              SharedPrefHelper.getInstance().setPassengers(loginResponseResponse.body().getPassengers());
              Log.d("LoginPresenter", "onNext: passengers list :" +loginResponseResponse.body());
              view.showPassengers(loginResponseResponse.body().getPassengers());
              view.onStatusChanged("Logged In successfully");
              // Runs after setAuthToken, so the new auth token is already stored in
              // SharedPrefHelper when this call is made.
              PhoneAuthPresenter.updateFcmToken(FirebaseInstanceId.getInstance().getToken());
              Log.d("LoginPresenter", "onNext: parent name :" + loginResponseResponse.body().getParentName());
              SharedPrefHelper.getInstance().setName(loginResponseResponse.body().getParentName());
              SharedPrefHelper.getInstance().setParentId(loginResponseResponse.body().getParentId());
            }
            else if (loginResponseResponse.code() == 401 || loginResponseResponse.code() == 400) {
              view.onError("There is no account associated with this mobile number");
            }
            else {
              view.onError("Can't login ! Please try again later");
              Log.d("LoginPresenter", "onNext: response code :" + loginResponseResponse.code());
            }
          }
        });
    // Runs as soon as the request is subscribed; it does not wait for the response.
    Log.d("LoginPresenter", "loginWithServer: called");
  }
}
