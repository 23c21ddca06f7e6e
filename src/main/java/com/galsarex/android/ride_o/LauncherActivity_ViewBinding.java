package com.galsarex.android.ride_o;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

public class LauncherActivity_ViewBinding implements Unbinder {

    /**
     * Sets btnGo and sends its clicks to openLoginActivity, so the target must keep both at least
     * package-visible.
     */
    public LauncherActivity_ViewBinding(final LauncherActivity target, View source) {
        View view;
        view = c.a(source, R.id.btnGo, "field 'btnGo' and method 'openLoginActivity'");
        target.btnGo = c.a(view, R.id.btnGo, "field 'btnGo'", ImageButton.class);
        view.setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.openLoginActivity();
            }
        });
    }
}
