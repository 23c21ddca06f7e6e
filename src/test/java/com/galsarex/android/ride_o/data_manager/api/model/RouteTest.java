/*
 * Reads the route-1 node of the sample database once through a single-value listener and maps it
 * onto Route. It then checks that getAllPassengers counts exactly 2 passengers gathered from the
 * route as stored.
 */
package com.galsarex.android.ride_o.data_manager.api.model;

import static org.junit.Assert.assertEquals;

import com.galsarex.android.ride_o.Stand;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    @Test
    public void allPassengersComeFromThePointsOfARouteAsStored() {
        Stand.reset();
        AtomicReference<Route> route = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference().child("school-1/vehicle-1/route-1")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        route.set(dataSnapshot.getValue(Route.class));
                    }

                    // A cancelled read leaves the reference null, so the await below fails after
                    // its 30 second limit instead of hanging.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        // The snapshot is delivered through the main looper, so the looper is run until the
        // listener has stored a Route.
        Stand.await(() -> route.get() != null);
        // no passengers_list, and the parking point has no passengers
        assertEquals(2, route.get().getAllPassengers().size());
    }
}
