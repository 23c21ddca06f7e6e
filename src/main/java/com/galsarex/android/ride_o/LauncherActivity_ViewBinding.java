/*
 * Binds a LauncherActivity to its layout by finding btnGo in the source view, assigning it to the
 * activity's field and attaching a click listener that calls openLoginActivity.
 */
package com.galsarex.android.ride_o;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LauncherActivity_ViewBinding implements Unbinder {

    public LauncherActivity_ViewBinding(final LauncherActivity target, View source) {
        View view;
        // Throws if R.id.btnGo is missing from source, and the message names both the field and
        // the method that depend on it.
        view = Utils.findRequiredView(source, R.id.btnGo, "field 'btnGo' and method 'openLoginActivity'");
        target.btnGo = Utils.castView(view, R.id.btnGo, "field 'btnGo'", ImageButton.class);
        // The debouncing listener ignores rapid repeat taps, so one quick double tap does not
        // start LoginActivity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openLoginActivity();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
