/*
 * Models one trip of a vehicle on a route: timing, position, status text, an ordered list of point
 * identifiers and a map of RoutePoint objects keyed by string. getRoutePointIndex searches
 * points_list for an identifier's position, while getAllPassengers walks the points map and
 * flattens each point's passenger map. Status is kept as raw text and also converted to and from
 * RouteStatus by getVehicleStatus and setVehicleStatus. The KEY_ constants repeat the serialized
 * names of status, points and created_time so other code can refer to those keys by name.
 */
package com.galsarex.android.ride_o.data_manager.api.model;

import com.galsarex.android.ride_o.route.RouteStatus;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@IgnoreExtraProperties
public class Route implements Serializable {

    private static final String TAG = "Route";

    public static final String KEY_STATUS = "status";
    public static final String KEY_POINTS = "points";
    public static final String KEY_CREATED_TIME = "created_time";

    @Expose
    @SerializedName("created_time")
    private long created_time;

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
    @SerializedName("passengers_list")
    private List<Passenger> passengers_list;


    @Expose
    @SerializedName("points")
    private Map<String, RoutePoint> points;

    /**
     * An ordered list of point identifiers; getRoutePointIndex turns an identifier into its
     * position in this list.
     */
    @Expose
    @SerializedName("points_list")
    private List<String> points_list;

    @Expose
    @SerializedName("route")
    private String route;


    /**
     * Scans linearly and returns the first matching position, or -1. Example: with points_list
     * ["p0","p1","p2"], "p1" returns 1 and "p9" returns -1. When an id is listed twice, the
     * earlier position wins. A null argument never matches and returns -1, while a null
     * points_list throws.
     */
    public int getRoutePointIndex(String routePointId){
        for (int i = 0; i< points_list.size() ; i++){
            if(points_list.get(i).equals(routePointId))
                return i;
        }
        return -1;
    }

    @Expose
    @SerializedName("route_type")
    private String route_type;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("trip_complete_at")
    private String trip_complete_at;

    @Expose
    @SerializedName("trip_id")
    private int trip_id;

    @Expose
    @SerializedName("trip_start_at")
    private String trip_start_at;

    @Expose
    @SerializedName("vehicle_number")
    private String vehicle_number;

    /**
     * Collects passengers from every point's map. The order follows map iteration, not
     * points_list, and a passenger listed at two points appears twice. passengers_list, when
     * present, only sizes the initial capacity. A point with no passengers map, such as the parking
     * point, adds none. A null points map throws.
     */
    public ArrayList<Passenger> getAllPassengers(){
        ArrayList<Passenger> passengers = new ArrayList<>(passengers_list == null ? 0 : passengers_list.size());
        for(String key : points.keySet()){
            // A null RoutePoint stored under a key would throw here; only a null passenger map is
            // skipped.
            Map<String , Passenger> pass = points.get(key).getPassengers();
            if (pass == null)
                continue;
            Set<String> keys =  pass.keySet();
            for(String key_pass : keys ){
                Passenger p = pass.get(key_pass);
                // A null value in a passenger map is added as a null entry, not skipped.
                passengers.add(p);
            }

        }
        return passengers;
    }

    public long getCreated_time() {
        return created_time;
    }

    public long getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }



    public List<Passenger> getPassengers_list() {
        return passengers_list;
    }

    public Map<String, RoutePoint> getPoints() {
        return points;
    }

    public List<String> getPoints_list() {
        return points_list;
    }



    public String getRoute() {
        return route;
    }

    public String getRoute_type() {
        return route_type;
    }

    public String getStatus() {
        return status;
    }

    public String getTrip_complete_at() {
        return trip_complete_at;
    }

    public int getTrip_id() {
        return trip_id;
    }

    public String getTrip_start_at() {
        return trip_start_at;
    }


    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }


    public void setId(long id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * The setters take ArrayList while the getters return List, so a list read back must be an
     * ArrayList before it can be passed in again.
     */
    public void setPassengers_list(ArrayList<Passenger> passengers_list) {
        this.passengers_list = passengers_list;
    }

    public void setPoints(Map<String, RoutePoint> points) {
        this.points = points;
    }

    public void setPoints_list(ArrayList<String> points_list) {
        this.points_list = points_list;
    }



    public void setRoute(String route) {
        this.route = route;
    }

    public void setRoute_type(String route_type) {
        this.route_type = route_type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTrip_complete_at(String trip_complete_at) {
        this.trip_complete_at = trip_complete_at;
    }

    public void setTrip_id(int trip_id) {
        this.trip_id = trip_id;
    }

    public void setTrip_start_at(String trip_start_at) {
        this.trip_start_at = trip_start_at;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    /**
     * Converts the stored text through RouteStatus.fromValue on every call and caches nothing, so
     * a later setStatus shows up at once.
     */
    public RouteStatus getVehicleStatus(){
        return RouteStatus.fromValue(status);
    }


    /**
     * Stores the text from getValue(), so getStatus and the serialized "status" key hold the same
     * string; a null argument throws.
     */
    public void setVehicleStatus(RouteStatus status){
        this.status = status.getValue();
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and pretty-prints all instance fields, including nested
        // points and their passengers. By Gson's defaults, static fields such as TAG and the KEY_
        // constants are left out.
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        return builder.create().toJson(this);
    }
}
