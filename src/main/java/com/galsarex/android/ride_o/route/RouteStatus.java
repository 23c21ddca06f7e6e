/*
 * Pairs each route status constant with a display string, and fromValue maps such a string back to
 * its constant. toString returns that string rather than the constant name, so the two directions
 * round-trip.
 */
package com.galsarex.android.ride_o.route;

public enum  RouteStatus {

//    Enum values for routes status
    IDLE("Idle"),
    INITIATED("Initiated"),
    STARTED("Started"),
    PICK_DROP("Pick_drop"),
    TRIP_ENDED("Trip_ended");

    private final String value;
    RouteStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matches by exact, case-sensitive comparison: "Started" gives STARTED, but "started" or null
     * matches no constant and ends in IllegalArgumentException.
     */
    public static RouteStatus fromValue(String value) {
        for (RouteStatus status : RouteStatus.values()) {
            if (status.getValue().equals(value)) {
                return status;
            }
        }
        throw new IllegalArgumentException(value + " not in RouteStatus Enum");
    }

    @Override
    public String toString() {
        // String concatenation therefore yields, for example, "Pick_drop" rather than "PICK_DROP",
        // and passing that result to fromValue gives back the same constant.
        return value;
    }
}
