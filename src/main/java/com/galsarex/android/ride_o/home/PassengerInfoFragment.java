/*
 * Shows one passenger's trip status card, driven by sticky EventBus events delivered on the main
 * thread. Most handlers store their event in a field, remove the sticky copy and call
 * displayCorrectInfo. That method chooses between a no-data layout, a static info card, or a view
 * for the passenger status: idle, on board, off board or no show. routeType, set by a String
 * event, picks the PickUp or Drop wording throughout. The buttons read points_list from Firebase
 * Realtime Database under account, vehicle and route ids. They then hand the request to the host,
 * which must implement PassengerActionListener.
 */
package com.galsarex.android.ride_o.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galsarex.android.ride_o.ApplicationGlobal;
import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.model.event.PassengerStatusEvent;
import com.galsarex.android.ride_o.model.event.PointPositionEvent;
import com.galsarex.android.ride_o.model.event.PointStatusEvent;
import com.galsarex.android.ride_o.model.event.SchoolDataEvent;
import com.galsarex.android.ride_o.model.event.TotalETAEvent;
import com.galsarex.android.ride_o.model.event.TotalTripTime;
import com.galsarex.android.ride_o.model.event.TripStatusEvent;
import com.galsarex.android.ride_o.model.event.VehicleDataEvent;
import com.galsarex.android.ride_o.model.event.VehicleMovementEvent;
import com.galsarex.android.ride_o.model.event.NoDataEvent;
import com.galsarex.android.ride_o.data_manager.api.PassengerDetail;
import com.galsarex.android.ride_o.data_manager.api.model.Passenger;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PassengerInfoFragment extends Fragment {

    private static final String TAG = "PassengerInfoFragment";

    @BindView(R.id.cvPassengerInfo)
    CardView cvPassengerInfo;
    @BindView(R.id.cvOffBoard)
    CardView cvOffBoard;
    @BindView(R.id.llInfoStrip)
    LinearLayout llInfoStrip;
    @BindView(R.id.rlInfo)
    RelativeLayout rlInfo;
    @BindView(R.id.rlNoData)
    RelativeLayout rlNoData;
    @BindView(R.id.tvNoData)
    TextView tvNoData;
    @BindView(R.id.ivProfilePic)
    ImageView ivProfilePic;
    @BindView(R.id.tvPassName)
    TextView tvPassName;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvNotification)
    TextView tvNotification;
    @BindView(R.id.tvSubText)
    TextView tvSubText;
    @BindView(R.id.tvPoint)
    TextView tvPoint;
    @BindView(R.id.tvBusId)
    TextView tvBusId;
    @BindView(R.id.tvPointName)
    TextView tvPointName;
    @BindView(R.id.ivProfilePicOffBoard)
    ImageView ivProfilePicOffBoard;
    @BindView(R.id.llOffBoardStrip)
    LinearLayout llOffBoardStrip;
    @BindView(R.id.tvOffBoard)
    TextView tvOffBoard;
    @BindView(R.id.tvTripId)
    TextView tvTripId;
    @BindView(R.id.ivSchoolLogo)
    ImageView ivSchoolLogo;
    @BindView(R.id.ivSchoolLogo2)
    ImageView ivSchoolLogo2;
    @BindView(R.id.btnCancel)
    Button btnCancel;
    @BindView(R.id.btnChange)
    Button btnChange;
    @BindView(R.id.llButtons)
    LinearLayout llButtons;
    @BindView(R.id.tvBusNumber)
    TextView tvBusNumber;
    @BindView(R.id.llTripCanceled)
    LinearLayout llTripCanceled;
    @BindView(R.id.btnChangeDrop)
    Button btnChangeDrop;
    /**
     * Host activity, cast from the Context in onAttach; receives change and cancel requests from
     * the buttons.
     */
    private PassengerActionListener listener;
    /**
     * Kept from onAttach and used for Glide loads, dialogs and toasts.
     */
    private Context context;
    /**
     * School primary color, null until a SchoolDataEvent arrives; every place that parses it falls
     * back to "#fe7c02" when it is null.
     */
    private String stripColor;
    /**
     * Latest event of each type, each null until its first delivery; schoolData is also reset to
     * null by every passenger details event.
     */
    private SchoolDataEvent schoolData;
    private PointStatusEvent pointStatus;
    private TripStatusEvent tripStatus;
    private PassengerStatusEvent passengerStatus;
    private VehicleMovementEvent vehicleMovement;
    private PointPositionEvent pointPosition;

    /**
     * Null until a Passenger event arrives, and displayCorrectInfo draws nothing while it is null.
     */
    private Passenger passenger;
    private TotalETAEvent totalEta;
    /**
     * Compared against "PickUp" and "Drop" for labels and texts; null until a String event
     * arrives.
     */
    private String routeType;
    /**
     * Parsed from the fragment arguments and only written to the log.
     */
    private String passengerId;


    /**
     * Root reference; each query below builds a path from the passenger's account, vehicle and
     * route ids.
     */
    private DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();

    /**
     * The labels set here are the exact strings onCancelClicked switches on, so a label changed
     * here must also change there. A route type other than the two leaves the labels as they were.
     */
    private void updateActionButtons(boolean display) {
        llButtons.setVisibility(display ? View.VISIBLE : View.GONE);
        if (display && "PickUp".equals(routeType)) {
            btnChange.setText("Change PickUp");
            btnCancel.setText("Cancel Pickup");
        } else if (display && "Drop".equals(routeType)) {
            btnChange.setText("Change Drop");
            btnCancel.setText("Cancel Drop");
        }
    }

    /**
     * boardState true means "Boarded", false means "Dropped". Expects passenger to be set; the
     * school logo is shown only once school data is known.
     */
    private void showOffBoardState(boolean boardState) {
        // Swaps to the off-board card; the passenger card is hidden.
        showPassengerCard(false);

        tvOffBoard.setText(boardState ? "CHILD ON BOARD" : "CHILD OFF BOARD");
        RequestBuilder<Drawable> drawableRequest = Glide.with(context).load(passenger.getPhoto());
        drawableRequest = drawableRequest.circleCrop();
        drawableRequest = drawableRequest.placeholder(ContextCompat.getDrawable(context, R.drawable.ic_account_circle_grey_24dp));
        drawableRequest.into(ivProfilePicOffBoard);
        tvPassName.setText(passenger.getName());
        // Strip color with the same "#fe7c02" fallback as the other strips.
        llOffBoardStrip.setBackgroundColor(Color.parseColor(stripColor == null ? "#fe7c02" : stripColor));
        // Only the boarded state refreshes the sub text ETA. For a PickUp route the change-drop
        // button stays hidden.
        if (boardState) {
            updateEstimatedTime();
            if ("PickUp".equals(routeType)) {
                btnChangeDrop.setVisibility(View.GONE);
            }
        }
        // Runs after updateEstimatedTime, so on a Drop route an arrived point replaces the ETA sub
        // text. The change-drop button is shown only while the child is on board.
        if ("Drop".equals(routeType)) {
            if (pointStatus != null && "Arrived".equals(pointStatus.getPointStatus()) && boardState) {
                tvSubText.setText("Bus Arrived at your drop point");
            }
            if (boardState) {
                btnChangeDrop.setVisibility(View.VISIBLE);
            } else {
                btnChangeDrop.setVisibility(View.GONE);
            }
        }
        // Without school data the second logo keeps whatever visibility it had before.
        if (schoolData == null) {
            return;
        }
        ivSchoolLogo2.setVisibility(View.VISIBLE);
        RequestBuilder<Drawable> logoRequest = Glide.with(context).load(schoolData.getSchoolLogo());
        // A failed logo load hides the view. Returning false in both callbacks lets Glide go on
        // with its normal handling of the target.
        logoRequest.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                ivSchoolLogo2.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean
                    isFirstResource) {
                return false;
            }
        });
        logoRequest.circleCrop().into(ivSchoolLogo2);
    }

    /**
     * The two cards are toggled together, so exactly one of them is visible after each call.
     */
    private void showPassengerCard(boolean isVisible) {
        cvPassengerInfo.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        cvOffBoard.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Central redraw reached from most event handlers. Nothing is drawn before passenger details
     * arrive. A passenger with a null name gets the "no data" layout. A missing account or vehicle
     * id, or an ended trip, gets the static info with no action buttons. Otherwise the view
     * follows the passenger status.
     */
    private void displayCorrectInfo() {
        if (passenger == null) {
            return;
        }
        if (passenger != null && passenger.getName() == null) {
            showPassengerCard(true);
            rlInfo.setVisibility(View.GONE);
            rlNoData.setVisibility(View.VISIBLE);
            return;
        }

        // Undoes an earlier no-data pass once the passenger has a name.
        rlInfo.setVisibility(View.VISIBLE);
        rlNoData.setVisibility(View.GONE);
        if (passenger.getAccount_id() == null || passenger.getVehicle_id() == null ||
                (tripStatus != null && "Trip_ended".equals(tripStatus.getTripStatus()))) {
            Log.d(TAG, "displayCorrectInfo: trip ended or school info not present");
            showPassengerCard(true);
            // Passing true hides the action buttons and sets "NO ONGOING TRIPS".
            showPassengerInfo(true, false);
        } else {
            updatePassengerStatus();
        }
    }

    /**
     * Registering here delivers the latest sticky event of each subscribed type at once. The views
     * are bound in onCreateView by then, so the handlers can write to them.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering stops updates while the fragment is not visible. Events posted meanwhile stay
     * sticky until the next onStart unless another subscriber removes them.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.listener = (PassengerActionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key is written by newInstance. For example "passenger-42" has its last dash at
            // index 9, giving the id "42". A key with no dash gives -1 + 1 = 0 and is kept whole.
            String passengerKey = getArguments().getString("passenger-");
            // the passenger id is the part after the last dash
            passengerId = passengerKey.substring(passengerKey.lastIndexOf("-") + 1);
            Log.d(TAG, "onCreate: passenger in fragment :" + passengerId + " strip color: " + stripColor);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container. ButterKnife then binds the @BindView fields
        // and @OnClick methods to this view.
        View view = inflater.inflate(R.layout.vp_children_content, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * An idle or ended trip takes priority over point arrival, and a trip or point status not yet
     * known matches no branch. If no branch matches, the notification text is left as it was.
     */
    private void showIdleState() {
        Log.d(TAG, "passengerIdle: " + passengerStatus + " point " + pointStatus + " trip status " + tripStatus);
        showPassengerCard(true);
        // Passing false keeps the action buttons visible and does not set the ended-trip text.
        showPassengerInfo(false, false);
        if (tripStatus != null && ("Idle".equals(tripStatus.getTripStatus()) || "Trip_ended".equals(tripStatus.getTripStatus()))) {
            tvNotification.setText("NO ONGOING TRIPS");
        } else if (pointStatus != null && "Arrived".equals(pointStatus.getPointStatus())) {
            if ("PickUp".equals(routeType)) {
                tvNotification.setText("Bus waiting. Leaves in 1 min");
            } else {
                tvNotification.setText("Bus Arrived at your drop point");
            }
        } else if (tripStatus != null && "Started".equals(tripStatus.getTripStatus()) && vehicleMovement == null) {
            tvNotification.setText("");
        }
    }

    /**
     * The message is set before showPassengerInfo. Because isNoShow is true there, it hides the
     * buttons without replacing this text.
     */
    private void showNoShowState() {
        showPassengerCard(true);
        tvNotification.setVisibility(View.VISIBLE);
        tvNotification.setText("Child didn't show up.");
        llInfoStrip.setBackgroundColor(Color.parseColor(stripColor == null ? "#fe7c02" : stripColor));
        showPassengerInfo(true, true);
    }

    /**
     * Shows the ETA only when all three statuses are known, the trip is neither Idle nor
     * Trip_ended, the passenger is not a no show and the bus has not arrived at the point.
     * Otherwise the notification is left untouched. The time is divided by 60 with integer
     * division. For example, 150 gives 2 and "Bus arriving in 2 mins", while 90 gives 1 and 30
     * gives 0, both showing "1 min".
     */
    private void showArrivalEta(long time) {
        boolean show = false;
        if (tripStatus != null && !tripStatus.getTripStatus().equals("Idle") &&
                !tripStatus.getTripStatus().equals("Trip_ended") &&
                passengerStatus != null && !passengerStatus.getPassengerStatus().equals("No show") && pointStatus != null &&
                !pointStatus.getPointStatus().equals("Arrived")) {
            show = true;
        }
        if (show) {
            tvNotification.setVisibility(View.VISIBLE);
            time = time / 60;
            if (time <= 1) {
                tvNotification.setText("Bus arriving in 1 min");
            } else {
                tvNotification.setText("Bus arriving in " + time + " mins");
            }
        }
    }


    /**
     * Nothing changes until a passenger status is known. Each call starts a trip id read from
     * Firebase. A status other than the four cases matches none, and the view stays as it was.
     */
    private void updatePassengerStatus() {
        Log.d(TAG, "passengerStatusUI: passenger status event :" + passengerStatus);
        if (passengerStatus == null) {
            return;
        }
        loadTripId();
        switch (passengerStatus.getPassengerStatus()) {
            case "Idle":
                showIdleState();
                break;
            case "Boarded":
                showOffBoardState(true);
                break;
            case "Dropped":
                showOffBoardState(false);
                break;
            case "No show":
                showNoShowState();
                break;
        }

    }

    /**
     * Needs a point status. The sub text is made visible before the checks below, so it can show
     * old text when they return early. For PickUp the ETA to the school is divided by 60 with
     * integer division. For example, 240 gives "in 4 mins" and 100 gives 1 and "in 1 min".
     */
    private void updateEstimatedTime() {
        Log.d(TAG, "setTotalEstimatedTime new :  point status event :" + pointStatus);
        if (pointStatus == null) {
            return;
        }
        tvSubText.setVisibility(View.VISIBLE);

        if ("PickUp".equals(routeType)) {
            // The PickUp text needs the total ETA and the school name, so it waits for both.
            if (totalEta == null || schoolData == null) {
                return;
            }
            if (totalEta.getEta() / 60 <= 1) {
                tvSubText.setText("Bus will reach " + schoolData.getSchoolName() + " in 1 min");
            } else {
                tvSubText.setText("Bus will reach " + schoolData.getSchoolName() + " in " + totalEta.getEta() / 60 + " mins");
            }
        } else if ("Drop".equals(routeType)) {
            // The Drop text needs an ETA and the point's name, so it waits for both.
            if (vehicleMovement == null || vehicleMovement.getEta() == null || pointPosition == null) {
                return;
            }
            Log.d(TAG, "setTotalEstimatedTime:  called " + vehicleMovement);
            if (vehicleMovement.getEta() / 60 <= 1) {
                tvSubText.setText("Bus will arrive at " + pointPosition.getPointName() + " in 1 min");
            } else {
                tvSubText.setText("Bus will arrive at " + pointPosition.getPointName() + " in " + vehicleMovement.getEta() / 60 + " mins");
            }
        }

    }

    /**
     * Runs only while connected, otherwise it shows the no-connectivity toast. It switches on the
     * button label set by updateActionButtons. A confirmed Drop sends the choice "Drop", a
     * confirmed pickup sends "Cancel". "No" only closes the dialog.
     */
    @OnClick(R.id.btnCancel)
    void onCancelClicked() {
        Log.d(TAG, "onCancelClicked: called");
        if (ApplicationGlobal.getInstance().isConnected()) {
            switch (btnCancel.getText().toString()) {
                case "Cancel Drop":
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setMessage("Are you sure to cancel the drop for today?");
                    alertDialog.setTitle("Cancel Drop!");
                    alertDialog.setPositiveButton("Yes", (dialog, which) -> listener.onCancelRequested(passenger, "Drop"));
                    alertDialog.setNegativeButton("No", (dialog, which) -> {
                    });
                    AlertDialog cancelDropDialog = alertDialog.create();
                    cancelDropDialog.show();
                    break;
                case "Cancel Pickup":
                    AlertDialog.Builder pickupAlertDialog = new AlertDialog.Builder(context);
                    pickupAlertDialog.setMessage("Are you sure to cancel the pickUp for today?");
                    pickupAlertDialog.setTitle("Cancel PickUp!");
                    pickupAlertDialog.setPositiveButton("Yes", (dialog, which) -> listener.onCancelRequested(passenger, "Cancel"));
                    pickupAlertDialog.setNegativeButton("No", (dialog, which) -> {
                    });
                    AlertDialog cancelPickupDialog = pickupAlertDialog.create();
                    cancelPickupDialog.show();
                    break;
            }
        } else {
            Toast.makeText(context, getResources().getString(R.string.no_connectivity), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The vehicle and route ids must be present before the Firebase read. The request is forwarded
     * only after a connectivity check and a non-null points_list snapshot. The route type then
     * selects "Drop" or "PickUp" as the choice.
     */
    @OnClick(R.id.btnChange)
    void onChangeClicked() {
        if (passenger.getVehicle_id() == null || passenger.getRoute_id() == null) {
            Toast.makeText(context, "Data not available, try again later!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (ApplicationGlobal.getInstance().isConnected() && passenger != null) {
            Log.d(TAG, "onChangePickUpClicked: called");
            // A single-value listener fires once with the current data and then detaches. An empty
            // node or a cancelled read both end in the same toast.
            databaseRef.child(passenger.getAccount_id())
                    .child(passenger.getVehicle_id()).child(passenger.getRoute_id()).child("points_list").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        Log.d(TAG, "onDataChange: " + dataSnapshot);
                        if ("Drop".equals(routeType)) {
                            listener.onChangeRequested(passenger, "Drop");
                        } else {
                            listener.onChangeRequested(passenger, "PickUp");
                        }
                    } else
                        Toast.makeText(context, "Data not available, try again later!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(context, "Data not available, try again later!", Toast.LENGTH_SHORT).show();
                }
            });
        } else
            Toast.makeText(context, getResources().getString(R.string.no_connectivity), Toast.LENGTH_SHORT).show();

    }

    /**
     * Reads the same points_list node as onChangeClicked and forwards the choice "Drop" whatever
     * the route type, once the node holds data.
     */
    @OnClick(R.id.btnChangeDrop)
    void onChangeDropClicked() {
        databaseRef.child(passenger.getAccount_id())
                .child(passenger.getVehicle_id()).child(passenger.getRoute_id()).child("points_list").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Log.d(TAG, "onDataChange: " + dataSnapshot);
                    listener.onChangeRequested(passenger, "Drop");
                } else
                    Toast.makeText(context, "Data not available, try again later!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(context, "Data not available, try again later!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The id is stored under "passenger-", the key onCreate reads back. The details are stored as
     * a Serializable under "passenger_details".
     */
    public static PassengerInfoFragment newInstance(String id, PassengerDetail passengerDetail) {

        PassengerInfoFragment fragment = new PassengerInfoFragment();
        Bundle args = new Bundle();
        args.putString("passenger-", id);
        args.putSerializable("passenger_details", passengerDetail);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * isTripEnded hides the action buttons and sets "NO ONGOING TRIPS" unless isNoShow is also
     * set. The point label takes the prefix for the route type and is empty when the point or its
     * name is unknown.
     */
    private void showPassengerInfo(boolean isTripEnded, boolean isNoShow) {
        Log.d(TAG, "showPassengerInfo() called with: tripEnded = [" + isTripEnded + "]");
        if (isTripEnded && !isNoShow) {
            tvNotification.setText("NO ONGOING TRIPS");
        }
        RequestBuilder<Drawable> drawableRequest = Glide.with(context).load(passenger.getPhoto());
        drawableRequest = drawableRequest.circleCrop();
        drawableRequest = drawableRequest.placeholder(ContextCompat.getDrawable(context, R.drawable.ic_account_circle_grey_24dp));
        drawableRequest.into(ivProfilePic);
        tvName.setText(passenger.getName());
        llInfoStrip.setBackgroundColor(Color.parseColor(stripColor == null ? "#fe7c02" : stripColor));
        if (pointPosition == null) {
            tvPointName.setText("");
        } else if (pointPosition.getPointName() != null) {
            tvPointName.setText("PickUp".equals(routeType) ? "Pickup Point : " + pointPosition.getPointName() : "Drop Point : " + pointPosition.getPointName());
        } else {
            tvPointName.setText("");
        }

        updateActionButtons(!isTripEnded);
        Log.d(TAG, "showPassengerInfo: school data event not null");
        // The first school logo is shown and loaded only when school data is known; a failed load
        // hides it again.
        if (schoolData != null) {
            ivSchoolLogo.setVisibility(View.VISIBLE);
            drawableRequest = Glide.with(context).load(schoolData.getSchoolLogo()).circleCrop();
            drawableRequest.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    ivSchoolLogo.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                 boolean isFirstResource) {
                    return false;
                }
            });
            drawableRequest.into(ivSchoolLogo);
        }
    }

    /**
     * The sticky copy is removed so it is not delivered again after re-registration. The
     * ended-trip text is set at once, before the redraw.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTripStatusEvent(TripStatusEvent event) {
        Log.d(TAG, "onTripStatusEvent() called with: tripStatusEvent = [" + event + "]");
        this.tripStatus = event;
        EventBus.getDefault().removeStickyEvent(event);
        if ("Trip_ended".equals(event.getTripStatus())) {
            tvNotification.setText("NO ONGOING TRIPS");
        }
        displayCorrectInfo();
    }


    /**
     * On a Drop route the movement ETA feeds the drop-point sub text. On a PickUp route it feeds
     * the arrival notification, and only when the ETA is not null.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onVehicleMovementEvent(VehicleMovementEvent event) {
        Log.d(TAG, "onVehicleMovementEvent() called with: vehicleMovementEvent = [" + event + "]");
        this.vehicleMovement = event;
        if ("Drop".equals(routeType)) {
            updateEstimatedTime();
        } else if ("PickUp".equals(routeType)) {
            if (event.getEta() != null) {
                showArrivalEta(event.getEta());
            }
        }
        EventBus.getDefault().removeStickyEvent(event);

    }

    /**
     * The point name feeds the point label in showPassengerInfo and the Drop ETA text.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPointPositionEvent(PointPositionEvent event) {
        this.pointPosition = event;
        EventBus.getDefault().removeStickyEvent(event);
        displayCorrectInfo();
    }

    /**
     * With priority 1 this runs before priority 0 subscribers of the same event on the same thread
     * mode. The event is not stored; the bus number is written to both cards' labels.
     */
    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    public void onVehicleDataEvent(VehicleDataEvent event) {
        Log.d(TAG, "onVehicleDataEvent() called with: vehicleDataEvent = [" + event + "]");

        EventBus.getDefault().removeStickyEvent(event);
        if (event.getBusIdNumber() != null) {
            tvBusId.setText(event == null ? "" : "Bus # " + event.getBusIdNumber());
            tvBusNumber.setText(event != null ? "Bus # " + event.getBusIdNumber() : "");
        }
        displayCorrectInfo();
    }

    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    public void onSchoolDataEvent(SchoolDataEvent event) {
        Log.d(TAG, "onSchoolDataEvent() called with: schoolDataEvent = [" + event + "]");

        this.schoolData = event;
        // Like the other strip updates, a school without a primary color gets "#fe7c02"; a color
        // must be a format Color.parseColor accepts, such as "#RRGGBB".
        this.stripColor = event.getSchoolPrimaryColor();
        llInfoStrip.setBackgroundColor(Color.parseColor(stripColor == null ? "#fe7c02" : stripColor));
        llOffBoardStrip.setBackgroundColor(Color.parseColor(stripColor == null ? "#fe7c02" : stripColor));
        // Redraws so the logos and colors reach whichever card is shown.
        displayCorrectInfo();
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Clearing schoolData means the logos are not reloaded until a SchoolDataEvent arrives after
     * this passenger. stripColor keeps its previous value.
     */
    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    public void onPassengerDetailsEvent(Passenger event) {
        Log.d(TAG, "onPassengerDetailsEvent: passenger ID: " + passengerId);
        Log.d(TAG, "onPassengerDetailsEvent() called with: passenger = [" + event + "]");

        this.passenger = event;
        EventBus.getDefault().removeStickyEvent(event);
        schoolData = null;
        displayCorrectInfo();
    }

    /**
     * The arrival text is set first, then the redraw may replace it with the text for the
     * passenger status. The ETA is applied last, though showArrivalEta skips it once the point has
     * arrived.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPointStatusEvent(PointStatusEvent event) {
        Log.d(TAG, "onPointStatusEvent() called with: pointStatusEvent = [" + event + "]");

        this.pointStatus = event;
        EventBus.getDefault().removeStickyEvent(event);
        if ("Arrived".equals(event.getPointStatus())) {
            if ("PickUp".equals(routeType)) {
                tvNotification.setText("Bus waiting. Leaves in 1 min");
            } else {
                tvNotification.setText("Bus Arrived at your drop point");
            }
        }

        displayCorrectInfo();
        if (vehicleMovement != null && vehicleMovement.getEta() != null) {
            showArrivalEta(vehicleMovement.getEta());
        }
    }

    /**
     * The ETA is applied before the redraw, so a status view that sets the notification replaces
     * it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPassengerStatusEvent(PassengerStatusEvent event) {
        Log.d(TAG, "onPassengerStatusEvent() called with: passengerStatusEvent = [" + event + "]");

        this.passengerStatus = event;
        EventBus.getDefault().removeStickyEvent(event);
        if (vehicleMovement != null && vehicleMovement.getEta() != null) {
            showArrivalEta(vehicleMovement.getEta());
        }
        displayCorrectInfo();

    }

    /**
     * Subscribes to every posted String. The sticky copy is not removed, so each registration gets
     * it again. Nothing is redrawn here, so the route wording appears on the next redraw.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRouteTypeEvent(String event) {

        routeType = event;
    }

    /**
     * Clears the point data and both bus labels, then redraws. With no point status,
     * updateEstimatedTime and showArrivalEta change nothing. The sticky copy is not removed here.
     */
    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    public void onNoDataEvent(NoDataEvent event) {
        Log.d(TAG, "onNoDataEvent: ");

        pointPosition = null;
        pointStatus = null;
        tvBusNumber.setText("");
        tvBusId.setText("");
        displayCorrectInfo();
    }

    /**
     * Stored for the PickUp sub text; the sticky copy is kept and is delivered again on each
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTotalETAEvent(TotalETAEvent event) {
        Log.d(TAG, "onTotalETAEvent: " + event);
        this.totalEta = event;
        updateEstimatedTime();
    }

    /**
     * Writes the total trip time to the sub text; a later updateEstimatedTime call can replace it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTotalTripTime(TotalTripTime event) {
        Log.d(TAG, "onTotalTripTime() called with: totalTripTime = [" + event + "]");
        tvSubText.setVisibility(View.VISIBLE);
        tvSubText.setText("Total trip time: " + event.getTotalTime() + " mins");
    }

    /**
     * Needs the passenger, vehicle id and route id. It reads trip_id once and shows the label when
     * a value exists, otherwise hides it. A cancelled read leaves the label as it was.
     */
    private void loadTripId() {
        if (passenger != null && passenger.getVehicle_id() != null && passenger.getRoute_id() != null) {

            databaseRef.child(passenger.getAccount_id()).child(passenger.getVehicle_id())
                    .child(passenger.getRoute_id()).child("trip_id").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        tvTripId.setVisibility(View.VISIBLE);
                        tvTripId.setText("Trip Id # " + dataSnapshot.getValue().toString());
                        Log.d(TAG, "onDataChange: trip id :" + dataSnapshot.getValue().toString());
                    } else {
                        tvTripId.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

    }

    /**
     * Implemented by the host activity. Choice strings sent from this fragment are "PickUp" and
     * "Drop" for changes, and "Drop" and "Cancel" for cancellations.
     */
    public interface PassengerActionListener {

        void onChangeRequested(Passenger passenger, String choice);

        void onCancelRequested(Passenger passenger, String choice);
    }

}
