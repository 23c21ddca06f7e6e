/*
 * Shows the user's notifications in a list and talks to the server for three actions: fetching the
 * list, marking notifications read and clearing them all, each sent with the auth token from
 * SharedPrefHelper. When the view is created it binds the widgets, starts the fetch and sends a
 * read request with an empty message id, which on success resets the stored badge and posts a
 * sticky ProgressEvent. The fetched list feeds a NotificationAdapter that converts each server
 * time from UTC to the Asia/Kolkata zone and labels it Today, Yesterday, a weekday or a full date.
 * Running requests are kept as subscriptions and cancelled in onDestroy.
 */
package com.galsarex.android.ride_o.nav_options;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.data_manager.api.ApiClient;
import com.galsarex.android.ride_o.data_manager.api.NotificationResponse;
import com.galsarex.android.ride_o.data_manager.api.NotificationResults;
import com.galsarex.android.ride_o.data_manager.api.ReadNotificationRequest;
import com.galsarex.android.ride_o.model.event.ProgressEvent;
import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public class NotificationFragment extends Fragment {

  @BindView(R.id.rvNotifications) RecyclerView rvNotifications;
  @BindView(R.id.tvClearNot) TextView tvClearNot;
  @BindView(R.id.tvSeeAll) TextView tvSeeAll;

  /**
   * Null until the first successful fetch; clearAllNotifications checks for that before touching
   * the list.
   */
  private NotificationAdapter adapter ;

  /**
   * Both formats use the pattern yyyy-MM-dd HH:mm:ss and differ only in time zone; they are
   * created in onCreateView and shared by every row bind.
   */
  DateFormat istDateFormat ;
  DateFormat utcDateFormat;
  /**
   * Each field holds the latest request of its kind, so onDestroy() can unsubscribe any that is still
   * running.
   */
  Subscription clearSubscription , readSubscription , fetchSubscription ;

  /**
   * Unsubscribing here means no response that arrives later touches the adapter, views or context
   * of a destroyed fragment.
   */
  @Override public void onDestroy() {
    super.onDestroy();

    if (clearSubscription != null && !clearSubscription.isUnsubscribed()) {
      clearSubscription.unsubscribe();
    }

    if (readSubscription != null && !readSubscription.isUnsubscribed()) {
      readSubscription.unsubscribe();
    }

    if (fetchSubscription != null && !fetchSubscription.isUnsubscribed()) {
      fetchSubscription.unsubscribe();
    }
  }

  @OnClick(R.id.tvClearNot)
  void clearAllNotifications() {
    // An error from the call and a non-200 reply both show the same toast.
    clearSubscription = ApiClient.getApi().clearNotifications(SharedPrefHelper.getInstance().getAuthToken())
        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
        .subscribe(new Observer<Response<ResponseBody>>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            e.printStackTrace();
            Log.d("NotificationFragment", "onError: " + e.getMessage());
            Toast.makeText(NotificationFragment.this.getContext(), "Can't clear notifications. Please try again later", Toast.LENGTH_SHORT).show();
          }

          @Override public void onNext(Response<ResponseBody> gResponse) {
            if (gResponse.code() == 200) {
              // On success the shown list, if one was fetched, the stored badge and the posted
              // ProgressEvent are all reset to zero together. On failure all three are left untouched.
              if (adapter != null) {
                adapter.notifications.clear();
                adapter.notifyDataSetChanged();
              }
              SharedPrefHelper.getInstance().setBadge(0);
              EventBus.getDefault().postSticky(new ProgressEvent(0));
            }
            else {
              Toast.makeText(NotificationFragment.this.getContext(), "Can't clear notifications. Please try again later", Toast.LENGTH_SHORT).show();
            }

            Log.d("NotificationFragment", "onNext: responseCode ;" + gResponse.code());
          }
        });
  }

  /**
   * Indexed by Calendar.DAY_OF_WEEK, which runs 1 to 7 from Sunday, hence the minus one below.
   */
  private String[] dayNames = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

  public NotificationFragment() {
    // Required empty public constructor
  }

  private void fetchNotifications() {
    // On status 200 the list gets a new adapter built from the response body; other codes and
    // errors are only logged, so the list stays empty or keeps its previous adapter.
    fetchSubscription = ApiClient.getApi().getNotifications(SharedPrefHelper.getInstance().getAuthToken(),70)
        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
        .subscribe(new Observer<Response<NotificationResponse>>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            e.printStackTrace();
            Log.d("NotificationFragment", "onError: "+ e.getMessage());
          }

          @Override public void onNext(Response<NotificationResponse> notificationResponseResponse) {
            if (notificationResponseResponse.code() == 200) {
              Log.d("NotificationFragment", "onNext: notification results :" + notificationResponseResponse.body().getNotificationsResults());
              // The field and the RecyclerView get the same adapter, so clearing through the field
              // updates what is shown.
              adapter = new NotificationAdapter(notificationResponseResponse.body().getNotificationsResults());
              rvNotifications.setAdapter(adapter);
              Log.d("NotificationFragment", "onNext: success");
            }
            else {
              Log.d("NotificationFragment", "onNext: responseCode :" + notificationResponseResponse.code());
            }
          }
        });
  }

  /**
   * Sends a read request for one message id. A successful reply with an empty id also resets the
   * stored badge to zero and posts a sticky ProgressEvent(0, true); with a non-empty id, success
   * changes nothing here. Failures are only logged.
   */
  private void readNotification(String messageId) {
    ReadNotificationRequest readNotificationRequest = new ReadNotificationRequest(messageId);
    readSubscription = ApiClient.getApi().readNotification(SharedPrefHelper.getInstance().getAuthToken(),readNotificationRequest)
        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
        .subscribe(new Observer<Response<ResponseBody>>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            Log.d("NotificationFragment", "onError: " + e.getMessage());
            e.printStackTrace();
          }

          @Override public void onNext(Response<ResponseBody> gResponse) {
            if (gResponse.code() == 200){
              if (messageId.isEmpty()) {
                SharedPrefHelper.getInstance().setBadge(0);

                EventBus.getDefault().postSticky(new ProgressEvent(0, true));
              }
            }
            else {
              Log.d("NotificationFragment", "onNext: response code :" + gResponse.code());
            }
          }
        });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_notification, container, false);
    // Binding must come before the RecyclerView is used, since it fills rvNotifications.
    ButterKnife.bind(this, view);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    rvNotifications.setLayoutManager(layoutManager);

    // Both requests start before the date formats are assigned below; their results reach the main
    // thread through the scheduler only after onCreateView has returned, and rows are bound only
    // after that.
    fetchNotifications();
    readNotification("");

    istDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    istDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

    utcDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    return view;
  }

  /**
   * Adapter over the fetched notification list, which it holds by reference, so clearing that list
   * and notifying the adapter empties the screen.
   */
  class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationVH> {

    private ArrayList<NotificationResults> notifications ;

    public NotificationAdapter(ArrayList<NotificationResults> notificationResults) {
      this.notifications = notificationResults;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public NotificationVH onCreateViewHolder(ViewGroup parent,
        int viewType) {
      // create a new view
      View view = LayoutInflater.from(NotificationFragment.this.getContext()).inflate(R.layout.rv_item_notification, parent, false);

      return new NotificationVH(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(NotificationVH holder, int position) {
      // The device clock's current time. Today and yesterday are taken as "yyyy-MM-dd" in the
      // zone of istDateFormat, which has no daylight saving.
      Date date = new Date();
      // The first ten characters of the formatted time are the yyyy-MM-dd date, used below as a
      // prefix to test each notification's local time.
      String today = istDateFormat.format(date).substring(0, 10);
      // Subtracting one day in milliseconds from now, in the same zone, gives yesterday's date.
      String yesterday = istDateFormat.format(new Date(date.getTime() - DateUtils.DAY_IN_MILLIS)).substring(0, 10);

      Log.d("NotificationFragment", "onBindViewHolder: date :" + date.getDate() + "day :" + date.getDay());

      String timeUtcString = notifications.get(position).get_createdOn();
      // The Calendar uses the same zone as istDateFormat, so the weekday it finds matches the
      // local date shown.
      Calendar calendar = Calendar.getInstance(istDateFormat.getTimeZone()) ;
      int day = 0 ;
      try {
      // The weekday of the UTC time in the zone of istDateFormat. If parsing fails, day stays 0.
      calendar.setTime(utcDateFormat.parse(timeUtcString));
      day = calendar.get(Calendar.DAY_OF_WEEK);
        Log.d("NotificationFragment", "onBindViewHolder: date "+ timeUtcString.substring(0,11)+ " day of week index " + day +"today's date :" + date.getDay());
    } catch (ParseException e) {
    e.printStackTrace();
  }

      Log.d("NotificationFragment", "onBindViewHolder: time in utc" + timeUtcString);
      // The UTC time as local time in the zone of istDateFormat. Text that does not parse is shown
      // as it is.
      String localTimeString = timeUtcString;
      try {
        Date createdDate = utcDateFormat.parse(timeUtcString);
        localTimeString = istDateFormat.format(createdDate);
      } catch (ParseException e) {
        e.printStackTrace();
      }

      // Splitting on a dash, colon or space gives six parts for yyyy-MM-dd HH:mm:ss: year, month,
      // day, hour, minute, second, so index 3 is the hour and index 4 the minute.
      String[] dateTimeArray = localTimeString.split("-|\\:|\\ ");
      String[] amPmArray = {"AM" , "PM"} ;
      String amOrPm = "AM";
      int actualTime = 0;
      String finalDay = "";

      for (int i=0 ; i<6 ; i++) {
        // Today and Yesterday are decided by comparing the whole local date.
        if (localTimeString.startsWith(today)) {
          finalDay = "Today";
        }
        else if (localTimeString.startsWith(yesterday)) {
          finalDay = "Yesterday";
        }
        else {
          // Today's weekday in the same zone, turned into an index into dayNames by subtracting
          // one.
          String todaysDay = dayNames[Calendar.getInstance(istDateFormat.getTimeZone()).get(Calendar.DAY_OF_WEEK) - 1];
          String createdDay = dayNames[day - 1];

          // A date that is neither today nor yesterday but falls on today's weekday, such as seven
          // days back, would get an ambiguous weekday name, so finalDay is left empty and the full
          // date is shown instead.
          if (todaysDay.equals(createdDay)) {
            finalDay = "";
          }
          else {
            finalDay = dayNames[day-1];
          }
        }
        // Hours from 12 on are marked PM and have 12 subtracted, so 15 shows as 3 PM. Hour 0 and
        // hour 12 show as 12.
        if (Integer.parseInt(dateTimeArray[3]) >= 12) {
          amOrPm = amPmArray[1];
          actualTime = Integer.parseInt(dateTimeArray[3]) - 12;
        }
        else {
          amOrPm = amPmArray[0];
          actualTime = Integer.parseInt(dateTimeArray[3]);
        }
        if (actualTime == 0) {
          actualTime = 12;
        }
      }

      // With no day label, the date parts are shown in reverse order, so parts yyyy, MM, dd show
      // as dd-MM-yyyy.
      if (finalDay.isEmpty()){
        holder.tvTime.setText(actualTime + ":" + dateTimeArray[4] +" "+ amOrPm);
        holder.tvDay.setText(dateTimeArray[2] +"-"+ dateTimeArray[1] +"-"+ dateTimeArray[0] + ",");
      }
      else {
        holder.tvDay.setText(finalDay + ",");
        holder.tvTime.setText(actualTime + ":" + dateTimeArray[4] +" "+ amOrPm);
      }

      Log.d("NotificationFragment", "onBindViewHolder: final day :" + finalDay);

      holder.tvContent.setText(notifications.get(position).getBody());
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
      return notifications.size();
    }

    /**
     * Row holder; a click on the row marks the tapped notification read.
     */
    class NotificationVH extends RecyclerView.ViewHolder {

      @BindView(R.id.ivIcon) ImageView ivIcon;
      @BindView(R.id.tvContent) TextView tvContent;
      @BindView(R.id.tvTime) TextView tvTime;
      @BindView(R.id.tvDay) TextView tvDay;


      public NotificationVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // getAdapterPosition gives the row's current position, so the message id and view id
            // come from the notification actually tapped; a non-empty id does not reset the badge
            // in readNotification.
            readNotification(notifications.get(getAdapterPosition()).getMessageId());

            int viewId = notifications.get(getAdapterPosition()).getViewId();

            // For view ids 0, 1 and 2 the host activity is asked to go back; any other view id
            // leaves the screen as it is.
            if ( viewId == 0 || viewId == 1 || viewId == 2) NotificationFragment.this.getActivity().onBackPressed();
          }
        });
      }
    }
  }

}
