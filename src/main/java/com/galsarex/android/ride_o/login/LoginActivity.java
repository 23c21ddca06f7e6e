/*
 * Phone login screen. The user picks a dial code, types a number and presses Go (or Done); after
 * local checks, loginPresenter checks the number. showOtpView then either starts Firebase phone
 * verification or says the number is unregistered. The code is verified automatically or typed
 * into six boxes whose watchers move focus forward and sign in once all six hold digits. onSuccess
 * then does the server login with the Firebase uid, and onStatusChanged opens MainActivity in a
 * new task. The verification id survives recreation through the saved state.
 */
package com.galsarex.android.ride_o.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galsarex.android.ride_o.ApplicationGlobal;
import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.presenter.AuthView;
import com.galsarex.android.ride_o.presenter.PhoneAuthPresenter;
import com.galsarex.android.ride_o.utils.PhoneNumberValidator;
import com.galsarex.android.ride_o.utils.country.CountryCodeAdapter;
import com.galsarex.android.ride_o.utils.country.CountryDialCode;
import com.galsarex.android.ride_o.home.MainActivity;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressWarnings("ConstantConditions")
public class LoginActivity extends AppCompatActivity implements LoginView, AuthView {
  /**
   * A modal spinner that cannot be cancelled; it is shown through showProgress, while error and
   * success paths also dismiss it directly.
   */
  private ProgressDialog progressDialog;
  private String countryName;

  AlertDialog.Builder noticeDialog;
  @BindView(R.id.etNumber)
  EditText etNumber;
  @BindView(R.id.btnGo)
  ImageButton btnGo;
  @BindView(R.id.progressBar)
  ProgressBar progressBar;
  /**
   * The typed digits without the dial code; they are stored on each Go click, so verification and
   * the server login use the same number even if etNumber changes later.
   */
  private String phoneNumber;
  @BindView(R.id.rlNumberInput)
  RelativeLayout rlNumberInput;
  /**
   * One of six one-character boxes; the watchers chain focus from one box to the next, and the
   * sixth box puts the code together.
   */
  @BindView(R.id.etOtpOne)
  EditText etOtpOne;
  @BindView(R.id.etOtpTwo)
  EditText etOtpTwo;
  @BindView(R.id.etOtpThree)
  EditText etOtpThree;
  @BindView(R.id.etOtpFour)
  EditText etOtpFour;
  @BindView(R.id.etOtpFive)
  EditText etOtpFive;
  @BindView(R.id.etOtpSix)
  EditText etOtpSix;
  @BindView(R.id.llOtp)
  LinearLayout llOtp;
  @BindView(R.id.tvResendOtp)
  TextView tvResendOtp;
  /**
   * The adapter is attached only once the country list has loaded; until then llSpinner has no
   * click listener, so the dialog cannot be opened.
   */
  AlertDialog.Builder countryDialog;
  @BindView(R.id.llSpinner)
  LinearLayout llSpinner;
  @BindView(R.id.ivFlag)
  ImageView ivFlag;
  @BindView(R.id.tvMobileCode)
  TextView tvMobileCode;
  private LoginPresenter loginPresenter;
  private PhoneAuthPresenter phoneAuthPresenter;
  /**
   * Set by onCodeSent and null before any code is sent; it is required to build a credential from
   * the typed code.
   */
  private String verificationId;
  private PhoneAuthProvider.ForceResendingToken resendToken;
  /**
   * At most one countdown runs at a time: showOtpInput cancels the previous one before starting
   * another, and onDestroy cancels it so that ticks stop touching this activity's views.
   */
  private CountDownTimer resendTimer;
  /**
   * Filled by showPassengers and forwarded to MainActivity; it stays null if showPassengers was
   * never called.
   */
  private ArrayList<String> passengerIds;
  /**
   * The default until the country list loads; after that it follows the country at
   * selectedCountryIndex or the one the user picks.
   */
  private String dialCode = "+91";
  /**
   * Index into the loaded country list; 0 makes the first entry the initial choice.
   */
  private int selectedCountryIndex = 0;

  /**
   * Both builders get a cancel button that only closes the dialog. This must run before the
   * country list arrives, because setupCountrySpinner adds its list to countryDialog.
   */
  private void setupDialogs() {
    noticeDialog = new AlertDialog.Builder(this);
    noticeDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });

    countryDialog = new AlertDialog.Builder(this);
    countryDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
  }

  private void setupOtpWatchers() {
    etOtpOne.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Any non-blank character moves focus to box two; a space counts as empty, and deleting a
        // character does not move focus back.
        if (s.toString().trim().length() > 0) {
          etOtpTwo.requestFocus();
        }

      }
    });

    etOtpTwo.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s.toString().trim().length() > 0) {
          etOtpThree.requestFocus();
        }
      }
    });

    etOtpThree.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s.toString().trim().length() > 0) {
          etOtpFour.requestFocus();
        }
      }
    });

    etOtpFour.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s.toString().trim().length() > 0) {
          etOtpFive.requestFocus();
        }
      }
    });

    etOtpFive.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s.toString().trim().length() > 0) {
          etOtpSix.requestFocus();
        }
      }
    });

    etOtpSix.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The code is rebuilt from all six boxes every time the last box gets a character, so a
        // blank earlier box is caught here. Example: boxes 1,2,empty,4,5,6 give "12456", which has
        // five characters, fails [0-9]{6}, and shows the "valid Otp" toast instead of signing in.
        String last = s.toString().trim();
        if (last.length() > 0) {
          String first = etOtpOne.getText().toString().trim();
          String second = etOtpTwo.getText().toString().trim();
          String third = etOtpThree.getText().toString().trim();
          String fourth = etOtpFour.getText().toString().trim();
          String fifth = etOtpFive.getText().toString().trim();
          String otp = first + second + third + fourth + fifth + last;
          Log.d("LoginActivity", "afterTextChanged: OTP entered");
          if (otp.matches("[0-9]{6}")) {
            // The dialog stays up until showError, onError or onStatusChanged dismisses it.
            showProgress(true, "Logging in...");
            // An exception while building the credential or starting sign-in (e.g. no verification
            // id yet) is shown and takes the progress dialog down.
            try {
              PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otp);
              phoneAuthPresenter.signInWithCredential(credential);
            } catch (Exception e) {
              e.printStackTrace();
              showError("Error occurred while verifying phone number");
            }
          } else {
            Toast.makeText(LoginActivity.this, "Enter a valid Otp", Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wrapping the base context with ViewPump lets its interceptors adjust views as this activity
    // inflates them.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  /**
   * Swaps the arrow for the progress bar, then checks in order that the number is non-empty, valid
   * and that the device is online. Each failure shows a toast and puts the arrow back; only the
   * passing path leaves the spinner for showOtpView or onError to reset.
   */
  @OnClick(R.id.btnGo)
  void btnLoginClicked() {
    progressBar.setVisibility(View.VISIBLE);
    btnGo.setImageDrawable(null);

    // Stored before any check, so phoneNumber always holds the most recent attempt, even a
    // rejected one.
    phoneNumber = etNumber.getText().toString();
    if (!phoneNumber.isEmpty()) {
      if (PhoneNumberValidator.isValidPhoneNumber(phoneNumber)) {
        if (ApplicationGlobal.getInstance().isConnected()) {
          // The dial code and the bare number are passed separately; they are joined only when
          // verification starts.
          loginPresenter.checkPhone(dialCode, phoneNumber);
        } else {
          Toast.makeText(this, getResources().getString(R.string.no_connectivity),
              Toast.LENGTH_SHORT).show();
          progressBar.setVisibility(View.GONE);
          btnGo.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_forward_white_24dp));
        }
      } else {
        Toast.makeText(this, "Enter a valid phone number", Toast.LENGTH_SHORT)
            .show();
        progressBar.setVisibility(View.GONE);
        btnGo.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_forward_white_24dp));
      }
    } else {
      Toast.makeText(this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
      progressBar.setVisibility(View.GONE);
      btnGo.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_forward_white_24dp));
    }
  }

  /**
   * Shared failure path: shows the message, hides the progress dialog if one exists, and returns
   * Go from spinner to arrow. onSuccess also uses it when the device is offline.
   */
  @Override
  public void onError(String message) {

    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    progressBar.setVisibility(View.GONE);
    btnGo.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_forward_white_24dp));
  }

  @Override
  public void onBackPressed() {
    finish();
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    // On recreation the pending verification id is restored, so a code typed after a rotation can
    // still build a credential; onRestoreInstanceState repeats this.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("phone_auth_verification_id")) {
        verificationId = savedInstanceState.getString("phone_auth_verification_id", "");
      }
    }
    // The presenters must exist before setupOtpWatchers, whose last watcher calls
    // phoneAuthPresenter.
    loginPresenter = new LoginPresenter(this);
    phoneAuthPresenter = new PhoneAuthPresenter(this);
    ButterKnife.bind(this);
    setupOtpWatchers();
    // Not cancellable, so the user cannot dismiss it by tapping outside while sign-in is running.
    progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(false);
    progressDialog.setIndeterminate(true);
    etNumber.requestFocus();
    // Actions other than Done return false, so the keyboard's default handling still applies to
    // them.
    etNumber.setOnEditorActionListener((view, actionId, keyEvent) -> {
      // The keyboard's Done key submits the number the same way the button does.
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        btnLoginClicked();
        return true;
      }
      Log.d("LoginActivity", "onEditorAction: event null");
      return false;
    });
    setupDialogs();

    // Load the country dial codes off the main thread
    Observable.<ArrayList<CountryDialCode>>create(subscriber -> {
          try {
            subscriber.onNext(ApplicationGlobal.getCountryList());
            subscriber.onCompleted();
          } catch (Exception e) {
            subscriber.onError(e);
          }
        })
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<ArrayList<CountryDialCode>>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
          }

          @Override
          public void onNext(ArrayList<CountryDialCode> countries) {
            setupCountrySpinner(countries);
          }
        });
  }

  @Override
  protected void onDestroy() {
    if (resendTimer != null) {
      resendTimer.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState.containsKey("phone_auth_verification_id")) {
      verificationId = savedInstanceState.getString("phone_auth_verification_id", "");
    }
  }

  /**
   * The id is saved even when null; on restore getString's default turns a saved null into the
   * empty string.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("phone_auth_verification_id", verificationId);
  }

  /**
   * Runs verification again with the stored resendToken. updateResendTimer keeps this link
   * unclickable until the 30 s countdown ends.
   */
  @OnClick(R.id.tvResendOtp)
  void resendOtp() {
    Toast.makeText(this, "A new code has been sent to the registered number", Toast.LENGTH_SHORT).show();
    Log.d("LoginActivity", "resendOtp: called");
    showOtpView(true);
  }

  /**
   * Shows the OTP row and starts a 30 s countdown that keeps the resend link disabled. With
   * shouldShow false, any progress dialog is left as it is. Each call restarts the countdown.
   */
  public void showOtpInput(boolean shouldShow) {
    if (shouldShow)
      showProgress(false, null);
    llOtp.setVisibility(View.VISIBLE);
    // Go is hidden once the OTP row appears, so from then on only the boxes and the resend link
    // drive sign-in.
    btnGo.setVisibility(View.GONE);
    etOtpOne.requestFocus();
    if (resendTimer != null) {
      resendTimer.cancel();
    }
    // 30000 ms in total with a tick every 1000 ms. At 12500 ms left, the division gives 12 and the
    // link reads "... in 12"; onFinish passes 0, which re-enables the link.
    resendTimer = new CountDownTimer(30000, 1000) {
      @Override
      public void onFinish() {
        updateResendTimer(0);
      }

      @Override
      public void onTick(long millisUntilFinished) {
        updateResendTimer(millisUntilFinished / 1000);
      }
    }.start();
  }

  /**
   * Firebase sign-in succeeded. Its uid goes with the dial code and number to the server login.
   * When offline, the server login is not attempted and the user is told so.
   */
  @Override
  public void onSuccess(String resultString) {
    // Assumes a Firebase user is signed in at this point; the uid is read again for the server
    // call.
    Log.d("LoginActivity", "onFirebaseSuccess: firebase uid :" + FirebaseAuth.getInstance().getCurrentUser().getUid());
    if (ApplicationGlobal.getInstance().isConnected()) {
      loginPresenter.loginWithServer(dialCode, phoneNumber,
          FirebaseAuth.getInstance().getCurrentUser().getUid());
    } else {
      onError(getResources().getString(R.string.no_connectivity));
    }

  }

  /**
   * Firebase failure path: hides the progress dialog and shows the message. Unlike onError, it
   * leaves the Go button as it is.
   */
  @Override
  public void showError(String resultString) {
    Log.d("LoginActivity", "onFirebaseFailed: " + resultString);
    showProgress(false, resultString);
    Toast.makeText(LoginActivity.this, resultString, Toast.LENGTH_SHORT).show();
  }

  /**
   * Does nothing while the activity is being destroyed or is finishing, so no dialog is shown on a
   * dead window. The work is posted to the UI thread so that any thread may call this. Errors from
   * show or dismiss are printed and ignored. resultString is used only when showing.
   */
  private void showProgress(final boolean shouldShow, final String resultString) {
    if (isDestroyed() || isFinishing())
      return;
    runOnUiThread(() -> {
      try {
        if (shouldShow) {
          progressDialog.setMessage(resultString);
          progressDialog.show();
        } else if (progressDialog != null) {
          progressDialog.dismiss();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }

  /**
   * Gives countryDialog the country list, makes the entry at selectedCountryIndex the current code
   * and flag, and opens the dialog when llSpinner is tapped. A pick updates the index, the shown
   * code, dialCode and countryName.
   */
  private void setupCountrySpinner(final ArrayList<CountryDialCode> countries) {
    countryDialog.setAdapter(new CountryCodeAdapter(this, countries), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        selectedCountryIndex = which;
        CountryDialCode selectedCountry = countries.get(which);
        int flagRes = selectedCountry.flagResId;
        tvMobileCode.setText(selectedCountry.dialCode);
        dialCode = selectedCountry.dialCode;
        countryName = selectedCountry.isoCode;
        // A flag id of 0 means the country has no image, so the previous flag stays.
        if (flagRes != 0) {
          ivFlag.setImageResource(flagRes);
        }
      }
    });

    CountryDialCode selectedCountry = countries.get(selectedCountryIndex);
    tvMobileCode.setText(selectedCountry.dialCode);
    dialCode = selectedCountry.dialCode;
    int flagRes = selectedCountry.flagResId;
    if (flagRes != 0) {
      ivFlag.setImageResource(flagRes);
    }
    llSpinner.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d("LoginActivity", " llSpinner onClick: called");
        countryDialog.show();
      }
    });
    if (tvMobileCode.getText().toString().isEmpty()) {
      Log.d("LoginActivity", "onPostExecute: country selected through locale");
      tvMobileCode.setText(countries.get(0).dialCode);
      ivFlag.setImageResource(countries.get(0).flagResId);
      dialCode = selectedCountry.dialCode;
    }
  }

  @Override
  public void showOtpView(boolean sendCode) {
    Log.d("LoginActivity", "isPhoneRegistered: called");
    progressBar.setVisibility(View.GONE);
    btnGo.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_forward_white_24dp));
    if (sendCode) {
      // 60 s is the SMS auto-retrieval timeout. Passing this activity scopes the callbacks to its
      // lifecycle. The token of an earlier send (null before the first) makes a resend send a new SMS.
      PhoneAuthProvider.getInstance().verifyPhoneNumber(dialCode + phoneNumber, 60L, TimeUnit.SECONDS, this,
          new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
              Log.i("LoginActivity", "onVerificationCompleted:" + credential);
              showProgress(true, "Signing in...");
              phoneAuthPresenter.signInWithCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
              Log.w("LoginActivity", "onVerificationFailed", e);
              String toastMessage = "Error occurred while verifying phone number";
              if (e instanceof FirebaseAuthInvalidCredentialsException) {
                // Keeps only the text before the first period; for example, "Bad number. Try
                // again" becomes "Bad number".
                toastMessage = e.getMessage().split("\\.")[0];
              } else if (e instanceof FirebaseTooManyRequestsException) {
                toastMessage = "Error: SMS quota exceeded. " + e.getMessage();
              }
              if (progressDialog != null) {
                progressDialog.dismiss();
              }
              showError(toastMessage);
            }

            @Override
            public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
              Log.i("LoginActivity", "onCodeSent() called with: verificationId = [" + id + "], token = [" + token + "]");
              // Stores the id for a credential built by hand and the token for a later resend,
              // then shows the boxes and restarts the countdown.
              verificationId = id;
              resendToken = token;
              showOtpInput(true);
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String verificationId) {
              super.onCodeAutoRetrievalTimeOut(verificationId);
              showOtpInput(true);
            }
          }, resendToken);
    } else {
      Toast.makeText(this, "This phone number is not registered with us", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * time is whole seconds left. Above 0 the link shows the label plus " in N" and ignores taps; at
   * 0 it shows the plain label and accepts taps.
   */
  private void updateResendTimer(long time) {
    if (time > 0) {
      tvResendOtp.setText(R.string.send_a_new_code);
      tvResendOtp.append(" in " + time);
      tvResendOtp.setClickable(false);
    } else {
      tvResendOtp.setText(R.string.send_a_new_code);
      tvResendOtp.setClickable(true);
    }
  }

  @Override
  public void showPassengers(ArrayList<String> passengerIds) {
    this.passengerIds = passengerIds;
  }

  /**
   * Final success step: closes the progress UI and starts MainActivity with the passenger ids
   * under the "passenger-" key. NEW_TASK together with CLEAR_TASK empties the existing task, so
   * back cannot return to login.
   */
  @Override
  public void onStatusChanged(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    progressDialog.dismiss();
    progressBar.setVisibility(View.GONE);
    Intent mainActivityIntent = new Intent(this, MainActivity.class);
    mainActivityIntent.putStringArrayListExtra("passenger-", passengerIds);
    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(mainActivityIntent);
    finish();
  }
}
