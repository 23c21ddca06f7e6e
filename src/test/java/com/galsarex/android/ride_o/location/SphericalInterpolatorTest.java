/*
 * Tests GreatCircleInterpolator against points whose great-circle answer is exact: the ends at
 * fractions 0 and 1, the midpoint of a quarter of the equator, and a path over the pole. It also
 * covers crossing the antimeridian and two equal points, where the first point itself is returned.
 * assertNear compares longitudes modulo 360, so -180 and 180 count as equal.
 */
package com.galsarex.android.ride_o.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SphericalInterpolatorTest {

    private final SphericalInterpolator interpolator = new SphericalInterpolator.GreatCircleInterpolator();

    @Test
    public void followsTheGreatCircleAndStaysPutOnOnePoint() {
        LatLng from = new LatLng(0, 0);
        LatLng to = new LatLng(0, 90);
        assertNear(from, interpolator.interpolate(0, from, to));
        assertNear(to, interpolator.interpolate(1, from, to));
        assertNear(new LatLng(0, 45), interpolator.interpolate(0.5f, from, to));
        // Over the pole, not along the 60th parallel; across the antimeridian, the short way.
        LatLng middle = interpolator.interpolate(0.5f, new LatLng(60, -90), new LatLng(60, 90));
        // At the pole the longitude is arbitrary, so only the latitude of 90 is checked.
        assertNear(new LatLng(90, middle.longitude), middle);
        assertNear(new LatLng(0, 180), interpolator.interpolate(0.5f, new LatLng(0, 170), new LatLng(0, -170)));
        LatLng point = new LatLng(28.58, 77.18);
        // Equal coordinates in different objects still give back the first object.
        assertSame(point, interpolator.interpolate(0.5f, point, new LatLng(28.58, 77.18)));
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        // The difference is wrapped into [-180, 180): for expected 180 and actual -180, 360 % 360
        // is 0, then (0 + 540) % 360 is 180, and 180 - 180 gives 0.
        assertEquals(0, ((expected.longitude - actual.longitude) % 360 + 540) % 360 - 180, 1e-6);
    }
}
