/*
 * Drives the parent's live map screen. A profile request fills passengerDetails and builds a pager
 * over the passenger keys saved in shared preferences, and the selected page decides which
 * passenger node in the realtime database is read. For that passenger it reads the school, vehicle
 * and point nodes once and keeps value listeners on trip status, bus position, point status, ETAs,
 * passenger status, route type and the passenger's point and route ids. Most values are posted as
 * sticky EventBus events for the pager fragments, while pickup, school and bus markers are drawn
 * on the map. A change-point mode, opened from a pager fragment, swaps the map for the route's
 * unvisited points and submits the tapped one; clearAllPickUpMarkers then reattaches the
 * listeners. The drawer hosts overlay fragments, logout, calling the school and web links, and a
 * feedback button appears when a passenger without vehicle or route has a feed_back child.
 */
package com.galsarex.android.ride_o.home;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.galsarex.android.ride_o.ApplicationGlobal;
import com.galsarex.android.ride_o.LauncherActivity;
import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.presenter.AuthView;
import com.galsarex.android.ride_o.presenter.PhoneAuthPresenter;
import com.galsarex.android.ride_o.data_manager.api.ApiClient;
import com.galsarex.android.ride_o.data_manager.api.CancelTrip;
import com.galsarex.android.ride_o.data_manager.api.ChangePointRequest;
import com.galsarex.android.ride_o.data_manager.api.PassengerDetail;
import com.galsarex.android.ride_o.data_manager.api.ProfileResponse;
import com.galsarex.android.ride_o.data_manager.api.model.BusDetails;
import com.galsarex.android.ride_o.data_manager.api.model.Passenger;
import com.galsarex.android.ride_o.data_manager.api.model.RoutePoint;
import com.galsarex.android.ride_o.utils.DeviceHelper;
import com.galsarex.android.ride_o.utils.MapMarker;
import com.galsarex.android.ride_o.utils.ViewUtils;
import com.galsarex.android.ride_o.location.LocationHelper;
import com.galsarex.android.ride_o.location.SphericalInterpolator;
import com.galsarex.android.ride_o.login.LoginActivity;
import com.galsarex.android.ride_o.model.NamedPair;
import com.galsarex.android.ride_o.model.event.NoDataEvent;
import com.galsarex.android.ride_o.model.event.PassengerStatusEvent;
import com.galsarex.android.ride_o.model.event.PointPositionEvent;
import com.galsarex.android.ride_o.model.event.PointStatusEvent;
import com.galsarex.android.ride_o.model.event.ProgressEvent;
import com.galsarex.android.ride_o.model.event.SchoolDataEvent;
import com.galsarex.android.ride_o.model.event.TotalETAEvent;
import com.galsarex.android.ride_o.model.event.TotalTripTime;
import com.galsarex.android.ride_o.model.event.TripStatusEvent;
import com.galsarex.android.ride_o.model.event.VehicleDataEvent;
import com.galsarex.android.ride_o.model.event.VehicleMovementEvent;
import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.galsarex.android.ride_o.nav_options.NotificationFragment;
import com.galsarex.android.ride_o.nav_options.ProfileFragment;
import com.galsarex.android.ride_o.nav_options.SettingsFragment;
import com.galsarex.android.ride_o.route.MarkerType;
import com.galsarex.android.ride_o.utils.custom_views.TextDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import okhttp3.ResponseBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.Subscription;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Receives presenter callbacks through MainView and AuthView, gets the map through onMapReady, and
 * gets change-point and cancel requests from the pager pages through PassengerActionListener. All
 * state lives in fields shared by the database listeners, the map code and the change-point panel,
 * so every callback assumes it runs on the main thread.
 */
public class MainActivity extends AppCompatActivity implements MainView, AuthView, OnMapReadyCallback
                                                             , MapMarkerFactory.Listener,
                                                               PassengerInfoFragment.PassengerActionListener {

  private static final String TAG = "MainActivity";

  /**
   * Request code for the CALL_PHONE permission. onRequestPermissionsResult acts only on results
   * that carry this code and exactly one permission.
   */
  private static final int PER_REQUEST_CODE = 1001;

  //padding
  private static final int PADDING = 50;

  /**
   * Passenger node keys from shared preferences. The text after the last '-' is the passenger id,
   * used as the passengerDetails key; the whole key is used as a database child. For example, key
   * "abc-42" gives id "42". currentPassengerIndex picks the active entry.
   */
  private ArrayList<String> passengerKeys = new ArrayList<>();
  /**
   * Filled from the profile response, keyed by String.valueOf of each detail's id, so lookups must
   * use the id text taken from a passenger key.
   */
  private HashMap<String, PassengerDetail> passengerDetails = new HashMap<>();

  //Location
  private Location vehicleLocation, pickUpLocation, dropLocation;

  //Screen size
  private int screenHeight;
  /**
   * Screen size in pixels, read once in onCreate. createBoundsForMarkers passes it to the
   * newLatLngBounds overload that takes an explicit map size.
   */
  private int screenWidth;

  //Maps
  private GoogleMap googleMap;
  /**
   * Each of the three main markers has its tag set to the passenger id string when it is added.
   * Data callbacks compare that tag with the current passenger to tell whether a marker belongs to
   * another pager page.
   */
  private Marker vehicleMarker;
  private LatLng schoolLatLng;
  private Marker dropMarker;
  private Marker pickUpMarker;
  /**
   * Every marker that addMarkers creates also adds a MapMarker item here.
   */
  private ClusterManager<MapMarker> clusterManager;

  //Firebase Realtime Database ("RTDB")
  private DatabaseReference databaseRef, vehicleLocationRef, tripStatusRef, passengerStatusRef,
      arrivalRef, pointStatusRef, routeTypeRef, routeIdRef, routeEtaRef, pointEtaRef, pointIdRef,tripCompleteRef, feedbackRef;
  /**
   * Built once in the constructor and kept so removeAllListeners can detach the same instances.
   * routeTypeListener is the exception: getRouteType builds a new one on each call and stores it
   * here.
   */
  private ValueEventListener vehicleLocationListener, tripStatusListener, pointStatusListener,
      passengerStatusListener, pointIdListener, routeIdListener, routeEtaListener, pointEtaListener, routeTypeListener;
  /**
   * Latest vehicle info. addVehicleMarker needs it before it can create the bus marker, because
   * the bus number goes into the marker title.
   */
  private VehicleDataEvent busInfo;
  private TripStatusEvent tripStatusValue;
  private PassengerStatusEvent passengerStatus;
  private String routeType;
  /**
   * The passenger loaded for the current page. It is replaced on every getPassengerData read and
   * is mutated in place by the point id and route id listeners.
   */
  private Passenger passenger;
  /**
   * Index into passengerKeys of the page on screen. onPageSelected updates it before reloading,
   * and every ref built from a passenger key reads it.
   */
  private int currentPassengerIndex = 0 ;

  @BindView(R.id.clRoot) CoordinatorLayout clRoot;
  @BindView(R.id.drawerLayout) DrawerLayout drawerLayout;
  @BindView(R.id.toolbar) Toolbar toolbar;
  /**
   * Held so onDestroy can unsubscribe while the profile request is still in flight.
   */
  private Subscription profileSubscription;
  @BindView(R.id.rlInfo) RelativeLayout rlInfo;
  @BindView(R.id.navigationView) NavigationView navigationView;
  @BindView(R.id.flDrawerItems) FrameLayout flDrawerItems;
  private MainPresenter mainPresenter;
  private PhoneAuthPresenter phoneAuthPresenter;

  /**
   * Holds the pickup and school markers that addMarkers creates; the bus marker is not added.
   * clearMarker takes a marker out of this list before removing it from the map.
   */
  private ArrayList<Marker> markers = new ArrayList<>();

  @BindView(R.id.fabFeedBack) FloatingActionButton fabFeedBack;
  @BindView(R.id.flProgressIndicator) FrameLayout flProgressIndicator;
  private Context context;

  /**
   * Counter view for the second drawer menu item. It may be null, so every use is guarded.
   */
  TextView notificationCountView;
  /**
   * Number offered by callHQ. It is first set from the passenger node and may be overridden from
   * passengerDetails; onRequestPermissionsResult reads it to place the call once the permission is
   * granted.
   */
  private String phoneNumber = null;
  private ProgressDialog progressDialog;

  /**
   * Last sticky ProgressEvent. setToolbarMenuIcon leaves the navigation icon alone when this event
   * is finished and change-point mode is off.
   */
  private ProgressEvent lastNotification;

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context with ViewPump, so views inflated through this activity's context pass
    // through its interceptors.
    super.attachBaseContext (ViewPumpContextWrapper.wrap (newBase));
  }

  @Override
  public void onBackPressed() {
    Log.d (TAG, "onBackPressed: called");
    Log.d (TAG, "onBackPressed: change pickup view visible :" + changePickUpVisible);
    // Back is handled in priority order: an open drawer closes first, then a visible overlay
    // fragment frame hides, then change-point mode exits. Only when none of these apply does the
    // activity finish.
    if (drawerLayout.isDrawerOpen (GravityCompat.START)) {
      Log.d (TAG, "onBackPressed: drawer open");
      drawerLayout.closeDrawer (GravityCompat.START);
    }else if (flDrawerItems.getVisibility () == View.VISIBLE){
      Log.d (TAG, "onBackPressed: flDrawerItems visible");
      toggleFlDrawerVisibility (false);
    } else if (changePickUpVisible) {
      // Leaving change-point mode clears the map and reassigns every ref for the current
      // passenger. The listeners were detached when the mode was entered, so this brings the live
      // markers back.
      clearAllPickUpMarkers ();
      vpPassengerInfo.setVisibility (View.VISIBLE);
      if (passengerKeys.size ()>1){
        tabDots.setVisibility (View.VISIBLE);
      }
      layoutChangePickUp.setVisibility (View.GONE);
      // The flag is true on this path, so the flip always clears it. It must clear before
      // setToolbarMenuIcon, which reads it.
      changePickUpVisible = !changePickUpVisible;
      updateMapBounds ();
      setToolbarMenuIcon ();
    } else
      super.onBackPressed ();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    setContentView (R.layout.activity_main);
    ButterKnife.setDebug (true);
    ButterKnife.bind (this);
    // Measured before any map bounds are computed, because createBoundsForMarkers sizes its camera
    // update from these values.
    screenHeight = getResources ().getDisplayMetrics ().heightPixels;
    screenWidth = getResources ().getDisplayMetrics ().widthPixels;

    // Starts the profile request that builds the pager. Its response is delivered on the main
    // thread, so it cannot arrive before onCreate has bound the views and set context.
    getProfileDetails ();
    mainPresenter = new MainPresenter (this);
    phoneAuthPresenter = new PhoneAuthPresenter (this);
    context = this;

    // A fully transparent toolbar, so the map shows through behind the navigation icon.
    toolbar.setBackgroundColor (Color.argb (0, 0, 0, 0));
    setSupportActionBar (toolbar);
    getSupportActionBar ().setTitle ("");
    Log.d (TAG, "onCreate: count :" + SharedPrefHelper.getInstance ().getBadge ());


    SupportMapFragment mapFragment =
        (SupportMapFragment) getSupportFragmentManager ().findFragmentById (R.id.map);
    // The map arrives later in onMapReady, which sets googleMap and mapReady. The code below must
    // not depend on the map already being there.
    mapFragment.getMapAsync (this);
    setUpNavigationView ();
    initFragmentManager ();
    setToolbarMenuIcon ();

    setUpClusterManager();

    // Sends the current messaging token to the backend each time the activity is created.
    PhoneAuthPresenter.updateFcmToken (FirebaseInstanceId.getInstance().getToken());
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Re-adds the layout listener that onPause removes, so map padding follows the pager height
    // again while the screen is visible.
    if (vpPassengerInfo != null) {
      vpPassengerInfo.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    vpPassengerInfo.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (profileSubscription != null && !profileSubscription.isUnsubscribed()) {
      profileSubscription.unsubscribe();
    }
    removeAllListeners();
    vpPassengerInfo.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Location is Parcelable, so the last bus position can go straight into the saved state
    // bundle.
    outState.putParcelable("lastLocation", vehicleLocation);
    super.onSaveInstanceState(outState);
  }

  private void setToolbarMenuIcon() {

    // Badge count from shared preferences. With a count of 3, the counter shows "3" and the
    // red-point icon is used; with 0 or less, the counter is hidden and the plain menu icon is
    // used.
    int notiCount = SharedPrefHelper.getInstance ().getBadge ();
    if (notiCount <= 0 && notificationCountView != null) {
      notificationCountView.setVisibility (View.GONE);
    }else if (notificationCountView != null) {
      notificationCountView.setVisibility (View.VISIBLE);
      notificationCountView.setText (String.valueOf (notiCount));
    }

    // Skips only the icon change, so the badge counter above is still refreshed. In change-point
    // mode the icon is always reset here.
    if (lastNotification != null && lastNotification.isFinished() && !changePickUpVisible){
      Log.d (TAG, "setToolbarMenuIcon: setting toolbar icon NOT executed");
    }else {
      Log.d(TAG, "setToolbarMenuIcon: setting toolbar icon executed");
      Drawable  nav_icon;
      nav_icon = notiCount > 0 ?
              ContextCompat.getDrawable (context, R.drawable.ll_circle_white_bg_red_point) :
              ContextCompat.getDrawable (context, R.drawable.ll_circle_white_bg_black_menu);
      toolbar.setNavigationIcon(nav_icon);
    }
  }

  public void callHQ() {
    // Needs a current passenger key with a '-' in it; otherwise there is no id to match and an
    // error toast is shown instead. Key "abc-42" yields passengerId "42".
    if (passengerKeys.size() != 0 && currentPassengerIndex < passengerKeys.size() && passengerKeys.get(currentPassengerIndex).lastIndexOf("-") != -1) {

      int dashIndex = passengerKeys.get(currentPassengerIndex).lastIndexOf("-");
      String passengerId = passengerKeys.get(currentPassengerIndex).substring(dashIndex+1);

      //Check if passenger details have been obtained from backend
      if (passenger != null && !passengerDetails.isEmpty() && passengerDetails.get(passengerId) != null
          && passenger.getId() == passengerDetails.get(passengerId).getId()){
        // The school number from the profile replaces the passenger node's number only when the
        // loaded passenger and the profile entry share an id. This keeps a stale page from
        // supplying another passenger's school number.
        phoneNumber = passengerDetails.get(passengerId).getAccount_phone_number();
      }

      if (phoneNumber != null){
        AlertDialog.Builder builder = new AlertDialog
                .Builder(context);
        builder.setTitle("Call "+phoneNumber+" ?");
        builder.setNegativeButton (android.R.string.cancel, (DialogInterface dialog, int which) -> {
          dialog.cancel();
        });
        builder.setPositiveButton ("Call", (DialogInterface dialog, int which) -> {
          Log.d(TAG, "callHQ: call");
          // The permission is checked only after the user confirms. When it is missing, the
          // request's result comes back to onRequestPermissionsResult, which reads phoneNumber to
          // place the call.
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                  != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.CALL_PHONE},
                    PER_REQUEST_CODE);
            Log.d(TAG, "callHQ: permission not granted");
          } else {

            if (DeviceHelper.isSimReady(context)) {
              DeviceHelper.callNumber(context, phoneNumber);
            } else {
              Log.d(TAG, "callHQ: ");
              Toast.makeText(context, "Mobile network not found.", Toast.LENGTH_SHORT)
                      .show();
            }
          }
        });
        builder.show ();
      }else {
        Toast.makeText (context, "No contact number found for the school", Toast.LENGTH_SHORT).show ();
      }
    }else {
      Crashlytics.log ("CallHq() - Could not find acc number for passengerNo "+currentPassengerIndex);
      Toast.makeText (context, "Error finding contact number for the school", Toast.LENGTH_SHORT).show ();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // grantResults[0] is read only after permissions.length is confirmed to be 1, so the index is
    // in range.
    if (permissions.length == 1 && requestCode == PER_REQUEST_CODE) {
      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Log.i(TAG, "RC_PERM_CALL_PHONE permission granted");
        if (DeviceHelper.isSimReady(context)) {
          if (phoneNumber != null) {
            DeviceHelper.callNumber(context, phoneNumber);
            return;
          }
        }
        // Reached when the SIM is not ready or phoneNumber is null. Both cases show the network
        // toast.
        Toast.makeText(context, "Mobile network not found.", Toast.LENGTH_SHORT).show();
      } else {
        Log.d(TAG, "Some permissions are not granted ask again ");
        // The system returns true only when the user denied the permission earlier without
        // choosing not to be asked again. That is the only case where asking again can still show
        // the system prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
          showMessageOKCancel("You need to allow access to this permission in order to make the call. ",
              (DialogInterface dialog, int which) -> {
                if (which != DialogInterface.BUTTON_NEGATIVE) {
                  if (which == DialogInterface.BUTTON_POSITIVE) {
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CALL_PHONE},
                        PER_REQUEST_CODE);
                  }
                } else {
                  Toast.makeText(context, "Permission denied", Toast.LENGTH_SHORT).show();
                }
              });
        } else {
          Toast.makeText(context, "Go to Settings and enable permission", Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  /**
   * Builds an OK/Cancel dialog in which only OK gets a listener. Cancel just dismisses the dialog.
   */
  private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(message);
    builder.setPositiveButton("OK", okListener);
    builder.setNegativeButton("Cancel", null);
    builder.create().show();
  }

  /**
   * Sets the map padding.
   *
   * @param bottomPadding the bottom padding of the map, in pixels.
   */
  private void setGoogleMapPadding(int bottomPadding) {

    Log.d (TAG, "setGoogleMapPadding() called with: bottomPadding = ["+bottomPadding+"]");
    // Left and top padding are converted from dp, while the right padding and bottomPadding are
    // raw pixels. Camera bounds fitted later keep markers out of these padded edges, so the bottom
    // value keeps markers above the pager card.
    googleMap.setPadding ((int) ViewUtils.dpToPx (this, 20.0F), (int) ViewUtils.dpToPx (this, 90.0F),
        20, bottomPadding);

  }

  /**
   * Height the map must leave free at the bottom: the pager plus the dot tabs when they are shown.
   * A 300 px pager with 24 px dots gives 324.
   */
  private int getPagerHeight(){
    int vpHeight = vpPassengerInfo.getHeight ();
    if (tabDots.getVisibility () == View.VISIBLE){
      vpHeight += tabDots.getHeight ();
    }
    return vpHeight;
  }

  /**
   * Runs on every layout pass. It keeps the map's bottom padding at pager height plus 20 px, for
   * example 344 for the case above. Before onMapReady the map is null, so the padding is skipped.
   */
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

    @Override
    public void onGlobalLayout () {
      if (googleMap != null)
        setGoogleMapPadding (getPagerHeight() + 20);
      else
        Log.d(TAG, "onGlobalLayout: google map null to set height");
    }
  };


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater ().inflate(R.menu.menu_main, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Log.d (TAG, "onOptionsItemSelected: called");
    // In change-point mode, recenter keeps its usual meaning. Any other item, including home, acts
    // as a back press that leaves the mode.
    if (changePickUpVisible){
      if (item.getItemId () == R.id.action_recenter){
        recenter ();
        return super.onOptionsItemSelected (item);
      }

      //Back press operation
      setToolbarMenuIcon ();
      clearAllPickUpMarkers ();
      vpPassengerInfo.setVisibility (View.VISIBLE);
      if (passengerKeys.size ()>1){
        tabDots.setVisibility (View.VISIBLE);
      }
      layoutChangePickUp.setVisibility (View.GONE);
      // setToolbarMenuIcon ran above while the flag was still true, so its skip condition could
      // not hold and the menu icon was restored. Flipping the flag only now keeps that order.
      changePickUpVisible = !changePickUpVisible;
      updateMapBounds ();
      // Returns false so the tap is not passed on to the normal menu handling below.
      return false;
    }

    switch (item.getItemId()) {
      // Respond to the action bar's Up/Home button
      case android.R.id.home:
        // The home button first closes an overlay fragment. Only when no overlay is shown does it
        // open the drawer, and it does nothing when the drawer is already open.
        if (flDrawerItems.getVisibility () == View.VISIBLE){
          toggleFlDrawerVisibility (false);
        }else if (!drawerLayout.isDrawerOpen (GravityCompat.START)){
          drawerLayout.openDrawer (GravityCompat.START);
        }


        break;
      case R.id.action_recenter:
        recenter ();

        break;

    }
    return super.onOptionsItemSelected(item);
  }

  private void setUpClusterManager() {
    // googleMap is assigned only in onMapReady, so the manager gets whatever value the field holds
    // when this runs.
    clusterManager = new ClusterManager<> (this, googleMap);
  }

  private void setUpNavigationView() {
    navigationView.setNavigationItemSelectedListener (
            (MenuItem item) -> {
              switch (item.getItemId()){
                case R.id.nav_action_logout:
                  // Logout needs a connection. A successful sign-out comes back through onSuccess,
                  // which asks mainPresenter to log out.
                  if (ApplicationGlobal.getInstance().isConnected()){
                    phoneAuthPresenter.signOut ();
                  } else {
                    Toast.makeText (context, "No internet connection, Please try again later", Toast.LENGTH_SHORT).show ();
                  }

                  break;
                case R.id.nav_action_about:
                  openUrl ("https://school-transit.example/");
                  break;
                case R.id.nav_action_privacy_policy:
                  openUrl ("https://school-transit.example/privacy-policy/");
                  break;
                case R.id.nav_action_settings: {
                  // The settings, profile and notifications items each replace the content of the
                  // overlay frame and fade it in. Back or home later hides the frame through
                  // toggleFlDrawerVisibility(false).
                  FragmentTransaction transaction = fragmentManager.beginTransaction ();
                  transaction.replace (R.id.flDrawerItems, new SettingsFragment());
                  transaction.commit ();
                  toggleFlDrawerVisibility (true);
                  break;
                }
                case R.id.nav_action_profile: {
                  FragmentTransaction transaction = fragmentManager.beginTransaction ();
                  transaction.replace (R.id.flDrawerItems, new ProfileFragment());
                  transaction.commit ();
                  toggleFlDrawerVisibility (true);

                  break;
                }
                case R.id.nav_action_call_school:
                  callHQ ();
                  break;
                case R.id.nav_action_notifications: {
                  FragmentTransaction transaction = fragmentManager.beginTransaction ();
                  transaction.replace (R.id.flDrawerItems, new NotificationFragment());
                  transaction.commit ();
                  toggleFlDrawerVisibility (true);
                  break;
                }
              }

              // Closing drawer on item click
              drawerLayout.closeDrawer (GravityCompat.START);

              // Returning false keeps the tapped item from being shown as selected in the drawer.
              return false;
            }
    );

    // Header view of the navigation drawer
    View headerLayout =
            navigationView.getHeaderView (0);

    TextView tvParentName =
        headerLayout.findViewById (R.id.tvParentName);
    tvParentName.setText (SharedPrefHelper.getInstance ().getName ());

    TextView tvParentId =
        headerLayout.findViewById (R.id.tvParentId);
    tvParentId.setText ("Id: #"+SharedPrefHelper.getInstance ().getParentId ());




    // The unread counter sits in the action view of the menu item at index 1. Reordering the
    // drawer menu would change which view this returns.
    notificationCountView = (TextView) navigationView.getMenu ().getItem (1).getActionView ();
    if (SharedPrefHelper.getInstance ().getBadge ()>0){
      if (notificationCountView != null)
      notificationCountView.setVisibility (View.VISIBLE);
      notificationCountView.setText (String.valueOf (SharedPrefHelper.getInstance ().getBadge ()));
    }else {
      if (notificationCountView != null)
      notificationCountView.setVisibility (View.GONE);
    }

    Log.d(TAG, "setUpNavigationView: unread msg count :"+SharedPrefHelper.getInstance ().getBadge ());

  }

  /**
   * Opens the page in a custom tab first. If no app can handle that, it falls back to a plain
   * ACTION_VIEW intent, and it shows a toast only when that also fails.
   */
  private void openUrl(String url) {
    try {
      CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
      builder.setToolbarColor(Color.WHITE);
      builder.build().launchUrl(this, Uri.parse(url));
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
      } catch (Exception ex) {
        ex.printStackTrace();
        Toast.makeText(this, "Install Chrome and try again", Toast.LENGTH_SHORT).show();
      }
    }
  }

  //BUS FEEDBACK
  BusDetails feedback = null;

  /**
   * Runs from the profile response after passengerDetails has been filled, so getItem can look up
   * details for every page. It wires the dots and pager and starts loading the page at
   * currentPassengerIndex.
   */
  private void initPassengerPager() {

    // Keys are appended to passengerKeys. With saved keys, the current passenger node is read here
    // and again by the getPassengerData call below.
    if (SharedPrefHelper.getInstance().getPassengers() != null) {
      passengerKeys.addAll(SharedPrefHelper.getInstance().getPassengers());
      Log.d(TAG, "onCreate: passengers :" + passengerKeys);
      Log.d(TAG, "onCreate: loaded from local");
      getPassengerData();
    }

    // With autoRefresh on, the dots rebuild whenever the pager adapter's data changes.
    tabDots.setupWithViewPager (vpPassengerInfo, true);
    tabDots.setTabMode (TabLayout.MODE_FIXED);

    // One passenger needs no page indicator. The other places that show the dots check for more
    // than one key for the same reason.
    if (passengerKeys.size () == 1) {
      tabDots.setVisibility (View.GONE);
    }

    getPassengerData();

    boolean[] routePolylines = new boolean[passengerKeys.size ()];
    String[] pickUpMarkerKeys = new String[passengerKeys.size ()];

    // Sized to the passenger count, with the current page marked Idle.
    tripStatuses = new String[passengerKeys.size ()];
    tripStatuses[currentPassengerIndex] = "Idle";

    PassengerPagerAdapter passengerPagerAdapter =
        new PassengerPagerAdapter (
            getSupportFragmentManager ());

    vpPassengerInfo.setAdapter (passengerPagerAdapter);

    // Keeps every page alive, so instantiateItem runs for each one. Three passengers give a limit
    // of 2. With one passenger the limit is 0, which the pager raises to its minimum of 1.
    vpPassengerInfo.setOffscreenPageLimit (passengerKeys.size ()-1);
    vpPassengerInfo.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    // Registered after the adapter is set, so only later page changes reach onPageSelected.
    vpPassengerInfo.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected (int position) {
        Log.d(TAG, "onPageSelected() called with: position = [" + position + "]");
        fabFeedBack.setVisibility (View.GONE);

        // A fresh builder, so the camera fits only the new passenger's markers rather than growing
        // from the previous page's points.
        boundsBuilder = LatLngBounds.builder();
        updatePending =false;
        currentPassengerIndex = position;
        getPassengerData();
      }

      @Override
      public void onPageScrollStateChanged (int state) {

      }
    });

    Log.d(TAG, "onCreate: passengers :" + passengerKeys);
    Log.d(TAG, "onCreate: fcmToken"+ FirebaseInstanceId.getInstance().getToken ());

  }

  @OnClick(R.id.fabFeedBack)
  void sendFeedBack (){
    showFeedbackDialog();
  }

  /**
   * Builds the feedback dialog, which has an information panel and a write panel. It reads
   * feedbackRef, which getPassengerData sets only for passengers without vehicle or route, the
   * same case in which checkFeedbackNode can show the button.
   */
  private void showFeedbackDialog() {

    AlertDialog.Builder mBuilder = new AlertDialog.Builder (context);
    LayoutInflater inflater = getLayoutInflater();
    View dialogView = inflater.inflate (R.layout.layout_feedback, null);
    mBuilder.setView (dialogView);

    LinearLayout llWriteFeedbackButton = dialogView.findViewById (R.id.llWriteFeedbackButton);
    RelativeLayout rlSubmitFeedbackButton = dialogView.findViewById (R.id.rlSubmitFeedbackButton);

    LinearLayout llInformation = dialogView.findViewById(R.id.llInformation);
    LinearLayout llFeedback = dialogView.findViewById(R.id.llFeedback);

    TextView tvDriverName = dialogView.findViewById(R.id.tvDriverName);
    TextView tvRouteId = dialogView.findViewById(R.id.tvRouteId);
    TextView tvBusNumber = dialogView.findViewById(R.id.tvBusNumber);
    TextView tvRouteName = dialogView.findViewById(R.id.tvRouteName);
    TextView tvBusRegNumber = dialogView.findViewById(R.id.tvBusRegNumber);
    TextView tvPickUpPoint = dialogView.findViewById(R.id.tvPickUpPoint);

    // The dialog opens at once and its fields fill when the snapshot arrives. feedback keeps the
    // data that submitFeedback copies; until the snapshot arrives submit is refused.
    feedback = null;
    // This is a single read, so a later change to the node does not refresh an open dialog.
    feedbackRef.addListenerForSingleValueEvent(new ValueEventListener () {
      @Override
      public void onDataChange (DataSnapshot dataSnapshot) {
        if (dataSnapshot.getValue () != null){
          feedback = dataSnapshot.getValue (BusDetails.class);

          tvDriverName.setText("Driver: " + feedback.getDriver_name());
          tvRouteName.setText("ROUTE #: " + feedback.getRoute_name());
          tvBusNumber.setText("BUS NUMBER: " + feedback.getBus_id_number());
          // Shows only the text after the last '-' of the route value. For example, route "r-17"
          // shows "17".
          tvRouteId.setText("ID #: " + feedback.getRoute().substring(feedback.getRoute().lastIndexOf("-")+1));
          tvBusRegNumber.setText("BUS REGISTRATION #: " + feedback.getBus_reg_number());
          tvPickUpPoint.setText("PICKUP POINT #: " + feedback.getPoint());

        }
        Log.d (TAG, "onDataChange: feedback called");
      }

      @Override
      public void onCancelled (DatabaseError databaseError) {
        Log.i(TAG, "onCancelled() called with: databaseError = [" + databaseError.getMessage() + "]");
      }
    });

    // The window background is made transparent after create so the layout's own background and
    // shape show.
    final AlertDialog mAlertDialog = mBuilder.create();
    mAlertDialog.getWindow ().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    TextInputEditText etFeedback = dialogView.findViewById(R.id.etFeedback);

    // Switches from the information panel to the text field and from the write button to the
    // submit button. There is no way back inside the dialog.
    llWriteFeedbackButton.setOnClickListener (v -> {
        llInformation.setVisibility(View.GONE);
        llFeedback.setVisibility(View.VISIBLE);
        llWriteFeedbackButton.setVisibility(View.GONE);
        rlSubmitFeedbackButton.setVisibility(View.VISIBLE);
    });

    rlSubmitFeedbackButton.setOnClickListener (v -> {

      // Refused in order: no data yet, then empty text. Only a non-empty text with loaded data
      // copies the text and submits.
      if (feedback == null) {
        Toast.makeText(context, "Data not available, try again later!", Toast.LENGTH_SHORT).show();
      } else if (!etFeedback.getText().toString().equals("")){
        feedbackText = etFeedback.getText().toString();
        submitFeedback();
        mAlertDialog.dismiss();
      } else {
        Toast.makeText(context, "Feedback can't be empty", Toast.LENGTH_SHORT).show();
      }

    });

    mAlertDialog.show ();
  }

  /**
   * Shows the feedback button when the passenger's feed_back child exists and hides it otherwise.
   * The parsed BusDetails is used here only for logging.
   */
  private void checkFeedbackNode() {
    feedbackRef.addListenerForSingleValueEvent(new ValueEventListener () {
      @Override
      public void onDataChange (DataSnapshot dataSnapshot) {
        // Presence is judged by a non-null value, so an empty node counts as absent.
        if (dataSnapshot.getValue () != null) {
          BusDetails feedback = dataSnapshot.getValue (BusDetails.class);
          if (feedback != null) {
            Log.d (TAG, "onDataChange: driver name from feedback :" + feedback.getDriver_name ());
          }
          Log.d (TAG, "assignAllDBRef: feedback node present");
          fabFeedBack.setVisibility (View.VISIBLE);
        }else {
          fabFeedBack.setVisibility (View.GONE);
          Log.d (TAG, "assignAllDBRef: feedback node not present");
        }
      }

      @Override
      public void onCancelled (DatabaseError databaseError) {
        Log.i(TAG, "onCancelled() called with: databaseError = [" + databaseError.getMessage() + "]");
      }
    });

  }

  /**
   * Set by the submit button just before submitFeedback reads it.
   */
  String feedbackText = null;

  /**
   * Copies every field of the loaded feedback into a new request and adds the typed text. It must
   * run only after the snapshot has filled feedback, which the submit button checks.
   */
  private void submitFeedback() {

    //SEND FEEDBACK API
    BusDetails submitFeedback = new BusDetails (feedback.getAccount(), feedback.getDriver_name(), feedback.getBus_id_number(), feedback.getBus_reg_number(), feedback.getRoute(), feedback.getRoute_name(), feedback.getRoute_type(),
        feedback.getPoint(), feedbackText);
    // The request runs on the io scheduler and the observer runs on the main thread, so the view
    // and toast calls below are safe to make there.
    ApiClient.getApi ().sendFeedback (SharedPrefHelper.getInstance ().getAuthToken (),submitFeedback)
        .observeOn (AndroidSchedulers.mainThread())
        .subscribeOn (Schedulers.io ())
        .subscribe (new Observer<Response<ResponseBody>> () {

          @Override
          public void onNext (Response<ResponseBody> response) {
            Log.d(TAG, "onNext: response code for feedback :"+response.code());
            // Only 201 counts as success. Removing the database node means checkFeedbackNode will
            // later hide the button; any other code leaves everything as it was, with no message.
            if (response.code() == 201) {
              feedbackRef.removeValue();
              fabFeedBack.setVisibility(View.GONE);
              Toast.makeText (context, "Feedback successfully submitted!", Toast.LENGTH_SHORT).show ();
            }

          }

          @Override
          public void onError (Throwable e) {
            Log.d(TAG, "onError: feedback error :"+e.getMessage());
            Toast.makeText (context, "Can't submit feedback. Please try again later", Toast.LENGTH_SHORT).show ();
          }

          @Override
          public void onCompleted () {

          }
        });
  }

  /**
   * Called by both the passenger status listener and the route type listener, because either value
   * can arrive first and the branches below need both. With a null status it returns at once; an
   * unmatched route type does nothing.
   */
  private void handlePassengerStatus(){
    if (passengerStatus == null)
      return;
    /*
      Remove the vehicle marker in case the passenger is dropped
    */

    if ("Drop".equals(routeType) && "Dropped".equals(passengerStatus.getPassengerStatus())) {
      // A dropped passenger on a Drop route ends tracking. The trip time is computed, the bus
      // marker is removed, the camera is refit to the school, and the vehicle location listener is
      // detached.
      getTotalTripTimeForDrop ();

      if (vehicleMarker != null) {
        vehicleMarker.setVisible (false);
        vehicleMarker.remove();
        vehicleLatLng = null;
        createBoundsForMarkers (schoolLatLng, false);
        vehicleLocationRef.removeEventListener (vehicleLocationListener);
      }

    }else if ("PickUp".equals (routeType) && "Dropped".equals(passengerStatus.getPassengerStatus())){

      // On a PickUp route, a dropped status only triggers the trip-time calculation. The bus keeps
      // being tracked.
      getTotalTripTimeForPickUp ();
    }
  }

  private boolean updatePending = false;


  /**
   * Sticky, so the last ProgressEvent is delivered as soon as onStart registers, even if it was
   * posted while the activity was stopped.
   */
  @Subscribe (threadMode = ThreadMode.MAIN, sticky = true)
  public void onNotificationReceivedEvent(ProgressEvent event){

    lastNotification = event;
    Log.d(TAG, "onNotificationReceivedEvent: called :"+event.getProgress());
    // The event's progress value is stored as the badge count that setToolbarMenuIcon and the
    // drawer counter read.
    SharedPrefHelper.getInstance().setBadge(event.getProgress());

    setToolbarMenuIcon ();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registration is limited to the started state; onStop undoes it. Sticky events posted in
    // between reach the activity on its next start.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }


  /**
   * One entry per passenger, created in initPassengerPager.
   */
  private String[] tripStatuses;

  /**
   * Listeners are built once here and kept in fields, so the same instances can be passed to
   * removeEventListener in removeAllListeners. A fresh anonymous listener for each registration
   * could not be matched there. databaseRef is the root of the realtime database.
   */
  public MainActivity() {

    // The constructor runs before onCreate, so the root reference and the listeners exist before
    // any ref is assigned.
    databaseRef = FirebaseDatabase.getInstance().getReference();

    // Moves or creates the bus marker on each position update. On a Drop route it waits for a
    // passenger status and stops tracking once that status is Dropped; on a PickUp route it keeps
    // tracking.
    vehicleLocationListener = new ValueEventListener () {
      @Override
      public void onDataChange (DataSnapshot dataSnapshot) {

        // passenger is read without a check, so the vehicle ref must only be listened to after a
        // passenger has loaded. assignAllDBRef ensures this.
        if (dataSnapshot.getValue () != null) {
          String tag = String.valueOf(passenger.getId());
          vehicleLatLng = LocationHelper.parseLatLng (dataSnapshot.getValue().toString());

          // addMarkers receives the passenger id string as its tag argument. A marker whose getTag()
          // value is set and differs from the current passenger id was drawn for another pager
          // page. It is removed here and rebuilt below.
          if (vehicleMarker != null && vehicleMarker.getTag() != null && !tag.equals(vehicleMarker.getTag())){
            Log.d(TAG, "onDataChange: vehicle marker added when tag was not equal");
            clearMarker(vehicleMarker);
            vehicleMarker = null;
          }

          Log.d (TAG, "onDataChange: trip ongoing");

          // A PickUp route draws the bus regardless of the passenger status. addVehicleMarker
          // still hides it unless the trip is active.
          if ("PickUp".equals (routeType)) {
            Log.d (TAG, "onDataChange: trip type pickup");
            addVehicleMarker (false, dataSnapshot.getValue().toString());
          } else {

            Log.d (TAG, "onDataChange: trip type drop");

            // On a Drop route the marker is not drawn until the passenger status has arrived at
            // least once.
            if (passengerStatus == null){
              return;
            }

            if ("Dropped".equals (passengerStatus.getPassengerStatus())) {
              if (vehicleMarker != null) {
                vehicleMarker.setVisible(false);
                vehicleMarker.remove();
              }

              vehicleLatLng = null;
              createBoundsForMarkers (schoolLatLng, false);
              vehicleLocationRef.removeEventListener (vehicleLocationListener);
            }
            else {
              addVehicleMarker (true, dataSnapshot.getValue().toString());
            }
          }
        } else {
          // A missing location removes the bus marker and ends the loading overlay, since no
          // position will come for this vehicle.
          Log.d (TAG, "onDataChange: vehicle location not found");

          clearMarker (vehicleMarker);
          vehicleMarker = null;
          flProgressIndicator.setVisibility (View.GONE);
        }
      }

      @Override

      public void onCancelled (DatabaseError databaseError) {
        Log.d(TAG, "onCancelled() called with: databaseError = ["+databaseError+"]");
      }
    };

    // Keeps the latest status, acts on it together with routeType, and reposts it for the
    // fragments. A null value changes nothing.
    passengerStatusListener = new ValueEventListener () {
      @Override
      public void onDataChange (DataSnapshot dataSnapshot) {

        if (dataSnapshot.getValue() != null) {
          passengerStatus = new PassengerStatusEvent ((String) dataSnapshot.getValue() );
          Log.d(TAG, "onDataChange: passenger status "+ passengerStatus);

          Log.d (TAG, "onDataChange: route "+ routeType);

          // handlePassengerStatus runs before the event is posted, so marker removal happens in
          // the same callback that informs the fragments.
          handlePassengerStatus();
          EventBus.getDefault().postSticky(passengerStatus);

        }
      }

      @Override
      public void onCancelled (DatabaseError databaseError) {
        Log.d(TAG, "onCancelled: Firebase Database Error: " + databaseError.getMessage());
      }
    };

    // Posts the point status when one exists. Otherwise it posts an empty PointPositionEvent.
    pointStatusListener = new ValueEventListener () {
      @Override
      public void onDataChange (DataSnapshot dataSnapshot) {

        Log.d(TAG, "onDataChange: pointStatus: "+dataSnapshot );
        if (dataSnapshot.getValue() != null) {
          PointStatusEvent pointStatus = new PointStatusEvent ((String) dataSnapshot.getValue());
          EventBus.getDefault().postSticky(pointStatus);
        } else {
          // A missing status leads to a PointPositionEvent built with no arguments.
          EventBus.getDefault().postSticky(new PointPositionEvent ());
        }
      }

      @Override
      public void onCancelled (DatabaseError databaseError) {
        Log.d(TAG, "onCancelled: Firebase Database Error: " + databaseError.getMessage());
      }
    };

    // The point ETA is posted as a VehicleMovementEvent. The cast needs the node to hold a whole
    // number, which the database client returns as Long.
    pointEtaListener = new ValueEventListener () {
      @Override
      public void onDataChange (DataSnapshot dataSnapshot) {
        if (dataSnapshot.getValue() != null) {
          VehicleMovementEvent vehicleMovement =
              new VehicleMovementEvent ((Long) dataSnapshot.getValue() );

          EventBus.getDefault().postSticky(vehicleMovement);
        }
      }

      @Override
      public void onCancelled (DatabaseError databaseError) {
        Log.i(TAG, "onCancelled() called with: databaseError = [" + databaseError.getMessage() + "]");
      }
    };

    // Stores the trip status, keeps the bus marker's visibility in step with it and posts it. The
    // progress overlay ends on every callback.
    tripStatusListener = new ValueEventListener () {
      @Override
      public void onDataChange (DataSnapshot dataSnapshot) {

        if (dataSnapshot.getValue() != null) {
          // The earlier value is kept so the reload below fires only when the status moves to
          // Trip_ended, not on each repeat of it.
          TripStatusEvent previousStatus = tripStatusValue;
          tripStatusValue = new TripStatusEvent ((String) dataSnapshot.getValue() );
          if (vehicleMarker != null){
            if (tripStatusValue.getTripStatus().equals("Trip_ended")
                && (previousStatus == null || !"Trip_ended".equals(previousStatus.getTripStatus()))){
              getPassengerData();
            }

            // Runs only while a bus marker exists. Idle and Trip_ended hide it and any other
            // status shows it. A change to Trip_ended also reloads the passenger node once, which
            // reassigns every ref; the reattached listener then reports Trip_ended again.
            if (tripStatusValue.getTripStatus().equals("Idle") || tripStatusValue.getTripStatus().equals("Trip_ended")){
              vehicleMarker.setVisible(false);
            }else {
              vehicleMarker.setVisible (true);
            }
          }

          EventBus.getDefault().postSticky(tripStatusValue);

        }

        // Hidden even when the status node is empty, so a route with no status still leaves the
        // loading state.
        flProgressIndicator.setVisibility (View.GONE);

      }


      @Override
      public void onCancelled (DatabaseError databaseError) {
        Log.d(TAG, "onCancelled: Firebase Database Error: " + databaseError.getMessage());
      }
    };

    // Writes a changed point id into the current passenger and reposts that same object, so the
    // fragments see the new point.
    pointIdListener = new ValueEventListener () {
      @Override
      public void onDataChange (DataSnapshot dataSnapshot) {

        if (dataSnapshot.getValue() != null) {
          String pointId = (String) dataSnapshot.getValue ();
          passenger.setPoint_id (pointId);
          // postSticky replaces any earlier sticky Passenger, so the last posted object is what a
          // late subscriber receives.
          EventBus.getDefault().postSticky(passenger);
        }
      }

      @Override
      public void onCancelled (DatabaseError databaseError) {
        Log.d(TAG, "onCancelled: Firebase Database Error: " + databaseError.getMessage());
      }
    };

    // The route id counterpart of pointIdListener. It mutates the same passenger object and
    // reposts it.
    routeIdListener = new ValueEventListener () {
      @Override
      public void onDataChange (DataSnapshot dataSnapshot) {

        if (dataSnapshot.getValue() != null) {
          String routeId = (String) dataSnapshot.getValue ();
          passenger.setRoute_id (routeId);
          EventBus.getDefault().postSticky(passenger);
        }
      }

      @Override
      public void onCancelled (DatabaseError databaseError) {
        Log.d(TAG, "onCancelled: Firebase Database Error: " + databaseError.getMessage());
      }
    };

    // The whole-route ETA is posted as a TotalETAEvent. Like the point ETA, the value must be a
    // whole number to pass the Long cast.
    routeEtaListener = new ValueEventListener () {
      @Override
      public void onDataChange (DataSnapshot dataSnapshot) {
        if (dataSnapshot.getValue() !=null){

          // A new sticky event replaces the previous one, so the fragments always read the latest
          // ETA.
          TotalETAEvent eta = new TotalETAEvent ( (Long) dataSnapshot.getValue() );
          EventBus.getDefault().postSticky(eta);
        }
      }

      @Override
      public void onCancelled (DatabaseError databaseError) {
        Log.d(TAG, "onCancelled() called with: databaseError = ["+databaseError.getMessage()+"]");

      }
    };


  }

  /**
   * Reads the school account node once. It posts the school's location, logo, name and colours,
   * places the school marker when needed, and fits the camera to it.
   */
  private void getSchoolData() {

    databaseRef.child (passenger.getAccount_id()).addListenerForSingleValueEvent (
        new ValueEventListener () {


          @Override
          public void onDataChange (DataSnapshot dataSnapshot) {

            if (dataSnapshot.getValue() != null) {
              Log.d(TAG, "onDataChange: school marker: "+dataSnapshot.getValue ()  );
              // The account node is read as a map whose lat and lng must be stored as decimal
              // numbers, since they are cast to Double.
              Map<String,Object> location = (Map<String,Object>) dataSnapshot.getValue ();
              if (location == null)
                return;
              // Kept in a field because the Drop-route paths refit the camera to the school after
              // the bus is removed.
              schoolLatLng =
                  new LatLng ( (Double)location.get ("lat"), (Double)location.get ("lng"));
              SchoolDataEvent schoolData =
                  new SchoolDataEvent(schoolLatLng, (String)location.get ("logo")
                      , (String)location.get ("name")
                      , (String)location.get ("primary_colour")
                      , (String)location.get ("secondary_colour"));

              EventBus.getDefault().postSticky(schoolData);

              // A school marker is added when none exists or when the existing one is tagged for
              // another passenger. A marker already tagged for this passenger is kept as it is.
              if (dropMarker == null) {
                Log.d(TAG, "onDataChange: dropMarker added when null");
                addMarkers(MarkerType.DROP_MARKER, schoolLatLng, schoolData.getSchoolName(), "POINT #"+schoolData.getSchoolName()
                        , String.valueOf(passenger.getId()));
              }else if (dropMarker.getTag() != null && !dropMarker.getTag().equals(String.valueOf(passenger.getId()))){
                Log.d(TAG, "onDataChange: dropmarker added when tag was not equal");
                // clearMarker removes it from the markers list and the map. The field is then
                // nulled so addMarkers can assign a new marker.
                clearMarker(dropMarker);
                dropMarker = null;
                addMarkers(MarkerType.DROP_MARKER, schoolLatLng, schoolData.getSchoolName(), "POINT #"+passenger.getAccount_id()
                        , String.valueOf(passenger.getId()));
              }
              // Includes the school in the shared bounds and schedules the camera fit.
              createBoundsForMarkers (schoolLatLng, true);
            }else {
              flProgressIndicator.setVisibility (View.GONE);
            }
          }



          @Override
          public void onCancelled (DatabaseError databaseError) {
            Log.d(TAG, "onCancelled: Firebase Database Error: " + databaseError.getMessage());
          }
        });
  }

  private void listenRouteEta() {
    routeEtaRef.addValueEventListener (routeEtaListener);
  }

  /**
   * Shared by both trip-time methods. A start time read for one route type can still be here when
   * the other method runs.
   */
  private String startTime, arrivalTime = null;

  /**
   * Computes minutes from the route's trip_start_at to this passenger's point arrival. The start
   * time is read once and the arrival value is listened to until a duration is computed. It needs
   * vehicle, route and point ids; otherwise it returns at once.
   */
  private void getTotalTripTimeForDrop() {
    /*
      Calculate the total time taken from the start of the trip to the arrival at the drop point.
     */
    Log.d(TAG, "getTotalTripTimeForDrop: passengerInfo: " + passenger);
    Crashlytics.log ("getTotalTripTimeForDrop: passengerInfo: " + passenger);

    if (passenger.getVehicle_id () == null || passenger.getRoute_id () == null || passenger.getPoint_id () == null)
      return;

    // The start is route-wide, while arrivalRef points at the passenger's own point, which matches
    // a drop at that point.
    DatabaseReference start = databaseRef.child (passenger.getAccount_id()).child (passenger.getVehicle_id())
          .child (passenger.getRoute_id()).child ("trip_start_at");
    // arrivalRef is a field so the listener below can remove itself from the same reference.
    arrivalRef = databaseRef.child (passenger.getAccount_id()).child (passenger.getVehicle_id())
        .child (passenger.getRoute_id()).child ("points").child (passenger.getPoint_id()).child ("arrival");


    start.addListenerForSingleValueEvent (new ValueEventListener () {
      @Override
      public void onDataChange (DataSnapshot dataSnapshot) {
        if (dataSnapshot.getValue() != null) {
          // The value is split on a space and only the time part is kept. For example, a value
          // whose second part is 07:10:00 stores "07:10:00".
          startTime =  dataSnapshot.getValue().toString().split (" ")[1];
        }
      }

      @Override
      public void onCancelled (DatabaseError databaseError) {
        Log.i(TAG, "onCancelled() called with: databaseError = [" + databaseError.getMessage() + "]");
      }
    });


    // startTime is filled by a separate read, so the arrival value can come first. In that case
    // startTime is still null, nothing is computed and the listener is not yet removed.
    arrivalRef.addValueEventListener (new ValueEventListener () {
      @Override
      public void onDataChange (DataSnapshot dataSnapshot) {
        if (startTime != null && dataSnapshot.getValue()!= null){
          try {
            // Both values are parsed as time of day only, so the difference is taken within a
            // single day.
            SimpleDateFormat parser = new SimpleDateFormat ("HH:mm:ss", Locale.US);
            arrivalTime = dataSnapshot.getValue().toString().split (" ")[1];
            Date arrivalDate = parser.parse (arrivalTime);
            Date startDate = parser.parse (startTime);

            if (arrivalDate != null && startDate != null) {
              // Milliseconds divided by 60000 gives whole minutes, rounded toward zero. Start
              // 07:10:00 and arrival 07:45:30 give 2130000 ms, which posts "35".
              long diff = arrivalDate.getTime() - startDate.getTime();
              EventBus.getDefault().postSticky(new TotalTripTime (String.valueOf (diff/60000), "Drop"));
              Log.d(TAG, "getTotalTripTimeForDrop: total trip time " + diff/60000);
            }
          } catch (Exception e) {
            e.printStackTrace ();
          }
          // After one duration has been computed, or parsing failed, the listener hands itself to
          // arrivalRef.removeEventListener, the call removeAllListeners pairs with addValueEventListener.
          arrivalRef.removeEventListener (this);
        }
      }

      @Override
      public void onCancelled (DatabaseError databaseError) {
        Log.i(TAG, "onCancelled() called with: databaseError = [" + databaseError.getMessage() + "]");
      }
    });
  }

  /**
   * The PickUp counterpart. It measures from this passenger's point departure to the route's
   * trip_complete_at and needs account, vehicle, route and point ids.
   */
  private void getTotalTripTimeForPickUp(){


    if (passenger.getAccount_id () ==null || passenger.getVehicle_id() == null || passenger.getRoute_id () == null
         || passenger.getPoint_id () == null)
      return;

    // The departure value is stored whole, not split, so it must already be in HH:mm:ss form for
    // the parse below to succeed.
    DatabaseReference start = databaseRef.child (passenger.getAccount_id()).child (passenger.getVehicle_id())
        .child (passenger.getRoute_id()).child ("points").child (passenger.getPoint_id()).child ("departure");
    tripCompleteRef  = databaseRef.child (passenger.getAccount_id()).child (passenger.getVehicle_id()).child (passenger.getRoute_id())
        .child ("trip_complete_at");


    start.addListenerForSingleValueEvent (new ValueEventListener () {
      @Override
      public void onDataChange (DataSnapshot dataSnapshot) {
        if (dataSnapshot.getValue() != null) {
          // A later read from getTotalTripTimeForDrop would overwrite this shared field.
          startTime =  dataSnapshot.getValue().toString();
        }
      }

      @Override
      public void onCancelled (DatabaseError databaseError) {
        Log.i(TAG, "onCancelled() called with: databaseError = [" + databaseError.getMessage() + "]");
      }
    });


    tripCompleteRef.addValueEventListener (new ValueEventListener () {
      @Override
      public void onDataChange (DataSnapshot dataSnapshot) {
        if (startTime != null && dataSnapshot.getValue()!= null){
          // trip_complete_at is expected as a date and a time. A value without a space is ignored
          // and the listener stays, so a later value is still handled.
          if (!dataSnapshot.getValue().toString().contains (" "))
            return;

          try {
            arrivalTime = dataSnapshot.getValue().toString().split (" ")[1];
            SimpleDateFormat parser = new SimpleDateFormat ("HH:mm:ss", Locale.US);
            Date arrivalDate = parser.parse (arrivalTime);
            Date startDate = parser.parse (startTime);

            if (arrivalDate != null && startDate != null) {
              long diff = arrivalDate.getTime() - startDate.getTime();
              EventBus.getDefault().postSticky(new TotalTripTime (String.valueOf (diff/60000), "PickUp"));
              Log.d(TAG, "getTotalTripTimeForDrop: total trip time " + diff/60000);
            }
          } catch (Exception e) {
            e.printStackTrace ();
          }
          tripCompleteRef.removeEventListener (this);
        }
      }

      @Override
      public void onCancelled (DatabaseError databaseError) {
        Log.i(TAG, "onCancelled() called with: databaseError = [" + databaseError.getMessage() + "]");
      }
    });
  }

  private void listenTripStatus() {

    tripStatusRef.addValueEventListener (tripStatusListener);
  }

  /**
   * Reads the vehicle node once and posts its driver, bus number, driver id and plate as a
   * VehicleDataEvent. The result is also kept in busInfo for the bus marker title.
   */
  private void getVehicleData() {

    ValueEventListener vehicleDataListener =
        new ValueEventListener () {
          @Override
          public void onDataChange (DataSnapshot dataSnapshot) {

            if (dataSnapshot.getValue() != null) {
              // The node is read as a map of strings, so every field used here must be stored as
              // text.
              Map<String, String> busInfoRaw = (Map<String, String>) dataSnapshot.getValue ();

              String busDriverName = busInfoRaw.get("driver");
              String busId = busInfoRaw.get ("bus_id_number");
              String driverFlespiId = busInfoRaw.get ("driver_f_id");
              String busPlateNumber = busInfoRaw.get ("reg_number");
              busInfo = new VehicleDataEvent ( busId, busDriverName, driverFlespiId,
                  busPlateNumber);
              EventBus.getDefault().postSticky(busInfo);
            } else {
              // A missing vehicle node posts an empty event so the fragments can leave any earlier
              // bus info behind, and it ends the loading overlay.
              EventBus.getDefault().postSticky(new VehicleDataEvent ());
              flProgressIndicator.setVisibility (View.GONE);
            }
          }

          @Override
          public void onCancelled (DatabaseError databaseError) {
            Log.i(TAG, "onCancelled() called with: databaseError = ["+databaseError.getMessage()+"]");
          }
        };

    databaseRef.child (passenger.getAccount_id()).child (passenger.getVehicle_id()).addListenerForSingleValueEvent (vehicleDataListener);
  }

  private void listenVehicleLocation() {

    // Guards against registering before any passenger has loaded, since the listener reads
    // passenger on every update.
    if (passenger != null){

      vehicleLocationRef.addValueEventListener (vehicleLocationListener);
    }
  }



  /**
   * Assigned in onCreate; the drawer's overlay transactions need it before any menu tap.
   */
  private FragmentManager fragmentManager;
  private String passengerName;

  private void initFragmentManager() {
    fragmentManager = getSupportFragmentManager();

  }

  /**
   * Fits the camera either to the main markers, including the bus only when it is visible, or, in
   * change-point mode, to every offered point. It does nothing before the map is ready.
   */
  private void recenter() {

    LatLngBounds.Builder bounds = new LatLngBounds.Builder ();

    // Uses a fresh builder, unlike updateMapBounds, so recentering ignores points included
    // earlier.
    if (!changePickUpVisible) {
      Log.d(TAG, "recenter: change pickup not visible");
      if (pickUpMarker != null)
        bounds.include(pickUpMarker.getPosition());

      if (vehicleMarker != null) {
        if (vehicleMarker.isVisible())
          bounds.include(vehicleMarker.getPosition());
      }

      if (dropMarker != null)
        bounds.include(dropMarker.getPosition());

      if (mapReady) {
        // At least one main marker must exist, because building bounds from an empty builder
        // throws.
        if (pickUpMarker != null || vehicleMarker != null || dropMarker != null) {
          googleMap.setOnMapLoadedCallback(() -> googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), PADDING)));
        }

      } else {
        Log.d(TAG, "recenter: Map not ready");
      }
    }else {
      // In change-point mode the keys of pickUpPoints are the markers drawn by getAllPickupPoints.
      for (Map.Entry<Marker,NamedPair> pickUp : pickUpPoints.entrySet()){
        bounds.include (pickUp.getKey().getPosition());
      }

      if (mapReady) {
        googleMap.setOnMapLoadedCallback(() -> googleMap.animateCamera (CameraUpdateFactory.newLatLngBounds (bounds.build(), PADDING)));
      }

      Log.d (TAG, "recenter: change pickup visible");
    }

  }

  /**
   * Detaches every long-lived listener from its current ref. Refs are null until a passenger with
   * vehicle and route has loaded, hence the checks. The trip-time listeners are not included
   * because they remove themselves.
   */
  private void removeAllListeners() {
    if (tripStatusRef != null)
      tripStatusRef.removeEventListener (tripStatusListener);
    if (vehicleLocationRef != null)
      vehicleLocationRef.removeEventListener (vehicleLocationListener);

    if (passengerStatusRef != null)
      passengerStatusRef.removeEventListener (passengerStatusListener);

    if (pointStatusRef != null)
      pointStatusRef.removeEventListener (pointStatusListener);

    if (routeEtaRef != null){
      routeEtaRef.removeEventListener (routeEtaListener);
    }
    if (pointEtaRef != null){
      pointEtaRef.removeEventListener (pointEtaListener);
    }
    if (pointIdRef != null)
      pointIdRef.removeEventListener (pointIdListener);
    if (routeIdRef != null)
      routeIdRef.removeEventListener (routeIdListener);
    // routeTypeListener is also null until getRouteType first runs, so both need checking.
    if (routeTypeRef != null && routeTypeListener != null)
      routeTypeRef.removeEventListener (routeTypeListener);
  }

  /**
   * Removes the marker held by the object that MapMarkerFactory.create returns, when it has one.
   */
  private void removeRoute() {
    if (MapMarkerFactory.create(this,
        this).getMarker ()!= null){
      Log.d(TAG, "removeRoute: called");
      MapMarkerFactory.create( this,
          this).getMarker ().remove ();
    }
  }

  /**
   * Accumulates points across calls until a page change replaces it, so camera fits from
   * createBoundsForMarkers, createBoundsForVehicle and updateMapBounds cover every point included
   * since then.
   */
  private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder ();
  private boolean mapReady;
  private LatLng vehicleLatLng;
  private LatLng pickUpLatLng;

  /**
   * Adds the current main markers to the shared builder and schedules a camera fit. Unlike
   * recenter, it includes the bus even when hidden.
   */
  private void updateMapBounds() {
    if (pickUpMarker != null)
      boundsBuilder.include(pickUpMarker.getPosition());

    if (vehicleMarker != null) {
      boundsBuilder.include(vehicleMarker.getPosition());
    }

    if (dropMarker != null)
      boundsBuilder.include(dropMarker.getPosition());

    // The fit runs in the map-loaded callback, which replaces any callback set earlier, so only
    // the latest scheduled fit is kept.
    googleMap.setOnMapLoadedCallback(() -> googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), PADDING)));
  }

  /**
   * Removes the three main markers and nulls their fields, so the next data callbacks take their
   * "marker is null" branch and recreate them.
   */
  private void clearMainMarkers() {
    if (pickUpMarker != null) {
      pickUpMarker.remove();
      pickUpMarker = null;
    }

    if (dropMarker != null) {
      dropMarker.remove();
      dropMarker = null;
    }

    if (vehicleMarker != null) {
      vehicleMarker.remove();
      vehicleMarker = null;
    }
  }

  /**
   * Ends change-point mode on the map side. Every marker is removed, the selection and the offered
   * points are dropped, and the refs and listeners for the current passenger are assigned again.
   */
  private void clearAllPickUpMarkers() {
    // clear() removes all markers from the map but leaves the marker fields set. The pickup marker
    // drawn after a successful submit is added only after this call.
    googleMap.clear ();
    selectedPickUpMarker = null;
    pickUpPoints.clear ();
    selectedPoint = null;

    // Reattaches the listeners that onChangePickUpClicked detached.
    assignAllDBRef(passenger);

    Log.d(TAG, "clearAllPickUpMarkers: called");
  }

  /**
   * Fragments currently created by the pager adapter. Entries are added in instantiateItem and
   * removed in destroyItem.
   */
  private ArrayList<Fragment> pagerFragments = new ArrayList<> ();

  /**
   * Serves one PassengerInfoFragment per passenger key. Page state is saved and restored by the
   * state adapter when a page is destroyed.
   */
  class PassengerPagerAdapter extends FragmentStatePagerAdapter {

    private int passengerCount = 0;

    public PassengerPagerAdapter(FragmentManager fm) {
      super(fm);
      // The count is fixed when the adapter is built. Keys added later are not paged unless a new
      // adapter is set.
      this.passengerCount = passengerKeys.size ();
    }

    @Override
    public Fragment getItem(int position) {
      Log.d(TAG, "getItem() called with: position = [" + position + "]");
      // Both arguments come from the key's last '-'. The first keeps the dash, while the detail
      // lookup uses the text after it. Key "abc-42" passes "-42" and the details stored under
      // "42".
      return PassengerInfoFragment.newInstance (passengerKeys.get(position).substring(passengerKeys.get(position).lastIndexOf("-"))
          ,passengerDetails.get (passengerKeys.get(position).substring(passengerKeys.get(position).lastIndexOf("-") + 1)));
    }

    @Override
    public int getCount() {
      return this.passengerCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Tracks whatever fragment the base class returns, whether new or restored.
      Fragment fragment = (Fragment) super.instantiateItem (container, position);
      pagerFragments.add (fragment);
      return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem (container, position, object);
      // Removes by identity the fragment object that the pager hands back.
      pagerFragments.remove (object);
    }
  }

  /**
   * Reads the current passenger node once and, on success, rebuilds every listener for it. The
   * overlay shown first is hidden by whichever later callback ends the load: no vehicle or route,
   * no school or vehicle data, no location, or the trip status.
   */
  private void getPassengerData() {

    // The overlay is made clickable and brought to the front so taps do not reach the map or pager
    // while loading.
    flProgressIndicator.setVisibility (View.VISIBLE);
    flProgressIndicator.setClickable (true);
    flProgressIndicator.bringToFront ();

    DatabaseReference ref = databaseRef.child (passengerKeys.get(currentPassengerIndex));

    ValueEventListener passengerListener = new ValueEventListener() {

      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        // Maps the snapshot onto Passenger. A missing node gives null, which goes to the else
        // branch.
        passenger = dataSnapshot.getValue(Passenger.class);

        if (passenger != null) {
          Log.d(TAG, "onDataChange: passenger dataSnapshot: " + passenger);
          phoneNumber = passenger.getAccount_phone_number ();
          EventBus.getDefault().postSticky(passenger);

          passengerName = passenger.getName ();
          // Detaches the previous passenger's listeners before assignAllDBRef points the refs at
          // the new passenger, so updates for two passengers do not mix.
          removeAllListeners();
          assignAllDBRef(passenger);

          // Without vehicle or route there is no trip to follow. Only the feedback node is checked
          // and a NoDataEvent is posted for the fragments.
          if (passenger.getVehicle_id () == null || passenger.getRoute_id () == null){
            Log.d (TAG, "onDataChange: no school data");

            // feedbackRef is assigned only here, so the feedback dialog works only for a passenger
            // that took this path.
            feedbackRef = databaseRef.child (passengerKeys.get(currentPassengerIndex)).child ("feed_back");

            checkFeedbackNode();
            flProgressIndicator.setVisibility (View.GONE);

            EventBus.getDefault().postSticky(new NoDataEvent (true));
          }
        }else {
          // A missing node still detaches the old listeners and posts an empty Passenger so the
          // fragments can clear.
          removeAllListeners();
          flProgressIndicator.setVisibility (View.GONE);
          EventBus.getDefault().postSticky(new Passenger ());
        }
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
        Log.d(TAG, "onCancelled: Firebase Database Error: " + databaseError.getMessage());
      }
    };

    // A single read. Later changes to the passenger node itself are seen only through the point id
    // and route id listeners.
    ref.addListenerForSingleValueEvent (passengerListener);
  }

  /**
   * Builds every ref from the passenger's account, vehicle, route and point ids and the current
   * key, then starts the reads and listeners. Without vehicle and route it removes the bus and
   * pickup markers instead.
   */
  private void assignAllDBRef(Passenger passengerInfo) {
    // The school read depends only on the account id, so it also runs for passengers without a
    // trip.
    if (passengerInfo.getAccount_id() != null) {
      getSchoolData();
    }

    // The point-level refs also use getPoint_id, so a passenger with vehicle and route is expected
    // to have a point id as well.
    if (passengerInfo.getVehicle_id() != null && passengerInfo.getRoute_id() != null) {
      vehicleLocationRef = databaseRef.child(passengerInfo.getAccount_id()).child(passengerInfo.getVehicle_id())
          .child("lat_lng");
      tripStatusRef = databaseRef.child(passengerInfo.getAccount_id()).child(passengerInfo.getVehicle_id())
          .child(passengerInfo.getRoute_id()).child("status");
      pointStatusRef = databaseRef.child(passengerInfo.getAccount_id()).child(passengerInfo.getVehicle_id())
          .child(passengerInfo.getRoute_id()).child("points").child(passengerInfo.getPoint_id()).child("status");
      passengerStatusRef = databaseRef.child(passengerInfo.getAccount_id()).child(passengerInfo.getVehicle_id())
          .child(passengerInfo.getRoute_id()).child("points").child(passengerInfo.getPoint_id())
          .child("passengers").child(passengerKeys.get(currentPassengerIndex)).child("status");
      routeTypeRef = databaseRef.child(passengerInfo.getAccount_id()).child(passengerInfo.getVehicle_id())
          .child(passengerInfo.getRoute_id()).child("route_type");
      routeEtaRef = databaseRef.child(passengerInfo.getAccount_id()).child(passengerInfo.getVehicle_id())
          .child(passengerInfo.getRoute_id()).child("ETA");
      pointEtaRef = databaseRef.child(passengerInfo.getAccount_id()).child(passengerInfo.getVehicle_id())
          .child(passengerInfo.getRoute_id()).child("points").child(passengerInfo.getPoint_id()).child("ETA");
      // These two refs sit under the passenger's own node, not under the route, so a reassignment
      // of point or route is seen here.
      pointIdRef = databaseRef.child(passengerKeys.get(currentPassengerIndex)).child("point_id");
      routeIdRef = databaseRef.child(passengerKeys.get(currentPassengerIndex)).child("route_id");

      // The single reads come first, then the listeners. Each listener reports its current value
      // right after it is added.
      getPickUpPointData();
      getVehicleData();
      listenTripStatus();
      listenVehicleLocation();
      listenPointStatus();
      getRouteType(passenger);
      listenPointEta();
      listenRouteEta();
      listenPassengerStatus();
      listenPointId();
      listenRouteId();
      return;
    }

    // Clears markers left from a previous passenger that had a trip.
    if (vehicleMarker != null) {
      vehicleMarker.remove();
      vehicleMarker = null;
    }

    if (pickUpMarker != null) {
      pickUpMarker.remove();
      pickUpMarker = null;
    }
  }

  /**
   * Listens to the route's type with a new listener each call, stored so removeAllListeners can
   * detach it. A value updates routeType, rechecks the passenger status and is posted as a sticky
   * String.
   */
  private void getRouteType(Passenger passengerInfo) {
    if (routeTypeRef != null) {
      // Assigning inside the call keeps the field in step with the registered instance.
      routeTypeRef.addValueEventListener(routeTypeListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
          if (dataSnapshot.getValue() != null) {
            routeType = (String) dataSnapshot.getValue();
            Log.d(TAG, "onDataChange: route type :" + routeType);
            handlePassengerStatus();
            EventBus.getDefault().postSticky(routeType);
          }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
          Log.d(TAG, "onCancelled: getRoute :" + databaseError.getMessage());
        }
      });
    }
  }

  private void listenPointId() {
    if (pointIdRef != null) {
      pointIdRef.addValueEventListener (pointIdListener);
    }
  }

  private void listenRouteId() {
    if (routeIdRef != null) {
      routeIdRef.addValueEventListener (routeIdListener);
    }
  }

  /**
   * No null check here, unlike listenPointId. It is only reached from assignAllDBRef after the ref
   * has been assigned.
   */
  private void listenPassengerStatus() {
    passengerStatusRef.addValueEventListener (passengerStatusListener);
  }

  /**
   * Reads the passenger's point once. It posts its position and name, places or replaces the
   * pickup marker, and fits the camera. A missing point removes the pickup marker and the route.
   */
  private void getPickUpPointData() {
    if (passenger.getAccount_id() ==null ||  passenger.getVehicle_id() == null || passenger.getRoute_id () == null
        || passenger.getPoint_id () == null)
      return;

    // The same path as pointStatusRef without the last child, so this read returns the whole point
    // node.
    DatabaseReference ref = databaseRef.child (passenger.getAccount_id())
        .child (passenger.getVehicle_id())
        .child (passenger.getRoute_id())
        .child ("points").child (passenger.getPoint_id());

    Log.d(TAG, "getPickUpPointData: called with reference: "+ref);
    ValueEventListener pickUpPointListener =
        new ValueEventListener () {
          @Override
          public void onDataChange (DataSnapshot dataSnapshot) {
            Log.d(TAG, "onDataChange: pickup datasnapshot: "+dataSnapshot);
            if (dataSnapshot.getValue() != null) {
              Log.d(TAG, "onDataChange: pickup dataSnapshot: " + dataSnapshot);
              RoutePoint pickUpPoint = dataSnapshot.getValue(RoutePoint.class);

              // Posted before the marker work, so the fragments get the point even if marker
              // creation fails later.
              EventBus.getDefault().postSticky(new PointPositionEvent (new LatLng (pickUpPoint.getLat (), pickUpPoint.getLng ()), pickUpPoint.getName ()));
              pickUpLatLng =
                  pickUpPoint.getLatLng ();

              // The same rule as the school marker: add when none exists, replace when it is
              // tagged for another passenger, otherwise keep it.
              if (pickUpMarker == null) {
                Log.d(TAG, "onDataChange: pickup marker added when null");
                addMarkers(MarkerType.PICKUP_MARKER, pickUpLatLng, pickUpPoint.getName(), "Point #" + pickUpPoint.getId()
                    , String.valueOf(passenger.getId()));
              }else if (pickUpMarker.getTag() != null && !pickUpMarker.getTag().equals(String.valueOf(passenger.getId()))){
                Log.d(TAG, "onDataChange: pickup marker added when tag was not equal");
                clearMarker(pickUpMarker);
                pickUpMarker = null;
                addMarkers(MarkerType.PICKUP_MARKER, pickUpLatLng, pickUpPoint.getName(), "Point #" + pickUpPoint.getId()
                    , String.valueOf(passenger.getId()));
              }


              // Kept as a Location for the bounds log; the marker uses the LatLng above.
              pickUpLocation = LocationHelper.createLocation(pickUpPoint.getLat(), pickUpPoint.getLng());
              createBoundsForMarkers (pickUpPoint.getLatLng(), false);


            }else {
              // A missing point also ends the loading overlay, since this was one of the reads the
              // load waits on.
              Log.d(TAG, "onDataChange: route point null");
              clearMarker(pickUpMarker);

              pickUpMarker = null;
              removeRoute();
              flProgressIndicator.setVisibility (View.GONE);
            }
          }

          @Override
          public void onCancelled (DatabaseError databaseError) {
            Log.i(TAG, "onCancelled() called with: databaseError = ["+databaseError.getMessage()+"]");
          }
        };

    ref.addListenerForSingleValueEvent (pickUpPointListener);
  }

  private void listenPointEta() {
    if (pointEtaRef != null){
      pointEtaRef.addValueEventListener (pointEtaListener);
    }
  }

  private void listenPointStatus() {
    pointStatusRef.addValueEventListener (pointStatusListener);
  }

  /**
   * Requests the parent profile with the stored auth token. On 200 or 201 it fills
   * passengerDetails, stores the push setting and builds the pager; on 401 it sends the user to
   * login and finishes this activity.
   */
  private void getProfileDetails() {

    Log.d(TAG, "getProfileDetails: get Profile details called from main activity");

    profileSubscription = ApiClient.getApi ()
        .getProfile (SharedPrefHelper.getInstance ().getAuthToken ())
        .observeOn (AndroidSchedulers.mainThread())
        .subscribeOn (Schedulers.newThread ()).subscribe (new Observer<Response<ProfileResponse>> () {
          @Override
          public void onNext (Response<ProfileResponse> response) {

            // Without a successful response the pager is never built, so no passenger node is read
            // and no listener is attached.
            if (response.code() == 201 || response.code() == 200 ) {

              // Filled before initPassengerPager so the adapter's getItem can find details for
              // every page.
              for (PassengerDetail passengerDetail: response.body().getPassengers()){
                passengerDetails.put (String.valueOf (passengerDetail.getId()),passengerDetail);
              }

              Log.d(TAG, "onNext: is push notification is on :"+response.body().isNotificationOn ());
              SharedPrefHelper.getInstance().setPushNotState(response.body().isNotificationOn());
              initPassengerPager();
            }else if (response.code () == 401){

              // An unauthorized token ends this screen so the login flow can start again.
              Intent loginActivity = new Intent (context, LoginActivity.class);
              startActivity (loginActivity);
              finish ();
            }


          }

          @Override
          public void onError (Throwable e) {
            e.printStackTrace ();
            Log.d(TAG, "onError: profile details "+e.getMessage());
          }

          @Override
          public void onCompleted () {

          }
        });
  }

  /**
   * Shows or hides the overlay frame with a 300 ms animation and switches the home indicator.
   * While shown, the indicator is a back arrow; when hidden, it is the menu icon, with a red point
   * when the badge count is above 0.
   */
  public void toggleFlDrawerVisibility(boolean show) {
    Log.i(TAG, "toggleFlContentOtherVisibility() called with: show = [" + show + "]");
    if (show) {
      Log.d(TAG, "toggleFlDrawerVisibility: show drawer");
      // Visibility is set when the fade starts, so the frame becomes visible at once.
      YoYo.with(Techniques.FadeIn).duration(300L).interpolate(new AccelerateDecelerateInterpolator())
          .onStart(animator -> flDrawerItems.setVisibility(View.VISIBLE)).playOn(flDrawerItems);
    } else {
      Log.d(TAG, "toggleFlDrawerVisibility: hide drawer");
      // Visibility goes to GONE only when the slide ends, so for 300 ms back and home still see
      // the frame as visible.
      YoYo.with(Techniques.SlideOutLeft).duration(300L).interpolate(new AccelerateDecelerateInterpolator())
          .onEnd(animator -> flDrawerItems.setVisibility(View.GONE)).playOn(flDrawerItems);
    }
    getSupportActionBar().setHomeAsUpIndicator(show ? R.drawable.ll_circle_white_bg_black_back_arrow
        : SharedPrefHelper.getInstance().getBadge() > 0
        ? R.drawable.ll_circle_white_bg_red_point
        : R.drawable.ll_circle_white_bg_black_menu);
  }

  @Override
  public void onError(String cause) {
    // Called by the auth presenter when sign-out fails; the cause text is not shown.
    Toast.makeText (this, "Could not log out !", Toast.LENGTH_SHORT).show ();
  }

  @Override
  public void onStatusChanged(String cause) {
    // The presenter's status message is shown, then the app restarts from the launcher and this
    // screen finishes.
    Toast.makeText (this, cause, Toast.LENGTH_SHORT).show ();
    startActivity (new Intent (this, LauncherActivity.class));
    finish ();
  }

  @Override
  public void onSuccess(String cause) {
    // The auth presenter's sign-out succeeded; the main presenter then completes the logout.
    mainPresenter.logout();
    Log.d(TAG, "onFirebaseSuccess: called");
  }

  @Override
  public void showError(String message) {
    Toast.makeText (this, message, Toast.LENGTH_SHORT).show ();
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    // Stored before the UI settings, so the rest of the class sees the map from this point on.
    this.googleMap = googleMap;
    googleMap.setBuildingsEnabled (false);
    googleMap.getUiSettings().setMapToolbarEnabled (false);
    googleMap.setIndoorEnabled (false);
    googleMap.getUiSettings().setCompassEnabled (false);

    // Customise the styling of the base map using a JSON object defined
    // in a raw resource file.
    googleMap.setMapStyle(
        MapStyleOptions
            .loadRawResourceStyle(this, R.raw.map_style));

    // recenter, createBoundsForVehicle and createBoundsForMarkers skip camera moves until this is
    // true.
    mapReady = true;


  }

  /**
   * Draws the bus only while the trip is active, meaning any status other than Idle or Trip_ended.
   * The first update creates the marker when busInfo is known; later updates animate it to the new
   * position. Inactive statuses hide the marker.
   */
  private void addVehicleMarker(boolean isDropTrip, String location) {
    Log.d(TAG, "addVehicleMarker() called with: isDropTrip = [" + isDropTrip + "], location = [" + location + "]");
    Log.d(TAG, "addVehicleMarker: tripstatus " + tripStatusValue);
    // With no trip status yet, it cannot tell whether the bus should be shown.
    if (tripStatusValue == null) {
      return;
    }

    // Status "Started" passes this check and shows the marker; "Idle" goes to the else branch and
    // hides it.
    if (!"Idle".equals(tripStatusValue.getTripStatus()) && !"Trip_ended".equals(tripStatusValue.getTripStatus())) {
      if (vehicleMarker != null && !vehicleMarker.isVisible()) {
        vehicleMarker.setVisible(true);
      }
      Log.d(TAG, "addVehicleMarker: vehicle location: " + location);
      // When the bus leaves the visible area, its position is added to the shared bounds and the
      // camera refits.
      if (!googleMap.getProjection().getVisibleRegion().latLngBounds.contains(vehicleLatLng)) {
        createBoundsForVehicle(vehicleLatLng);
      }
      vehicleLocation = LocationHelper.updateLocation(vehicleLocation, location);
      // Without busInfo the marker cannot be titled. Creation waits, and moveVehicleMarker does
      // nothing while vehicleMarker is null.
      if (vehicleMarker == null && busInfo != null) {
        addMarkers(MarkerType.VEHICLE_MARKER, vehicleLatLng, "", "Bus # " + busInfo.getBusIdNumber(),
            String.valueOf(passenger.getId()));
      } else {
        // vehicleLocation has just been updated above, so the animation targets the newest
        // position.
        moveVehicleMarker(vehicleLocation);
      }
    } else {
      // A hidden marker keeps its position, so showing it again later does not need a new marker.
      if (vehicleMarker != null) {
        vehicleMarker.setVisible(false);
      }
    }
  }

  /**
   * Adds the bus position to the shared bounds and schedules a camera fit when the map is ready.
   */
  private void createBoundsForVehicle(LatLng latLng) {
    Log.d(TAG, "createBoundsForVehicle: called");
    if (latLng != null) {
      if (boundsBuilder != null) {
        boundsBuilder.include(latLng);
      }
    }
    // The bounds always hold at least latLng when it is non-null, so the fit is not built from an
    // empty builder.
    if (googleMap != null && boundsBuilder != null && mapReady
        && (latLng != null || vehicleLatLng != null || pickUpLatLng != null || dropMarker.getPosition() != null)) {
      googleMap.setOnMapLoadedCallback(() -> googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), PADDING)));
    }
  }

  /**
   * Adds latLng and, when a bus marker exists, the bus position to the shared bounds, then
   * schedules a camera fit. isSchool is not read.
   */
  private void createBoundsForMarkers(LatLng latLng, boolean isSchool) {
    Log.d(TAG, "createBoundsForMarkers: vehicle location :" + vehicleLocation + "pickUp Location :" + pickUpLocation
        + "drop location :" + dropLocation);
    Log.d(TAG, "createBoundsForMarkers() called with: latLng = [" + latLng + "]");
    // A null latLng adds nothing and schedules no camera move.
    if (latLng != null) {
      boundsBuilder.include(latLng);
    }
    if (vehicleMarker != null) {
      if (vehicleLatLng != null) {
        boundsBuilder.include(vehicleLatLng);
      }
    }
    // The size overload of newLatLngBounds works before the map view is laid out, since the map
    // size is given explicitly.
    if (mapReady && latLng != null) {
      googleMap.setOnMapLoadedCallback(() -> {
        boundsBuilder.include(latLng);
        // latLng is included again when the callback runs. Including a point twice does not change
        // the bounds.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), screenWidth, screenHeight, PADDING));
      });
    }
  }

  /**
   * Removes a marker from the markers list and the map; a null marker is ignored.
   */
  private void clearMarker(Marker marker) {
    if (marker != null) {
      Log.d(TAG, "clearMarker: marker " + marker.getTag() + " cleared");
      markers.remove(marker);
      marker.remove();
    }
  }

  /**
   * Creates the marker for one of the three types and stores it in the matching field, tagged with
   * the passenger id passed as tag. Pickup and school markers also go into markers and
   * markerOptionsList.
   */
  private void addMarkers(MarkerType markerType, LatLng latLng, String pointName, String title, String tag) {
    Log.d(TAG, "addMarkers() called with: marker = [" + markerType + "], latLng = [" + latLng + "], pointName = ["
        + pointName + "], title = [" + title + "], tag = [" + tag + "]");
    Log.d(TAG, "addMarkers: passenger no :" + currentPassengerIndex);
    TextView textView = new TextView(this);
    IconGenerator iconGenerator = new IconGenerator(this);
    textView.setText(pointName);
    iconGenerator.setContentView(textView);
    // A cluster item is added for every marker type.
    MapMarker clusterItem = new MapMarker(latLng.latitude, latLng.longitude, title, pointName);
    clusterManager.addItem(clusterItem);
    switch (markerType) {
      case PICKUP_MARKER: {
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmapFromDrawable(context, R.drawable.ic_pickup_32)));
        options.position(latLng);
        options.title(title);
        options.snippet(pointName);
        pickUpMarker = googleMap.addMarker(options);
        pickUpMarker.setTag(tag);
        // Only the pickup marker opens its info window on creation.
        pickUpMarker.showInfoWindow();
        markers.add(pickUpMarker);
        markerOptionsList.add(options);
        break;
      }
      case DROP_MARKER: {
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmapFromDrawable(context, R.drawable.ic_school_icon_48)));
        options.position(latLng);
        options.title(title);
        options.snippet(pointName);
        dropMarker = googleMap.addMarker(options);
        dropMarker.setTag(tag);
        markers.add(dropMarker);
        markerOptionsList.add(options);
        break;
      }
      case VEHICLE_MARKER: {
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmapFromDrawable(context, R.drawable.ic_school_bus)));
        options.position(latLng);
        // Centered on the position so rotation turns the bus in place. A zIndex of 1 draws it
        // above the pickup and school markers.
        options.anchor(0.5F, 0.5F);
        options.zIndex(1.0F);
        options.title(title);
        vehicleMarker = googleMap.addMarker(options);
        vehicleMarker.setTag(tag);
        break;
      }
      default:
        break;
    }
  }

  /**
   * Turns from current toward remainingLegAngle along the shorter way round, scaled by fraction,
   * with the result in 0–360. Both angles are in degrees.
   */
  private static float interpolateBearing(float fraction, float current, float remainingLegAngle) {
    // The clockwise gap from current to target, in 0–360. From 350 to 10 the gap is 20.
    float normalizeEndValue = (remainingLegAngle - current + 360) % 360;
    float deceleration = normalizeEndValue > 180 ? -1 : 1;
    normalizeEndValue = deceleration * (normalizeEndValue > 180 ? 360 - normalizeEndValue : normalizeEndValue);
    // For 350 to 10 at fraction 0.5: 0.5*20 + 350 + 360 = 720, which gives 0. For 10 to 350 the
    // gap is 340, so the turn becomes -20 and 0.5 gives 0 again.
    return ((fraction * normalizeEndValue) + current + 360) % 360;
  }

  /**
   * Options of the pickup and school markers that addMarkers creates.
   */
  private ArrayList<MarkerOptions> markerOptionsList = new ArrayList<>();

  /*
    Move vehicle marker to updated position
  */
  public void moveVehicleMarker(Location location) {

    // Animates the bus over 3.2 s along the great circle from its current position to location.
    // Its rotation turns from the current angle to the heading between the two points.
    if (vehicleMarker != null) {
      SphericalInterpolator interpolator = new SphericalInterpolator.GreatCircleInterpolator ();

      ValueAnimator valueAnimator = new ValueAnimator();

      LatLng start = vehicleMarker.getPosition();
      float startAngle = vehicleMarker.getRotation();

      // computeHeading returns degrees in [-180, 180). interpolateBearing's +360 % 360 brings
      // negative headings into range; a heading of -90 from 0 becomes a turn of -90.
      float targetBearing = (float) SphericalUtil.computeHeading(start, toLatLng(location));

      float direction = getTurnDirection(startAngle, location.getBearing());

      valueAnimator.addUpdateListener(animation -> {
        try {

          // Another listener can remove the bus marker and null the field while the animation
          // runs, so each frame checks it again.
          if (vehicleMarker == null)
            return;

          float fraction = animation.getAnimatedFraction();

          LatLng interpolatedPosition = interpolator.interpolate(fraction, start, toLatLng(location));

          float bearing = interpolateBearing(fraction, startAngle, targetBearing);

          vehicleMarker.setRotation(bearing);

          vehicleMarker.setPosition(interpolatedPosition);

        } catch (Exception ex) {
          ex.printStackTrace();
        }
      });

      // The animator runs from 0 to 1, so the animated fraction feeds both interpolations
      // directly.
      valueAnimator.setFloatValues(0, 1);
      valueAnimator.setDuration(3200);
      valueAnimator.start();
    }
  }


  /**
   * Returns 0 when the bearings are equal, -1 when the end is more than 180 degrees past the
   * start, and 1 otherwise. From 10 to 200 the gap is 190, which gives -1; any negative gap gives
   * 1.
   */
  private float getTurnDirection(float bearingStart, float bearingEnd) {
    Log.d(TAG, "whichWayToTurn() called with: currentDirection = [" + bearingStart + "], targetDirection = [" + bearingEnd + "]");
    float direction = 0;
    float angle = bearingEnd - bearingStart;
    if (Math.abs(angle) == 0){
      direction = 0;
    } else if (angle > 180) {
      direction = -1;
    } else {
      direction = 1;
    }

    return direction;
  }

  /**
   * Drops everything but latitude and longitude from the Location.
   */
  private LatLng toLatLng(Location location){
    return new LatLng (location.getLatitude(), location.getLongitude());
  }

  /**
   * Either status opens the change-point panel. The navigation icon becomes a back arrow and the
   * mode flag flips on.
   */
  @Override
  public void onChangeRequested(Passenger passenger, String status) {
    if (status.equals("PickUp")) {
      onChangePickUpClicked(passenger);
    } else {
      onChangePickUpClicked(passenger);
    }

    toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ll_circle_white_bg_black_back_arrow));
    // Set after the panel is built, so changes made while building the panel happen with the mode
    // still off.
    changePickUpVisible = !changePickUpVisible;
  }

  private boolean changePickUpVisible = false;

  /**
   * Replaces the pager with the change-point panel, showing the passenger name and the route and
   * point numbers. It then detaches the live listeners and reads all points of the route once to
   * draw them.
   */
  public void onChangePickUpClicked(Passenger passenger) {
   Log.d(TAG, "onChangePickUpClicked: passenger details: "+ passenger.toString());
    vpPassengerInfo.setVisibility (View.GONE);
    tabDots.setVisibility (View.GONE);
    layoutChangePickUp.setVisibility (View.VISIBLE);
    tvCurrentPassengerName.setText (this.passenger.getName ());
    // Only the text after the last '-' is shown. Route "r-17" shows "ROUTE # 17".
    tvRouteNumber.setText ("ROUTE # "+passenger.getRoute_id ().substring (passenger.getRoute_id().lastIndexOf("-")+1));

    TextDrawable.TextDrawableConfig drawableConfig = TextDrawable.builder().configure();
    drawableConfig.borderWidth(1);
    drawableConfig.bold();
    // The point number is drawn as a text drawable, for example "5" for point id "x-5".
    ivPickUpPoint.setImageDrawable(drawableConfig.finish().build
        (passenger.getPoint_id ().substring (passenger.getPoint_id().lastIndexOf("-")+1), Color.BLACK));

    if("PickUp".equals(routeType)){
      tvSubmitNewPoint.setText ("SUBMIT NEW PICKUP POINT");
      tvInstruction.setText ("To choose a new pickup point for your current trip, " +
          "tap the required point number on the map and submit your choice.");
    }else {
      tvSubmitNewPoint.setText ("SUBMIT NEW DROP POINT");
      tvInstruction.setText ("To choose a new drop point for your current trip, " +
              "tap the required point number on the map and submit your choice.");
    }
    ivPickUpPoint.bringToFront ();

    // The listeners are detached so live updates cannot redraw the main markers while the map
    // shows the offered points. clearAllPickUpMarkers reattaches them.
    removeAllListeners();
    DatabaseReference pickUpRef =
        databaseRef.child (passenger.getAccount_id ())
          .child (passenger.getVehicle_id ())
            .child (passenger.getRoute_id ()).child ("points");
    ValueEventListener pickup =
        new ValueEventListener () {
          @Override
          public void onDataChange (DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null){
              Map<String,Object> pickUpData =
                  ( Map<String,Object> ) dataSnapshot.getValue ();

              getAllPickupPoints(pickUpData, passenger);

            }
          }

          @Override
          public void onCancelled (DatabaseError databaseError) {
            Log.i(TAG, "onCancelled() called with: databaseError = ["+databaseError.getMessage()+"]");
          }
        };

    // A single read, so the offered points do not change while the panel is open.
    pickUpRef.addListenerForSingleValueEvent (pickup);
  }

  /**
   * Maps each drawn point marker to its id and name. Marker taps, recenter and submit all look
   * points up here.
   */
  private HashMap<Marker,NamedPair> pickUpPoints =  new HashMap<> ();

  /**
   * Clears the map and draws one marker for each unvisited route point, skipping the parking
   * child. The passenger's current point gets its own look, and the camera fits to all drawn
   * points. Submit starts grey until another point is picked.
   */
  private void getAllPickupPoints(Map<String,Object> data, Passenger passenger) {

    removeRoute();

    // clear() removes everything from the map, and clearMainMarkers then nulls the fields so no
    // removed marker is reused.
    googleMap.clear ();
    clearMainMarkers();

    LatLngBounds.Builder pickUpBounds = new LatLngBounds.Builder ();

    Log.d(TAG, "getAllPickupPoints() called with: points = [" + data + "]");
    // Grey means nothing is selected yet; onMarkerClick turns it green on a valid choice.
    rlSubmitPickUpPoint.setBackgroundColor (ContextCompat.getColor(context, R.color.feedback_button_grey));
    boolean noUnvisitedPoint = true;

    for (Map.Entry<String, Object> entry : data.entrySet()) {
      Log.d(TAG, "getAllPickupPoints: point map: " + entry.getValue());
      // parking is a child of points but not a point, so it has no id or status to read.
      if (entry.getKey ().equals("parking")){
        continue;
      }
      Map<String,Object> points = (Map<String,Object>) entry.getValue();
      // Only points with an id and status "Not visited" are offered; visited points cannot be
      // chosen.
      if (points.get("id") != null && points.get ("status").equals ("Not visited")) {

          boolean isCurrent = false;
        //the last fragment of pickup_point id is the id number to show in arrival
        if (String.valueOf (points.get ("id")).equals (passenger.getPoint_id ().substring(passenger.getPoint_id().lastIndexOf("-")+1))) {

          // The current point is found by comparing the numeric id with the text after the last
          // '-' of the passenger's point id. Point id "x-5" matches id 5.
          isCurrent = true;
          tvCurrentPointName.setText ((String) points.get ("name"));
        }

        Log.d(TAG, "getAllPickupPoints: arrival time: "+points.get ("arrival") + " pickup point name: "+points.get ("name"));


        int id = ((Long) points.get ("id")).intValue();
        LatLng point = new LatLng ((Double) points.get ("lat"), (Double)points.get ("lng"));
        View markerView;

        if (isCurrent) {
          markerView = createPickupMarkerView(false, isCurrent, String.valueOf (id), (String) points.get ("name"));
        } else {
          markerView = createPickupMarkerView(false, isCurrent,String.valueOf(id) , (String) points.get("name"));
        }

        MarkerOptions options =
            new MarkerOptions ();
        options.position (point);
        // The marker icon is a bitmap drawn from the inflated view, so later highlight changes
        // must replace the icon.
        options.icon (BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmapFromView(this, markerView)));
        Marker marker = googleMap.addMarker(options);

        // The id is kept as text, and submit turns it back into an Integer.
        pickUpPoints.put (marker, new NamedPair (String.valueOf (id), (String) points.get ("name")));
        googleMap.setOnMarkerClickListener (markerClickListener);

        pickUpBounds.include(point);
        if (isCurrent){
          Log.d(TAG, "getAllPickupPoints: current marker: "+marker);
          currentPickUpMarker = marker;
        }
        noUnvisitedPoint = false;

      }
    }

    Log.d(TAG, "getAllPickupPoints: no unvisited "+ noUnvisitedPoint);
    // With no offered points there are no bounds to fit, so the instruction names the route type
    // instead.
    if (!pickUpPoints.isEmpty()) {
      googleMap.setOnMapLoadedCallback(() -> googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(pickUpBounds.build(), PADDING)));
    }else if ("Drop".equals (routeType)){
      tvInstruction.setText ("No drop points available");
    } else if ("PickUp".equals (routeType)){
      tvInstruction.setText ("No pick up points available");
    }

    if (!noUnvisitedPoint)
      Log.d(TAG, "getAllPickupPoints: pickup points: " + pickUpPoints);

  }

  /**
   * Marker of the passenger's present point, used to restore its icon and to refuse it as a new
   * choice.
   */
  private Marker currentPickUpMarker;

  /**
   * The highlighted choice, if any; its icon is reset when another marker is tapped.
   */
  private Marker selectedPickUpMarker;

  /**
   * One listener shared by all offered point markers. It relies on pickUpPoints holding every
   * marker tapped while change-point mode is on.
   */
  private GoogleMap.OnMarkerClickListener markerClickListener =
      new GoogleMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
          // In change-point mode a tap selects a point. The previous selection gets its plain icon
          // back, and the tapped one is highlighted and turns submit green. Outside that mode the
          // tap only shows the info window.
          Log.d(TAG, "onMarkerClick: ChangePickUpView visible: "+ changePickUpVisible);

          if (changePickUpVisible) {

            // Restores the previous selection's icon, using the current-point look when it is the
            // current point.
            if (selectedPickUpMarker != null && selectedPickUpMarker != marker) {
              View markerView;

              // The current point keeps its distinct look even after being deselected.
              if (selectedPickUpMarker == currentPickUpMarker){
                markerView = createPickupMarkerView(false, true,
                    pickUpPoints.get(selectedPickUpMarker).getFirst(), pickUpPoints.get(selectedPickUpMarker).getSecond());
              }else {

                markerView = createPickupMarkerView(false, false,
                    pickUpPoints.get(selectedPickUpMarker).getFirst(), pickUpPoints.get(selectedPickUpMarker).getSecond());
              }

              selectedPickUpMarker.setIcon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmapFromView(context, markerView)));
            }

            Log.d(TAG, "onMarkerClick: current marker: "+ currentPickUpMarker + " marker clicked: "+ marker);
            View markerView;

            // Choosing the current point clears the selection. Submit goes grey and asks for
            // another point.
            if (marker.equals(currentPickUpMarker)){
              markerView = createPickupMarkerView(false, true, pickUpPoints.get(marker).getFirst(), pickUpPoints.get(marker).getSecond());
              rlSubmitPickUpPoint.setBackgroundColor(ContextCompat.getColor(context, R.color.feedback_button_grey));
              selectedPickUpMarker = null;
              selectedPoint = null;
              ivPickUpButtonIcon.setVisibility(View.VISIBLE);
              tvInstruction.setText("Select a point other than your current point");
              tvSubmitNewPoint.setText("Submit New Point");

            }else {
              Log.d(TAG, "onMarkerClick: not current marker");

              // Any other point becomes the selection, is drawn selected, turns submit green and
              // names the new point by route type.
              markerView = createPickupMarkerView(true, false, pickUpPoints.get(marker).getFirst(),pickUpPoints.get(marker).getSecond());
              rlSubmitPickUpPoint.setBackgroundColor(ContextCompat.getColor(context, R.color.button_submit_green));
              ivPickUpButtonIcon.setVisibility(View.GONE);
              if ("PickUp".equals (routeType)){
                tvInstruction.setText("New Pickup point: "+pickUpPoints.get(marker).getFirst()+", "+pickUpPoints.get(marker).getSecond());
                tvSubmitNewPoint.setText("Submit Pickup: #"+pickUpPoints.get(marker).getFirst());
              }else {
                tvInstruction.setText("New Drop point: "+pickUpPoints.get(marker).getFirst()+", "+pickUpPoints.get(marker).getSecond());
                tvSubmitNewPoint.setText("Submit Drop: #"+pickUpPoints.get(marker).getFirst());
              }
              // selectedPoint is what submit reads; selectedPickUpMarker drives the icon reset on
              // the next tap. Both point to the same marker here.
              selectedPoint = marker;
              selectedPickUpMarker = marker;
            }

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmapFromView(context, markerView)));
            // The tag becomes the point id, which submit later uses as the title of the new pickup
            // marker.
            marker.setTag(""+pickUpPoints.get(marker).getFirst());
            Toast.makeText(getApplicationContext(), pickUpPoints.get(marker).getSecond(), Toast.LENGTH_SHORT).show();
          } else {
            marker.showInfoWindow();
          }

          // Returning false keeps the map's default tap behaviour, which moves the camera to the
          // marker and opens its info window.
          return false;
        }
      };

    /**
     * Set only by onMarkerClick on a point other than the current one, and cleared on deselect,
     * clear or successful submit.
     */
    private Marker selectedPoint;
    @BindView(R.id.layoutChangePickUp) View layoutChangePickUp;
    @BindView(R.id.tabDots) TabLayout tabDots;
    @BindView(R.id.ivPickUpPoint) ImageView ivPickUpPoint;
    @BindView(R.id.tvCurrentPassengerName) TextView tvCurrentPassengerName;
    @BindView(R.id.tvRouteNumber) TextView tvRouteNumber;
    @BindView(R.id.tvInstruction) TextView tvInstruction;
    @BindView(R.id.tvSubmitNewPoint) TextView tvSubmitNewPoint;
    @BindView(R.id.rlSubmitPickUpPoint) RelativeLayout rlSubmitPickUpPoint;
    @BindView(R.id.ivPickUpButtonIcon) ImageView ivPickUpButtonIcon;
    @BindView(R.id.vpPassengerInfo) ViewPager vpPassengerInfo;
    @BindView(R.id.tvCurrentPointName) TextView tvCurrentPointName;

    /**
     * Submits the selected point as today's new pickup or drop point. With no selection it only
     * shows a toast; otherwise it leaves the mode, shows a progress dialog and restores the normal
     * view whatever the reply.
     */
    @OnClick(R.id.rlSubmitPickUpPoint)
    void submitNewPickupPoint(){

      progressDialog =  new ProgressDialog (context);
      progressDialog.setIndeterminate (true);
      progressDialog.setTitle ("Please wait");

      if ("PickUp".equals (routeType)){
        progressDialog.setMessage ("Submitting new PickUp point...");
      }else {
        progressDialog.setMessage ("Submitting new Drop point...");
      }

      // Not cancelable, so the user cannot act on the map until the reply dismisses it.
      progressDialog.setCancelable (false);

      // Nothing is sent without a selection, and the mode stays on.
      if (selectedPoint != null) {
        // The flag turns off before the request, so taps on points while waiting only show info
        // windows.
        changePickUpVisible = !changePickUpVisible;
        toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ll_circle_white_bg_black_menu));
        progressDialog.show();
        ChangePointRequest changePointRequest ;
        if ("PickUp".equals (routeType)){
          // A PickUp request carries the point id in the third slot with 0 in the second. Choosing
          // point "12" sends ("PickUp", 0, 12, route, vehicle).
          changePointRequest =
              new ChangePointRequest ("PickUp",0, Integer.valueOf(pickUpPoints.get(selectedPoint).getFirst()),
                      passenger.getRoute_id (), passenger.getVehicle_id ());
        }else {
          // A Drop request swaps the slots: ("Drop", 12, 0, route, vehicle) for point "12".
          changePointRequest =
              new ChangePointRequest ("Drop",Integer.valueOf(pickUpPoints.get(selectedPoint).getFirst()),0,
                  passenger.getRoute_id (), passenger.getVehicle_id ());
        }
        Log.d(TAG, "submitNewPickupPoint: called:"+pickUpPoints.get(selectedPoint).getFirst());
        // The request runs on a new thread and the observer runs on the main thread.
        ApiClient.getApi ().
                changeTodayPoints(SharedPrefHelper.getInstance().getAuthToken(), changePointRequest, passenger.getId ())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread()).subscribe(new Observer<Response<ResponseBody>>() {
              @Override
              public void onNext(Response<ResponseBody> response) {
                if (response.code() == 200){
                  Log.d(TAG, "submitNewPickUpPoint: ");
                  progressDialog.dismiss();
                  // clearAllPickUpMarkers drops the selection and the offered points, so keep them first.
                  Marker chosen = selectedPoint;
                  NamedPair chosenPoint = pickUpPoints.get(selectedPoint);
                  clearAllPickUpMarkers();
                  vpPassengerInfo.setVisibility (View.VISIBLE);
                  if (passengerKeys.size()>1)
                  tabDots.setVisibility (View.VISIBLE);
                  layoutChangePickUp.setVisibility (View.GONE);

                  // Drawn after clearAllPickUpMarkers, at the chosen point's position, with the
                  // point id from its tag as the title and its name as the snippet.
                  pickUpMarker = googleMap.addMarker(
                          new MarkerOptions()
                                  .icon(BitmapDescriptorFactory
                                          .fromBitmap(ViewUtils
                                                  .getBitmapFromDrawable(context,R.drawable.ic_pickup_32)))
                                  .position(chosen.getPosition())
                                  .title("Point # "+ chosen.getTag())
                                  .snippet(chosenPoint.getSecond())
                  );

                  // Tagged with the passenger id, so the point data callback treats it as this
                  // passenger's own marker.
                  pickUpMarker.setTag (String.valueOf (passenger.getId()));

                   selectedPoint = null;
                   updateMapBounds();

                } else {
                  // Any other code restores the normal view without a message; the response code
                  // is only logged.
                  clearAllPickUpMarkers();
                  progressDialog.dismiss();
                  vpPassengerInfo.setVisibility (View.VISIBLE);
                  if (passengerKeys.size()>1)
                  tabDots.setVisibility (View.VISIBLE);
                  layoutChangePickUp.setVisibility (View.GONE);
                  Log.d(TAG, "onNext: response code: "+response.code());
                }

              }

              @Override
              public void onError(Throwable e) {
                // A network failure restores the view the same way a non-200 reply does.
                Log.d(TAG, "onError: submit new pickUp" + e.getMessage());
                e.printStackTrace();
                clearAllPickUpMarkers();
                progressDialog.dismiss();
                vpPassengerInfo.setVisibility (View.VISIBLE);
                if (passengerKeys.size()>1)
                tabDots.setVisibility (View.VISIBLE);
                layoutChangePickUp.setVisibility (View.GONE);

              }

              @Override
              public void onCompleted() {

              }
            });

      } else {
        Toast.makeText(context, "Select a pickup point!", Toast.LENGTH_SHORT).show();
      }
    }

    /**
     * Inflates the point marker layout, where the current point's look takes precedence over the
     * selected look. It sets the number and name, returning a view that callers turn into a bitmap
     * icon.
     */
    private View createPickupMarkerView(boolean isSelected, boolean isCurrent, String id, String name) {
      View markerView;
      // isCurrent is checked first, so a current point is never drawn as selected.
      if (isCurrent) {
        markerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.custom_pickup_current_marker, null);
      }else {
        if (isSelected){
          markerView =
              ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                  .inflate(R.layout.custom_pickup_marker_selected, null);
        }else {
          markerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                  .inflate(R.layout.custom_pickup_marker_unselected, null);
        }

      }

      TextView tvTime = markerView.findViewById(R.id.tvArrivalTime);
      TextView num = markerView.findViewById(R.id.tvPickupNumber);
      // tvArrivalTime receives the point name, not a time.
      num.setText(String.valueOf(id));
      tvTime.setText(name);
      return markerView;
    }

    /**
     * Asks the backend to cancel today's trip for the passenger, with the given cause. Only a 200
     * reply shows a confirmation; other codes and errors are logged.
     */
    @Override
    public void onCancelRequested(Passenger passenger, String cause) {
      Log.d(TAG, "onCancelRequested: called");
      ApiClient.getApi ()
          .cancelTodayTrip(SharedPrefHelper.getInstance().getAuthToken(), new CancelTrip(cause), passenger.getId())
          .observeOn (AndroidSchedulers.mainThread())
          .subscribeOn (Schedulers.newThread()).subscribe (new Observer<Response<ResponseBody>>() {
        @Override
        public void onNext (Response<ResponseBody> response) {
          // Nothing on screen changes after a cancel; any change in trip state comes through the
          // database listeners.
          if (response.code() == 200){
            Toast.makeText (context, "Canceled successfully!", Toast.LENGTH_SHORT).show ();
          }else {
            Log.d(TAG, "onNext: response code: "+response.code());
          }

        }

        @Override
        public void onError (Throwable e) {
          Log.d(TAG, "onError: "+e.getMessage());
          e.printStackTrace (  );
        }

        @Override
        public void onCompleted () {

        }
      });
    }


}
