/*
 * Serializable event carrying a school's map position, logo, name and two colour strings, all
 * passed together in one constructor. Getters exist only for the logo, the name and the primary
 * colour; the position and the secondary colour are readable only through toString.
 */
package com.galsarex.android.ride_o.model.event;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class SchoolDataEvent implements Serializable {

    private LatLng schoolPosition;
    private String schoolLogo;
    private String schoolName;
    private String schoolPrimaryColor;
    private String schoolSecondaryColor;
    private String uniqueId;

    /**
     * Four of the five parameters are Strings in the order logo, name, primary colour, secondary
     * colour, so swapping two of them still compiles and silently stores the values in the wrong
     * fields.
     */
    public SchoolDataEvent(LatLng schoolPosition, String schoolLogo, String schoolName, String schoolPrimaryColor, String schoolSecondaryColor) {
        this.schoolPosition = schoolPosition;
        this.schoolLogo = schoolLogo;
        this.schoolName = schoolName;
        this.schoolPrimaryColor = schoolPrimaryColor;
        this.schoolSecondaryColor = schoolSecondaryColor;
    }

    public String getSchoolLogo() {
        return schoolLogo;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolPrimaryColor() {
        return schoolPrimaryColor;
    }

    @Override
    public String toString() {
        return "SchoolDataEvent{" +
                "schoolPosition=" + schoolPosition +
                ", schoolLogo='" + schoolLogo + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", schoolPrimaryColor='" + schoolPrimaryColor + '\'' +
                ", schoolSecondaryColor='" + schoolSecondaryColor + '\'' +
                ", uniqueID='" + uniqueId + '\'' +
                '}';
    }
}
