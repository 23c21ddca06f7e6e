// Stand-in for Firebase Auth: signs in with a phone credential checked against the code
// PhoneAuthProvider made; the user lives in memory until signOut or the end of the process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            String phoneNumber = null;
            if (credential instanceof PhoneAuthCredential) {
                PhoneAuthCredential phone = (PhoneAuthCredential) credential;
                // The code is checked locally through PhoneAuthProvider, not by Firebase's
                // servers, and the user id is built from the number's digits instead of being
                // assigned by Firebase.
                phoneNumber = PhoneAuthProvider.phoneNumberFor(phone.verificationId, phone.code);
            }
            if (phoneNumber == null) {
                source.setException(new FirebaseAuthInvalidCredentialsException(
                        "The sms verification code is invalid. Send a new code and try again."));
                return;
            }
            synchronized (this) {
                currentUser = new FirebaseUser("uid-" + phoneNumber.replaceAll("[^0-9]", ""));
            }
            source.setResult(new AuthResult() { });
        });
        return source.getTask();
    }
}
