/*
 * Holds one country's ISO code, name, dial code and flag resource. It also acts as a comparator
 * that sorts the device's country first and the rest by name.
 */
package com.galsarex.android.ride_o.utils.country;

import com.galsarex.android.ride_o.ApplicationGlobal;

import java.util.Comparator;

public class CountryDialCode implements Comparator<CountryDialCode> {
    public String dialCode;
    public String isoCode;
    public String name;
    public int flagResId = 0;

    public CountryDialCode() {
    }

    public CountryDialCode(String isoCode, String name, String dialCode, int flagResId) {
        super();
        this.isoCode = isoCode;
        this.name = name;
        this.dialCode = dialCode;
        this.flagResId = flagResId;
    }

    @Override
    public int compare(CountryDialCode o1, CountryDialCode o2) {
        // The network code is only trimmed, while isoCode is lower-cased: with network code "fr",
        // an entry with isoCode "FR" sorts first. When the network code is blank, the entry whose
        // name equals the default country name sorts first instead.
        if (!ApplicationGlobal.getNetworkCountryCode().trim().isEmpty()) {
            if (o1.isoCode.toLowerCase().equals(ApplicationGlobal.getNetworkCountryCode().trim())) {
                return -1;
            } else if (o2.isoCode.toLowerCase().equals(ApplicationGlobal.getNetworkCountryCode().trim())) {
                return 1;
            }
        } else{
            if (o1.name.equals(ApplicationGlobal.getDefaultCountryName().trim())) {
                return -1;
            } else if (o2.name.equals(ApplicationGlobal.getDefaultCountryName().trim())) {
                return 1;
            }
        }
        // Remaining entries sort by name, case-sensitively.
        return o1.name.compareTo(o2.name);
    }
}
