/*
 * Computes points along the great-circle path between two coordinates, where fraction 0 gives from
 * and 1 gives to. The only implementation converts both points to 3D unit vectors, weights them
 * with spherical linear interpolation coefficients built from their central angle, and converts
 * the blended vector back to latitude and longitude in degrees.
 */
package com.galsarex.android.ride_o.location;

import com.google.android.gms.maps.model.LatLng;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

public interface SphericalInterpolator {
    LatLng interpolate(float fraction, LatLng from, LatLng to);

    class GreatCircleInterpolator implements SphericalInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double fromLat = toRadians(from.latitude);
            double fromLng = toRadians(from.longitude);
            double toLat = toRadians(to.latitude);
            double toLng = toRadians(to.longitude);

            // cos(lat) * cos(lng) & cos(lat) * sin(lng)
            double cosFromLat = cos(fromLat);
            double cosToLat = cos(toLat);

            // Computes Spherical interpolation coefficients.
            double angle = centralAngle(fromLat, fromLng, toLat, toLng);
            double sinAngle = sin(angle);
            // A tiny sine means the points coincide or are almost opposite; dividing by it would
            // blow up, so from is returned whatever the fraction.
            if (sinAngle < 1E-6)
                return from;

            // Weights for each endpoint vector: fraction 0 gives a=1, b=0, and with a 90° angle
            // fraction 0.5 gives a=b=sin(45°)≈0.707.
            double a = sin((1 - fraction) * angle) / sinAngle;
            double b = sin(fraction * angle) / sinAngle;

            // Converts from polar to vector and interpolate.
            double x = a * cosFromLat * cos(fromLng) + b * cosToLat * cos(toLng);
            double y = a * cosFromLat * sin(fromLng) + b * cosToLat * sin(toLng);
            double z = a * sin(fromLat) + b * sin(toLat);

            // Converts interpolated vector back to polar
            double lat = atan2(z, sqrt(x * x + y * y));
            double lng = atan2(y, x);

            return new LatLng(toDegrees(lat), toDegrees(lng));
        }

        /**
         * Returns the angle between the two points seen from the sphere's centre, in radians from
         * 0 to π. For two equator points 90° apart: h=sin²(45°)=0.5, giving 2·asin(√0.5)=π/2.
         */
        private double centralAngle(double fromLat, double fromLng, double toLat, double toLng) {
            // Haversine's formula
            double df = fromLat - toLat;
            double dl = fromLng - toLng;
            double h = pow(sin(df / 2), 2) + cos(fromLat) * cos(toLat) * pow((sin(dl / 2)), 2);

            return 2 * asin(sqrt(h));
        }
    }
}
