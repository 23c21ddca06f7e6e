/*
 * Describes one passenger as Gson maps it from JSON: contacts, pick-up and drop points and routes,
 * photo, branding colors, account coordinates and logo. It is Serializable, so Java object
 * serialization can carry it. Its toString prints only part of its fields.
 */
package com.galsarex.android.ride_o.data_manager.api

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class PassengerDetail(
    @Expose @SerializedName("id") val id: Int,
    @Expose @SerializedName("first_name") val firstName: String,
    @Expose @SerializedName("primary_contact") val primaryContact: String,
    @Expose @SerializedName("primary_contact_name") val primaryContactName: String,
    @Expose @SerializedName("secondary_contact") val secondaryContact: String,
    @Expose @SerializedName("secondary_contact_name") val secondaryContactName: String,
    @Expose @SerializedName("pick_up_point") val pickUpPoint: String,
    @Expose @SerializedName("drop_point") val dropPoint: String,
    @Expose @SerializedName("photo") val photo: String,
    @Expose @SerializedName("account_phone_number") val account_phone_number: String,
    @Expose @SerializedName("pick_up_route") val pickUpRoute: String,
    @Expose @SerializedName("drop_route") val dropRoute: String,
    @Expose @SerializedName("branding_primary_color") val brandingPrimaryColor: String,
    @Expose @SerializedName("branding_secondary_color") val brandingSecondaryColor: String,
    @Expose @SerializedName("account_lat") val accountLat: Double,
    @Expose @SerializedName("account_lng") val accountLng: Double,
    @Expose @SerializedName("logo") val logo: String,
) : Serializable {
    /**
     * Overrides the data-class default, which would list every property, so the printed form stops
     * at photo. account_phone_number, the routes, branding colors, coordinates and logo never
     * appear in it.
     */
    override fun toString(): String {
        return "PassengerDetail(id=$id, firstName='$firstName', primaryContact='$primaryContact', primaryContactName='$primaryContactName', secondaryContact='$secondaryContact', secondaryContactName='$secondaryContactName', pickUpPoint='$pickUpPoint', dropPoint='$dropPoint', photo='$photo')"
    }
}
