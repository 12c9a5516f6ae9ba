/*
 * Drives the app's device features end to end under Robolectric: before every test a local app
 * server starts, the Bluetooth service is bound and the recorder is switched on, and each test
 * then signs in itself. The tests steer the recorder (range, battery level, SOS press) and advance
 * the paused main looper with pass, so scans, timers and reconnects run in simulated time. The
 * helpers mine, bind and pick walk the Me tab to the device screens and through the scan list.
 * pick must be given a screen that is scanning, and alerted expects the main screen's speech
 * engine to have been started.
 */
package com.renvitia.inticaremr.ui.activity.device;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.device.InticareRecorder;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.ui.activity.ecg.EcgMeasureActivity;
import com.renvitia.inticaremr.ui.activity.hrv.HrvMeasureActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.DeviceConnGuideActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.DeviceSettingActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.DeviceTypeActivity;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import static com.renvitia.inticaremr.Host.follow;
import static com.renvitia.inticaremr.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device jobs, the connection watch and the SOS call, through the app's screens with the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest {

    /**
     * Both fields are rebuilt before every test, so range, battery and binding state never carry
     * over from one test to the next.
     */
    private AppServer server;
    private InticareRecorder recorder;

    @Before
    public void start() throws Exception {
        // The server has to exist before Host.signIn, which every test calls with it as its first
        // step on the screens.
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        recorder = InticareRecorder.switchOn();
    }

    @Test
    public void myDeviceWithNothingBoundOffersHelpScansListsAndBindsTheRecorder() throws Exception {
        // The recorder is put out of range before sign-in, so the very first scan on the device
        // screen has nothing to find.
        recorder.outOfRange();
        Activity main = Host.signIn(server);
        Activity setting = mine(main);
        assertEquals(DeviceSettingActivity.class, setting.getClass());
        // The test expects the scan to have given up within six seconds of looper time; a shorter
        // wait would still show the searching animation.
        pass(Duration.ofSeconds(6));
        // The expected text reads "no device found".
        assertEquals("未发现设备", text(setting, R.id.find_device));
        ImageView picture = setting.findViewById(R.id.search_device);
        // getCreatedFromResId identifies the drawable by the resource it was loaded from, so the
        // no-device icon and the searching animation can be told apart.
        assertEquals(R.mipmap.icon_no_device, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.rescan).getVisibility());
        recorder.backInRange();
        tap(setting, R.id.rescan);
        assertEquals(R.drawable.gif_search_device, shadowOf(picture.getDrawable()).getCreatedFromResId());
        tap(setting, R.id.measure_help);
        Activity guide = follow(setting);
        assertEquals(DeviceConnGuideActivity.class, guide.getClass());
        // The share record count is taken first, so the assertion after the tap only needs exactly
        // one new share, whatever was shared before.
        int shared = ShareAction.getShareRecords().size();
        tap(guide, R.id.right_layout);
        assertEquals(shared + 1, ShareAction.getShareRecords().size());
        // The guide sits on top of the scan screen, but pick works on the scan screen directly,
        // which is still scanning since the rescan.
        Activity type = pick(setting);
        // The binding is cached under "DEVICE_ADDRESS" joined to the signed-in UID, with the value
        // written as address, a dash, then name.
        assertEquals(InticareRecorder.ADDRESS + "-" + InticareRecorder.NAME,
                CacheManager.getString("DEVICE_ADDRESS" + CacheManager.getString("UID", ""), ""));
        assertEquals(type.getString(R.string.menu_connect), text(type, R.id.device_type));
        // No battery level was set in this test, and the screen is expected to show 100%.
        assertEquals("100%", text(type, R.id.device_power));
    }

    @Test
    public void myDeviceWhenBoundShowsItsBatteryMeasuresAndUnbinds() throws Exception {
        // The level is set before sign-in; the device screen is then expected to show 66% for
        // level 2.
        recorder.batteryLevel(2);
        Activity main = Host.signIn(server);
        bind(main);
        // With a device bound, the same Me route now lands on the device screen instead of the
        // scan screen.
        Activity type = mine(main);
        assertEquals(DeviceTypeActivity.class, type.getClass());
        assertEquals(type.getString(R.string.menu_connect), text(type, R.id.device_type));
        assertEquals("66%", text(type, R.id.device_power));
        tap(type, R.id.measure_hr);
        // measure_hr first shows a dialog; only its continue button starts the ECG measurement.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        assertEquals(EcgMeasureActivity.class, follow(type).getClass());
        // Each measurement button is reached again through the Me route, starting from the main
        // screen.
        type = mine(main);
        tap(type, R.id.measure_hrv);
        assertEquals(HrvMeasureActivity.class, follow(type).getClass());
        type = mine(main);
        tap(type, R.id.device_relievebind);
        assertEquals(DeviceSettingActivity.class, follow(type).getClass());
        // Unbinding clears the cached binding to an empty string, and the default argument makes a
        // missing key read as empty too.
        assertEquals("", CacheManager.getString("DEVICE_ADDRESS" + CacheManager.getString("UID", ""), ""));
    }

    @Test
    public void theMainScreenWatchesTheRecorderAndReconnectsOnResume() throws Exception {
        Activity main = Host.signIn(server);
        // The main screen created the last speech engine; firing its init listener with SUCCESS
        // lets later spoken alerts be recorded, which alerted relies on.
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        pass(Duration.ofSeconds(1));
        Dialog found = ShadowDialog.getLatestDialog();
        assertTrue(found.isShowing());
        alerted(voice, R.string.text_find_device);
        // Confirming the found-device dialog opens the scan screen from the main screen.
        found.findViewById(R.id.tv_sure).performClick();
        Activity setting = follow(main);
        assertEquals(DeviceSettingActivity.class, setting.getClass());
        // The main screen is paused, as it would be behind the scan screen, before the recorder is
        // picked there; the connection alert is then checked on it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        pick(setting);
        alerted(voice, R.string.menu_connect_device);
        assertEquals(main.getString(R.string.ecg_connect_tip_connected), text(main, R.id.tv_ble_state));
        assertEquals("100%", text(main, R.id.tv_ble_power));
        // Level 0 is expected to raise the low-battery alert within one second of looper time and
        // to show 0%.
        recorder.batteryLevel(0);
        pass(Duration.ofSeconds(1));
        alerted(voice, R.string.ecg_battery_tip_low);
        assertEquals("0%", text(main, R.id.tv_ble_power));
        recorder.outOfRange();
        // Duration.ZERO runs only tasks that are already due, so the disconnect alert has to be
        // posted right away when the recorder goes out of range.
        pass(Duration.ZERO);
        alerted(voice, R.string.menu_disconnect_device);
        assertEquals(View.GONE, main.findViewById(R.id.tv_ble_state).getVisibility());
        recorder.backInRange();
        // Resuming the main screen while the recorder is back in range is expected to reconnect
        // within two seconds, showing the state view again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        pass(Duration.ofSeconds(2));
        alerted(voice, R.string.menu_connect_device);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_ble_state).getVisibility());
    }

    @Test
    public void sosOnTheRecorderCallsTheEmergencyContactOnceCallingIsAllowedOrOpensTheDialer() throws Exception {
        Activity main = Host.signIn(server);
        Activity type = bind(main);
        tap(type, R.id.measure_hr);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        follow(type);
        // Each getNextStartedActivity call removes one intent from the queue, so this loop empties
        // it; called then sees only what the SOS starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started before
        }
        recorder.sos();
        pass(Duration.ofMillis(100));
        // An SOS press is expected within 100 ms to vibrate, take a wake lock and, before calling
        // is allowed, ask for CALL_PHONE.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).isVibrating());
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        ShadowActivity.PermissionsRequest prompt = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, prompt.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission is granted in the shadow application before the result is delivered, so a
        // check the screen makes when the result arrives also passes.
        main.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        called(main);
        // A second SOS, with the permission already granted, is expected to start the call with no
        // further prompt.
        recorder.sos();
        pass(Duration.ofMillis(100));
        called(main);
        // With the emergency contact's number cached as empty, an SOS opens the dialer instead of
        // calling.
        CacheManager.addCache("CONTACT_PHONE", "");
        recorder.sos();
        pass(Duration.ofMillis(100));
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** Me, "my device": the scan screen when nothing is bound, the device screen otherwise. */
    private static Activity mine(Activity main) throws Exception {
        // view_forth opens the Me tab and to_mydevice starts whichever device screen fits the
        // binding state.
        tap(main, R.id.view_forth);
        tap(main, R.id.to_mydevice);
        return follow(main);
    }

    /** Binding the recorder: Me, "my device", the scan lists the recorder, the user picks it. */
    private static Activity bind(Activity main) throws Exception {
        Activity setting = mine(main);
        assertEquals(DeviceSettingActivity.class, setting.getClass());
        return pick(setting);
    }

    /**
     * Takes a scan screen, waits one second for the scan to list the recorder, picks it and
     * returns the device screen once it has had two seconds to connect.
     */
    private static Activity pick(Activity setting) throws Exception {
        pass(Duration.ofSeconds(1));
        ListView list = setting.findViewById(R.id.d_listview);
        // Exactly one row is expected, so any duplicate listing of the recorder fails here.
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convert view builds a fresh row; its text is the name and address on
        // two lines.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(InticareRecorder.NAME + "\n" + InticareRecorder.ADDRESS, text(row, R.id.text_content));
        row.performClick();
        // The row's click posts work to the main looper; running the due tasks lets the device
        // screen start before follow reads it.
        pass(Duration.ZERO);
        Activity type = follow(setting);
        assertEquals(DeviceTypeActivity.class, type.getClass());
        pass(Duration.ofSeconds(2));
        return type;
    }

    /** What the main screen started next: the call to the emergency contact. */
    private static void called(Activity main) {
        // getNextStartedActivity takes the intent off the queue, so two calls to this helper check
        // two separate calls.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertNotNull("no call", call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + Host.PHONE, call.getDataString());
    }

    /** Spoken (once the engine is up) and toasted. */
    private static void alerted(TextToSpeech voice, int text) {
        // The string is resolved from the application's resources, and the same text is expected
        // both as the last spoken text and as the latest toast.
        String expected = RuntimeEnvironment.getApplication().getString(text);
        assertEquals(expected, shadowOf(voice).getLastSpokenText());
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two overloads are kept because an Activity is not a View; both cast the found view to
     * TextView and fail if it is not one.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void pass(Duration time) {
        // idleFor moves the main looper's clock forward by the given time and runs every task that
        // falls due on the way, in order.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
