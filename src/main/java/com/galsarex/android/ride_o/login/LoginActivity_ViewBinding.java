package com.galsarex.android.ride_o.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsarex.android.ride_o.R;

/**
 * Wires LoginActivity's fields and two click handlers from the given root view. Every id must
 * exist in the layout with the widget type listed, or binding stops at that line.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    // The btnGo view is fetched once and reused, both as the btnGo field and as the source of the
    // login click.
    View view = Utils.a(source, R.id.btnGo, "field 'btnGo' and method 'btnLoginClicked'");
    target.btnGo = Utils.a(view, R.id.btnGo, "field 'btnGo'", ImageButton.class);
    // The debouncing listener lets rapid repeat taps start btnLoginClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnLoginClicked();
      }
    });
    target.rlNumberInput = Utils.b(source, R.id.rlNumberInput, "field 'rlNumberInput'", RelativeLayout.class);
    target.llOtp = Utils.b(source, R.id.llOtp, "field 'llOtp'", LinearLayout.class);
    target.etNumber = Utils.b(source, R.id.etNumber, "field 'etNumber'", EditText.class);
    target.progressBar = Utils.b(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.etOtpOne = Utils.b(source, R.id.etOtpOne, "field 'etOtpOne'", EditText.class);
    target.etOtpTwo = Utils.b(source, R.id.etOtpTwo, "field 'etOtpTwo'", EditText.class);
    target.etOtpThree = Utils.b(source, R.id.etOtpThree, "field 'etOtpThree'", EditText.class);
    target.etOtpFour = Utils.b(source, R.id.etOtpFour, "field 'etOtpFour'", EditText.class);
    target.etOtpFive = Utils.b(source, R.id.etOtpFive, "field 'etOtpFive'", EditText.class);
    target.etOtpSix = Utils.b(source, R.id.etOtpSix, "field 'etOtpSix'", EditText.class);
    target.tvMobileCode = Utils.b(source, R.id.tvMobileCode, "field 'tvMobileCode'", TextView.class);
    target.ivFlag = Utils.b(source, R.id.ivFlag, "field 'ivFlag'", ImageView.class);
    target.llSpinner = Utils.b(source, R.id.llSpinner, "field 'llSpinner'", LinearLayout.class);
    // Resend follows the same pattern. A single lookup feeds both the tvResendOtp field and the
    // resendOtp listener.
    view = Utils.a(source, R.id.tvResendOtp, "field 'tvResendOtp' and method 'resendOtp'");
    target.tvResendOtp = Utils.a(view, R.id.tvResendOtp, "field 'tvResendOtp'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.resendOtp();
      }
    });
  }
}
