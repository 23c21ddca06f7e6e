/*
 * Binds the notification switch to SettingsFragment.scNotToggle and sends its clicks to
 * toggleNotificationButton. The lookup throws if the id is missing or the view is not a
 * SwitchCompat.
 */
package com.galsarex.android.ride_o.nav_options;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsarex.android.ride_o.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.scNotToggle, "field 'scNotToggle' and method 'toggleNotificationButton'");
    target.scNotToggle = Utils.castView(view, R.id.scNotToggle, "field 'scNotToggle'", SwitchCompat.class);
    // The debouncing listener drops a repeat click that arrives before the main thread has handled
    // the first, so one tap sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleNotificationButton();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
