/*
 * Request body holding a dialing code and a phone number as two strings, sent as "mobile_code" and
 * "mobile".
 */
package com.galsarex.android.ride_o.data_manager.api

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class CheckPhoneRequest (
    @Expose
    @SerializedName("mobile_code")
    val mobileCode: String,
    @Expose
    @SerializedName("mobile")
    val mobile: String
    )
