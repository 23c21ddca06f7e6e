/*
 * Bundles five values that Gson writes into a JSON request body. The property changeType goes out
 * as "trip_type", because the SerializedName key, not the Kotlin property name, sets the field
 * name on the wire.
 */
package com.galsarex.android.ride_o.data_manager.api

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class ChangePointRequest (
    @Expose
    @SerializedName("trip_type")
    val changeType: String,
    @Expose
    @SerializedName("drop_point")
    val dropPoint: Int,
    @Expose
    @SerializedName("pick_up_point")
    val pickUpPoint: Int,
    @Expose
    @SerializedName("route_id")
    val routeId: String,
    @Expose
    @SerializedName("vehicle_id")
    val vehicleId: String
)
