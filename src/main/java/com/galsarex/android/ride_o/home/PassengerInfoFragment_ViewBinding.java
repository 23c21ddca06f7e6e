/*
 * Wires a passenger info fragment to its layout. The constructor finds each view by id in source,
 * checks that it has the expected widget type, and stores it in the fragment's field. It also
 * attaches click handlers for the cancel, change and change-drop buttons. A missing id or a wrong
 * type throws, and the quoted description names the field, and the method where there is one, in
 * the error. The constructor needs the inflated layout, and the fragment can read its fields only
 * after this has run.
 */
package com.galsarex.android.ride_o.home;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsarex.android.ride_o.R;

public class PassengerInfoFragment_ViewBinding implements Unbinder {
  public PassengerInfoFragment_ViewBinding(final PassengerInfoFragment target, View source) {
    target.tvNotification =
        Utils.findRequiredViewAsType(source, R.id.tvNotification, "field 'tvNotification'", TextView.class);
    target.tvBusNumber =
        Utils.findRequiredViewAsType(source, R.id.tvBusNumber, "field 'tvBusNumber'", TextView.class);
    target.cvPassengerInfo =
        Utils.findRequiredViewAsType(source, R.id.cvPassengerInfo, "field 'cvPassengerInfo'", CardView.class);
    target.cvOffBoard =
        Utils.findRequiredViewAsType(source, R.id.cvOffBoard, "field 'cvOffBoard'", CardView.class);
    target.tvBusId =
        Utils.findRequiredViewAsType(source, R.id.tvBusId, "field 'tvBusId'", TextView.class);
    target.tvTripId =
        Utils.findRequiredViewAsType(source, R.id.tvTripId, "field 'tvTripId'", TextView.class);
    target.tvOffBoard =
        Utils.findRequiredViewAsType(source, R.id.tvOffBoard, "field 'tvOffBoard'", TextView.class);
    target.tvName =
        Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvPassName =
        Utils.findRequiredViewAsType(source, R.id.tvPassName, "field 'tvPassName'", TextView.class);
    target.llButtons =
        Utils.findRequiredViewAsType(source, R.id.llButtons, "field 'llButtons'", LinearLayout.class);
    target.tvPoint =
        Utils.findRequiredViewAsType(source, R.id.tvPoint, "field 'tvPoint'", TextView.class);
    // Each button is first fetched untyped into view, so the same reference can be cast into the
    // field and also given the click listener.
    View view;
    // The description names both the field and the click method, so a missing btnCancel points at
    // both bindings.
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onCancelClicked'");
    target.btnCancel =
        Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    // The debouncing listener drops a tap that arrives before the previous one is handled, so
    // onCancelClicked does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    // Same pattern as cancel: a single lookup serves both the typed field and the debounced call
    // to onChangeClicked.
    view = Utils.findRequiredView(source, R.id.btnChange, "field 'btnChange' and method 'onChangeClicked'");
    target.btnChange =
        Utils.castView(view, R.id.btnChange, "field 'btnChange'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeClicked();
      }
    });
    target.llTripCanceled =
        Utils.findRequiredViewAsType(source, R.id.llTripCanceled, "field 'llTripCanceled'", LinearLayout.class);
    target.rlNoData =
        Utils.findRequiredViewAsType(source, R.id.rlNoData, "field 'rlNoData'", RelativeLayout.class);
    target.rlInfo =
        Utils.findRequiredViewAsType(source, R.id.rlInfo, "field 'rlInfo'", RelativeLayout.class);
    target.llOffBoardStrip =
        Utils.findRequiredViewAsType(source, R.id.llOffBoardStrip, "field 'llOffBoardStrip'", LinearLayout.class);
    target.llInfoStrip =
        Utils.findRequiredViewAsType(source, R.id.llInfoStrip, "field 'llInfoStrip'", LinearLayout.class);
    target.tvPointName =
        Utils.findRequiredViewAsType(source, R.id.tvPointName, "field 'tvPointName'", TextView.class);
    target.tvSubText =
        Utils.findRequiredViewAsType(source, R.id.tvSubText, "field 'tvSubText'", TextView.class);
    target.tvNoData =
        Utils.findRequiredViewAsType(source, R.id.tvNoData, "field 'tvNoData'", TextView.class);
    target.ivProfilePic =
        Utils.findRequiredViewAsType(source, R.id.ivProfilePic, "field 'ivProfilePic'", ImageView.class);
    target.ivProfilePicOffBoard =
        Utils.findRequiredViewAsType(source, R.id.ivProfilePicOffBoard, "field 'ivProfilePicOffBoard'", ImageView.class);
    // The change-drop button is bound the same way, but only after the views above; a missing
    // earlier id throws before it is reached.
    view = Utils.findRequiredView(source, R.id.btnChangeDrop, "field 'btnChangeDrop' and method 'onChangeDropClicked'");
    target.btnChangeDrop =
        Utils.castView(view, R.id.btnChangeDrop, "field 'btnChangeDrop'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeDropClicked();
      }
    });
    target.ivSchoolLogo =
        Utils.findRequiredViewAsType(source, R.id.ivSchoolLogo, "field 'ivSchoolLogo'", ImageView.class);
    target.ivSchoolLogo2 =
        Utils.findRequiredViewAsType(source, R.id.ivSchoolLogo2, "field 'ivSchoolLogo2'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
