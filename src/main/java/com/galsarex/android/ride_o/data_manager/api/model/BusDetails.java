/*
 * Holds one bus's details (driver, bus numbers, route, point and feedback text) as a plain bean
 * that Gson maps to and from JSON and that Firebase can map from database data. Each
 * @SerializedName fixes the field's JSON key, and @IgnoreExtraProperties lets the Firebase mapper
 * skip keys that have no matching property instead of failing. The empty constructor serves these
 * reflective mappers. The nine-argument constructor fills every field except driver_profile_pic in
 * one call.
 */
package com.galsarex.android.ride_o.data_manager.api.model;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@IgnoreExtraProperties
public class BusDetails implements Serializable {

    /**
     * No getter or setter exposes this field, and the full constructor leaves it null; only
     * reflective field mapping such as Gson's can fill it.
     */
    @SerializedName("driver_profile_pic")
    @Expose
    private String driver_profile_pic;

    /**
     * A primitive int, so a missing value reads as 0 rather than null.
     */
    @SerializedName("account")
    @Expose
    private int account;

    @SerializedName("driver_name")
    @Expose
    private String driver_name;

    @SerializedName("bus_id_number")
    @Expose
    private String bus_id_number;

    @SerializedName("bus_reg_number")
    @Expose
    private String bus_reg_number;

    @SerializedName("route")
    @Expose
    private String route;
    @SerializedName("route_name")
    @Expose
    private String route_name;

    @SerializedName("route_type")
    @Expose
    private String route_type;

    @SerializedName("point")
    @Expose
    private String point;

    @SerializedName("feed_back")
    @Expose
    private String feed_back;

    /**
     * Used by mappers that create the object first and set fields afterwards; until then the
     * strings are null and account is 0.
     */
    public BusDetails() {
    }

    public int getAccount() {
        return account;
    }

    public String getBus_id_number() {
        return bus_id_number;
    }

    public String getBus_reg_number() {
        return bus_reg_number;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getFeed_back() {
        return feed_back;
    }

    public String getPoint() {
        return point;
    }

    public String getRoute() {
        return route;
    }

    public String getRoute_name() {
        return route_name;
    }

    public String getRoute_type() {
        return route_type;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public void setBus_id_number(String bus_id_number) {
        this.bus_id_number = bus_id_number;
    }

    public void setBus_reg_number(String bus_reg_number) {
        this.bus_reg_number = bus_reg_number;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public void setFeed_back(String feed_back) {
        this.feed_back = feed_back;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setRoute_name(String route_name) {
        this.route_name = route_name;
    }

    public void setRoute_type(String route_type) {
        this.route_type = route_type;
    }





    /**
     * The parameter order is not the field order: account comes first, then driver_name, and
     * driver_profile_pic is not a parameter, so it stays null.
     */
    public BusDetails(int account, String driver_name, String bus_id_number, String bus_reg_number, String route,
                      String route_name, String route_type, String point, String feed_back) {
        this.account = account;
        this.driver_name = driver_name;
        this.bus_id_number = bus_id_number;
        this.bus_reg_number = bus_reg_number;
        this.route = route;
        this.route_name = route_name;
        this.route_type = route_type;
        this.point = point;
        this.feed_back = feed_back;
    }
}
