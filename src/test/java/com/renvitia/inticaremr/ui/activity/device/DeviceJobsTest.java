package com.renvitia.inticaremr.ui.activity.device;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.device.InticareRecorder;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.ui.activity.mine.set.DeviceSettingActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.DeviceTypeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static com.renvitia.inticaremr.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The device jobs D1, D2, H4 and H5 of jobs.md, through the app's screens with the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest {

    private AppServer server;
    private InticareRecorder recorder;

    @Before
    public void start() throws Exception {
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        recorder = InticareRecorder.switchOn();
    }

    // D1
    @Test
    public void myDeviceWithNothingBoundScansListsAndBindsTheRecorder() throws Exception {
        Activity main = Host.signIn(server);
        tap(main, R.id.view_forth);
        tap(main, R.id.to_mydevice);
        Activity setting = Host.follow(main);
        assertEquals(DeviceSettingActivity.class, setting.getClass());
        pass(Duration.ofSeconds(1));
        ListView list = setting.findViewById(R.id.d_listview);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(InticareRecorder.NAME + "\n" + InticareRecorder.ADDRESS,
                ((TextView) row.findViewById(R.id.text_content)).getText().toString());
        row.performClick();
        pass(Duration.ZERO);
        Activity type = Host.follow(setting);
        assertEquals(DeviceTypeActivity.class, type.getClass());
        assertEquals(InticareRecorder.ADDRESS + "-" + InticareRecorder.NAME,
                CacheManager.getString("DEVICE_ADDRESS" + CacheManager.getString("UID", ""), ""));
        pass(Duration.ofSeconds(2));
        assertEquals(type.getString(R.string.menu_connect), ((TextView) type.findViewById(R.id.device_type)).getText().toString());
        assertEquals("100%", ((TextView) type.findViewById(R.id.device_power)).getText().toString());
    }

    private static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
