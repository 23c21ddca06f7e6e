/*
 * Describes one notification record that Gson reads from JSON, filling each property from the key
 * named in its @SerializedName. The keys "created_on" and "_created_on" are separate and land in
 * separate properties.
 */
package com.galsarex.android.ride_o.data_manager.api

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class NotificationResults(
    @Expose @SerializedName("id") val id: Int,
    @Expose @SerializedName("message_id") val messageId: String,
    @Expose @SerializedName("is_read") val isRead: Boolean,
    @Expose @SerializedName("priority") val priority: String,
    @Expose @SerializedName("body") val body: String,
    @Expose @SerializedName("title") val title: String,
    @Expose @SerializedName("sound") val sound: String,
    @Expose @SerializedName("view_id") val viewId: Int,
    @Expose @SerializedName("logo") val logo: String,
    @Expose @SerializedName("user") val user: Int,
    @Expose @SerializedName("created_on") val createdOn: String,
    @Expose @SerializedName("_created_on") val _createdOn: String,
)
