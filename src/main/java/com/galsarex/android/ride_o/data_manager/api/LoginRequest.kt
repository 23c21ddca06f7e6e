/*
 * Login request body with a phone code, a phone number and the value sent under "f_uid", all
 * strings serialized by Gson.
 */
package com.galsarex.android.ride_o.data_manager.api

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class LoginRequest (
    @Expose
    @SerializedName("mobile_code")
    val mobileCode: String,
    @Expose
    @SerializedName("mobile")
    val mobile: String,
    @Expose
    @SerializedName("f_uid")
    val fUid: String
)
