/*
 * Drives the blood-glucose screens from the home tile: entering a reading, refusing an incomplete
 * one, and the weekly table on the tile's page. page() opens the page anew each time, and enter()
 * opens the entry screen from it, picks a time slot on a wheel, slides the value in tenths and
 * submits. kept() reads the readings the server holds for the signed-in family. An accepted entry
 * finishes its screen, and the tests await that before reading the server.
 */
package com.renvitia.inticaremr.ui.activity.gis;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.ui.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.renvitia.inticaremr.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blood-glucose jobs, from the home tile against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlucoseJobsTest {

    private AppServer server;
    private Activity main;

    /**
     * Runs before each test, giving it a new server and a new sign-in.
     */
    @Before
    public void signIn() throws Exception {
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        main = Host.signIn(server);
    }

    /** The home glucose tile's page (opened again, it loads the current week anew). */
    private Activity page() throws Exception {
        tap(main, R.id.ll_tobloodglucose);
        return Host.follow(main);
    }

    /** A reading put in on GisRecordActivity ("start measure") and submitted; a slot of -1 is left unchosen. */
    private Activity enter(Activity page, int slot, int tenths) throws Exception {
        tap(page, R.id.tv_start_measure);
        Activity entry = Host.follow(page);
        // A negative slot skips the dialog and leaves the time of day unchosen; otherwise the
        // wheel is spun to the slot index and confirmed.
        if (slot >= 0) {
            tap(entry, R.id.rl_gisrecord_station);
            Dialog slots = ShadowDialog.getLatestDialog();
            Host.spin(slots.findViewById(R.id.chose_wheel), slot);
            slots.findViewById(R.id.positive_btn).performClick();
        }
        // The scroller is slid by the value in tenths, so 72 shows as "7.2" and 0 leaves no value
        // chosen.
        Host.slide(entry, R.id.hor_scrollview, tenths);
        tap(entry, R.id.right_layout);
        return entry;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private List<JsonObject> kept() {
        return server.records("glucose", CacheManager.getString("FAMILY_ID", ""));
    }

    @Test
    public void aReadingIsKeptWithItsTimeOfDay() throws Exception {
        // Slot 6 shows 睡前 but is stored as time 3 and station 2, so wheel positions and stored
        // codes differ.
        Activity entry = enter(page(), 6, 72);
        assertEquals("睡前", text(entry, R.id.tv_gisrecord_station));
        assertEquals("7.2", text(entry, R.id.tv_gisrecord_value));
        LocalServer.await(entry::isFinishing);

        JsonObject reading = kept().get(0);
        assertEquals(1, kept().size());
        assertEquals(3, reading.get("time").getAsInt());
        assertEquals(2, reading.get("station").getAsInt());
        assertEquals(7.2f, reading.get("bloodValue").getAsFloat(), 0);
        // The stored date is the one the entry screen displays.
        assertEquals(text(entry, R.id.tv_gisrecord_date), reading.get("date").getAsString());
    }

    @Test
    public void aReadingWithNoTimeOfDayOrNoValueIsRefused() throws Exception {
        Activity page = page();
        // Both refused entries come from the same page; after a second of looper time neither has
        // finished, so no delayed finish follows a refusal.
        Activity noSlot = enter(page, -1, 55);
        assertEquals("请选择时段", ShadowToast.getTextOfLatestToast());
        Activity noValue = enter(page, 0, 0);
        assertEquals("请选择血糖值", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(noSlot.isFinishing() || noValue.isFinishing());
        assertTrue(kept().isEmpty());
    }

    @Test
    public void thePageTablesTheWeekAndReportsItsLowHighAndImpairedReadings() throws Exception {
        Activity first = page();
        // Each pair is a slot and a value in tenths, giving 3.5, 12.0, 6.5 and 5.6, and each entry
        // is awaited until it finishes before the next starts.
        int[][] readings = {{0, 35}, {1, 120}, {4, 65}, {6, 56}};
        for (int[] reading : readings) {
            LocalServer.await(enter(first, reading[0], reading[1])::isFinishing);
        }

        // A new page is opened so it loads the week with all four readings: 4 in all, 3 abnormal,
        // with one each low, high and impaired.
        Activity page = page();
        LocalServer.await(() -> "4".equals(text(page, R.id.tv_naitang_zongci)));
        assertEquals("3", text(page, R.id.tv_yichangcishu));
        assertEquals("1", text(page, R.id.tv_dixuetang_ci));
        assertEquals("1", text(page, R.id.tv_gaoxuetang_ci));
        assertEquals("1", text(page, R.id.tv_naitang_ci));
        // Today's column is found by matching the row-0 headers, in MM-dd form, from column 1; the
        // loop has no upper bound, so a missing date ends with id() failing.
        String today = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date());
        int column = 1;
        while (!today.equals(text(page, id("tv_data_0_" + column)))) {
            column++;
        }
        int todays = column;
        // Table rows are the slot plus one, so slots 0, 1, 4 and 6 fill rows 1, 2, 5 and 7 of
        // today's column.
        LocalServer.await(() -> "3.5".equals(text(page, id("tv_data_1_" + todays))));
        assertEquals("12.0", text(page, id("tv_data_2_" + column)));
        assertEquals("6.5", text(page, id("tv_data_5_" + column)));
        assertEquals("5.6", text(page, id("tv_data_7_" + column)));

        // The previous week has no readings, so the counts drop to 0 and all eight rows of that
        // column are empty.
        tap(page, R.id.date_last_gis_statistics);
        int shown = column;
        LocalServer.await(() -> "0".equals(text(page, R.id.tv_naitang_zongci)) && text(page, id("tv_data_1_" + shown)).isEmpty());
        assertEquals("0", text(page, R.id.tv_yichangcishu));
        for (int row = 1; row <= 8; row++) {
            assertEquals("", text(page, id("tv_data_" + row + "_" + column)));
        }
    }

    /**
     * Generated view ids are looked up by field name, so ids built as strings can be used; an
     * unknown name fails the test with an AssertionError.
     */
    private static int id(String name) {
        try {
            return R.id.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
