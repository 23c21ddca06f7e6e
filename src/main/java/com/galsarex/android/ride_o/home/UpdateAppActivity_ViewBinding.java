/*
 * Binds the update screen's download button to its activity. The view found by id is cast to
 * Button for the activity's field, and debounced clicks call downloadLatestVersion. A missing or
 * mistyped id fails with a message naming both the field and the method.
 */
package com.galsarex.android.ride_o.home;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsarex.android.ride_o.R;

public class UpdateAppActivity_ViewBinding implements Unbinder {
  public UpdateAppActivity_ViewBinding(final UpdateAppActivity target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.btnDownload, "field 'btnDownload' and method 'downloadLatestVersion'");
    target.btnDownload =
        Utils.castView(view, R.id.btnDownload, "field 'btnDownload'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadLatestVersion();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
