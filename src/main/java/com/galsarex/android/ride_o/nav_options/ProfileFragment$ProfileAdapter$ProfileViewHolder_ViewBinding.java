/*
 * Copies the seven row views of a profile list item into the matching ProfileViewHolder fields,
 * looking each one up by id in the inflated row. Utils.findRequiredViewAsType throws if an id is
 * absent from the row or the view has another type, so the layout and the field types must stay in
 * step. unbind clears nothing, so the holder keeps its references.
 */
package com.galsarex.android.ride_o.nav_options;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsarex.android.ride_o.R;

public class ProfileFragment$ProfileAdapter$ProfileViewHolder_ViewBinding implements Unbinder {
  public ProfileFragment$ProfileAdapter$ProfileViewHolder_ViewBinding(ProfileFragment.ProfileAdapter.ProfileViewHolder target, View source) {
    target.tvChildName = Utils.findRequiredViewAsType(source, R.id.tvChildName, "field 'tvChildName'", TextView.class);
    target.tvPickUp = Utils.findRequiredViewAsType(source, R.id.tvPickUp, "field 'tvPickUp'", TextView.class);
    target.tvDrop = Utils.findRequiredViewAsType(source, R.id.tvDrop, "field 'tvDrop'", TextView.class);
    target.tvChildId = Utils.findRequiredViewAsType(source, R.id.tvChildId, "field 'tvChildId'", TextView.class);
    target.ivProfilePic = Utils.findRequiredViewAsType(source, R.id.ivProfilePic, "field 'ivProfilePic'", ImageView.class);
    target.tvPickUpRoute = Utils.findRequiredViewAsType(source, R.id.tvPickUpRoute, "field 'tvPickUpRoute'", TextView.class);
    target.tvDropRoute = Utils.findRequiredViewAsType(source, R.id.tvDropRoute, "field 'tvDropRoute'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
