/*
 * Robolectric tests of the main screen's own work: the home card and tiles, the calendar image and
 * its share, the health assistant's message list, the Me tab's counters and message badge, and the
 * sub-account refusal. Before each test, start creates a fresh server, binds Bluetooth, switches
 * the recorder on and signs in. It then drains the activities the start opened, so each test reads
 * only what its own taps start. Tests post records straight to the server and relaunch the app so
 * the screens load them, then poll with LocalServer.await because loads answer asynchronously.
 */
package com.renvitia.inticaremr.ui.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.device.InticareRecorder;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.ui.activity.CalendarActivity;
import com.renvitia.inticaremr.ui.activity.bpi.BpiPageActivity;
import com.renvitia.inticaremr.ui.activity.doctor.AgreeDoctortocolActivity;
import com.renvitia.inticaremr.ui.activity.doctor.CustomScanActivity;
import com.renvitia.inticaremr.ui.activity.ecg.EcgPageActivity;
import com.renvitia.inticaremr.ui.activity.find.DangerActivity;
import com.renvitia.inticaremr.ui.activity.find.EvaluatingActivity;
import com.renvitia.inticaremr.ui.activity.gis.GisPageActivity;
import com.renvitia.inticaremr.ui.activity.hrv.HrvPageActivity;
import com.renvitia.inticaremr.ui.activity.medication.MedicineManageActivity;
import com.renvitia.inticaremr.ui.activity.mine.MyFamilyActivity;
import com.renvitia.inticaremr.ui.activity.sport.HeartExerciseActivity;
import com.renvitia.inticaremr.ui.activity.sport.WeekAssessActivity;
import com.renvitia.inticaremr.ui.adapter.CommandAdapter;
import com.renvitia.inticaremr.ui.fragment.DoctorSixInfoFragment;
import com.umeng.socialize.ShareAction;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.ui.activity.ecg.EcgHelpActivity;
import com.renvitia.inticaremr.ui.activity.heartLung.DoctorSixActivity;
import com.renvitia.inticaremr.ui.activity.mine.CreateFamilyActivity;
import com.renvitia.inticaremr.ui.activity.mine.PushInfoActivity;
import com.renvitia.inticaremr.ui.activity.mine.question.QuestionDetailActivity;
import com.renvitia.inticaremr.ui.activity.sixMinuteTest.SixMinuteTestReportActivity;
import com.renvitia.inticaremr.ui.activity.sport.HeartRecoveryActivity;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.renvitia.inticaremr.Host.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's own jobs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenJobsTest {

    private AppServer server;
    private Activity main;
    /**
     * The signed-in family's id, read once from the cache after sign-in and used as the owner of
     * every record posted.
     */
    private String familyId;

    @Before
    public void start() throws Exception {
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        InticareRecorder.switchOn();
        main = Host.signIn(server);
        familyId = CacheManager.getString("FAMILY_ID", "");
        // getNextStartedActivity removes one started intent per call; looping until null empties
        // the queue, so later assertions see only intents from the test's own taps.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened on its own (none of the jobs below)
        }
    }

    @Test
    public void homeShowsTheWeeksSportAndTheDeviceAndEachTileOpensItsScreen() throws Exception {
        // the recorder bound (the 'my device' binding): the home card shows its state and battery once it connects
        Global.bindDevice(InticareRecorder.NAME, InticareRecorder.ADDRESS);
        // Twenty seconds of looper time let the bound recorder connect and report its battery
        // before the card is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(main.getString(R.string.ecg_connect_tip_connected), text(R.id.tv_ble_state));
        assertEquals("100%", text(R.id.tv_ble_power));

        // LocalDate.now() prints as yyyy-MM-dd, matching the date part of the beginTime strings.
        String today = LocalDate.now().toString();
        // rehab prescription rx-rehab-1: 20 minutes, so 14 minutes in the zone meet it; 3 days a week
        server.post("sport", familyId, session(today + " 08:00:00", 900));
        server.post("sport", familyId, session(today + " 18:00:00", 600));
        server.post("sport", familyId, session(LocalDate.now().minusDays(7) + " 08:00:00", 1800));
        // Relaunching makes the home screen load the sessions just posted; Host.next returns the
        // screen the launch leads to.
        main = Host.next(Host.launch());
        // The week's figure arrives with the server's answer, so it is awaited and the other
        // fields are read once it is there.
        LocalServer.await(() -> "2".equals(text(R.id.tv_sport_plan_week)));
        assertEquals("1", text(R.id.tv_value));
        assertEquals("/3", text(R.id.tv_sport_plan));
        assertEquals("1", text(R.id.tv_value_week));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_mine_ic).getVisibility());

        // Each pair is a view id and the screen class its tap must start; smoking and mentality
        // both open EvaluatingActivity.
        Object[][] tiles = {{R.id.ll_toecg, EcgPageActivity.class}, {R.id.ll_tohrv, HrvPageActivity.class},
                {R.id.ll_tobloodpressure, BpiPageActivity.class}, {R.id.ll_tobloodglucose, GisPageActivity.class},
                {R.id.ll_askDoctor, AgreeDoctortocolActivity.class}, {R.id.ll_tosix, HeartExerciseActivity.class},
                {R.id.ll_tosport, HeartRecoveryActivity.class}, {R.id.ll_tomedicine, MedicineManageActivity.class},
                {R.id.smoking, EvaluatingActivity.class}, {R.id.mentality, EvaluatingActivity.class},
                {R.id.danger, DangerActivity.class}, {R.id.ll_day, CalendarActivity.class},
                {R.id.main_mine_ic, MyFamilyActivity.class}, {R.id.iv_toqrcode, CustomScanActivity.class}};
        for (Object[] tile : tiles) {
            // Draining before each tap makes the next started intent the one from this tile.
            while (shadowOf(main).getNextStartedActivity() != null) {
                // what the start or the last tile opened besides
            }
            tap(main, (Integer) tile[0]);
            // Only the started intent's class name is checked; the target screen is not created.
            assertEquals(((Class<?>) tile[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        tap(main, R.id.ratiodegree_spday);
        // The week assessment starts only after a load, hence the wait; peekNextStartedActivity
        // leaves the intent queued for getNextStartedActivity below.
        LocalServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(WeekAssessActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCalendarShowsTheServersImageAndSharesIt() throws Exception {
        // the tile passes the URL that main info gave, once it has arrived
        Intent[] opened = new Intent[1];
        // Each try taps the tile and takes the intent it started; the calendar extra is null until
        // main info has arrived, so the tap repeats until it carries a URL. A one-element array
        // holds the intent because the lambda cannot assign a local.
        LocalServer.await(() -> {
            tap(main, R.id.ll_day);
            opened[0] = shadowOf(main).getNextStartedActivity();
            return opened[0].getStringExtra("calendar") != null;
        });
        // Host.show builds the calendar screen from the captured intent.
        Activity calendar = Host.show(CalendarActivity.class, opened[0]);
        String url = opened[0].getStringExtra("calendar");
        // The URL is fetched with a plain OkHttp call and compared byte for byte with the file
        // under stubs/server; try-with-resources closes the response.
        try (Response image = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/calendar.png")), image.body().bytes());
        }
        ShareAction.clearShareRecords();
        tap(calendar, R.id.right_layout);
        // The shared link is the same image URL the tile passed.
        assertEquals(url, ShareAction.getShareRecords().get(0).url);
    }

    private JsonObject session(String beginTime, int reachSeconds) {
        JsonObject session = new JsonObject();
        // The begin time doubles as sportId, so sessions with different begin times get different
        // ids.
        session.addProperty("sportId", beginTime);
        session.addProperty("familyId", familyId);
        session.addProperty("beginTime", beginTime);
        // Every session lasts 1500 seconds; only reach, the seconds in the zone, differs between
        // them.
        session.addProperty("durationTime", "1500");
        session.addProperty("reach", String.valueOf(reachSeconds));
        session.addProperty("eprescriptionId", "rx-rehab-1");
        return session;
    }

    @Test
    public void theAssistantsMessagesListAndTheirButtonsOpenTheirScreens() throws Exception {
        // The first message has no button; the second carries a doctorSix button whose data holds
        // the test ids.
        server.post("assistant", familyId, message("测量帮助", null, null));
        server.post("assistant", familyId, message("医生为您安排了6分钟步行试验", "doctorSix",
                "{\"stressTestId\":\"st1\",\"stressTestInfoId\":\"info1\"}"));
        ListView list = main.findViewById(R.id.sixinfo_listview);
        // The adapter holds one entry more than there are messages, which afterRefresh also
        // expects.
        openAssistant(main, () -> list.getAdapter().getCount() == 3);
        // btn_first follows the newest message: after each later post it opens that message's
        // screen.
        Button first = main.findViewById(R.id.btn_first);
        assertEquals("开始测试", first.getText().toString());
        first.performClick();
        assertEquals(DoctorSixActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the oldest message is drawn first: "测量帮助" opens the ECG help
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_msg).performClick();
        assertEquals(EcgHelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The open list does not pick up a new post; afterRefresh reopens the tab so it reloads,
        // expecting one more entry each time.
        server.post("assistant", familyId, message("您的6分钟步行试验报告已生成", "checkDoctorSix", "{\"stressTestInfoId\":\"info1\"}"));
        assertEquals(SixMinuteTestReportActivity.class.getName(), afterRefresh(list, 3).getComponent().getClassName());
        server.post("assistant", familyId, message("医生为您开具了运动处方", "checkEpresription", "{\"stressTestId\":\"st1\"}"));
        assertEquals(HeartRecoveryActivity.class.getName(), afterRefresh(list, 4).getComponent().getClassName());
    }

    @Test
    public void meCountsTheKeptTestsAndOpensTheMessagesAndAQuestionFromThem() throws Exception {
        // the emergency-phone prompt of a profile without one
        server.mainMember(Host.PHONE).put("telephone", "");
        main = Host.logIn(Host.PHONE, Host.PASSWORD);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Confirming the prompt opens the profile editor with type 0.
        prompt.findViewById(R.id.tv_sure).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateFamilyActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(0, profile.getIntExtra("type", -1));

        // Four stress tests of types 1, 2, 6 and 7; the assertions below expect them spread as 2,
        // 1, 1 and 0 over the four counters.
        for (String type : new String[]{"1", "2", "6", "7"}) {
            JsonObject test = new JsonObject();
            test.addProperty("familyId", familyId);
            test.addProperty("type", type);
            server.post("stressTest", familyId, test);
        }
        JsonObject push = new JsonObject();
        push.addProperty("pushTitle", "医生回复了您的提问");
        push.addProperty("pushContent", "您的心电图未见明显异常");
        push.addProperty("pushDate", "2024-05-06 10:00");
        push.addProperty("pushType", "1");
        push.addProperty("questionId", "q7");
        // unread set to 1 is what the red point on Me reflects.
        push.addProperty("unread", 1);
        server.post("message", familyId, push);

        // Relaunching makes Me load the posted tests and message.
        main = Host.next(Host.launch());
        tap(main, R.id.view_forth);
        LocalServer.await(() -> "2".equals(text(R.id.atresstest_value)));
        assertEquals("1", text(R.id.measure_value));
        assertEquals("1", text(R.id.recipe_value));
        assertEquals("0", text(R.id.sporthealth_value));
        // The red point is awaited on its own, since it appears with a separate load.
        LocalServer.await(() -> main.findViewById(R.id.redPoint).getVisibility() == View.VISIBLE);

        tap(main, R.id.to_pushinfo);
        // The red point hides on the tap itself, before the message screen is followed.
        assertEquals(View.GONE, main.findViewById(R.id.redPoint).getVisibility());
        Activity messages = Host.follow(main);
        assertEquals(PushInfoActivity.class, messages.getClass());
        ListView list = messages.findViewById(R.id.pushinfo_list);
        // The adapter may not be set yet; more entries than header and footer views means at least
        // one message row.
        LocalServer.await(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Position getHeaderViewsCount() is the first message row after any headers.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("医生回复了您的提问", ((TextView) row.findViewById(R.id.info_title)).getText().toString());
        row.findViewById(R.id.ll_item).performClick();
        Intent question = shadowOf(messages).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), question.getComponent().getClassName());
        // The row passes its questionId on to the question screen.
        assertEquals("q7", question.getStringExtra("questionId"));
    }

    @Test
    public void aSubAccountIsToldItsCountersAreNotAllowed() throws Exception {
        // IS_MAIN false in the cache makes the next launch run as a sub-account.
        CacheManager.addCache("IS_MAIN", false);
        for (String type : new String[]{"1", "6"}) {
            JsonObject test = new JsonObject();
            test.addProperty("type", type);
            server.post("stressTest", familyId, test);
        }
        main = Host.next(Host.launch());
        tap(main, R.id.view_forth);
        // Of the two tests posted, atresstest_value counts one.
        LocalServer.await(() -> "1".equals(text(R.id.atresstest_value)));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the start's own (the permission prompt)
        }
        // As a sub-account, tapping the sport test counter shows a refusal dialog and starts no
        // screen; confirming closes it.
        main.findViewById(R.id.sporttest_layout).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        refused.findViewById(R.id.dialog_confirm_confirm).performClick();
        assertFalse(refused.isShowing());
    }

    private String text(int id) {
        TextView view = main.findViewById(id);
        // Returns null when the view is absent, so await conditions keep polling instead of
        // failing.
        return view == null ? null : view.getText().toString();
    }

    /** The tab opened again, which reloads the list, then the action button tapped. */
    private Intent afterRefresh(ListView list, int count) throws Exception {
        // count + 1 entries: the messages plus the same extra entry seen in the first assertion.
        openAssistant(main, () -> list.getAdapter().getCount() == count + 1);
        main.findViewById(R.id.btn_first).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The health assistant's tab opened (again), which reloads it: once no earlier load is on its
     * way, and until that reload's own answer shows what the test expects.
     */
    public static void openAssistant(Activity main, BooleanSupplier shown) throws InterruptedException {
        // The first wait keeps the tab switch from racing a load still in flight, whose late
        // answer would be drawn over the new one.
        LocalServer.await(() -> assistantLoaded(main));
        // Going to the first tab and back to the second triggers the reload.
        tap(main, R.id.view_first);
        tap(main, R.id.view_second);
        LocalServer.await(() -> assistantLoaded(main) && shown.getAsBoolean());
    }

    /**
     * Whether the health assistant's tab shows the answer to its latest load: each load fills a new
     * list, which its answer hands to the adapter. An earlier answer arriving later would be drawn
     * over the newer one.
     */
    public static boolean assistantLoaded(Activity main) {
        // findFirst().get() throws NoSuchElementException when the assistant fragment is not
        // attached.
        Object tab = ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof DoctorSixInfoFragment).findFirst().get();
        ListView list = main.findViewById(R.id.sixinfo_listview);
        try {
            // Both classes keep their list in a private field named items, read by reflection.
            Field shown = CommandAdapter.class.getDeclaredField("items");
            Field filled = DoctorSixInfoFragment.class.getDeclaredField("items");
            shown.setAccessible(true);
            filled.setAccessible(true);
            // Reference equality: true only when the adapter holds the very list the fragment
            // filled for its latest load, not an equal one.
            return shown.get(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()) == filled.get(tab);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static JsonObject message(String content, String action, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("content", content);
        // buttonFlag is T when an action is given and F otherwise; the buttons array is always
        // present, empty when there is no action.
        message.addProperty("buttonFlag", action == null ? "F" : "T");
        JsonArray buttons = new JsonArray();
        if (action != null) {
            JsonObject button = new JsonObject();
            button.addProperty("id", "b" + content.length());
            // doctorSix buttons get the label the assistant test reads from btn_first; every other
            // action gets the other label.
            button.addProperty("content", "doctorSix".equals(action) ? "开始测试" : "查看");
            // The action name travels as the button's url, and data carries its JSON as an
            // unparsed string.
            button.addProperty("url", action);
            button.addProperty("data", data);
            buttons.add(button);
        }
        message.add("buttons", buttons);
        return message;
    }
}
