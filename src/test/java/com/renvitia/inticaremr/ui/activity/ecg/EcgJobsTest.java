/*
 * Robolectric tests that drive the ECG screens end to end, from the home tile through measuring,
 * reporting, listing, statistics and the offline sync. The tests talk to a local AppServer and a
 * simulated recorder. Records come either from a live measurement paced by measureFor or from
 * measurement(), which writes the ECG and flag files the way the Bluetooth layer leaves them.
 * keepOffline and uploadAtTheNextStart put records into the local database and then let a
 * restarted main screen upload them. rows, row, layOut and text read back what the list views and
 * screens show.
 */
package com.renvitia.inticaremr.ui.activity.ecg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.EcgDisease;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.device.InticareRecorder;
import com.renvitia.inticaremr.ui.view.EcgView;
import com.renvitia.inticaremr.bean.EcgMark;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.bean.ElectrocardioDB;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.DButils;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.DeviceSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipInputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.renvitia.inticaremr.Host.follow;
import static com.renvitia.inticaremr.Host.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ECG jobs and the ECG part of the offline records' sync, through the screens against the recorder and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EcgJobsTest {

    /**
     * Holds the uploaded records that the assertions read back through records("electrocardio",
     * familyId).
     */
    private AppServer server;
    /**
     * The current home screen; uploadAtTheNextStart replaces it with the restarted one, so later
     * taps go to the new instance.
     */
    private Activity main;
    /**
     * Read after sign-in, because signIn stores FAMILY_ID in the cache; measurement() reads the
     * same key for each record's family.
     */
    private String familyId;

    /**
     * Order matters: the server must exist before signIn uses it, and familyId is only set once
     * signIn has run.
     */
    @Before
    public void start() throws Exception {
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        main = Host.signIn(server);
        familyId = CacheManager.getString("FAMILY_ID", "");
    }

    /**
     * Ten regular 4-second records are made for today at hours 00 to 09, with rates 60 to 69, plus
     * one irregular record from a week ago. That gives 11 uploads, of which the list's first page
     * shows 10.
     */
    @Test
    public void ecgPageListsPagesAndCountsTheRecordsAndRoutesAMeasureWithoutDevice() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Hours are built as "0"+i, so this only stays two-digit while i < 10; the odd rates
            // 61, 63, 65, 67 and 69 each carry one premature-beat event.
            keepOffline(measurement(Utils.getSpecificDate(0) + " 0" + i + ":00:00", 4, 60 + i, false));
        }
        keepOffline(measurement(Utils.getSpecificDate(-7) + " 09:00:00", 4, 80, true));
        uploadAtTheNextStart(11);

        tap(main, R.id.ll_toecg);
        Activity page = follow(main);
        ListView list = page.findViewById(R.id.list_ecg_more);
        // rows counts only data rows, leaving out the refresh header and the load-more footer.
        LocalServer.await(() -> rows(list) == 10);
        // Row 1 is the first data row, because position 0 is the refresh header; it holds the
        // latest record, i = 9, at rate 69. Odd means one disease event.
        assertEquals("09:00:00", ((TextView) row(page, list, 1).findViewById(R.id.tv_item_more_str)).getText().toString());
        assertEquals("1", ((TextView) row(page, list, 1).findViewById(R.id.tv_shuzi_two)).getText().toString());
        assertEquals("69", ((TextView) row(page, list, 1).findViewById(R.id.tv_shuzi_first)).getText().toString());

        // The footer is the adapter's last position; clicking it loads the next page, the week-old
        // record, which brings the count to 11.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        footer.performClick();
        LocalServer.await(() -> rows(list) == 11);
        // A second click past the end only raises the end-of-list toast.
        footer.performClick();
        Host.awaitToast("没有更多记录了");
        // Pulling down reloads from the first page, which drops the count back to the 10 rows of
        // one page.
        pullDown(page, list);
        LocalServer.await(() -> rows(list) == 10);

        tap(page, R.id.ecg_radio_statistics);
        LocalServer.await(() -> "10".equals(text(page, R.id.tv_ecg_total)));
        // Five of today's ten records have the odd rate that adds an event, so 5 are abnormal.
        assertEquals("5", text(page, R.id.tv_ecg_abnormal));
        tap(page, R.id.tv_last_week);
        // Last week holds only the irregular record, which is abnormal.
        LocalServer.await(() -> "1".equals(text(page, R.id.tv_ecg_total)));
        assertEquals("1", text(page, R.id.tv_ecg_abnormal));

        tap(page, R.id.right_layout);
        assertEquals(EcgHelpActivity.class, follow(page).getClass());
        // With no device bound, start measure leads to the device screen rather than to measuring.
        tap(page, R.id.tv_start_measure);
        assertEquals(DeviceSettingActivity.class, follow(page).getClass());
    }

    /**
     * The simulated recorder runs at 75 bpm with gain 20 mm/mV and a 50 mm/s time base. The
     * stretches measured add up to 20 + 3 + 2 + 1 + 42 = 68 seconds, past the one-minute
     * threshold, so the record is kept and uploaded.
     */
    @Test
    public void measuringTheRecordersEcgForAMinuteGivesTheUploadedReportThatTheListOpensAgain() throws Exception {
        setGainAndTimeBase();
        InticareRecorder recorder = InticareRecorder.switchOn().heartRate(75);
        EcgMeasureActivity measure = startMeasuring();
        measureFor(20);
        assertEquals("20mm/mV", text(measure, R.id.text_gain));
        assertEquals("50mm/s", text(measure, R.id.text_basetime));
        assertEquals(2f, EcgView.basetimeFactor, 0);
        // At 20 mm/mV the R waves (about 1.1 mV) rise past the top of the strip (at 10 they would not).
        assertEquals(0, traceTop(measure));
        int shown = Integer.parseInt(text(measure, R.id.tx_measure_heartrate_value));
        // The rate shown may differ from the recorder's 75 by up to 3 bpm.
        assertTrue(String.valueOf(shown), Math.abs(shown - 75) <= 3);

        recorder.leadOff(true);
        // Three seconds with the lead off are enough for the lead-off toast.
        measureFor(3);
        assertEquals(measure.getString(R.string.lead_off), ShadowToast.getTextOfLatestToast());
        recorder.leadOff(false);
        recorder.heartRate(95);
        // The mark press opens the syndrome dialog; the first syndrome chosen here comes back as
        // the record's first mark.
        recorder.mark();
        measureFor(2);
        android.app.Dialog markDialog = ShadowDialog.getLatestDialog();
        markDialog.findViewById(R.id.mark_syndrome_01).performClick();
        markDialog.findViewById(R.id.tx_dialog_confirm).performClick();
        // A battery level of 0 brings up the low-battery dialog within a second, and it must be
        // dismissed before measuring goes on.
        recorder.batteryLevel(0);
        measureFor(1);
        android.app.Dialog battery = ShadowDialog.getLatestDialog();
        assertEquals(measure.getString(R.string.tip_ecg_low_battery), ((TextView) battery.findViewById(R.id.dialog_ble_info)).getText().toString());
        battery.findViewById(R.id.tv_b_confim).performClick();
        // The 42 irregular seconds are what the AF screening later reports as a burden over 50%.
        recorder.irregular(true);
        measureFor(42);

        tap(measure, R.id.image_btn_stop);
        // Stopping after a minute asks for confirmation and then opens the report with the
        // "measure" extra set.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_confirm).performClick();
        EcgReportActivity report = (EcgReportActivity) follow(measure);
        assertTrue(report.getIntent().getBooleanExtra("measure", false));
        // The screening hint only changes once the server has screened the uploaded ECG, so the
        // record is on the server after this wait.
        LocalServer.await(() -> "AI房颤筛查已完成".equals(text(report, R.id.tv_ai_screen_hint)));
        JsonObject kept = server.records("electrocardio", familyId).get(0);
        ElectrocardioBO record = new Gson().fromJson(kept, ElectrocardioBO.class);
        assertTrue(record.getHeartRateValues().split(",").length >= 60);
        assertEquals(measure.getString(R.string.mark_syndrome_01), record.getEcgMark().get(0).getSyndrome());
        assertEquals("心房颤动", record.getEcgDisease().get(0).getName());
        assertEquals(String.valueOf(record.getEcgDisease().size()), text(measure, R.id.tx_measure_disease_value));
        String flagFile = BlueManager.instance().getHealthRecord().getOnFlagLocationFile();
        byte[] ecg = Files.readAllBytes(file(record.getLocationFile()).toPath());
        // Each uploaded zip holds exactly the bytes of the local file it was made from.
        assertArrayEquals(ecg, unzip(record.getEcgFilePath()));
        assertArrayEquals(Files.readAllBytes(file(flagFile).toPath()), unzip(record.getOnFlagFilePath()));
        String[] shownReport = reportTexts(report);
        assertEquals(String.valueOf(record.getAverageHr()), shownReport[0]);
        // The average is the mean of the per-second rates (75, then 95); the duration, the seconds of ECG written.
        double mean = java.util.Arrays.stream(record.getHeartRateValues().split(",")).mapToInt(Integer::parseInt).average().getAsDouble();
        assertEquals(mean, record.getAverageHr(), 1);
        // Each ECG point is written as "%05d," (6 bytes) at 250 points a second; for example
        // 102000 bytes / 6 / 250 = 68 seconds.
        int seconds = ecg.length / 6 / 250;
        assertEquals(seconds, record.getDurationTime());
        tap(report, R.id.ecg_heart);
        Activity detail = follow(report);
        assertEquals(Utils.secToTime(seconds), text(detail, R.id.text_measure_time));
        assertEquals(String.valueOf(record.getAverageHr()), text(detail, R.id.text_heartrate_average));
        // normalShare recomputes from the uploaded per-second rates the integer percentage the
        // report shows.
        assertEquals("正常心率(55～110次/分)占比" + normalShare(record) + "%", shownReport[1]);
        // The third report text is the number of abnormal types, here 1.
        assertEquals("1", shownReport[2]);
        // The AF group shows the AF burden of the server's screening of the uploaded ECG.
        java.util.regex.Matcher burden = java.util.regex.Pattern.compile("白天房颤负荷([\\d.]+)%，夜间房颤负荷([\\d.]+)%").matcher(shownReport[3]);
        assertTrue(shownReport[3], burden.matches());
        assertTrue(shownReport[3], Math.max(Double.parseDouble(burden.group(1)), Double.parseDouble(burden.group(2))) > 50);

        // back on the ECG page, the record reopens by its id on a phone without its files.
        tap(report, R.id.left_layout);
        Activity page = follow(report);
        ListView list = page.findViewById(R.id.list_ecg_more);
        LocalServer.await(() -> rows(list) == 1);
        // The local files and their zips are deleted, so the report opened next must fetch the ECG
        // from the server by the record's id.
        for (String name : new String[]{record.getLocationFile(), flagFile}) {
            Files.delete(file(name).toPath());
            Files.delete(file(name + ".zip").toPath());
        }
        // Position 1 is the first data row, past the header; the click starts the report with the
        // record id as "EcgId".
        list.performItemClick(row(page, list, 1), 1, 0);
        assertEquals(record.getId(), shadowOf(page).peekNextStartedActivity().getStringExtra("EcgId"));
        EcgReportActivity saved = (EcgReportActivity) follow(page);
        // The report downloads the ECG file back into place; the wait ends once it has the
        // original length, and the bytes are then compared.
        LocalServer.await(() -> file(record.getLocationFile()).length() == ecg.length);
        assertArrayEquals(ecg, Files.readAllBytes(file(record.getLocationFile()).toPath()));
        // The reopened report must show the same four texts as the report shown right after
        // measuring.
        assertArrayEquals(shownReport, reportTexts(saved));
    }

    // under a minute nothing is kept
    @Test
    public void stoppingBeforeAMinuteDiscardsTheMeasurement() throws Exception {
        // Fifteen seconds is under a minute, so stopping brings the too-short warning instead of
        // the save confirmation.
        InticareRecorder.switchOn().heartRate(70);
        EcgMeasureActivity measure = startMeasuring();
        measureFor(15);
        tap(measure, R.id.image_btn_stop);
        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("此次测量时长过短，结束将无法保存该条记录", ((TextView) warning.findViewById(R.id.tv_content)).getText().toString());
        warning.findViewById(R.id.tv_sure).performClick();
        assertEquals(EcgPageActivity.class, follow(measure).getClass());
        // The extra second gives any late upload or save time to run before the checks that
        // nothing was kept.
        measureFor(1);
        assertTrue(server.records("electrocardio", familyId).isEmpty());
        assertTrue(DButils.getInstance().selectEcg().isEmpty());
        // An empty "ECG" cache entry shows that no finished measurement was handed on to a report.
        assertEquals("", CacheManager.getString("ECG", ""));
    }

    @Test
    public void reportDetailsOpenOnTheRecordsData() throws Exception {
        // The record is 70 irregular seconds, so it carries sinus arrhythmia and AF events; the
        // rate argument is not used for irregular beats, which is why 0 is allowed here.
        ElectrocardioBO measured = measurement(Utils.getSpecificDate(0) + " 10:00:00", 70, 0, true);
        EcgReportActivity report = savedReport(measured);
        // The report fetches the deleted ECG file; details that read it are opened only after it
        // is back.
        LocalServer.await(() -> file(measured.getLocationFile()).length() > 0);

        tap(report, R.id.ecg_heart);
        Activity detail = follow(report);
        assertEquals(String.valueOf(measured.getAverageHr()), text(detail, R.id.text_heartrate_average));
        // 70 seconds show as 00:01:10.
        assertEquals("00:01:10", text(detail, R.id.text_measure_time));
        // The seek bar only gets a range once the detail screen has loaded the ECG data.
        LocalServer.await(() -> ((SeekBar) detail.findViewById(R.id.seekbar_control)).getMax() > 0);

        ListView diseases = report.findViewById(R.id.list_expand_not_normal);
        // Group 0 of the abnormal list opens its episode list; a null view is enough for this
        // click.
        diseases.performItemClick(null, 0, 0);
        Activity episodes = follow(report);
        assertEquals("心房颤动", text(episodes, R.id.ecg_analysis_list_title));
        assertEquals("1次", text(episodes, R.id.ecg_analysis_list_num));

        tap(report, R.id.layout_mark);
        Activity marks = follow(report);
        assertEquals("1次", text(marks, R.id.ecg_mark_times));

        tap(report, R.id.iv_tohrline);
        Activity trend = follow(report);
        assertEquals(String.valueOf(measured.getMaxHr()), text(trend, R.id.tv_max_hr));
        assertEquals(String.valueOf(measured.getMinHr()), text(trend, R.id.tv_min_hr));
        assertEquals(View.VISIBLE, trend.findViewById(R.id.hr_xy_view).getVisibility());

        // savedReport built the record with an empty suspect list, yet one suspect is shown here.
        assertEquals("1", text(report, R.id.suspect_count));
        tap(report, R.id.suspect_layout);
        Activity suspects = follow(report);
        assertEquals("疑似异常(1)", text(suspects, R.id.title_tv));
        assertEquals(1, ((ListView) suspects.findViewById(R.id.lv_submit_doctor)).getAdapter().getCount());
    }

    // the report offline, the offline record reopened, and its upload at the next start
    @Test
    public void measurementWithoutNetworkIsKeptShownOfflineAndUploadedAtTheNextStart() throws Exception {
        // The record is 65 regular seconds at 75 bpm, so it carries one premature-beat event
        // because 75 is odd.
        ElectrocardioBO measured = measurement(Utils.getSpecificDate(0) + " 08:30:00", 65, 75, false);
        // This 83 is the kept duration, but the upload later reports 65, the seconds the ECG file
        // holds.
        measured.setDurationTime(83); // the wall-clock span, countdown included
        byte[] ecg = Files.readAllBytes(file(measured.getLocationFile()).toPath());
        setNetwork(false);
        // The "ECG" cache entry is where the report with the "measure" extra finds the finished
        // measurement.
        CacheManager.addCache(new String[]{"ECG"}, new Object[]{new Gson().toJson(measured)});
        Activity report = Host.show(EcgReportActivity.class,
                new Intent(main, EcgReportActivity.class).putExtra("measure", true));
        // Offline, the report shows the no-network warning and keeps the record as one database
        // row instead of uploading it.
        assertEquals(View.VISIBLE, report.findViewById(R.id.waring_no_network).getVisibility());
        assertEquals(1, DButils.getInstance().selectEcg().size());

        Activity page = Host.show(EcgPageActivity.class, new Intent(main, EcgPageActivity.class));
        ListView list = page.findViewById(R.id.list_ecg_more);
        assertEquals(1, rows(list));
        // Kept records are listed with their offline marker before any upload.
        assertEquals(View.VISIBLE, row(page, list, 1).findViewById(R.id.offline).getVisibility());
        list.performItemClick(row(page, list, 1), 1, 0);
        Activity offline = follow(page);
        // The offline record opens straight from its kept JSON, showing its average of 75.
        assertEquals("75", text(offline, R.id.tv_heartrate_value));

        setNetwork(true);
        // Restoring the network and restarting the main screen uploads the one kept row and
        // empties the table.
        uploadAtTheNextStart(1);
        JsonObject kept = server.records("electrocardio", familyId).get(0);
        assertEquals(75, kept.get("averageHr").getAsInt());
        assertEquals(65, kept.get("durationTime").getAsInt());
        assertEquals(measured.getHeartRateValues(), kept.get("heartRateValues").getAsString());
        assertEquals(measured.getBeginTime(), kept.get("beginTime").getAsString());
        // The uploaded ECG zip holds the bytes measurement() wrote.
        assertArrayEquals(ecg, unzip(kept.get("ecgFilePath").getAsString()));
    }

    // A measurement whose first file upload the server refuses is kept on the phone.
    @Test
    public void measurementWhoseFileUploadIsRefusedIsKeptOnThePhone() throws Exception {
        ElectrocardioBO measured = measurement(Utils.getSpecificDate(0) + " 08:30:00", 65, 75, false);
        // Requests under /app/fileupload/ get 503 and everything else goes to the usual server, so
        // only the file upload fails.
        LocalServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/app/fileupload/")
                        ? new MockResponse().setResponseCode(503) : server.dispatch(request);
            }
        });
        CacheManager.addCache(new String[]{"ECG"}, new Object[]{new Gson().toJson(measured)});
        Host.show(EcgReportActivity.class, new Intent(main, EcgReportActivity.class).putExtra("measure", true));
        // After the refused upload the report keeps the record locally; the wait ends on one
        // database row.
        LocalServer.await(() -> DButils.getInstance().selectEcg().size() == 1);
    }

    /** Settings: gain 20 mm/mV and time base 50 mm/s, chosen in their dialogs. */
    private void setGainAndTimeBase() throws Exception {
        // The fourth tab leads to settings, and the first tab returns home so the ECG tile can be
        // tapped afterwards.
        tap(main, R.id.view_forth);
        tap(main, R.id.to_setting);
        Activity setting = follow(main);
        tap(setting, R.id.layout_settings_gain);
        // Each dialog needs a choice and then its confirm; the latest dialog is looked up again
        // each time because the confirm belongs to the dialog now open.
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_gain20).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        tap(setting, R.id.layout_settings_timeBase);
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_tb50).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        tap(setting, R.id.left_layout);
        tap(main, R.id.view_first);
    }

    /**
     * From the home ECG tile with no device bound: "start measure" opens the device screen, which
     * finds and binds the recorder; back on the ECG page "start measure" (after the hint) measures.
     */
    private EcgMeasureActivity startMeasuring() throws Exception {
        // Both helpers assume that no device is bound yet, so start measure first goes to the
        // device screen.
        tap(main, R.id.ll_toecg);
        Activity page = follow(main);
        tap(page, R.id.tv_start_measure);
        Activity devices = follow(page);
        // One second lets the device screen's scan find the recorder before the first result is
        // clicked.
        measureFor(1);
        ListView found = devices.findViewById(R.id.d_listview);
        found.getAdapter().getView(0, null, found).performClick();
        // Two more seconds let the binding finish before the device screen is closed by hand.
        measureFor(2);
        devices.finish();
        tap(page, R.id.tv_start_measure);
        // The second start measure shows a hint dialog; continue opens the measuring screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        return (EcgMeasureActivity) follow(page);
    }

    /**
     * Time passes for the recorder (on the main looper's clock) and for the measuring screen's own
     * once-a-second timer (a java.util.Timer, on the real clock), together.
     */
    private static void measureFor(int seconds) throws InterruptedException {
        // Each 100 ms step moves the looper's clock, then sleeps until real time catches up. For
        // step 3, if 120 ms have passed, ahead = 300 - 120 = 180 ms of sleep.
        long start = System.nanoTime();
        for (int step = 1; step <= seconds * 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            long ahead = step * 100L - (System.nanoTime() - start) / 1000000;
            // If real time is already ahead the step does not sleep, so the real clock may run
            // ahead of the looper's clock but never behind it.
            if (ahead > 0) {
                Thread.sleep(ahead);
            }
        }
        // The final idle runs whatever the timer thread posted during the last step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The topmost row of the measuring screen's live waveform that its trace has drawn on, or -1. */
    private static int traceTop(EcgMeasureActivity measure) {
        // GraphicsMode NATIVE makes the bitmap's pixels real drawing, so reading alpha shows where
        // the trace was drawn.
        android.graphics.Bitmap trace = ((android.graphics.drawable.BitmapDrawable)
                ((EcgView) measure.findViewById(R.id.ecg_view)).getDrawable()).getBitmap();
        for (int y = 0; y < trace.getHeight(); y++) {
            for (int x = 0; x < trace.getWidth(); x++) {
                // Any pixel that is not fully transparent counts as drawn; rows are scanned top
                // down, so the first hit is the highest one.
                if (android.graphics.Color.alpha(trace.getPixel(x, y)) > 0) {
                    return y;
                }
            }
        }
        return -1;
    }

    /** The report of a record that an earlier start uploaded, opened from the ECG page's list on a phone without its files. */
    private EcgReportActivity savedReport(ElectrocardioBO measured) throws Exception {
        // Upload needs the row kept first, and the deletes that follow expect the ".zip" copies
        // the upload leaves; Files.delete throws if either file is missing.
        keepOffline(measured);
        uploadAtTheNextStart(1);
        for (String name : new String[]{measured.getLocationFile(), measured.getOnFlagLocationFile()}) {
            Files.delete(file(name).toPath());
            Files.delete(file(name + ".zip").toPath());
        }
        tap(main, R.id.ll_toecg);
        Activity page = follow(main);
        ListView list = page.findViewById(R.id.list_ecg_more);
        LocalServer.await(() -> rows(list) == 1);
        list.performItemClick(row(page, list, 1), 1, 0);
        Intent opened = shadowOf(page).peekNextStartedActivity();
        // The row opens the report by the server's id for the record, not by local data.
        assertEquals(server.records("electrocardio", familyId).get(0).get("id").getAsString(), opened.getStringExtra("EcgId"));
        EcgReportActivity report = (EcgReportActivity) follow(page);
        // An empty measure time means the report has not loaded the record yet.
        LocalServer.await(() -> !text(report, R.id.tv_measure_time).isEmpty());
        return report;
    }

    /**
     * A measurement as BlueManager and BluetoothLeService leave it: the ECG file (250 points a
     * second, "%05d," each) and the flag file, and the record with its per-second heart rates, one
     * mark and its disease events (an irregular one: sinus arrhythmia and AF; a regular one: one
     * ventricular premature beat when odd). Beats come at a fixed rate, or at random intervals.
     */
    private static ElectrocardioBO measurement(String begin, int seconds, int rate, boolean irregular) throws Exception {
        // Seeding with seconds + rate makes the same arguments give the same random intervals and
        // the same files.
        Random random = new Random(seconds + rate);
        int[] points = new int[seconds * 250];
        List<Integer> rates = new ArrayList<>();
        int beats = 0;
        for (int t = 0; t < points.length; beats++) {
            // The interval between beats is counted in points. Regular beats come every 15000/rate
            // points, for example 75 bpm gives 200 points (0.8 s); irregular ones every 100 to 249
            // points, which is 150 down to 60 bpm. A regular record needs rate > 0.
            int rr = irregular ? 100 + random.nextInt(150) : 15000 / rate;
            // The spike peaks at 1200 and falls by 180 a point, to 120 at ±6; for the first beat
            // the negative indices are clamped to 0, where they pile up.
            for (int d = -6; d <= 6 && t + d < points.length; d++) {
                points[Math.max(0, t + d)] += 1200 - 180 * Math.abs(d);
            }
            // A half-sine wave of height 250 and 50 points long starts 60 points after each spike,
            // cut off at the end of the record.
            for (int d = 0; d < 50 && t + 60 + d < points.length; d++) {
                points[t + 60 + d] += (int) (250 * Math.sin(Math.PI * d / 50));
            }
            // One rate is added for each second from the beat's second up to the next beat's. The
            // spans of consecutive beats meet without overlap, so there is exactly one rate per
            // second. At 200 points, the beat at t=200 covers second 0 and the beat at t=1000
            // covers none.
            for (int s = t / 250; s < Math.min(seconds, (t + rr) / 250); s++) {
                rates.add(15000 / rr);
            }
            t += rr;
        }
        // The begin time's digits name both files, so two records with the same begin would share
        // files.
        String stamp = begin.replaceAll("\\D", "");
        StringBuilder ecg = new StringBuilder(), flags = new StringBuilder();
        for (int point : points) {
            ecg.append(String.format("%05d,", point));
        }
        for (int s = 0; s < seconds; s++) {
            // Six flag values are written per second.
            flags.append("0,0,0,1,0,0,");
        }
        new File(Constant.HISTORY_LONG_FILE_PATH).mkdirs();
        Files.write(file("ecg_" + stamp).toPath(), ecg.toString().getBytes(StandardCharsets.US_ASCII));
        Files.write(file("onflag_" + stamp).toPath(), flags.toString().getBytes(StandardCharsets.US_ASCII));

        ElectrocardioBO record = new ElectrocardioBO("00:11:22:33:44:55", "ecg_" + stamp, "onflag_" + stamp);
        record.setFamilyId(CacheManager.getString("FAMILY_ID", ""));
        record.setBeginTime(begin);
        // The first 11 characters of begin are kept, the date and its space, and the end is set to
        // 23:59:59 of that day.
        record.setEndTime(begin.substring(0, 11) + "23:59:59");
        record.setDurationTime(seconds);
        for (int r : rates) {
            record.updateAverageHr(r);
            record.setMaxHr(Math.max(record.getMaxHr(), r));
            // A minimum of 0 means none is set yet, so the first rate takes its place.
            record.setMinHr(record.getMinHr() == 0 ? r : Math.min(record.getMinHr(), r));
        }
        // The list's text such as "[75, 75]" becomes "75,75".
        record.setHeartRateValues(rates.toString().replaceAll("[\\[\\] ]", ""));
        record.setCardiarCount(beats);
        // Irregular records get sinus arrhythmia and AF; regular ones get one ventricular
        // premature beat only when the rate is odd, and otherwise no events.
        String events = irregular
                ? "[{name:'窦性心律不齐',diseaseType:0,position:2500,time:'" + begin + "'},"
                + "{name:'心房颤动',diseaseType:16,position:5000,time:'" + begin + "'}]"
                : rate % 2 == 1 ? "[{name:'单发室性早搏',diseaseType:3,position:500,time:'" + begin + "'}]" : "[]";
        record.setEcgDisease(new Gson().fromJson(events, new TypeToken<List<EcgDisease>>() { }.getType()));
        EcgMark mark = new EcgMark();
        mark.setPosition(750);
        mark.setSyndrome("胸闷");
        mark.setMarkTime(begin);
        record.setEcgMark(new ArrayList<>(java.util.Collections.singletonList(mark)));
        record.setSuspectList(new ArrayList<>());
        return record;
    }

    /** As EcgReportActivity keeps a measurement that it could not upload. */
    private static void keepOffline(ElectrocardioBO record) {
        // The record is kept as its Gson JSON, the form the sync reads back.
        DButils.getInstance().insertEcg(new ElectrocardioDB(System.nanoTime(), new Gson().toJson(record)));
    }

    /** The main screen starts again, uploads the kept records (UploadUtil) and deletes their rows. */
    private void uploadAtTheNextStart(int records) throws Exception {
        // The restarted main screen is what uploads the kept rows; the wait needs the table empty
        // and the server holding exactly the expected count.
        main = Host.show(InticareMActivity.class, new Intent(main, InticareMActivity.class));
        LocalServer.await(() -> DButils.getInstance().selectEcg().isEmpty()
                && server.records("electrocardio", familyId).size() == records);
    }

    private byte[] unzip(String url) throws Exception {
        okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute();
        // Only the first zip entry is read; read returns -1 at the end, which ends the loop.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(response.body().bytes()))) {
            in.getNextEntry();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A report's average rate, normal share, abnormal count and its first abnormal group's AF burden. */
    private static String[] reportTexts(EcgReportActivity report) {
        ListView diseases = report.findViewById(R.id.list_expand_not_normal);
        // Group 0 of the abnormal list is the one whose AF burden is read.
        View group = diseases.getAdapter().getView(0, null, diseases);
        return new String[]{text(report, R.id.tv_heartrate_value), text(report, R.id.tv_hr_range),
                text(report, R.id.tv_disease_num), ((TextView) group.findViewById(R.id.tv_percent)).getText().toString()};
    }

    private static int normalShare(ElectrocardioBO record) {
        String[] rates = record.getHeartRateValues().split(",");
        int normal = 0;
        for (String rate : rates) {
            normal += Integer.parseInt(rate) >= 55 && Integer.parseInt(rate) <= 110 ? 1 : 0;
        }
        // Integer division floors the share: 55 normal rates out of 62 give 5500 / 62 = 88, not
        // 89.
        return normal * 100 / rates.length;
    }

    private static File file(String name) {
        return new File(Constant.HISTORY_LONG_FILE_PATH, name);
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is mobile, subtype 0 and available, and is marked connected or disconnected
        // in both its state and its detailed state.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static int rows(ListView list) {
        // The ListView wraps its adapter with the refresh header and load-more footer; the wrapped
        // adapter counts only records.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The list's row at a position (0 is the refresh header), once the screen is laid out. */
    private static View row(Activity screen, ListView list, int position) {
        layOut(screen);
        // Positions count the header, so the child index is the position less the first visible
        // one; null comes back for a row that is not on screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void layOut(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // An exact 480×800 layout is what creates the rows' child views, so row() can reach them.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pullDown(Activity screen, ListView list) {
        layOut(screen);
        long now = SystemClock.uptimeMillis();
        // The pull starts near the top, at y = 20, and moves 20 px at a time down to 500, far
        // enough to trigger the refresh on release.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 500; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 500, 0));
        // Idling runs the refresh that the release started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
