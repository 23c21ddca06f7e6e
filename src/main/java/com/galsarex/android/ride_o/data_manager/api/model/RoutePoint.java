/*
 * Describes one stop of a route: arrival and departure text, coordinates, name, status, passenger
 * ids and a map of Passenger objects. Route keeps these in its points map, and
 * Route.getAllPassengers reads each stop's passengers map, skipping stops where it is null. key
 * carries no serialization annotations and is set through setKey. getLatLng turns the stored lat
 * and lng into a map coordinate.
 */
package com.galsarex.android.ride_o.data_manager.api.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class RoutePoint implements Serializable {

    @Expose
    @SerializedName("arrival")
    private String arrival;

    @Expose
    @SerializedName("departure")
    private String departure;

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("lat")
    private double lat;

    @Expose
    @SerializedName("lng")
    private double lng;

    @Expose
    @SerializedName("name")
    private String name;


    /**
     * Refers to KEY_STATUS, which is declared further down. A static final String is a
     * compile-time constant, so the annotation may use it before its declaration.
     */
    @Expose
    @SerializedName(KEY_STATUS)
    private String status;

    private String key;

    @Expose
    @SerializedName("passenger_ids")
    private ArrayList<String> passengerIds;

    @Expose
    @SerializedName("passengers")
    private Map<String, Passenger> passengers;

    /**
     * Its text "passenger_list" matches neither serialized passenger key ("passenger_ids" or
     * "passengers").
     */
    public static final String KEY_PASSENGER_LIST = "passenger_list";
    public RoutePoint() {
    }

    public String getArrival() {
        return arrival;
    }

    public String getDeparture() {
        return departure;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public double getLat() {
        return lat;
    }

    /**
     * Builds a new LatLng from the stored doubles on each call; if the coordinates were never set,
     * it yields 0,0.
     */
    public LatLng getLatLng(){
        return new LatLng(lat,lng);
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored ArrayList typed as List, but setPassengerIds only accepts an ArrayList.
     */
    public List<String> getPassengerIds() {
        return passengerIds;
    }

    /**
     * Stays null unless it is set or mapped, and Route.getAllPassengers treats null as "no
     * passengers".
     */
    public Map<String, Passenger> getPassengers() {
        return passengers;
    }

    public String getStatus() {
        return status;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassengerIds(ArrayList<String> passengerIds) {
        this.passengerIds = passengerIds;
    }

    public void setPassengers(Map<String, Passenger> passengers) {
        this.passengers = passengers;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static final String KEY_STATUS = "status";


    @Override
    public String toString() {
        // Prints one field per line. The passengers map prints through its own toString, which
        // calls Passenger.toString for each value.
        return "RoutePoint{\n" +
                "arrival='" + arrival + '\'' +
                ",\n name='" + name + '\'' +
                ",\n id=" + id +
                ",\n status='" + status + '\'' +
                ",\n lat=" + lat +
                ",\n lng=" + lng +
                ",\n departure='" + departure + '\'' +
                ",\n passengerIds=" + passengerIds +
                ",\n passengers=" + passengers +
                ",\n key='" + key + '\'' +
                '\n' +
                '}';
    }
}
