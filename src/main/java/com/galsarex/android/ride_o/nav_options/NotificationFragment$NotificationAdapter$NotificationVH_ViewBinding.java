/*
 * Fills a notification row holder: each of the four required views is looked up in the row's item
 * view by id, checked against its widget type and stored in the matching holder field. A missing
 * id or a view of another type ends binding with an error that names the field.
 */
package com.galsarex.android.ride_o.nav_options;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsarex.android.ride_o.R;

public class NotificationFragment$NotificationAdapter$NotificationVH_ViewBinding implements Unbinder {
  public NotificationFragment$NotificationAdapter$NotificationVH_ViewBinding(NotificationFragment.NotificationAdapter.NotificationVH target, View source) {
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvDay = Utils.findRequiredViewAsType(source, R.id.tvDay, "field 'tvDay'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
