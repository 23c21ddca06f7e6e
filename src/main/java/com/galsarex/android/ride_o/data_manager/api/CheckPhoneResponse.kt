/*
 * Gson target for a reply whose only mapped field is the "status_message" string.
 */
package com.galsarex.android.ride_o.data_manager.api

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class CheckPhoneResponse (
    @Expose
    @SerializedName("status_message")
    val statusMessage: String
)
