/*
 * Holds two strings that are set in the constructor and can only be read afterwards, because there
 * are no setters.
 */
package com.galsarex.android.ride_o.model;

public class NamedPair {
    private String first;
    private String second;

    public NamedPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
