/*
 * Shows a push-notification switch that starts from the state saved in SharedPrefHelper. Each
 * click sends a request with the stored auth token. The switch has already flipped by the time the
 * click handler runs, so its checked state is the value asked for. The response decides whether
 * that value is saved or the switch goes back to the saved one.
 */
package com.galsarex.android.ride_o.nav_options;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.galsarex.android.ride_o.data_manager.api.ApiClient;

import okhttp3.ResponseBody;

import rx.Observer;

import retrofit2.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingsFragment extends Fragment {

    @BindView(R.id.scNotToggle)
    SwitchCompat scNotToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);
        Log.d("SettingsFragment", "onCreateView: push notification button state :" + SharedPrefHelper.getInstance().isPushNotEnabled());
        // Starts from the stored flag, which ProfileFragment's profile response and this
        // fragment's own responses update.
        scNotToggle.setChecked(SharedPrefHelper.getInstance().isPushNotEnabled());
        return view;
    }

    @OnClick(R.id.scNotToggle)
    void toggleNotificationButton() {
        // Only the auth token is sent. The switch's new state is read back in onNext and is not
        // passed in the request.
        String authToken = SharedPrefHelper.getInstance().getAuthToken();
        // Network work runs on the IO scheduler, while the callbacks run on the main thread
        // because they change the switch.
        ApiClient.getApi()
                .switchNotifications(authToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Response<ResponseBody>>() {

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.d("SettingsFragment", "onError: " + e.getMessage());
                        // On a network or parsing failure the switch goes back to the stored
                        // state, undoing the flip from the click.
                        scNotToggle.setChecked(SharedPrefHelper.getInstance().isPushNotEnabled());
                    }

                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        // The preference is updated only on a 200 response. On other codes or on
                        // an error, the stored value stays unchanged and the switch goes back to it.
                        if (response.code() == 200) {
                            //toggle state ok
                            Log.d("SettingsFragment", "onNext: scToggle is checked :" +  scNotToggle.isChecked());
                            // Reads the switch when the response arrives, which is the state the
                            // click produced unless it was clicked again in the meantime.
                            SharedPrefHelper.getInstance().setPushNotState(scNotToggle.isChecked());
                        } else {
                            scNotToggle.setChecked(SharedPrefHelper.getInstance().isPushNotEnabled());
                        }
                        Log.d("SettingsFragment", "onNext: response code :" + response.code());
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }
}
