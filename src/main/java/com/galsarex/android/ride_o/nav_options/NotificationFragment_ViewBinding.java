/*
 * Binds the notification screen's list and two text views from the source view into the fragment's
 * fields, failing with an error that names the field if an id is missing or has another type. The
 * clear text view is found as a plain View, so it can be cast into its field and given a debounced
 * listener that calls clearAllNotifications.
 */
package com.galsarex.android.ride_o.nav_options;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsarex.android.ride_o.R;

public class NotificationFragment_ViewBinding implements Unbinder {
  public NotificationFragment_ViewBinding(final NotificationFragment target, View source) {
    target.rvNotifications = Utils.findRequiredViewAsType(source, R.id.rvNotifications, "field 'rvNotifications'", RecyclerView.class);
    View view = Utils.findRequiredView(source, R.id.tvClearNot, "field 'tvClearNot' and method 'clearAllNotifications'");
    target.tvClearNot = Utils.castView(view, R.id.tvClearNot, "field 'tvClearNot'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clearAllNotifications();
      }
    });
    target.tvSeeAll = Utils.findRequiredViewAsType(source, R.id.tvSeeAll, "field 'tvSeeAll'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
