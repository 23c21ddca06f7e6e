/*
 * Looks up each view the login screen needs in the source view by id, casts it to its widget type
 * and stores it in the matching field of the target activity. Every lookup is required, so a
 * missing id or a view of another type stops binding with an error that names the field. Two views
 * also get click listeners: the go button calls btnLoginClicked and the resend text calls
 * resendOtp on the target.
 */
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

public class LoginActivity_ViewBinding implements Unbinder {
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    // The go button is first found as a plain View so that one reference can be cast into the
    // field and also given the click listener.
    View view = Utils.findRequiredView(source, R.id.btnGo, "field 'btnGo' and method 'btnLoginClicked'");
    target.btnGo = Utils.castView(view, R.id.btnGo, "field 'btnGo'", ImageButton.class);
    // The debouncing listener keeps rapid repeated taps from each calling btnLoginClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnLoginClicked();
      }
    });
    target.rlNumberInput = Utils.findRequiredViewAsType(source, R.id.rlNumberInput, "field 'rlNumberInput'", RelativeLayout.class);
    target.llOtp = Utils.findRequiredViewAsType(source, R.id.llOtp, "field 'llOtp'", LinearLayout.class);
    target.etNumber = Utils.findRequiredViewAsType(source, R.id.etNumber, "field 'etNumber'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.etOtpOne = Utils.findRequiredViewAsType(source, R.id.etOtpOne, "field 'etOtpOne'", EditText.class);
    target.etOtpTwo = Utils.findRequiredViewAsType(source, R.id.etOtpTwo, "field 'etOtpTwo'", EditText.class);
    target.etOtpThree = Utils.findRequiredViewAsType(source, R.id.etOtpThree, "field 'etOtpThree'", EditText.class);
    target.etOtpFour = Utils.findRequiredViewAsType(source, R.id.etOtpFour, "field 'etOtpFour'", EditText.class);
    target.etOtpFive = Utils.findRequiredViewAsType(source, R.id.etOtpFive, "field 'etOtpFive'", EditText.class);
    target.etOtpSix = Utils.findRequiredViewAsType(source, R.id.etOtpSix, "field 'etOtpSix'", EditText.class);
    target.tvMobileCode = Utils.findRequiredViewAsType(source, R.id.tvMobileCode, "field 'tvMobileCode'", TextView.class);
    target.ivFlag = Utils.findRequiredViewAsType(source, R.id.ivFlag, "field 'ivFlag'", ImageView.class);
    target.llSpinner = Utils.findRequiredViewAsType(source, R.id.llSpinner, "field 'llSpinner'", LinearLayout.class);
    // The local view is reused for the resend text, so it too can be cast into its field and given
    // a listener that calls resendOtp.
    view = Utils.findRequiredView(source, R.id.tvResendOtp, "field 'tvResendOtp' and method 'resendOtp'");
    target.tvResendOtp = Utils.castView(view, R.id.tvResendOtp, "field 'tvResendOtp'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.resendOtp();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
