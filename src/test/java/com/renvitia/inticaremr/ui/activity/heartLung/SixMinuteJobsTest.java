/*
 * Drives the six-minute walk flows end to end under Robolectric, with a looper clock that tests
 * advance explicitly. A local AppServer stores what the app posts, the test feeds step-detector
 * events and GPS fixes by hand for the self-test, and an InticareRecorder supplies heart rate and
 * steps for the doctor-ordered walks. Each test signs in through Host, moves between screens by
 * tapping views and following the activities they start, advances time, then checks screen text
 * and the server's records. familyId is read from the cache after sign-in and keys every
 * server.records lookup. position carries the last GPS fix from one walk call to the next.
 */
package com.renvitia.inticaremr.ui.activity.heartLung;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.LooperClock;
import com.renvitia.inticaremr.LooperClockTestRunner;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.datebase.DBUtil;
import com.renvitia.inticaremr.device.InticareRecorder;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.ui.activity.main.MainScreenJobsTest;
import com.renvitia.inticaremr.ui.activity.ecg.DetailEcgActivity;
import com.renvitia.inticaremr.ui.activity.sixMinuteTest.OneMinuteHrRecoverActivity;
import com.renvitia.inticaremr.ui.activity.sixMinuteTest.ReadSixInformedConsentActivity;
import com.renvitia.inticaremr.ui.activity.sixMinuteTest.SixMinuteTestActivity;
import com.renvitia.inticaremr.ui.activity.sixMinuteTest.SixMinuteTestReportActivity;
import com.renvitia.inticaremr.ui.activity.sport.SportRecipeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import java.util.List;

import static com.renvitia.inticaremr.Host.follow;
import static com.renvitia.inticaremr.Host.next;
import static com.renvitia.inticaremr.Host.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The six-minute walks, the self-test and the doctor's, through the app's screens against the stand-ins. */
@RunWith(LooperClockTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SixMinuteJobsTest {

    /**
     * Created fresh for each test in start(). records(kind, familyId) returns the JSON objects the
     * app posted under that kind.
     */
    private AppServer server;
    /**
     * Set by whichever sign-in path a test uses, and used as the key of every server lookup
     * afterwards.
     */
    private String familyId;
    /**
     * The last fix delivered. walk replaces it with a moved copy every second, so consecutive
     * walks continue from where the previous one stopped.
     */
    private Location position;

    @Before
    public void start() throws Exception {
        // The looper's clock (the walks' time of day) starts at the machine's.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // A new server for each test, so records from one test never show up in another.
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        // The phone: a step detector, and GPS with the location permission granted.
        Application app = RuntimeEnvironment.getApplication();
        // Registered before any screen starts, so walk later finds it through getDefaultSensor.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        // Granted up front; walk then delivers fixes through the shadow LocationManager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The starting point; walk moves it north by 0.00001 degrees of latitude per second.
        position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(39.9);
        position.setLongitude(116.4);
    }

    @Test
    public void toleranceSelfTestGradesTheWalkedDistanceAndKeepsItsPrescription() throws Exception {
        Activity intro = heartLung();
        Activity measure = measure(intro);
        TextView aim = measure.findViewById(R.id.sport_test_aimdistance);
        // After the 6-second countdown in measure, one minute at 2 steps a second produces the "5
        // minutes left" prompt.
        walk(60, 2);
        assertEquals("您做得很好，还剩5分钟。", text(measure, R.id.sport_sound));
        // 300 more seconds brings the total to 360 seconds and 720 steps, which ends the six
        // minutes.
        walk(300, 2);
        // 720 steps of 0.7766 m (172 cm, 70 kg): 559.2 m, 5.59 (the speed the screen sends), 6.32 METs.
        Activity feedback = follow(measure);
        // Items 3 and 2 are the answers later posted as "有点累" and "很轻", and the analysis text
        // reports the first as effort level 13.
        choose(feedback, R.id.grid_sportend_1, 3);
        choose(feedback, R.id.grid_sportend_2, 2);
        tap(feedback, R.id.right_layout);
        // No heart rate came from a device: the user enters one.
        Activity heart = follow(feedback);
        assertEquals(RecordHeartActivity.class, heart.getClass());
        Host.type(heart, R.id.heart_rate, "96");
        tap(heart, R.id.heart_rate_submit);
        Activity analyze = follow(heart);
        Host.awaitToast(analyze.getString(R.string.text_success));
        assertEquals("559.2", text(analyze, R.id.distance_testanalyze));
        assertEquals("您的运动耐量为Ⅳ级", text(analyze, R.id.text_testanalyze_1));
        assertEquals("6.32", text(analyze, R.id.sport_plan_mets));
        assertEquals("测试时心率96次/分，自感劳累分级13分，本次运动强度适中。", text(analyze, R.id.text_testanalyze_3));
        // Exactly one tolerance test is posted for the walk.
        List<JsonObject> tests = server.records("stressTest", familyId);
        assertEquals(1, tests.size());
        JsonObject test = tests.get(0);
        assertEquals(6, test.get("type").getAsInt());
        assertEquals(96, test.get("atRate").getAsInt());
        assertEquals(5.59, test.get("speed").getAsDouble(), 0);
        assertEquals("有点累", test.get("tired").getAsString());
        assertEquals("很轻", test.get("breath").getAsString());
        // The aim was read on the measuring screen before walking, and its predicted distance must
        // equal the one that was posted.
        assertTrue(aim.getText().toString().startsWith("预计运动距离不少于" + test.get("predictDistance").getAsString() + "米"));

        tap(analyze, R.id.to_select_recepice);
        Activity recipe = follow(analyze);
        assertEquals(SportRecipeActivity.class, recipe.getClass());
        // "--" is the placeholder shown until the recipe has loaded from the server.
        LocalServer.await(() -> !text(recipe, R.id.recipe_time).equals("--"));
        int goal = test.get("goalHeartRate").getAsInt();
        assertEquals("30", text(recipe, R.id.recipe_time));
        assertEquals("5", text(recipe, R.id.recipe_sportload));
        // The target range is 60% to 70% of the posted goal heart rate, each bound truncated by an
        // int cast.
        assertEquals((int) (goal * 0.6) + "-" + (int) (goal * 0.7), text(recipe, R.id.recipe_heartaim));
        assertEquals(View.VISIBLE, recipe.findViewById(R.id.chose_recovery).getVisibility());
    }

    // indoors, with no GPS fix, the walk still ends at six minutes and asks for its feedback
    @Test
    public void aSelfTestWithNoLocationFixStillEndsAtSixMinutes() throws Exception {
        Activity measure = measure(heartLung());
        // Passing false sends steps but no GPS fixes at all.
        walk(360, 2, false);
        assertEquals(SportFeedbackActivity.class, follow(measure).getClass());
    }

    // the self-test ending early: the stop reason is asked for, and may be skipped.
    @Test
    public void endingTheSelfTestEarlyAsksWhyAndSendsNoTest() throws Exception {
        Activity intro = heartLung();
        Activity measure = measure(intro);
        // Thirty seconds in, the walk is ended and the reason screen is cancelled.
        walk(30, 2);
        Activity reason = endEarly(measure);
        tap(reason, R.id.stopreason_cancel);
        assertTrue(reason.isFinishing());
        // Skipping the reason posts nothing.
        assertTrue(server.records("stopReason", familyId).isEmpty());

        // A second attempt starts from the same intro screen.
        measure = measure(intro);
        walk(90, 2);
        reason = endEarly(measure);
        tap(reason, R.id.stop_reason_3);
        // The two grid picks arrive on the server as a single comma-joined string.
        choose(reason, R.id.symptom_grid, 1);
        choose(reason, R.id.symptom_grid, 5);
        tap(reason, R.id.stopreason_submit);
        LocalServer.await(reason::isFinishing);
        JsonObject sent = server.records("stopReason", familyId).get(0);
        assertEquals("感觉过于疲累", sent.get("reason").getAsString());
        assertEquals("胸闷,头晕", sent.get("symptom").getAsString());
        // A walk ended early posts a stop reason but no tolerance test.
        assertTrue(server.records("stressTest", familyId).isEmpty());
    }

    // the doctor's walk with no device connected: the consent is shown the first time, and nothing is pushed.
    @Test
    public void theDoctorsWalkNeedsTheDeviceConnectedBeforeTheDoctorIsTold() throws Exception {
        Activity main = Host.signIn(server);
        familyId = CacheManager.getString("FAMILY_ID", "");
        orderWalk();
        Activity doctorSix = assistantsAction(main, "开始测试");
        assertEquals(DoctorSixActivity.class, doctorSix.getClass());
        tap(doctorSix, R.id.start_sixtest);
        Activity consent = follow(doctorSix);
        assertEquals(ReadSixInformedConsentActivity.class, consent.getClass());
        tap(consent, R.id.tv_agree);
        // Agreeing without a connected device shows this toast and leaves the consent screen open.
        assertEquals("设备未连接，请先连接设备", ShadowToast.getTextOfLatestToast());
        assertFalse(consent.isFinishing());
        // The consent was read: the next time the walk is asked for at once.
        tap(doctorSix, R.id.start_sixtest);
        // Every intent started is drained. Only intents with no component, the permission prompt,
        // are allowed, so no screen of the app may have opened.
        for (Intent started; (started = shadowOf(doctorSix).getNextStartedActivity()) != null; ) {
            assertNull("only the system's permission prompt", started.getComponent());
        }
        assertFalse(doctorSix.isFinishing());
        // The doctor is not told: no sixStart record exists.
        assertTrue(server.records("sixStart", familyId).isEmpty());
    }

    // the doctor's walk with the recorder: consent, the doctor told, six minutes, one minute's recovery, the result sent.
    @Test
    public void theDoctorsWalkIsMeasuredWithTheRecorderAndSentWithItsRecovery() throws Exception {
        // The recorder reports 110 bpm and 100 steps a minute.
        InticareRecorder recorder = InticareRecorder.switchOn().heartRate(110).walk(100);
        Activity walk = doctorsWalk();
        // The start is posted after consent and carries the order's id from orderWalk.
        LocalServer.await(() -> !server.records("sixStart", familyId).isEmpty());
        assertEquals("info-7", server.records("sixStart", familyId).get(0).get("stressTestInfoId").getAsString());

        // The 6-second countdown plus the first minute.
        LooperClock.advance(Duration.ofSeconds(6 + 60));
        assertEquals("您做得很好，还剩5分钟。", text(walk, R.id.sport_sound));
        assertEquals("05", text(walk, R.id.sport_test_time_minute));
        // The remaining five minutes complete the walk.
        LooperClock.advance(Duration.ofSeconds(300));
        // Walked: the recovery minute, the heart rate falling.
        Activity recover = follow(walk);
        assertEquals(OneMinuteHrRecoverActivity.class, recover.getClass());
        // The rate is lowered before the recovery minute. 61 seconds lets that minute finish.
        recorder.heartRate(92);
        LooperClock.advance(Duration.ofSeconds(61));
        LocalServer.await(() -> !server.records("sixResult", familyId).isEmpty());
        JsonObject sent = server.records("sixResult", familyId).get(0);
        int steps = sent.get("stepNum").getAsInt();
        // 100 steps a minute from the screen's opening: 366 s.
        assertEquals(610, steps, 12);
        // Distance is steps times the same step length as in the self-test. For example, 610 steps
        // gives about 473.7 m.
        assertEquals(steps * 0.776633, sent.get("distance").getAsDouble(), 0.01);
        assertEquals(0, sent.get("stopFlag").getAsInt());
        // Heart rates are allowed 3 bpm of tolerance.
        assertEquals(110, sent.get("atRate").getAsInt(), 3);
        assertEquals(92, sent.get("oneMinuteHr").getAsInt(), 3);
        // A drop of about 18 from the walk's maximum: over 12, recovered.
        assertEquals("运动后1分钟心率为" + sent.get("oneMinuteHr").getAsInt() + "次/分，心率恢复正常。", sent.get("feedback").getAsString());
        // The id of the message button that orderWalk posted is echoed back.
        assertEquals("button-7", sent.get("buttonId").getAsString());
        // The ECG path must be downloadable over HTTP and must not be empty.
        assertTrue(new OkHttpClient().newCall(new Request.Builder().url(sent.get("ecgFilePath").getAsString()).build())
                .execute().body().bytes().length > 0);
        // Once the upload succeeds, no unsent record remains in the local database.
        LocalServer.await(() -> DBUtil.instance().querySixRecordNotUpload(familyId).isEmpty());
    }

    // the doctor's walk stopped early: the reason can't be skipped, and it goes to the doctor with the walk.
    @Test
    public void theDoctorsWalkStoppedEarlyMustSayWhyAndIsSentWithTheReason() throws Exception {
        // 100 bpm and 90 steps a minute for this walk.
        InticareRecorder.switchOn().heartRate(100).walk(90);
        Activity walk = doctorsWalk();
        // Two minutes after the countdown, the walk is stopped.
        LooperClock.advance(Duration.ofSeconds(6 + 120));
        tap(walk, R.id.sport_test_end);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_confirm).performClick();
        Activity reason = follow(walk);
        assertEquals(SportStopReasonActivity.class, reason.getClass());
        // For the doctor's walk, the cancel button is hidden.
        assertEquals(View.GONE, reason.findViewById(R.id.stopreason_cancel).getVisibility());
        // Back is refused with a toast until a reason has been submitted.
        tap(reason, R.id.left_layout);
        assertEquals("请先提交终止原因", ShadowToast.getTextOfLatestToast());
        // Submitting with no reason chosen is refused as well.
        tap(reason, R.id.stopreason_submit);
        assertEquals(reason.getString(R.string.please_check_stop_reason), ShadowToast.getTextOfLatestToast());
        assertFalse(reason.isFinishing());

        tap(reason, R.id.stop_reason_4);
        choose(reason, R.id.symptom_grid, 0);
        choose(reason, R.id.symptom_grid, 2);
        tap(reason, R.id.stopreason_submit);
        LocalServer.await(() -> !server.records("sixResult", familyId).isEmpty());
        JsonObject sent = server.records("sixResult", familyId).get(0);
        assertEquals(1, sent.get("stopFlag").getAsInt());
        assertEquals("感觉不适", sent.get("reason").getAsString());
        // For the doctor's walk, symptoms are posted as codes rather than as names.
        assertEquals("21,8", sent.get("symptom").getAsString());
        // 126 s × 90 / 60 = 189 steps, with 6 steps of tolerance.
        assertEquals(189, sent.get("stepNum").getAsInt(), 6);
        assertFalse(sent.get("ecgFilePath").getAsString().isEmpty());
        LocalServer.await(reason::isFinishing);
    }

    // a walk stopped while the server could not be reached is kept, sent by the next start, and reported.
    @Test
    public void aWalkKeptOfflineIsSentByTheNextStartAndReportedWithItsEcg() throws Exception {
        InticareRecorder.switchOn().heartRate(104).walk(100);
        Activity walk = doctorsWalk();
        // Four minutes after the countdown.
        LooperClock.advance(Duration.ofSeconds(6 + 240));
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The network is dropped; the original NetworkInfo is kept so it can be restored later.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(walk, R.id.sport_test_end);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_confirm).performClick();
        Activity reason = follow(walk);
        tap(reason, R.id.stop_reason_4);
        choose(reason, R.id.symptom_grid, 0);
        choose(reason, R.id.symptom_grid, 5);
        tap(reason, R.id.stopreason_submit);
        // The reason screen closes at once and the walk is kept locally instead of being posted.
        assertTrue(reason.isFinishing());
        assertEquals(1, DBUtil.instance().querySixRecordNotUpload(familyId).size());
        assertTrue(server.records("sixResult", familyId).isEmpty());

        shadowOf(network).setActiveNetworkInfo(online);
        // Relaunching the app with the network back makes the start upload the kept walk.
        Activity main = next(Host.launch());
        LocalServer.await(() -> !server.records("sixResult", familyId).isEmpty());
        JsonObject sent = server.records("sixResult", familyId).get(0);
        assertEquals("info-7", sent.get("stressTestInfoId").getAsString());
        assertEquals("感觉不适", sent.get("reason").getAsString());
        assertEquals("21,2", sent.get("symptom").getAsString());
        // 246 s × 100 / 60 = 410 steps, with 10 steps of tolerance.
        assertEquals(410, sent.get("stepNum").getAsInt(), 10);
        LocalServer.await(() -> DBUtil.instance().querySixRecordNotUpload(familyId).isEmpty());
        // The first assistant record was posted with buttonFlag "T" and now reads "F".
        assertEquals("F", server.records("assistant", familyId).get(0).get("buttonFlag").getAsString());
        // The local ECG samples are read so the copy downloaded later can be compared with them.
        File ecg = new File(Constant.HISTORY_LONG_FILE_PATH, sent.get("ecgLocationFile").getAsString());
        byte[] samples = Files.readAllBytes(ecg.toPath());

        // The report the doctor's message opens; the ECG is fetched from the server when the phone has none.
        ecg.delete();
        // A message whose button opens the report for the same order.
        server.post("assistant", familyId, message("您的6分钟步行试验报告已生成", "button-8", "checkDoctorSix", "{\"stressTestInfoId\":\"info-7\"}"));
        Activity report = assistantsAction(main, "查看");
        assertEquals(SixMinuteTestReportActivity.class, report.getClass());
        LocalServer.await(() -> !text(report, R.id.tv_distance).equals("--"));
        assertEquals(sent.get("distance").getAsString(), text(report, R.id.tv_distance));
        assertEquals("是", text(report, R.id.tv_is_pause));
        assertEquals("感觉不适", text(report, R.id.tv_stop_reason));
        assertEquals(View.VISIBLE, report.findViewById(R.id.rl_stop_reason).getVisibility());
        AdapterView<?> symptoms = report.findViewById(R.id.all_symptom_list);
        assertEquals(2, symptoms.getAdapter().getCount());
        // The codes posted as "21,2" are listed by name, in this order.
        assertEquals("头晕", symptoms.getAdapter().getItem(0));
        assertEquals("胸痛", symptoms.getAdapter().getItem(1));
        assertEquals(View.VISIBLE, report.findViewById(R.id.rl_test_symptom).getVisibility());
        assertEquals(104, Integer.parseInt(text(report, R.id.tv_max_hr)), 6);
        // 72 is the beforeHeartRate that orderWalk entered.
        assertEquals("72", text(report, R.id.tv_quite_hr));
        // A walk stopped early never reaches the recovery minute.
        assertEquals("未获取到运动后1分钟心率", text(report, R.id.tv_one_minute_resume));
        tap(report, R.id.rl_ecg_view);
        Activity detail = next(report);
        assertEquals(DetailEcgActivity.class, detail.getClass());
        // The downloaded file must match the original samples byte for byte.
        assertArrayEquals(samples, Files.readAllBytes(ecg.toPath()));
    }

    // before the walk: the report of an order with no result yet shows what the doctor entered.
    @Test
    public void theReportOfADoctorsWalkNotYetTakenShowsTheRestingRateAndNoRecovery() throws Exception {
        Activity main = Host.signIn(server);
        familyId = CacheManager.getString("FAMILY_ID", "");
        orderWalk();
        server.post("assistant", familyId, message("您的6分钟步行试验报告已生成", "button-8", "checkDoctorSix", "{\"stressTestInfoId\":\"info-7\"}"));
        Activity report = assistantsAction(main, "查看");
        assertEquals(SixMinuteTestReportActivity.class, report.getClass());
        // Before any result exists, the report shows the order's resting rate, and the recovery
        // field keeps its "--" placeholder.
        LocalServer.await(() -> text(report, R.id.tv_quite_hr).equals("72"));
        assertEquals("--", text(report, R.id.tv_one_minute_resume));
    }

    /** Signed in, the recorder bound, the doctor's order taken from the health assistant through the consent: the walk's screen. */
    private Activity doctorsWalk() throws Exception {
        Activity main = Host.signIn(server);
        familyId = CacheManager.getString("FAMILY_ID", "");
        bindRecorder(main);
        orderWalk();
        Activity doctorSix = assistantsAction(main, "开始测试");
        tap(doctorSix, R.id.start_sixtest);
        Activity consent = follow(doctorSix);
        tap(consent, R.id.tv_agree);
        Activity walk = follow(consent);
        assertEquals(SixMinuteTestActivity.class, walk.getClass());
        return walk;
    }

    /** Me, "my device": the scan lists the recorder, the user picks it, and it connects. */
    private static void bindRecorder(Activity main) throws Exception {
        // The fourth tab, then its device entry.
        tap(main, R.id.view_forth);
        tap(main, R.id.to_mydevice);
        Activity setting = follow(main);
        // One idle second lets the scan list the recorder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = setting.findViewById(R.id.d_listview);
        // A row is built for position 0 and clicked directly.
        list.getAdapter().getView(0, null, list).performClick();
        // Two seconds for the connection to be made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(BlueManager.instance().isDeviceConnected());
        // Back to the first tab, where the health assistant is reached.
        tap(main, R.id.view_first);
    }

    /** The doctor's side: an order for a walk, and the health assistant's message that offers it. */
    private void orderWalk() {
        // "id" is the value echoed as stressTestInfoId in later posts. beforeHeartRate becomes the
        // report's resting rate.
        JsonObject order = new JsonObject();
        order.addProperty("id", "info-7");
        order.addProperty("stressTestId", "st-7");
        order.addProperty("familyId", familyId);
        order.addProperty("beforeHeartRate", "72");
        order.addProperty("beforeBloodPressure", "128/82");
        order.addProperty("beforeDyspnea", "0");
        server.post("stressTestInfo", familyId, order);
        // The button's data carries both ids, as the doctor's screen reads them.
        server.post("assistant", familyId, message("医生为您安排了6分钟步行试验", "button-7", "doctorSix",
                "{\"stressTestId\":\"st-7\",\"stressTestInfoId\":\"info-7\"}"));
    }

    /** A health-assistant message with its action button, in the shape the app reads. */
    private static JsonObject message(String content, String buttonId, String action, String data) {
        JsonObject button = new JsonObject();
        button.addProperty("id", buttonId);
        // The label is "开始测试" for doctorSix and "查看" otherwise, which is the text assistantsAction
        // waits for.
        button.addProperty("content", "doctorSix".equals(action) ? "开始测试" : "查看");
        button.addProperty("url", action);
        button.addProperty("data", data);
        JsonArray buttons = new JsonArray();
        buttons.add(button);
        JsonObject message = new JsonObject();
        message.addProperty("content", content);
        // Posted as "T"; the offline test later finds it switched to "F".
        message.addProperty("buttonFlag", "T");
        message.add("buttons", buttons);
        return message;
    }

    /** The health assistant's tab opened, its messages loaded, and the action button tapped: the screen it opens. */
    private static Activity assistantsAction(Activity main, String action) throws Exception {
        Button button = main.findViewById(R.id.btn_first);
        // Waits until btn_first shows the wanted label.
        MainScreenJobsTest.openAssistant(main, () -> button.getVisibility() == View.VISIBLE && button.getText().toString().equals(action));
        // Activities the main screen started by itself are discarded before the tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened on its own
        }
        button.performClick();
        return follow(main);
    }

    /** Signed in, from the home tile through the exercise programme to the tolerance test's start. */
    private Activity heartLung() throws Exception {
        Activity main = Host.signIn(server);
        familyId = CacheManager.getString("FAMILY_ID", "");
        tap(main, R.id.ll_tosix);
        Activity exercise = follow(main);
        // The programme the doctor prescribed is shown; the test is taken again from "再次评估".
        LocalServer.await(() -> exercise.findViewById(R.id.sport_info_again).isShown());
        tap(exercise, R.id.sport_info_again);
        return follow(exercise);
    }

    /** Starts measuring, answering "no" to the disease warning, and lets the countdown run. */
    private Activity measure(Activity intro) throws Exception {
        tap(intro, R.id.start_sport_measure);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_cancel).performClick();
        Activity measure = follow(intro);
        assertEquals(SportMeasureActivity.class, measure.getClass());
        // The same 6-second countdown that the doctor's walks add before their minutes.
        LooperClock.advance(Duration.ofSeconds(6));
        return measure;
    }

    private Activity endEarly(Activity measure) throws Exception {
        // The end button, confirmed in its dialog, leads to the stop-reason screen.
        tap(measure, R.id.sport_test_end);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_confirm).performClick();
        Activity reason = follow(measure);
        assertEquals(SportStopReasonActivity.class, reason.getClass());
        return reason;
    }

    /** Walks north for the given seconds: the step detector's steps, and a GPS fix each second. */
    private void walk(int seconds, int stepsPerSecond) throws InterruptedException {
        walk(seconds, stepsPerSecond, true);
    }

    private void walk(int seconds, int stepsPerSecond, boolean located) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        // Each second sends stepsPerSecond step events stamped with the current elapsed time,
        // optionally one GPS fix, and then advances the clock by one second.
        for (int second = 0; second < seconds; second++) {
            for (int step = 0; step < stepsPerSecond; step++) {
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensor).setValues(new float[]{1.0f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            }
            if (located) {
                // A copy, so each delivered fix is a distinct object and earlier fixes are left
                // unchanged.
                position = new Location(position);
                // 0.00001 degrees of latitude is roughly 1.1 m north per second.
                position.setLatitude(position.getLatitude() + 0.00001);
                // Both timestamps come from the advanced clocks, so each fix is as new as the
                // simulated second.
                position.setTime(System.currentTimeMillis());
                position.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
            }
            LooperClock.advance(Duration.ofSeconds(1));
        }
    }

    /** A tap on a grid's item. */
    private static void choose(Activity screen, int grid, int position) {
        AdapterView<?> view = screen.findViewById(grid);
        // The position is also passed as the item id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    private static String text(Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
