/*
 * Wires the views of MainActivity's layout into the activity's fields and hooks two of them to
 * activity methods. The constructor does all the work: it looks up each view in source by id,
 * checks its type and assigns it to target, so it must run before the activity touches any of
 * these fields. The pickup-submit layout and the feedback button also get click listeners that
 * call back into target. unbind does nothing, so the fields and listeners stay in place for as
 * long as the views live.
 */
package com.galsarex.android.ride_o.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsarex.android.ride_o.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps no reference to target or source; all binding happens once, inside the constructor.
 */
public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    // Each lookup fails with an exception naming the field if the id is missing from source or has
    // the wrong view type, so a layout change shows up at bind time rather than as a null field
    // later.
    target.clRoot = Utils.findRequiredViewAsType(source, R.id.clRoot, "field \'clRoot\'", CoordinatorLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field \'toolbar\'", Toolbar.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigationView, "field \'navigationView\'", NavigationView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field \'drawerLayout\'", DrawerLayout.class);
    target.vpPassengerInfo = Utils.findRequiredViewAsType(source, R.id.vpPassengerInfo, "field \'vpPassengerInfo\'", ViewPager.class);
    target.flDrawerItems = Utils.findRequiredViewAsType(source, R.id.flDrawerItems, "field \'flDrawerItems\'", FrameLayout.class);
    target.tabDots = Utils.findRequiredViewAsType(source, R.id.tabDots, "field \'tabDots\'", TabLayout.class);
    target.rlInfo = Utils.findRequiredViewAsType(source, R.id.rlInfo, "field \'rlInfo\'", RelativeLayout.class);
    target.flProgressIndicator = Utils.findRequiredViewAsType(source, R.id.flProgressIndicator, "field \'flProgressIndicator\'", FrameLayout.class);
    // Bound as a plain View, so no type check is made for this field.
    target.layoutChangePickUp = Utils.findRequiredView(source, R.id.layoutChangePickUp, "field \'layoutChangePickUp\'");
    View view;
    // The view is looked up once as a plain View so that the same instance can be cast for the
    // field and given the click listener; the description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.rlSubmitPickUpPoint, "field \'rlSubmitPickUpPoint\' and method \'submitNewPickupPoint\'");
    target.rlSubmitPickUpPoint = Utils.castView(view, R.id.rlSubmitPickUpPoint, "field \'rlSubmitPickUpPoint\'", RelativeLayout.class);
    // The debouncing listener drops repeated clicks in quick succession, so a fast double tap
    // submits the new pickup point only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.submitNewPickupPoint();
      }
    });
    target.tvRouteNumber = Utils.findRequiredViewAsType(source, R.id.tvRouteNumber, "field \'tvRouteNumber\'", TextView.class);
    target.ivPickUpPoint = Utils.findRequiredViewAsType(source, R.id.ivPickUpPoint, "field \'ivPickUpPoint\'", ImageView.class);
    target.tvSubmitNewPoint = Utils.findRequiredViewAsType(source, R.id.tvSubmitNewPoint, "field \'tvSubmitNewPoint\'", TextView.class);
    target.tvInstruction = Utils.findRequiredViewAsType(source, R.id.tvInstruction, "field \'tvInstruction\'", TextView.class);
    target.tvCurrentPointName = Utils.findRequiredViewAsType(source, R.id.tvCurrentPointName, "field \'tvCurrentPointName\'", TextView.class);
    target.tvCurrentPassengerName = Utils.findRequiredViewAsType(source, R.id.tvCurrentPassengerName, "field \'tvCurrentPassengerName\'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fabFeedBack, "field \'fabFeedBack\' and method \'sendFeedBack\'");
    target.fabFeedBack = Utils.castView(view, R.id.fabFeedBack, "field \'fabFeedBack\'", FloatingActionButton.class);
    // Same debouncing as the pickup submit, so one burst of taps sends feedback once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.sendFeedBack();
      }
    });
    target.ivPickUpButtonIcon = Utils.findRequiredViewAsType(source, R.id.ivPickUpButtonIcon, "field \'ivPickUpButtonIcon\'", ImageView.class);
  }

  /**
   * Clears neither the target's fields nor the click listeners, so both keep referring to the
   * views after this call.
   */
  @Override
  public void unbind() {
  }
}
