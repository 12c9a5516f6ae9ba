/*
 * Drives one guided exercise session from start to result through the app's own screens under
 * Robolectric, against an AppServer started by LocalServer. signIn binds the recorder through the
 * settings screens before the test. The test then starts a session and moves its counters with
 * LooperClock.advance. It checks the uploaded fragments, the final sport record, the result
 * screen, the heart-rate/speed web graph and the ECG screens. Two kinds of time are used: pass
 * only idles the main looper, while LooperClock.advance moves the clock the session's own code
 * counts on. The Choreographer stays paused from the start of the session until the session is
 * left.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.app.Activity;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.LooperClock;
import com.renvitia.inticaremr.LooperClockTestRunner;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.device.InticareRecorder;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.ui.activity.ecg.DetailEcgActivity;
import com.renvitia.inticaremr.ui.activity.ecg.HrAnalysisXYActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.DeviceTypeActivity;
import com.renvitia.inticaremr.ui.activity.web.HrSpeedGraphActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

import static com.renvitia.inticaremr.Host.follow;
import static com.renvitia.inticaremr.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A guided exercise session with the recorder stand-in, and its result, timed by the looper's clock. */
@RunWith(SportSessionTest.Clock.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SportSessionTest {

    /** The session's screens count seconds on threads of their own, as the walks' screens do. */
    public static class Clock extends LooperClockTestRunner {
        public Clock(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Starts from the parent runner's configuration instead of replacing it, so whatever
            // that runner already instruments stays instrumented, and adds the sport package to
            // it.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedPackage("com.renvitia.inticaremr.ui.activity.sport")
                    .build();
        }
    }

    /**
     * Set afresh by signIn before every test; the test reads the server's stored records by kind
     * and family id.
     */
    private AppServer server;
    private InticareRecorder recorder;
    private Activity main;

    @Before
    public void signIn() throws Exception {
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        recorder = InticareRecorder.switchOn();
        main = Host.signIn(server);
        // binding the recorder: Me, "my device", the scan lists the recorder, the user picks it.
        tap(main, R.id.view_forth);
        tap(main, R.id.to_mydevice);
        Activity setting = follow(main);
        // A second of main-looper time lets the scan fill the list; getView(0) needs at least one
        // row in the adapter.
        pass(Duration.ofSeconds(1));
        ListView list = setting.findViewById(R.id.d_listview);
        // The row view is built straight from the adapter and clicked, so the click does not
        // depend on the list having been laid out.
        list.getAdapter().getView(0, null, list).performClick();
        // Runs the work the click posted, so the device-type screen is started before it is
        // checked.
        pass(Duration.ZERO);
        assertEquals(DeviceTypeActivity.class, follow(setting).getClass());
        pass(Duration.ofSeconds(2));
        // The exercise entry the test taps (ll_tosix) is reached from this first tab.
        tap(main, R.id.view_first);
    }

    @Test
    public void aGuidedSessionIsCoachedUploadedAndShownWithItsEcg() throws Exception {
        // Heart rate 100 lies inside the 90-105 zone the server gives, so every counted second
        // should land in the zone.
        recorder.heartRate(100).walk(110);
        tap(main, R.id.ll_tosix);
        Activity exercise = follow(main);
        // The target zone arrives from the server asynchronously; the session must not start
        // before it is shown.
        LocalServer.await(() -> text(exercise, R.id.service_heartaim).equals("90-105"));
        // The session's rings animate at every message: their frames run on the looper's clock
        // without moving it on by themselves.
        ShadowChoreographer.setPaused(true);
        tap(exercise, R.id.new_sport_start_btn);
        Activity session = follow(exercise);
        assertEquals(SportingActivity.class, session.getClass());
        // Completing the shadow engine's init with SUCCESS makes the voice usable, so later spoken
        // lines are recorded and can be read back.
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("目标：90-105", text(session, R.id.tv_hr_aim));

        // After the six-second countdown, half a minute: every second counted in the zone, one fragment sent.
        LooperClock.advance(Duration.ofSeconds(36));
        assertEquals("100", text(session, R.id.tv_hr_value));
        // time is sporting_3 read as seconds; the final record's durationTime is later expected to
        // be exactly this plus the 60 seconds counted after resuming.
        int time = seconds(text(session, R.id.sporting_3));
        // sporting_1, also mm:ss, must never show less than sporting_3.
        assertTrue(seconds(text(session, R.id.sporting_1)) >= time);
        // Sign-in stored the family id; the server files both fragments and sport records under
        // it.
        String familyId = CacheManager.getString("FAMILY_ID", "");
        LocalServer.await(() -> server.records("sportFragment", familyId).size() == 1);
        JsonObject fragment = server.records("sportFragment", familyId).get(0);
        // A fragment sent mid-session carries endFlag F; the one sent on ending carries T.
        assertEquals("F", fragment.get("endFlag").getAsString());
        assertTrue(fragment.get("realHeartRate").getAsString().contains("100"));

        // Paused, the time stands still; resumed, the coaching speaks again; then an irregular rhythm.
        tap(session, R.id.sporting_pause);
        // Five seconds pass while paused; if they were counted, the next assertion would see time
        // + 5.
        LooperClock.advance(Duration.ofSeconds(5));
        assertEquals(time, seconds(text(session, R.id.sporting_3)));
        // The same button resumes.
        tap(session, R.id.sporting_pause);
        assertEquals(session.getString(R.string.text_sport), shadowOf(voice).getLastSpokenText());
        recorder.irregular(true);
        LooperClock.advance(Duration.ofSeconds(60));
        assertTrue(Integer.parseInt(text(session, R.id.tv_diseases_num)) > 0);
        // Exactly 60 more seconds: the five paused seconds stay out of the count.
        assertEquals(time + 60, seconds(text(session, R.id.sporting_3)));
        // sporting_4 is parsed as a decimal number and must exceed 0.1 after the minute of
        // walking.
        double km = Double.parseDouble(text(session, R.id.sporting_4));
        assertTrue(km > 0.1);
        assertTrue(shadowOf(voice).getLastSpokenText().startsWith("当前运动"));

        // Ending before the prescribed 30 minutes asks first.
        tap(session, R.id.sporting_end);
        // The confirmation dialog is the latest one shown; its text is filled with the prescribed
        // 30.
        android.app.Dialog stop = ShadowDialog.getLatestDialog();
        assertEquals(String.format(session.getString(R.string.text_sport_time30), 30),
                ((TextView) stop.findViewById(R.id.dialog_sport_content)).getText().toString());
        // Confirming ends the session; pass(ZERO) runs the posted work that sends the closing
        // fragment.
        stop.findViewById(R.id.dialog_sport_over).performClick();
        pass(Duration.ZERO);
        LocalServer.await(() -> server.records("sportFragment", familyId).size() == 4);
        // Four fragments in all by now; the first returned record is the closing one, flagged T.
        assertEquals("T", server.records("sportFragment", familyId).get(0).get("endFlag").getAsString());

        // Medication, tiredness and breathing; no symptom on the body map; the one-minute recovery.
        choose(session, R.id.grid_sportend_5, 0);
        choose(session, R.id.grid_sportend_1, 2);
        choose(session, R.id.grid_sportend_2, 3);
        // Each submit presses the button of whichever page is current, so the second call acts on
        // the page the first one opened.
        submit(session);
        submit(session);
        assertTrue(session.getFragmentManager().findFragmentById(R.id.fragment_content) instanceof SportForthFragment);
        // The electrodes come off for the recovery minute: no reading is not a recovery.
        recorder.leadOff(true);
        // Sixty-one seconds carries the recovery page just past its one-minute count.
        LooperClock.advance(Duration.ofSeconds(61));
        // The session's animations are over: frames move the clock on again, as on a phone.
        ShadowChoreographer.setPaused(false);
        Activity result = Host.next(session);
        assertEquals(TestResultActivity.class, result.getClass());
        LocalServer.await(() -> server.records("sport", familyId).size() == 1);
        JsonObject kept = server.records("sport", familyId).get(0);
        assertEquals("rx-exercise-1", kept.get("eprescriptionId").getAsString());
        // The record holds the duration as text: a screen that showed 00:30 before the pause gives
        // "90".
        assertEquals(String.valueOf(time + 60), kept.get("durationTime").getAsString());
        // The irregular rhythm switched on earlier must have produced at least one ECG event in
        // the record.
        assertTrue(kept.getAsJsonArray("ecgDisease").size() > 0);
        assertEquals("11", kept.get("tired").getAsString());
        assertEquals(session.getString(R.string.text_result_3), text(result, R.id.testresult_7));
        assertEquals(session.getString(R.string.text_result_5) + "0" + session.getString(R.string.text_result_7), text(result, R.id.testresult_6));
        // The result screen writes the same zone with a tilde, where the session screen used a
        // dash.
        assertEquals("90~105", text(result, R.id.testresult_left_aim));

        // the heart rate against speed, drawn by the asset page from the doctor's server.
        tap(result, R.id.hr_speed_ll);
        Activity graph = follow(result);
        assertEquals(HrSpeedGraphActivity.class, graph.getClass());
        WebView web = graph.findViewById(R.id.wv_hr_speed);
        assertEquals("file:///android_asset/HeartStep.html", shadowOf(web).getLastLoadedUrl());
        ((HrSpeedGraphActivity.JsInterface) shadowOf(web).getJavascriptInterface("cloud")).httpReq();
        LocalServer.await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:getResult("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"goalRateMax\":\"105\""));
        String handed = shadowOf(web).getLastLoadedUrl();
        // Everything between the first '(' and the last ')' is the JSON argument: for
        // javascript:getResult({"data":{...}}) the parser gets {"data":{...}}, and its data object
        // is kept.
        JsonObject drawing = new JsonParser().parse(handed.substring(handed.indexOf('(') + 1, handed.lastIndexOf(')'))).getAsJsonObject().getAsJsonObject("data");
        com.google.gson.JsonArray scatter = drawing.getAsJsonArray("scatterList"), average = drawing.getAsJsonArray("averageList");
        assertTrue(average.size() > 0);
        // The two lists run in step: entry i of each describes the same speed.
        assertEquals(scatter.size(), average.size());
        for (int i = 0; i < average.size(); i++) {
            JsonObject speed = scatter.get(i).getAsJsonObject();
            // Each scatter entry's valueList holds integer heart rates; their mean must be the
            // average entry's value, e.g. [100, 102] gives 101.
            double mean = java.util.stream.StreamSupport.stream(speed.getAsJsonArray("valueList").spliterator(), false).mapToInt(v -> v.getAsInt()).average().getAsDouble();
            // Keys must match exactly (delta 0); the value compare allows 1e-9 for floating-point
            // rounding.
            assertEquals(speed.get("key").getAsDouble(), average.get(i).getAsJsonObject().get("key").getAsDouble(), 0);
            assertEquals(mean, average.get(i).getAsJsonObject().get("value").getAsDouble(), 1e-9);
        }

        // The ECG: downloaded, its abnormal fragments, the full ECG and the heart-rate graph.
        assertNotEquals("0" + result.getString(R.string.text_ci), text(result, R.id.testresult_8));
        tap(result, R.id.sport_abnormal);
        Activity abnormal = Host.next(result);
        // A second of looper time starts the download of the session's ECG; the await then waits
        // for its count to be shown.
        pass(Duration.ofSeconds(1));
        LocalServer.await(() -> text(abnormal, R.id.wait_deal).endsWith(abnormal.getString(R.string.text_abnormal_foot_4)));
        // The pending count shown equals the number of ECG events the server kept.
        assertEquals(kept.getAsJsonArray("ecgDisease").size() + abnormal.getString(R.string.text_abnormal_foot_4), text(abnormal, R.id.wait_deal));
        assertEquals(kept.get("heartRate").getAsString(), text(abnormal, R.id.sport_heartrate_value));
        assertEquals(AbnormalActivity.class, abnormal.getClass());
        tap(abnormal, R.id.ecg_heart);
        assertEquals(DetailEcgActivity.class, follow(abnormal).getClass());
        tap(abnormal, R.id.iv_tohrline);
        assertEquals(HrAnalysisXYActivity.class, follow(abnormal).getClass());
    }

    /** The submit button of the session's page shown now. */
    private static void submit(Activity session) throws InterruptedException {
        // The page is whatever fragment now fills fragment_content, so the helper always presses
        // the button of the page currently on screen.
        View page = session.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
        page.findViewById(R.id.right_layout).performClick();
        // A tenth of a second on the session's clock lets the page change before the next step.
        LooperClock.advance(Duration.ofMillis(100));
    }

    private static void choose(Activity screen, int grid, int position) {
        GridView view = screen.findViewById(grid);
        // No item view is passed, so only the grid's click listener's use of position and id
        // drives the choice.
        view.performItemClick(null, position, position);
    }

    /** A time shown as mm:ss, in seconds. */
    private static int seconds(String shown) {
        // Expects two-digit minutes and a colon at index 2: "01:36" gives 1 * 60 + 36 = 96.
        return Integer.parseInt(shown.substring(0, 2)) * 60 + Integer.parseInt(shown.substring(3));
    }

    private static void pass(Duration time) {
        // Only the main looper moves; the session's own counters do not advance with it.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static String text(Activity screen, int id) {
        // The id must name a TextView or a subclass of it, or the cast throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
