/*
 * Calls BlueManager directly with the status and connection updates the Bluetooth service would
 * make, and records every message a registered BaseHandler receives. Messages are queued on the
 * main looper, so each check first idles it and then asserts on the order and content of what and
 * obj. Each test starts from a new manager and a freshly registered screen.
 */
package com.renvitia.inticaremr.bluetooth;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.renvitia.inticaremr.lib.core.BaseHandler;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.define.ID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BlueManager passes what BluetoothLeService reports on to the screens: their handlers are
 * registered as BaseActivity does (addSelf) and read what and obj, as InticareMActivity and
 * EcgMeasureActivity do.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueManagerTest {

    /**
     * These lists run in parallel: entry i of whats and entry i of objs belong to the same
     * delivered message.
     */
    private final List<Integer> whats = new ArrayList<>();
    private final List<Object> objs = new ArrayList<>();

    private final BaseHandler screen = new BaseHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            whats.add(msg.what);
            objs.add(msg.obj);
        }
    };

    private BlueManager manager;

    @Before
    public void registerScreen() throws Exception {
        Field field = BlueManager.class.getDeclaredField("blueManager");
        field.setAccessible(true);
        // Resetting the singleton keeps connection and battery state from another test out of this
        // one.
        field.set(null, null);
        manager = BlueManager.instance();
        screen.clear();
        screen.addSelf(screen);
    }

    @After
    public void unregisterScreen() {
        screen.removeSelf(screen);
    }

    private void deliver() {
        // Nothing reaches dispatchMessage until the main looper is idled, because the manager
        // posts rather than calls directly.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The state argument is 0 in every setState call here, so batteryState is always expected to
     * be 0.
     */
    private void assertBattery(int what, int percent, int index) {
        assertEquals(what, (int) whats.get(index));
        Bundle bundle = (Bundle) objs.get(index);
        assertEquals(percent, bundle.getInt("batteryPower"));
        assertEquals(0, bundle.getInt("batteryState"));
    }

    @Test
    public void connectionStateAndBatteryReachTheScreens() {
        // A status packet that arrives before the link is up produces no message, as the first
        // assertion shows.
        manager.setState(3, 75, 0);
        manager.setConnectFlag(Constant.STATE_CONNECTED, RuntimeEnvironment.getApplication());
        manager.setConnectFlag(Constant.GATT_SERVICES_DISCOVERED, RuntimeEnvironment.getApplication());
        deliver();
        assertTrue("nothing before the first status packet: " + whats, whats.isEmpty());

        // These are traced by the asserted results. Level 3 after discovery gives
        // CONNECTED_SUCCESS at 100 percent, and 3 with 76 gives nothing new, so a change in the
        // second value alone is silent. Level 1 then gives POWER_CHANGE at 33.
        manager.setState(3, 75, 0);
        manager.setState(3, 76, 0);
        manager.setState(1, 76, 0);
        deliver();
        assertEquals(2, whats.size());
        assertBattery(ID.MSG_DEVICE_CONNECTED_SUCCESS, 100, 0);
        assertBattery(ID.MSG_DEVICE_POWER_CHANGE, 33, 1);
        assertTrue(manager.isDeviceConnected());
        assertEquals(33, manager.getBatteryPower());

        // Two disconnects in a row yield one DISCONNECTED message, so the screens hear about a
        // drop only once.
        manager.setConnectFlag(Constant.STATE_DISCONNECTED, RuntimeEnvironment.getApplication());
        manager.setConnectFlag(Constant.STATE_DISCONNECTED, RuntimeEnvironment.getApplication());
        deliver();
        assertEquals(3, whats.size());
        assertEquals(ID.MSG_DEVICE_DISCONNECTED, (int) whats.get(2));
        assertEquals(false, manager.isDeviceConnected());
    }

    @Test
    public void heartRateReachesTheScreensAsAnInteger() {
        // The reading of 300 probes the limit. It still reaches the screens as a message.
        manager.achieveHeartRate(72, 0);
        manager.achieveHeartRate(300, 0);
        deliver();
        assertEquals(List.of(ID.MSG_HEART_RATE, ID.MSG_HEART_RATE), whats);
        // obj arrives boxed, and the double cast unboxes it; any other type would fail with a
        // ClassCastException.
        assertEquals(72, (int) (Integer) objs.get(0));
        assertEquals(300, (int) (Integer) objs.get(1));
        // Rates of 300 or more are passed on but kept out of the record.
        assertEquals("72", manager.getHealthRecord().getHeartRateValues());
        // The maximum stays at 72, so the excluded reading is also left out of the peak.
        assertEquals(72, manager.getHealthRecord().getMaxHr());
    }
}
