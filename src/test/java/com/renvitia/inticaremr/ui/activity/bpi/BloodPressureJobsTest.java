/*
 * Drives the blood-pressure pages from the home tile of a signed-in app and checks both the
 * screens and the readings the local AppServer keeps for FAMILY_ID. enter() sets a reading on the
 * two rulers, answers the medication dialog and submits; record() also waits for the entry screen
 * to finish, which marks the reading saved. page() opens the tile again, and a fresh page loads
 * its current period, so readings recorded through one page appear on the next. Any check that
 * depends on a server answer waits with LocalServer.await.
 */
package com.renvitia.inticaremr.ui.activity.bpi;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.renvitia.inticaremr.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blood-pressure jobs, from the home tile against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BloodPressureJobsTest {

    private AppServer server;
    private Activity main;

    @Before
    public void signIn() throws Exception {
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        main = Host.signIn(server);
    }

    /** The home BP tile's page (opened again, it loads the current range anew). */
    private Activity page() throws Exception {
        tap(main, R.id.ll_tobloodpressure);
        return Host.follow(main);
    }

    /** A reading put in on BpiRecordActivity ("start measure") and submitted; null leaves the medication unset. */
    private Activity enter(Activity page, int systolic, int diastolic, Boolean medicated) throws Exception {
        tap(page, R.id.tv_start_measure);
        Activity entry = Host.follow(page);
        // Host.slide moves a ruler to the given value, which the entry screen then shows in its
        // value fields.
        Host.slide(entry, R.id.hor_scrollview, systolic);
        Host.slide(entry, R.id.hor_scrollview2, diastolic);
        if (medicated != null) {
            tap(entry, R.id.rl_gisrecord_medicine_state);
            // radio_lingchen means taken and radio_zaocan not taken, as the T drug status and the
            // report's medication text in the tests below show.
            ShadowDialog.getLatestDialog().findViewById(medicated ? R.id.radio_lingchen : R.id.radio_zaocan).performClick();
        }
        // right_layout submits; a refused reading leaves the screen open, which the refusal test
        // relies on.
        tap(entry, R.id.right_layout);
        return entry;
    }

    private void record(Activity page, int systolic, int diastolic, boolean medicated) throws Exception {
        // A saved reading finishes the entry screen, so waiting for that is waiting for the save.
        LocalServer.await(enter(page, systolic, diastolic, medicated)::isFinishing);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private List<JsonObject> kept() {
        // The server's stored readings for the cached family.
        return server.records("bloodPressure", CacheManager.getString("FAMILY_ID", ""));
    }

    @Test
    public void aReadingSetOnTheRulersIsKeptWithItsDateTimeAndMedication() throws Exception {
        Activity entry = enter(page(), 145, 95, true);
        assertEquals("145", text(entry, R.id.tv_gisrecord_hypertension_value));
        assertEquals("95", text(entry, R.id.tv_gisrecord_hypotension_value));
        LocalServer.await(entry::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        JsonObject reading = kept().get(0);
        assertEquals(1, kept().size());
        assertEquals(145, reading.get("hypertensionValue").getAsInt());
        assertEquals(95, reading.get("hypotensionValue").getAsInt());
        // A medicated reading is kept with drugStatus T.
        assertEquals("T", reading.get("drugStatus").getAsString());
        // The date and time shown on the entry screen are the ones sent.
        assertEquals(text(entry, R.id.tv_gisrecord_date), reading.get("date").getAsString());
        assertEquals(text(entry, R.id.tv_gisrecord_time), reading.get("time").getAsString());
    }

    @Test
    public void aSystolicNotAboveTheDiastolicOrAnUnsetMedicationIsRefused() throws Exception {
        Activity page = page();
        // Equal values are refused just as a lower systolic is.
        Activity equal = enter(page, 90, 90, false);
        assertEquals("收缩压不能小于舒张压", ShadowToast.getTextOfLatestToast());
        Activity unset = enter(page, 130, 85, null);
        assertEquals(unset.getString(R.string.toast_inexist_gisrecord), ShadowToast.getTextOfLatestToast());
        // Runs a second of delayed work so that a late finish would show before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(equal.isFinishing() || unset.isFinishing());
        // Nothing reached the server from either refused entry.
        assertTrue(kept().isEmpty());
    }

    @Test
    public void thePageChartsTheWeekAndCountsItsReadingsByCategory() throws Exception {
        Activity first = page();
        record(first, 160, 95, true);
        record(first, 118, 78, true);
        record(first, 100, 85, false);

        Activity page = page();
        // The week's highest systolic and diastolic over the three readings are 160 and 95.
        LocalServer.await(() -> "160".equals(text(page, R.id.hr_max_hight_value)));
        assertEquals("95", text(page, R.id.hr_max_low_value));
        BpiRecordFragment chart = null;
        // Keeps the last BpiRecordFragment found, which is the page's chart.
        for (Fragment fragment : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            chart = fragment instanceof BpiRecordFragment ? (BpiRecordFragment) fragment : chart;
        }
        // The x labels are MM/dd, so today's point is found by formatting today the same way.
        int today = chart.xRawDatas.indexOf(new SimpleDateFormat("MM/dd", Locale.getDefault()).format(new Date()));
        // Each day's point is the mean of its readings: (160 + 118 + 100) / 3 = 126 and (95 + 78 +
        // 85) / 3 = 86.
        assertEquals(126.0, chart.hightList.get(today), 0);
        assertEquals(86.0, chart.lowList.get(today), 0);

        tap(page, R.id.bpi_radio_img_2);
        LocalServer.await(() -> "3".equals(text(page, R.id.tv_normalbpi_zongci)));
        // Two of three are abnormal: 160/95 is high with a pulse pressure of 65, 100/85 has only
        // 15, and 118/78, at 40, is the one normal reading; none is low.
        assertEquals("2", text(page, R.id.tv_yichangcishu));
        assertEquals("1", text(page, R.id.tv_hypebpi_ci));
        assertEquals("0", text(page, R.id.tv_hypobpi_ci));
        assertEquals("1", text(page, R.id.tv_maiyada_ci));
        assertEquals("1", text(page, R.id.tv_maiyaxiao_ci));
        assertEquals("1", text(page, R.id.tv_normalbpi_ci));

        // Each step waits for its answers, so an earlier period's answer can't arrive last.
        BpiRecordFragment monthChart = chart;
        // Today's index in the month's list, which starts at the first of the month.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        // The week's and the month's totals are the same, so the total is blanked to see the month's answer drawn.
        ((TextView) page.findViewById(R.id.tv_hypebpi_zongci)).setText("");
        tap(page, R.id.week_month_bpi_statistics);
        // A week has 7 points, so a size above max(7, day) can only be the month's list and also
        // covers today's index, where the same 126 must appear.
        LocalServer.await(() -> monthChart.hightList.size() > Math.max(7, day) && monthChart.hightList.get(day) == 126.0
                && !text(page, R.id.tv_hypebpi_zongci).isEmpty());
        assertEquals(page.getString(R.string.text_this_month), text(page, R.id.date_now_bpi_record));
        assertEquals("3", text(page, R.id.tv_hypebpi_zongci));
        // The previous month has no readings, so its counts and maxima fall to 0.
        tap(page, R.id.date_last_bpi_statistics);
        LocalServer.await(() -> "0".equals(text(page, R.id.tv_normalbpi_zongci))
                && "0".equals(text(page, R.id.hr_max_hight_value)));
        // Returning to this month brings its figures back.
        tap(page, R.id.date_now_bpi_statistics);
        LocalServer.await(() -> "3".equals(text(page, R.id.tv_hypebpi_zongci))
                && "160".equals(text(page, R.id.hr_max_hight_value)));
    }

    @Test
    public void aReadingOpenedFromTheHistoryOrACategoryShowsItsReport() throws Exception {
        Activity first = page();
        record(first, 160, 95, true);
        record(first, 118, 78, false);
        Activity page = page();
        LocalServer.await(() -> "2".equals(text(page, R.id.tv_hypebpi_zongci)));

        // right_layout here opens the reading history.
        tap(page, R.id.right_layout);
        Activity history = Host.follow(page);
        ListView rows = history.findViewById(R.id.list_ecg_more);
        // The adapter count includes headers and footers, so they are added to the two expected
        // rows.
        int around = rows.getHeaderViewsCount() + rows.getFooterViewsCount();
        LocalServer.await(() -> rows.getAdapter().getCount() == 2 + around);
        tap(history, R.id.more_start);
        // Both date pickers are confirmed unchanged, and the range still holds both readings.
        ShadowDialog.getLatestDialog().findViewById(R.id.date_confirm).performClick();
        tap(history, R.id.more_end);
        ShadowDialog.getLatestDialog().findViewById(R.id.date_confirm).performClick();
        tap(history, R.id.more_search);
        LocalServer.await(() -> rows.getAdapter().getCount() == 2 + around);
        // Row 0 is the later reading, 118/78 without medication, so the history lists newest
        // first.
        Host.tapRow(rows, 0);
        Activity report = report(history);
        // A normal reading has no first finding, so that line is hidden.
        assertEquals(View.GONE, report.findViewById(R.id.tv_bpi_disease1).getVisibility());
        assertEquals("血压正常", text(report, R.id.tv_bpi_disease2));
        assertEquals("未服", text(report, R.id.text_bpi_medi));

        // rl_bpi_abnormal_item2 opens one category's list, which here holds only the 160/95
        // reading.
        tap(page, R.id.rl_bpi_abnormal_item2);
        Activity hypertension = Host.follow(page);
        ListView list = hypertension.findViewById(R.id.bpirecord_list_all);
        assertEquals(1, list.getCount());
        Host.tapRow(list, 0);
        report = report(hypertension);
        assertEquals("脉压差偏大", text(report, R.id.tv_bpi_disease1));
        assertEquals("高血压", text(report, R.id.tv_bpi_disease2));
        // The analysis text is entry 1 of bpi_details_bpi_analysis.
        assertEquals(report.getResources().getStringArray(R.array.bpi_details_bpi_analysis)[1],
                text(report, R.id.tv_details_bpi_report));
        assertEquals("已服", text(report, R.id.text_bpi_medi));
        // The report shows the date the server keeps for the reading.
        assertEquals(kept().get(0).get("date").getAsString(), text(report, R.id.tv_time_bpi_report));
    }

    /** BpiReportActivity as opened from a list, once its delayed gauges are set. */
    private static Activity report(Activity list) throws Exception {
        Activity report = Host.follow(list);
        // The gauges are set after a delay, so 300 ms of main-looper time are run before the
        // report is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return report;
    }
}
