/*
 * Gson target for the login reply, holding the status message, auth token and passenger list, plus
 * the name and id read from the "first_name" and "id" keys.
 */
package com.galsarex.android.ride_o.data_manager.api

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class LoginResponse (
    @Expose
    @SerializedName("status_message")
    val statusMessage: String,
    @Expose
    @SerializedName("auth_token")
    val authToken: String,
    @Expose
    @SerializedName("passengers")
    val passengers: ArrayList<String>,
    @Expose
    @SerializedName("first_name")
    val parentName: String,
    @Expose
    @SerializedName("id")
    val parentId: String
)
{
    /**
     * Prints only the status, token and passengers, so parentName and parentId never appear in
     * this text.
     */
    override fun toString(): String {
        return "LoginResponse(statusMessage='$statusMessage', " +
                "authToken='$authToken', " +
                "passengers=$passengers)"
    }
}
