/*
 * Serves as the entry screen, sending a user who is already signed in with Firebase straight to
 * MainActivity. Otherwise it shows a screen whose btnGo button opens LoginActivity.
 */
package com.galsarex.android.ride_o;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galsarex.android.ride_o.home.MainActivity;
import com.galsarex.android.ride_o.login.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

public class LauncherActivity extends AppCompatActivity {


    @BindView(R.id.btnGo)
    ImageButton btnGo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Has to follow setContentView, because binding looks up btnGo in the view that was just
        // inflated.
        ButterKnife.bind(this);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // When firebaseAuth.getCurrentUser() is non-null the launcher goes straight to MainActivity, and
        // finish() drops it from the back stack.
        if (firebaseAuth.getCurrentUser() != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Lists no view id here; LauncherActivity_ViewBinding attaches this method to btnGo.
     */
    @OnClick
    void openLoginActivity() {
        Log.d("LauncherActivity", "openLoginActivity: called");
        // The launcher is not finished here, so pressing Back from login returns to it.
        startActivity(new Intent(this, LoginActivity.class));
    }

}
