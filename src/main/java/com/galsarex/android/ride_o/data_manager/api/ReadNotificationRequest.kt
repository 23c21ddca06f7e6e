/*
 * Request body carrying one messageId, which Gson writes under the "message_id" key.
 */
package com.galsarex.android.ride_o.data_manager.api

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class ReadNotificationRequest(
    @Expose @SerializedName("message_id") val messageId: String,
)
