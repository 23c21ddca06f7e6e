/*
 * Accepts 10 to 15 characters, each a digit or '+', and a '+' may appear anywhere.
 */
package com.galsarex.android.ride_o.utils;

public class PhoneNumberValidator {

    public static boolean isValidPhoneNumber(String phoneNumber) {
        return phoneNumber.length() > 9
                && phoneNumber.length() < 16
                && phoneNumber.matches("[0-9+]*");
    }

}
