/*
 * Request body for updateFcmId, which Gson serializes under the keys fcm_id and old_fcm_id; @Keep
 * keeps the class under code shrinking.
 */
package com.galsarex.android.ride_o.data_manager.api

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateFCMID(
    @SerializedName("fcm_id")
    @Expose
    val fcmID: String,
    @SerializedName("old_fcm_id")
    @Expose
    val oldFcmID: String
)
