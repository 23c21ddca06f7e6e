/*
 * Copies the list view and the four contact TextViews from the fragment's layout into
 * ProfileFragment's fields, looking each up by id; a missing id or a wrong view type makes the
 * lookup throw. This must run before loadProfile's callback writes to those fields. unbind leaves
 * the references in place.
 */
package com.galsarex.android.ride_o.nav_options;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsarex.android.ride_o.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    target.rvProfile = Utils.findRequiredViewAsType(source, R.id.rvProfile, "field 'rvProfile'", RecyclerView.class);
    target.tvNamePrimary = Utils.findRequiredViewAsType(source, R.id.tvNamePrimary, "field 'tvNamePrimary'", TextView.class);
    target.tvNameSec = Utils.findRequiredViewAsType(source, R.id.tvNameSec, "field 'tvNameSec'", TextView.class);
    target.tvContactPrimary = Utils.findRequiredViewAsType(source, R.id.tvContactPrimary, "field 'tvContactPrimary'", TextView.class);
    target.tvContactSec = Utils.findRequiredViewAsType(source, R.id.tvContactSec, "field 'tvContactSec'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
