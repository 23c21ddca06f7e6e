/*
 * Connects a screen implementing AuthView to Firebase Authentication. signInWithCredential and
 * signOut report their outcome back through the AuthView given at construction, turning failures
 * into user-facing messages. The static updateFcmToken does not use any view. It sends a new
 * messaging token to the backend together with the previously stored one, and stores the new token
 * only after the server accepts it.
 */
package com.galsarex.android.ride_o.presenter;

import android.util.Log;

import com.galsarex.android.ride_o.data_manager.api.ApiClient;
import com.galsarex.android.ride_o.data_manager.api.UpdateFCMID;
import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.AuthCredential;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhoneAuthPresenter {
    private AuthView view;

    public PhoneAuthPresenter(AuthView view) {
        this.view = view;
    }

    public void signInWithCredential(AuthCredential credential) {
        // The listener runs when Firebase finishes. A success always reports an empty string, and
        // each failure maps to one fixed message: one for invalid credentials, one for network
        // failure, and a generic one for anything else.
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        view.onSuccess("");
                    } else {
                        Log.d("FirebasePresenter", "onComplete: " + task.getException());
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            // The verification code entered was invalid
                            view.showError("You entered a wrong otp");

                        } else if (task.getException() instanceof FirebaseNetworkException) {

                            view.showError("No internet Connection. Please try again later");
                        } else {
                            // Sign in failed, display a message
                            Log.d("FirebasePresenter", "onComplete: " + task.getException().getMessage());
                            view.showError("Error occurred while verifying phone number");
                        }
                    }
                });

    }

    public void signOut() {
        // The view hears about success only when a user was signed in; with no current user
        // nothing is reported to it.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
            view.onSuccess("");
        } else {
            Log.d("FirebasePresenter", "logOutFromFirebase: not logged in");
        }
    }

    /**
     * A null token makes this a no-op. The request runs on a new thread and its result is handled
     * on the main thread.
     */
    public static void updateFcmToken(String token) {
        if(null!=token){

            String previousToken = SharedPrefHelper.getInstance().getFcmId();

            ApiClient.getApi().updateFcmId(SharedPrefHelper.getInstance().getAuthToken(),new UpdateFCMID(token,previousToken))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Observer<Response<ResponseBody>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            // Only HTTP 200 stores the token. Any other code, or an onError,
                            // leaves the old stored id, so the next call sends that same id again
                            // as the previous token.
                            if(response.code() == 200){
                                SharedPrefHelper.getInstance().setFcmId(token);
                                Log.d("FirebasePresenter", "onNext: "+ "token updated successfully");
                            }else {
                                Log.d("FirebasePresenter", "onNext: failed with code: "+response.code());
                            }
                        }
                    });
        }
    }
}
