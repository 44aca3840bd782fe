/*
 * Registers a subscriber with two tagged methods, posts to both tags and drains the main looper.
 * It then unregisters and posts again. The received list must hold exactly the two deliveries from
 * before unregister, in posting order, which shows that delivery works and stops after unregister.
 */
package com.example.recorder.app.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.BusUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A post reaches the @BusUtils.Bus methods of registered objects, which the app's start
 * (LYApplication.onCreate) has handed to BusUtils, and stops after unregister.
 */
@RunWith(RobolectricTestRunner.class)
public class BusDeliveryTest {

    public static class Subscriber {
        final List<String> received = new ArrayList<>();

        @BusUtils.Bus(tag = "bus_delivery_test", threadMode = BusUtils.ThreadMode.MAIN)
        public void onRefresh() {
            received.add("refresh");
        }

        @BusUtils.Bus(tag = "bus_delivery_test_arg")
        public void onValue(int value) {
            received.add("value " + value);
        }
    }

    @Test
    public void postReachesRegisteredBusMethods() {
        Subscriber subscriber = new Subscriber();
        BusUtils.register(subscriber);
        BusUtils.post("bus_delivery_test");
        BusUtils.post("bus_delivery_test_arg", 7);
        // Runs anything queued on the main looper, such as a main-thread delivery, before the
        // subscriber is removed.
        shadowOf(Looper.getMainLooper()).idle();
        BusUtils.unregister(subscriber);
        // Posted after unregister, so it must add nothing; a third entry would fail the equality
        // check.
        BusUtils.post("bus_delivery_test");
        assertEquals(List.of("refresh", "value 7"), subscriber.received);
    }
}
