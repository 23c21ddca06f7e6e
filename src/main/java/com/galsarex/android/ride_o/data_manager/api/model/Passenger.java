/*
 * Describes one rider: account, phone, photo, point, route, vehicle, status and trip type. Gson
 * reads and writes each field under its @SerializedName key, and @IgnoreExtraProperties lets the
 * Firebase mapper ignore unknown keys. With no explicit constructor, mappers use the implicit
 * no-argument one. Instances sit in a route's passengers_list and in each RoutePoint's passengers
 * map, and Route.getAllPassengers gathers them from those maps.
 */
package com.galsarex.android.ride_o.data_manager.api.model;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@IgnoreExtraProperties
public class Passenger implements Serializable {


    /**
     * Kept as a String, separate from the int id declared below.
     */
    @SerializedName("account_id")
    @Expose
    private String account_id;

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    @SerializedName("account_phone_number")
    @Expose
    private String account_phone_number;

    /**
     * A primitive int, so a missing id reads as 0 and can't be told apart from a real 0.
     */
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("photo")
    @Expose
    private String photo;

    @SerializedName("point_id")
    @Expose
    private String point_id;

    @SerializedName("route_id")
    @Expose
    private String route_id;

    /**
     * Free text; nothing here limits which values are accepted.
     */
    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("trip_type")
    @Expose
    private String trip_type;

    @SerializedName("vehicle_id")
    @Expose
    private String vehicle_id;


    public String getAccount_phone_number() {
        return account_phone_number;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPoint_id() {
        return point_id;
    }

    public String getRoute_id() {
        return route_id;
    }

    public String getStatus() {
        return status;
    }

    public String getTrip_type() {
        return trip_type;
    }

    public String getVehicle_id() {
        return vehicle_id;
    }

    public void setAccount_phone_number(String account_phone_number) {
        this.account_phone_number = account_phone_number;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPoint_id(String point_id) {
        this.point_id = point_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTrip_type(String trip_type) {
        this.trip_type = trip_type;
    }

    public void setVehicle_id(String vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    @Override
    public String toString() {
        return "Passenger{" +
                "account_id='" + account_id + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", point_id='" + point_id + '\'' +
                ", route_id='" + route_id + '\'' +
                ", vehicle_id='" + vehicle_id + '\'' +
                '}';
    }
}
