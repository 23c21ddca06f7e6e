/*
 * Tests LocationHelper's reading of "lat,lng,bearing" fixes. parseLatLng keeps the first two
 * fields. updateLocation builds a new "fused" Location from null, or overwrites and returns the
 * one it is given.
 */
package com.galsarex.android.ride_o.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void readsBusFixesAndRefusesShortOrNonNumericOnes() {
        assertEquals(new LatLng(28.58, -77.18), LocationHelper.parseLatLng("28.58,-77.18,45.0"));
        Location fix = LocationHelper.updateLocation(null, "28.58,77.18,45.5");
        assertEquals("fused", fix.getProvider());
        assertEquals(45.5f, fix.getBearing(), 0f);
        // The same object comes back, updated in place.
        assertSame(fix, LocationHelper.updateLocation(fix, "28.59,77.19,300"));
        assertEquals(28.59, fix.getLatitude(), 0);
        assertEquals(77.19, fix.getLongitude(), 0);
        assertEquals(300f, fix.getBearing(), 0f);
        // A fix with too few fields throws ArrayIndexOutOfBoundsException, and a non-numeric one
        // throws NumberFormatException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> LocationHelper.parseLatLng("28.58"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> LocationHelper.updateLocation(fix, "28.6,77.2"));
        assertThrows(NumberFormatException.class, () -> LocationHelper.parseLatLng("north,east"));
    }
}
