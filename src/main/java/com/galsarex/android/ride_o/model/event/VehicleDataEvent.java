/*
 * Serializable event carrying a vehicle's bus id, driver name, driver FUID and registration
 * number. Only the bus id has a getter.
 */
package com.galsarex.android.ride_o.model.event;

import java.io.Serializable;

public class VehicleDataEvent implements Serializable {

    private String busIdNumber;
    private String driverName;
    private String driverFUID;
    private String regNumber;

    public VehicleDataEvent(String busIdNumber, String driverName, String driverFUID, String regNumber) {
        this.busIdNumber = busIdNumber;
        this.driverName = driverName;
        this.driverFUID = driverFUID;
        this.regNumber = regNumber;
    }

    public String getBusIdNumber() {
        return busIdNumber;
    }

    @Override
    public String toString() {
        return "VehicleDataEvent{" +
                "busIdNumber='" + busIdNumber + '\'' +
                ", driverName='" + driverName + '\'' +
                ", driverFUID='" + driverFUID + '\'' +
                ", regNumber='" + regNumber + '\'' +
                '}';
    }

    /**
     * Leaves all four fields null, so getBusIdNumber returns null.
     */
    public VehicleDataEvent() {
    }

}
