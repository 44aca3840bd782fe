/*
 * Runs the remove-ads purchase screen end to end under Robolectric. Tapping pay places an order on
 * the shared BackendServer and runs the payment task, whose outcome the test sets with
 * AuthTaskPaid. An unpaid result keeps the user non-VIP and the screen open. A paid result stores
 * the VIP flag as "1", posts the delete_ad bus event and finishes the screen. tearDown resets the
 * paid flag and the VIP preference.
 */
package com.example.recorder.app.movead;

import static com.example.recorder.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONArray;
import com.alipay.sdk.app.AuthTaskPaid;
import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.SPUtils;
import com.example.recorder.R;
import com.example.recorder.data.PreferenceLocalDataSource;
import com.example.recorder.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The remove-ads purchase as MineFragment's banner opens it: order from the stand-in, Alipay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    /**
     * Static so the bus subscriber can add to it; cleared before each test.
     */
    public static final List<String> posts = new ArrayList<>();
    private BackendServer server;

    public static class MainPage {
        /**
         * Subscriber for the delete_ad tag, delivered on the main thread; only the paid test
         * registers it.
         */
        @BusUtils.Bus(tag = "delete_ad", threadMode = BusUtils.ThreadMode.MAIN)
        public void deleteAd() {
            posts.add("delete_ad");
        }
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.shared();
        posts.clear();
    }

    @After
    public void tearDown() {
        AuthTaskPaid.set(false);
        SPUtils.getInstance().remove(PreferenceLocalDataSource.keyUserVip);
    }

    private MoveAdActivity pay() {
        MoveAdActivity screen = Robolectric.buildActivity(MoveAdActivity.class).setup().get();
        screen.findViewById(R.id.pay).performClick();
        return screen;
    }

    @Test
    public void unpaidOrderSaysPaymentFailedAndTheUserStaysWithAds() throws Exception {
        // Orders already stored are counted first, so the new order is found at index orders
        // whatever earlier tests left behind.
        int orders = server.records("orders").size();
        MoveAdActivity screen = pay();
        // String.valueOf turns a missing toast into "null", so the check keeps polling instead of
        // throwing.
        waitFor(500, 20, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("支付失败"));
        JSONArray stored = server.records("orders");
        assertEquals(orders + 1, stored.size());
        assertEquals("unpaid", stored.getJSONObject(orders).getString("status"));
        assertEquals("0", PreferenceLocalDataSource.INSTANCE.getKeyUserVip());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void paidOrderMakesTheUserVipAndRemovesTheAds() throws Exception {
        AuthTaskPaid.set(true);
        MainPage main = new MainPage();
        BusUtils.register(main);
        try {
            MoveAdActivity screen = pay();
            waitFor(500, 20, screen::isFinishing);
        } finally {
            // Unregistered in finally, so a wait that times out does not leave the subscriber on
            // the bus.
            BusUtils.unregister(main);
        }
        assertEquals("1", PreferenceLocalDataSource.INSTANCE.getKeyUserVip());
        // Exactly one delete_ad event is expected.
        assertEquals(List.of("delete_ad"), posts);
    }
}
