/*
 * Logout request body carrying one string, sent under the JSON key "fcm_id".
 */
package com.galsarex.android.ride_o.data_manager.api

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class LogoutRequest (
    @Expose
    @SerializedName("fcm_id")
    val fcmID: String
)
