/*
 * Holds a profile reply: the "passengers" array becomes a list of PassengerDetail, and the
 * "push_notification" flag goes into isNotificationOn.
 */
package com.galsarex.android.ride_o.data_manager.api

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

@Keep
data class ProfileResponse(
    @Expose @SerializedName("passengers") val passengers: ArrayList<PassengerDetail>,
    @Expose @SerializedName("push_notification") val isNotificationOn: Boolean
)
