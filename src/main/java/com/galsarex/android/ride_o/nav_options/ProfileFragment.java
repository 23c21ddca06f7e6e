/*
 * Shows the profile tied to the stored auth token: a vertical list of passengers, plus the contact
 * details of the first passenger. onAttach keeps the Context used for the layout manager and for
 * Glide. onCreateView binds the views, starts the profile request and sets up the RecyclerView.
 * The result arrives on the main thread, where it builds a ProfileAdapter, fills the contact
 * fields and saves the server's notification flag in SharedPrefHelper for SettingsFragment to
 * read. The pending subscription is held in a field so onDestroy can cancel it.
 */
package com.galsarex.android.ride_o.nav_options;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.galsarex.android.ride_o.data_manager.api.PassengerDetail;
import com.galsarex.android.ride_o.data_manager.api.ProfileResponse;
import com.galsarex.android.ride_o.data_manager.api.ApiClient;

import java.util.ArrayList;

import rx.Observer;
import rx.Subscription;

import retrofit2.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileFragment extends Fragment {

    /**
     * Set in onAttach; onCreateView passes it to the layout manager and onBindViewHolder passes it
     * to Glide, so both need the fragment attached.
     */
    private Context context;
    /**
     * Handle of the profile request, read by onDestroy.
     */
    Subscription subscription;


    /**
     * Inner, non-static class so onBindViewHolder can reach the fragment's context field; one
     * instance is made for each successful response.
     */
    public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

        private ArrayList<PassengerDetail> passengers;

        public ProfileAdapter(ArrayList<PassengerDetail> passengers) {
            this.passengers = passengers;
        }



        @Override
        public int getItemCount() {
            // The row count is the passenger list size, so an empty list shows no rows.
            return passengers.size();
        }

        @Override
        public void onBindViewHolder(ProfileViewHolder holder, int position) {
            Log.d("ProfileFragment", "onBindViewHolder: passengerdetails :" + passengers);
            holder.tvChildName.setText(passengers.get(position).getFirstName());
            holder.tvPickUp.setText(passengers.get(position).getPickUpPoint());
            holder.tvDrop.setText(passengers.get(position).getDropPoint());
            // Prefixes the numeric id, so an id of 42 shows as "Id #42".
            holder.tvChildId.setText("Id #" + String.valueOf(passengers.get(position).getId()));
            // A null route shows as "N/A"; the drop route on the next line follows the same rule.
            holder.tvPickUpRoute.setText(passengers.get(position).getPickUpRoute() != null ? passengers.get(position).getPickUpRoute() : "N/A");
            holder.tvDropRoute.setText(passengers.get(position).getDropRoute() != null ? passengers.get(position).getDropRoute() : "N/A");

            // Loads the photo with a circular crop and shows the grey account icon until the image
            // is ready.
            Glide.with(context).load(passengers.get(position).getPhoto()).circleCrop()
                    .placeholder(R.drawable.ic_account_circle_grey_24dp).into(holder.ivProfilePic);
        }

        @Override
        public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_profile_frag_items, parent, false);
            return new ProfileViewHolder(view);
        }

        public class ProfileViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tvChildName)
            TextView tvChildName;
            @BindView(R.id.tvPickUp)
            TextView tvPickUp;
            @BindView(R.id.tvDrop)
            TextView tvDrop;
            @BindView(R.id.tvChildId)
            TextView tvChildId;
            @BindView(R.id.ivProfilePic)
            ImageView ivProfilePic;
            @BindView(R.id.tvPickUpRoute)
            TextView tvPickUpRoute;
            @BindView(R.id.tvDropRoute)
            TextView tvDropRoute;
            public ProfileViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }



    @BindView(R.id.rvProfile)
    RecyclerView rvProfile;
    @BindView(R.id.tvNamePrimary)
    TextView tvNamePrimary;
    @BindView(R.id.tvNameSec)
    TextView tvNameSec;
    @BindView(R.id.tvContactPrimary)
    TextView tvContactPrimary;
    @BindView(R.id.tvContactSec)
    TextView tvContactSec;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreateView runs, which needs it for the layout manager.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Views must be bound before loadProfile, because its callback writes to rvProfile and the
        // contact TextViews.
        ButterKnife.bind(this, view);
        // The request can start before the layout manager is set. Its result comes through the
        // main thread's queue, so onNext cannot run until onCreateView has returned and the
        // RecyclerView is configured.
        loadProfile();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rvProfile.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that its own size does not change with its contents, so it can skip
        // some layout passes.
        rvProfile.setHasFixedSize(true);
        return view;
    }

    private void loadProfile() {
        // The call runs on a new thread while onNext and onError run on the main thread, where
        // views may be touched.
        subscription = ApiClient.getApi()
                .getProfile(SharedPrefHelper.getInstance().getAuthToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<Response<ProfileResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged. No adapter is set, so the list stays empty and
                        // the contact fields keep their layout text.
                        e.printStackTrace();
                        Log.d("ProfileFragment", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Response<ProfileResponse> profileResponseResponse) {
                        // Both 200 and 201 count as success; any other code is only logged.
                        if (profileResponseResponse.code() == 201 || profileResponseResponse.code() == 200) {
                            ArrayList<PassengerDetail> passengerDetails = profileResponseResponse.body().getPassengers();
                            ProfileAdapter profileAdapter = new ProfileAdapter(passengerDetails);
                            rvProfile.setAdapter(profileAdapter);
                            rvProfile.setFocusable(false);
                            // Contact details are read from the first passenger only, and each
                            // null value shows as "N/A". With no passengers they keep their layout
                            // defaults.
                            if (!passengerDetails.isEmpty()) {
                                tvNamePrimary.setText(passengerDetails.get(0).getPrimaryContactName() != null ? passengerDetails.get(0).getPrimaryContactName() : "N/A");
                                tvNameSec.setText(passengerDetails.get(0).getSecondaryContactName() != null ? passengerDetails.get(0).getSecondaryContactName() : "N/A");
                                tvContactPrimary.setText(passengerDetails.get(0).getPrimaryContact() != null ? passengerDetails.get(0).getPrimaryContact() : "N/A");
                                tvContactSec.setText(passengerDetails.get(0).getSecondaryContact() != null ? passengerDetails.get(0).getSecondaryContact() : "N/A");
                                Log.d("ProfileFragment", "onNext: passenger detail :" + passengerDetails.get(0).getFirstName());
                                Log.d("ProfileFragment", "onNext: secondary contact :" + passengerDetails.get(0).getSecondaryContact() + "name :" + passengerDetails.get(0).getSecondaryContactName());
                            }
                            // Saves the server's notification flag so SettingsFragment shows its
                            // switch in the matching state.
                            SharedPrefHelper.getInstance().setPushNotState(profileResponseResponse.body().isNotificationOn());
                        } else {
                            Log.d("ProfileFragment", "onNext: " + " response code :" + profileResponseResponse.code());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight so its callbacks never run against a destroyed
        // fragment.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
    }
}
