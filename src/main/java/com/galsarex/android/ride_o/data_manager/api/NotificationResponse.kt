/*
 * Gson target for a notification list reply: a count, the "next" and "previous" strings, and the
 * "results" array mapped to NotificationResults items.
 */
package com.galsarex.android.ride_o.data_manager.api

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class NotificationResponse(
    @Expose
    @SerializedName("count")
    val count: Int,
    @Expose
    @SerializedName("next")
    val next: String,
    @Expose
    @SerializedName("previous")
    val previous: String,
    @Expose
    @SerializedName("results")
    val notificationsResults: ArrayList<NotificationResults>
)
