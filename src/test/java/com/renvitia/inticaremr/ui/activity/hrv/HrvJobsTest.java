/*
 * Drives the heart rate variability screens end to end under Robolectric, each test starting from
 * a new server and a freshly signed-in main screen. Measurements reach the server in one of two
 * ways: through the app's own upload call (measured), or through a recorder connected on the
 * device screen and a measure screen whose seconds are ticked by hand. The HRV page, history and
 * report screens are then opened by taps. Their charts, lists and texts are compared with numbers
 * worked out from the uploaded values. Time moves only when pass idles the main looper's clock or
 * while the server's await holds.
 */
package com.renvitia.inticaremr.ui.activity.hrv;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.HrvRecordBO;
import com.renvitia.inticaremr.bean.HrvUploadResultBO;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.device.InticareRecorder;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.server.AppServer;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.renvitia.inticaremr.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The HRV jobs, from the home tile against the server and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HrvJobsTest {

    /**
     * The server the app talks to in this run; tests read back what it kept with records, keyed by
     * the cached family id.
     */
    private AppServer server;
    /**
     * The signed-in main screen; every flow begins with a tap on it.
     */
    private Activity main;

    @Before
    public void signIn() throws Exception {
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        main = Host.signIn(server);
    }

    /** A measurement begun at the given time of the day (days back from today), uploaded as HrvMeasureActivity uploads one. */
    private void measured(int day, String time, float hr, float stress, float fatigue, float resistance, float nerve) throws Exception {
        HrvRecordBO record = new HrvRecordBO();
        // The record belongs to whichever member is cached as current, the same id later used to
        // read records back from the server.
        record.setFamilyId(CacheManager.getString("FAMILY_ID", ""));
        // Begin and end are the same moment, built from the day offset (0 today, -1 yesterday) and
        // the clock time given.
        record.setBeginTime(Utils.getSpecificDate(day) + " " + time);
        record.setEndTime(Utils.getSpecificDate(day) + " " + time);
        record.setAverageHr(hr);
        record.setMentalStress(stress);
        record.setFatigalDegree(fatigue);
        record.setCompressiveResistance(resistance);
        record.setAutonomicNerve(nerve);
        // Set only by the success callback; the await below holds until the server has
        // acknowledged the upload, so screens opened later find the record.
        AtomicBoolean kept = new AtomicBoolean();
        HttpUtils.getInstance().addHrvValue(new HttpCallBack<HrvUploadResultBO>() {
            @Override
            public void onSuccess(HrvUploadResultBO result) {
                kept.set(true);
            }
        }, record);
        LocalServer.await(kept::get);
    }

    /** The HRV page's history, once it lists the given number of measurements. */
    private Activity history(int measurements) throws Exception {
        tap(main, R.id.ll_tohrv);
        Activity page = Host.follow(main);
        // From the HRV page, the right button opens the history list.
        tap(page, R.id.right_layout);
        Activity history = Host.follow(page);
        ListView rows = history.findViewById(R.id.list_hrv_more);
        // The adapter counts header and footer views besides the rows. With one measurement, one
        // footer and no header, the wait ends at a count of 2.
        LocalServer.await(() -> rows.getAdapter().getCount() == measurements + rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        return history;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static <T extends Fragment> T fragment(Activity page, Class<T> type) {
        // Returns the first attached fragment that is an instance of type; a page without one
        // fails with an AssertionError naming the class.
        for (Fragment fragment : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** What a chart of the page draws, slot by slot. */
    private static List<Double> drawn(Fragment chart, int id) {
        // Reads the chart view's private yList field by reflection: one value per slot, 24 for a
        // day and 7 for a week, as the waits below expect. Renaming that field breaks this helper.
        return ReflectionHelpers.getField(chart.getView().findViewById(id), "yList");
    }

    @Test
    public void thePageChartsTheDayAndWeekOfTheKeptMeasurements() throws Exception {
        // Three readings today, two of them in the 8 o'clock hour, and one yesterday evening;
        // every expected chart value below is worked from these.
        measured(0, "08:10:00", 60, 1, 2, 80, 0.1f);
        measured(0, "08:40:00", 70, 2, 3, 60, -0.1f);
        measured(0, "15:00:00", 80, 3, 1, 40, 0.3f);
        measured(-1, "21:30:00", 90, 4, 4, 20, -0.3f);
        tap(main, R.id.ll_tohrv);
        Activity page = Host.follow(main);
        HrvDayFatigueFragment fatigue = fragment(page, HrvDayFatigueFragment.class);
        // Waiting for 24 hourly slots lets the day's records arrive before any value is read.
        LocalServer.await(() -> drawn(fatigue, R.id.hrv_chart_1).size() == 24);
        // today by the hour: the two from 8 o'clock averaged
        assertEquals(2.5, drawn(fatigue, R.id.hrv_chart_1).get(8), 1e-6);
        // Only the 15:00 reading, fatigue 1, falls in hour 15.
        assertEquals(1.0, drawn(fatigue, R.id.hrv_chart_1).get(15), 1e-6);
        // Hour 21 is empty today: the 21:30 reading is yesterday's.
        assertEquals(0.0, drawn(fatigue, R.id.hrv_chart_1).get(21), 1e-6);
        // The nerve readings of hour 8, 0.1 and -0.1, are drawn as 5.0 on the nervous chart.
        assertEquals(5.0, drawn(fragment(page, HrvNervousFragment.class), R.id.hrv_chart_4).get(8), 1e-6);
        // The expected 72 is not the plain mean 70 of 60, 70 and 80. It fits the hourly means 65
        // and 80, averaged to 72.5 and cut to a whole number.
        assertEquals("72", text(page, R.id.average_hr_value));

        // yesterday
        fatigue.getView().findViewById(R.id.date_last_fatigue).performClick();
        // Yesterday's only reading, fatigue 4 at 21:30, must appear in slot 21; the average heart
        // rate then becomes its 90.
        LocalServer.await(() -> drawn(fatigue, R.id.hrv_chart_1).get(21) == 4.0);
        // Today's 8 o'clock values no longer show on yesterday's chart.
        assertEquals(0.0, drawn(fatigue, R.id.hrv_chart_1).get(8), 1e-6);
        assertEquals("90", text(page, R.id.average_hr_value));

        // this week, by the day
        fatigue.getView().findViewById(R.id.week_month_fatigue).performClick();
        // The week view has seven slots, one per day.
        LocalServer.await(() -> drawn(fatigue, R.id.hrv_chart_1).size() == 7);
        // The wait below also checks today's value, so it passes only once the chart shows the
        // current week after this click.
        fatigue.getView().findViewById(R.id.date_now_fatigue).performClick();
        // Turns Calendar's Sunday-first numbering (Sunday 1 to Saturday 7) into a Monday-first
        // slot: Monday gives (2+5)%7 = 0, Sunday (1+5)%7 = 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // By the day, today's slot holds the plain mean of the fatigue values 2, 3 and 1, that is
        // 2.0, unlike the hour-by-hour averaging of the day view.
        LocalServer.await(() -> drawn(fatigue, R.id.hrv_chart_1).size() == 7 && drawn(fatigue, R.id.hrv_chart_1).get(today) == 2.0);
        // The resistance chart's slot for today is likewise the mean of 80, 60 and 40.
        assertEquals(60.0, drawn(fragment(page, HrvResistantFragment.class), R.id.hrv_chart_2).get(today), 1e-6);
    }

    /** The recorder bound through Me, "my device", as a user binds it, and connected; back on the main screen. */
    private InticareRecorder connected() throws Exception {
        // The recorder is switched on before the device screen opens, so the one-second pass lets
        // the screen list it before row 0 is clicked.
        InticareRecorder recorder = InticareRecorder.switchOn();
        tap(main, R.id.view_forth);
        tap(main, R.id.to_mydevice);
        Activity setting = Host.follow(main);
        pass(Duration.ofSeconds(1));
        ListView list = setting.findViewById(R.id.d_listview);
        // Clicks the adapter's own view for the first listed device, as a tap on that row would.
        list.getAdapter().getView(0, null, list).performClick();
        pass(Duration.ZERO);
        // The click opens a further screen, which is followed. Two seconds on the looper's clock
        // then let the connection complete before it is checked.
        Host.follow(setting);
        pass(Duration.ofSeconds(2));
        assertTrue(BlueManager.instance().isDeviceConnected());
        // Back to the first tab, where the HRV tile is.
        tap(main, R.id.view_first);
        return recorder;
    }

    private static void pass(Duration time) {
        // Advances the main looper's clock by time and runs every task that falls due;
        // Duration.ZERO runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** HrvMeasureActivity from the HRV page's "start", its seconds counted on the looper's clock. */
    private HrvMeasureActivity measuring() throws Exception {
        tap(main, R.id.ll_tohrv);
        Activity page = Host.follow(main);
        // The page's start button opens the measure screen.
        tap(page, R.id.tv_start_measure);
        HrvMeasureActivity measure = (HrvMeasureActivity) Host.follow(page);
        // the screen's java.util.Timer ticks in real time: its ticks come here with the looper's
        ((Timer) ReflectionHelpers.getField(measure, "timer")).cancel();
        return measure;
    }

    private static void measureFor(int seconds) {
        // Each loop moves the clock one second, then runs one tick by hand in place of the
        // cancelled timer. MyTimerTask is built without an enclosing instance, so it is a static
        // nested class and works on state reachable without one.
        for (int second = 0; second < seconds; second++) {
            pass(Duration.ofSeconds(1));
            new HrvMeasureActivity.MyTimerTask().run();
        }
        // A final zero pass runs whatever the last tick posted to the looper.
        pass(Duration.ZERO);
    }

    private static void stop(Activity measure) {
        // Stopping asks for confirmation: the latest dialog's confirm button is clicked, and the
        // looper is drained so the screen acts on it.
        tap(measure, R.id.image_btn_stop);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_confirm).performClick();
        pass(Duration.ZERO);
    }

    @Test
    public void threeMinutesOfTheRecordersEcgGiveTheIndicesKeptAndReported() throws Exception {
        // The recorder beats an even 66 per minute for this run.
        connected().heartRate(66);
        HrvMeasureActivity measure = measuring();
        // 181 one-second ticks, one past three minutes; the next test's 60 ticks fall short and
        // nothing is kept.
        measureFor(181);
        stop(measure);
        Activity report = Host.next(measure);
        assertEquals(HrvReportActivity.class, report.getClass());
        // 300 ms on the clock lets the report fill its fields before they are read.
        pass(Duration.ofMillis(300));
        // The only record kept for the current member; its heart rate is checked to within half a
        // beat.
        JsonObject kept = server.records("hrv", CacheManager.getString("FAMILY_ID", "")).get(0);
        assertEquals(66, kept.get("averageHr").getAsFloat(), 0.5);
        // a rhythm as even as the stand-in's: no variability, the most tired and the least resistant
        assertEquals(4, kept.get("fatigalDegree").getAsFloat(), 0.2);
        // The report shows the kept heart rate as a whole number.
        assertEquals(String.valueOf(kept.get("averageHr").getAsInt()), text(report, R.id.tv_hr_degree_value));
        // Fatigue 4 reads as index 3 of the tired-degree texts; the lowest resistance reads as
        // index 0 of the resistance texts.
        assertEquals(report.getResources().getStringArray(R.array.hrv_tired_degree)[3], text(report, R.id.tv_tired_degree));
        assertEquals(report.getResources().getStringArray(R.array.heart_antipresee_degree)[0], text(report, R.id.tv_antipressure_degree));
    }

    @Test
    public void stoppedBeforeThreeMinutesOrWithoutNetworkNothingIsKept() throws Exception {
        connected();
        HrvMeasureActivity measure = measuring();
        measureFor(60);
        stop(measure);
        // Stopping short of three minutes shows the interrupt toast and returns to the HRV page.
        assertEquals(measure.getString(R.string.toast_tip_hrvinterrupt), ShadowToast.getTextOfLatestToast());
        assertEquals(HrvPageActivity.class, Host.follow(measure).getClass());

        // The second run lasts long enough, but the network is taken away before stopping.
        measure = measuring();
        measureFor(181);
        ConnectivityManager network = (ConnectivityManager) measure.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees the device as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        stop(measure);
        // Five seconds on the clock give the upload attempt time to fail and show its toast.
        pass(Duration.ofSeconds(5));
        assertEquals(measure.getString(R.string.toast_hrvfailed_1), ShadowToast.getTextOfLatestToast());
        assertEquals(HrvPageActivity.class, Host.follow(measure).getClass());
        // Neither run left a record on the server.
        assertTrue(server.records("hrv", CacheManager.getString("FAMILY_ID", "")).isEmpty());
    }

    // A report left before it has loaded its measurement closes without loading it.
    @Test
    public void aReportLeftBeforeItHasLoadedClosesWithoutLoadingIt() throws Exception {
        // One measurement, so the history waits for a single row.
        measured(0, "08:10:00", 64, 0.5f, 1.5f, 75, -0.15f);
        Activity history = history(1);
        ListView rows = history.findViewById(R.id.list_hrv_more);
        Host.tapRow(rows, 0);
        Activity report = Host.follow(history);
        // left_layout finishes the report at once, before the looper's clock has moved.
        tap(report, R.id.left_layout);
        assertTrue(report.isFinishing());
        // Runs the lifecycle Android would run on the finishing screen, so the report is destroyed
        // before anything pending runs.
        closed(report);
        // The 300 ms a report needs to load then pass. Nothing is asserted: the test passes only
        // if no pending work throws against the destroyed screen.
        pass(Duration.ofMillis(300));
    }

    /** As Android does with a finished screen: pauses, stops and destroys it. */
    private static void closed(Activity screen) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, destroy: the order Android uses on a finished screen.
        system.callActivityOnPause(screen);
        system.callActivityOnStop(screen);
        system.callActivityOnDestroy(screen);
    }

    // the history's next page fails to load: its footer stops loading
    @Test
    public void aHistoryPageThatFailsToLoadEndsItsLoading() throws Exception {
        measured(0, "08:10:00", 64, 0.5f, 1.5f, 75, -0.15f);
        Activity history = history(1);
        ListView rows = history.findViewById(R.id.list_hrv_more);
        // Replaces the dispatcher: requests for the records path get a 503, and every other
        // request still goes to the app server.
        LocalServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/app/customer/hrv/records") ? new MockResponse().setResponseCode(503) : server.dispatch(request);
            }
        });
        // The last adapter position is the footer; its first child is the text that shows the
        // loading state.
        ViewGroup footer = (ViewGroup) rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        TextView footerText = (TextView) footer.getChildAt(0);
        // The idle text is kept to compare against. A click must change it, and the failed request
        // must bring it back.
        String idle = footerText.getText().toString();
        footer.performClick();
        assertNotEquals(idle, footerText.getText().toString());
        LocalServer.await(() -> footerText.getText().toString().equals(idle));
    }

    @Test
    public void theHistoryFilteredByDateOpensAMeasurementsReportToShare() throws Exception {
        measured(0, "08:10:00", 64, 0.5f, 1.5f, 75, -0.15f);
        measured(0, "15:00:00", 118, 3.2f, 2.0f, 40, 0.3f);
        measured(-1, "21:30:00", 90, 4, 4, 20, -0.3f);
        Activity history = history(3);
        ListView rows = history.findViewById(R.id.list_hrv_more);
        // Header and footer views that the adapter counts besides the measurement rows.
        int around = rows.getHeaderViewsCount() + rows.getFooterViewsCount();

        // Both date pickers are confirmed as they open. The search then leaves two rows, today's
        // two measurements, so yesterday's falls outside the range.
        tap(history, R.id.hrv_more_start);
        ShadowDialog.getLatestDialog().findViewById(R.id.date_confirm).performClick();
        tap(history, R.id.hrv_more_end);
        ShadowDialog.getLatestDialog().findViewById(R.id.date_confirm).performClick();
        tap(history, R.id.more_search_hrv);
        LocalServer.await(() -> rows.getAdapter().getCount() == 2 + around);
        // Row 0 is the 15:00 measurement, as the time checked below shows: the later measurement
        // is listed first.
        Host.tapRow(rows, 0);
        Activity report = Host.follow(history);
        // 300 ms lets the report fill its fields.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Utils.getSpecificDate(0) + " 15:00:00", text(report, R.id.tv_measure_time));
        assertEquals("118", text(report, R.id.tv_hr_degree_value));
        // Heart rate 118 reads as index 2 of the heart-rate degree texts.
        assertEquals(report.getResources().getStringArray(R.array.hr_degree)[2], text(report, R.id.tv_hr_degree));
        assertEquals("3.2", text(report, R.id.tv_mental_value));
        assertEquals(report.getResources().getStringArray(R.array.hrv_mentalpress_degree)[3], text(report, R.id.tv_mental_degree));
        assertEquals(report.getResources().getStringArray(R.array.hrv_tired_degree)[2], text(report, R.id.tv_tired_degree));
        assertEquals(report.getResources().getStringArray(R.array.heart_antipresee_degree)[1], text(report, R.id.tv_antipressure_degree));
        // The nerve value is shown with two decimals, so 0.3 becomes "0.30".
        assertEquals("0.30", text(report, R.id.tv_nerve_value));
        assertEquals(report.getResources().getStringArray(R.array.sympathetic_nervous_degree)[4], text(report, R.id.tv_nerve_degree));

        // Clears earlier share records, so get(0) is the share the right button starts.
        ShareAction.clearShareRecords();
        tap(report, R.id.right_layout);
        ShareAction.Record shared = ShareAction.getShareRecords().get(0);
        // The second kept record is the 15:00 measurement the report shows; its id ends the shared
        // link.
        JsonObject kept = server.records("hrv", CacheManager.getString("FAMILY_ID", "")).get(1);
        assertEquals(Constant.BASE_URL + "share/hrv/" + kept.get("id").getAsString(), shared.url);
        assertEquals("我的心脏抗压能力较弱，来看看你的吧！", shared.description);
    }
}
