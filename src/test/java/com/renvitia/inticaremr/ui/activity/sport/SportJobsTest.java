/*
 * Robolectric tests that drive the app's exercise and cardiac-rehab screens from the signed-in
 * main screen while the app talks to an AppServer served through LocalServer. Each test taps views
 * and moves to each started screen with Host.follow. Where a screen waits on the server, the test
 * polls with LocalServer.await before asserting shown text. Some results are read back from what
 * the server kept for the family, via server.records. The helpers fill the rehab plan form, feed
 * pictures through the album flow and tick diagnosis boxes, and they share the server and main
 * fields set in signIn.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvitia.inticaremr.bean.AtressTestAddBO;
import com.renvitia.inticaremr.bean.SportBO;
import com.renvitia.inticaremr.bean.SportDB;
import com.renvitia.inticaremr.bean.SportRecordsBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.util.DButils;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.AtressTestAddEntyResult;
import com.renvitia.inticaremr.result.AtressTestAddResult;
import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.ui.activity.ecg.EcgHelpActivity;
import com.renvitia.inticaremr.ui.activity.heartLung.SportHeartLungActivity;
import com.renvitia.inticaremr.ui.activity.medication.MedicineManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.renvitia.inticaremr.Host.tap;
import static com.renvitia.inticaremr.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exercise and cardiac-rehab jobs, from the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SportJobsTest {

    /**
     * Holds whatever the app posts during a test; records(kind, familyId) reads back the stored
     * JSON objects, such as "stressTest" plans and "sport" sessions.
     */
    private AppServer server;
    private Activity main;

    /**
     * Runs before every test, so each starts from a fresh server and a signed-in main screen; the
     * server must exist before Host.signIn, which is given it.
     */
    @Before
    public void signIn() throws Exception {
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        main = Host.signIn(server);
    }

    @Test
    public void theExerciseProgrammeShowsTheDoctorsPrescriptionAndItsZone() throws Exception {
        // The ll_tosix tile leads to the exercise programme, HeartExerciseActivity; ll_tosport
        // leads to the rehab one.
        tap(main, R.id.ll_tosix);
        Activity exercise = Host.follow(main);
        assertEquals(HeartExerciseActivity.class, exercise.getClass());
        // The prescription arrives asynchronously, so the test waits for the zone text before
        // reading time and load, which are filled from the same answer.
        LocalServer.await(() -> text(exercise, R.id.service_heartaim).equals("90-105"));
        assertEquals("30", text(exercise, R.id.sport_time));
        assertEquals("5", text(exercise, R.id.service_sportload));
        // Enhance raises the zone by one step of 15, from 90-105 to 105-120, and reduce brings it
        // back to 90-105.
        tap(exercise, R.id.sport_enhance);
        assertEquals("105-120", text(exercise, R.id.service_heartaim));
        tap(exercise, R.id.sport_reduce);
        assertEquals("90-105", text(exercise, R.id.service_heartaim));

        tap(exercise, R.id.sport_info_list);
        // getNextStartedActivity only inspects the intent the tap sent; the week screen is not
        // created, so the test stays on the exercise screen for the next taps.
        Intent week = shadowOf(exercise).getNextStartedActivity();
        assertEquals(WeekAssessActivity.class.getName(), week.getComponent().getClassName());
        // The exercise programme opens the week assessment with type 0; the rehab programme opens
        // it with type 1, as checked further down.
        assertEquals(0, week.getIntExtra("type", -1));
        tap(exercise, R.id.sport_info_record);
        Intent records = shadowOf(exercise).getNextStartedActivity();
        assertEquals(SportResultActivity.class.getName(), records.getComponent().getClassName());
        // Type 3 makes SportResultActivity list tolerance self-tests, the same list the
        // test-records test opens.
        assertEquals(3, records.getIntExtra("type", -1));
        tap(exercise, R.id.to_sportheartlung);
        assertEquals(SportHeartLungActivity.class.getName(), shadowOf(exercise).getNextStartedActivity().getComponent().getClassName());
    }

    // without a connected device no session starts
    @Test
    public void startingASessionWithoutADeviceOpensTheNoDeviceScreen() throws Exception {
        tap(main, R.id.ll_tosix);
        Activity exercise = Host.follow(main);
        LocalServer.await(() -> text(exercise, R.id.service_heartaim).equals("90-105"));
        // No device is connected in the test, so the start button shows the disconnected warning
        // as a toast and opens DeviceUnconnActivity instead of a session.
        tap(exercise, R.id.new_sport_start_btn);
        assertEquals(app().getString(R.string.warning_device_disconnected), ShadowToast.getTextOfLatestToast());
        Activity unconnected = Host.follow(exercise);
        assertEquals(DeviceUnconnActivity.class, unconnected.getClass());
        tap(unconnected, R.id.right_tv);
        assertEquals(EcgHelpActivity.class.getName(), shadowOf(unconnected).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRehabProgrammeShowsItsPrescriptionAndAsksConsentOnce() throws Exception {
        tap(main, R.id.ll_tosport);
        Activity rehab = Host.follow(main);
        assertEquals(HeartRecoveryActivity.class, rehab.getClass());
        // The rehab screen joins the zone bounds with "~", while SportAttentionActivity shows the
        // same bounds joined with "-".
        LocalServer.await(() -> text(rehab, R.id.service_heartaim).equals("100~120"));
        assertEquals("20", text(rehab, R.id.sport_time));
        assertEquals("3", text(rehab, R.id.service_sportload));

        tap(rehab, R.id.sport_info_note);
        Activity attention = Host.follow(rehab);
        assertEquals(SportAttentionActivity.class, attention.getClass());
        assertEquals("100-120", text(attention, R.id.attention_heart));
        tap(rehab, R.id.sport_info_list);
        assertEquals(1, shadowOf(rehab).getNextStartedActivity().getIntExtra("type", -1));
        tap(rehab, R.id.to_add_medicine);
        assertEquals(MedicineManageActivity.class.getName(), shadowOf(rehab).getNextStartedActivity().getComponent().getClassName());

        // The first submit opens the consent screen; once tv_agree is tapped, a second submit goes
        // straight to CreateRecoverActivity without asking again.
        tap(rehab, R.id.submit_recipe);
        Activity consent = Host.follow(rehab);
        assertEquals(RecoveryProtocolActivity.class, consent.getClass());
        tap(consent, R.id.tv_agree);
        assertEquals(CreateRecoverActivity.class, Host.follow(consent).getClass());
        tap(rehab, R.id.submit_recipe);
        assertEquals(CreateRecoverActivity.class.getName(), shadowOf(rehab).getNextStartedActivity().getComponent().getClassName());
    }

    // a rehab plan requested, then the list of plans
    @Test
    public void aPlanRequestWithDiagnosisAndPhotosIsKeptAndListedWithThePlans() throws Exception {
        Activity create = planForm();

        tap(create, R.id.recovery_diagnose);
        Intent pickDiagnosis = shadowOf(create).getNextStartedActivity();
        // Host.show starts ClinicalActivity with the intent the form sent, so its result can be
        // handed back to the form below.
        Activity clinical = Host.show(ClinicalActivity.class, pickDiagnosis);
        ListView diagnoses = clinical.findViewById(R.id.clinical_list);
        LocalServer.await(() -> diagnoses.getAdapter().getCount() == 3);
        // Ticks box 1 of group 0 and box 0 of group 2; the form then shows the two diagnoses
        // joined by a comma in group order.
        check(diagnoses, 0, 1);
        check(diagnoses, 2, 0);
        tap(clinical, R.id.right_layout);
        // The result is delivered by hand: the test passes the clinical screen's result intent to
        // the form through receiveResult.
        shadowOf(create).receiveResult(pickDiagnosis, Activity.RESULT_OK, shadowOf(clinical).getResultIntent());
        assertEquals("急性心肌梗死,高血压", text(create, R.id.recovery_diagnose));

        // Saving before any picture is attached is refused with the text_input_sportpic toast, so
        // at least one photo is needed.
        tap(create, R.id.right_layout);
        assertEquals(app().getString(R.string.text_input_sportpic), ShadowToast.getTextOfLatestToast());
        addPhoto(create, Color.RED);
        addPhoto(create, Color.BLUE);
        tap(create, R.id.right_layout);
        String familyId = CacheManager.getString("FAMILY_ID", "");
        // The form finishes only after its uploads and the plan request have been answered, so the
        // server's records are complete once this wait returns.
        LocalServer.await(() -> create.isFinishing());
        List<JsonObject> kept = server.records("stressTest", familyId);
        assertEquals(1, kept.size());
        JsonObject plan = kept.get(0);
        assertEquals("急性心肌梗死,高血压", plan.get("clinical").getAsString());
        // 125 is the value planForm typed into recovery_1, kept as the plan's upper target heart
        // rate.
        assertEquals(125, plan.get("goalHeartRateMax").getAsInt());
        assertEquals(0, plan.get("type").getAsInt());
        // picUrl holds one uploaded URL per photo, separated by commas; fetching the second one
        // shows its bytes were kept.
        String[] photos = plan.get("picUrl").getAsString().split(",");
        assertEquals(2, photos.length);
        assertTrue(new OkHttpClient().newCall(new Request.Builder().url(photos[1]).build()).execute().body().bytes().length > 0);

        Activity plans = Host.show(SportResultActivity.class, new Intent(app(), SportResultActivity.class).putExtra("type", 1));
        ListView list = plans.findViewById(R.id.sportresult_list);
        // The list counts header and footer views in its adapter, so more items than those means
        // at least one plan row has loaded.
        LocalServer.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first plan row sits right after the header views.
        int row = list.getHeaderViewsCount();
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        Activity detail = Host.follow(plans);
        assertEquals(RecoverDetailActivity.class, detail.getClass());
        LocalServer.await(() -> text(detail, R.id.recover_diagnose).equals("急性心肌梗死,高血压"));
        // The detail joins recovery_0 (100) and recovery_1 (125) as "100~125".
        assertEquals("100~125", text(detail, R.id.recover_heart));
    }

    // photos whose upload the server refuses leave the plan unsent, and saving again sends it with both
    @Test
    public void aPlanWhosePhotoUploadsFailIsSentWhenSavedAgain() throws Exception {
        AtomicInteger refused = new AtomicInteger();
        AtomicBoolean refusing = new AtomicBoolean(true);
        // While refusing is true, every request under /app/fileupload/ gets a 503 and is counted;
        // all other requests, and uploads once refusing is cleared, go to the same server.
        LocalServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (refusing.get() && request.getPath().startsWith("/app/fileupload/")) {
                    refused.incrementAndGet();
                    return new MockResponse().setResponseCode(503);
                }
                return server.dispatch(request);
            }
        });
        Activity create = planForm();
        tap(create, R.id.recovery_diagnose);
        // Skips ClinicalActivity by handing back a result intent that carries the "clinical" extra
        // directly.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("clinical", "高血压"));
        addPhoto(create, Color.RED);
        addPhoto(create, Color.BLUE);

        tap(create, R.id.right_layout);
        // Both photo uploads must have been refused and the progress dialog closed; the form stays
        // open with the plan not yet sent.
        LocalServer.await(() -> refused.get() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        refusing.set(false);
        // With uploads accepted again, the same form saves the plan with both photo URLs; get(0)
        // reads it because the refused attempt kept no plan.
        tap(create, R.id.right_layout);
        LocalServer.await(create::isFinishing);
        JsonObject plan = server.records("stressTest", CacheManager.getString("FAMILY_ID", "")).get(0);
        assertEquals(2, plan.get("picUrl").getAsString().split(",").length);
    }

    // a session kept offline is uploaded by the next start and counted in this week's records
    @Test
    public void aSessionKeptOfflineIsUploadedAtTheNextStartAndShownInTheWeek() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The folder name matches the session's locationFile, "sport-1"; its 6-byte ecg.dat is
        // what the upload zips, so unzipped returns 6.
        File recording = new File(Constant.HISTORY_LONG_FILE_PATH, "sport-1");
        recording.mkdirs();
        Files.write(new File(recording, "ecg.dat").toPath(), new byte[]{1, 2, 3, 4, 5, 6});
        // What SportingActivity keeps in SportDB when the server can't be reached.
        SportBO session = new SportBO();
        session.setId("s-1");
        session.setFamilyId(CacheManager.getString("FAMILY_ID", ""));
        session.setBeginTime(today + " 07:30:00");
        session.setDurationTime("1800");
        session.setReach("1500");
        session.setHeartRate("98");
        session.setEprescriptionId("rx-exercise-1");
        session.setLocationFile("sport-1");
        session.setDistance("2500");
        session.setSpeed("5.0");
        session.setMets("4.1");
        session.setAimMets("4.0");
        session.setHeartRateLow(90);
        session.setHeartRateHigh(105);
        session.setEcgDisease(new ArrayList<>());
        // Queues the session in the local SportDB store, keyed by the current time, as JSON built
        // from the SportBO.
        DButils.getInstance().insertSport(new SportDB(System.currentTimeMillis(), new Gson().toJson(session)));

        // Launching the app and moving past the first screen is what sends the queued session.
        Activity start = Host.next(Host.launch());
        String familyId = CacheManager.getString("FAMILY_ID", "");
        // Waits for both sides: one sport record on the server and an empty local queue, meaning
        // the session row was removed after its upload.
        LocalServer.await(() -> server.records("sport", familyId).size() == 1 && DButils.getInstance().selectSport().isEmpty());
        JsonObject kept = server.records("sport", familyId).get(0);
        assertEquals("s-1", kept.get("sportId").getAsString());
        assertEquals(6, unzipped(kept.get("ecgFilePath").getAsString()));

        tap(start, R.id.ll_tosix);
        Activity exercise = Host.follow(start);
        tap(exercise, R.id.sport_info_list);
        Activity week = Host.follow(exercise);
        ListView days = week.findViewById(R.id.assess_week_list);
        // Position 1 is read and waited on until it holds a record with a sportId, that is, the
        // uploaded session.
        LocalServer.await(() -> days.getAdapter().getCount() > 1 && ((SportRecordsBO) days.getAdapter().getItem(1)).getSportId() != null);
        SportRecordsBO first = (SportRecordsBO) days.getAdapter().getItem(1);
        assertEquals("已达标", first.getStandard());
        assertEquals(today + " 07:30:00", first.getBeginTime());
        days.performItemClick(null, 1, 1);
        Activity result = Host.follow(week);
        assertEquals(TestResultActivity.class, result.getClass());
        // The distance of 2500 is shown as "2.5".
        LocalServer.await(() -> text(result, R.id.testresult_4).equals("2.5"));
        // testresult_1 shows the session's reach of 1500 formatted by Utils.secToTime, not its
        // duration of 1800.
        assertEquals(Utils.secToTime(1500), text(result, R.id.testresult_1));
        // The aim joins heartRateLow 90 and heartRateHigh 105 with "~".
        assertEquals("90~105", text(result, R.id.testresult_left_aim));
    }

    /** The size of the one file in the uploaded zip. */
    private static int unzipped(String url) throws Exception {
        // Downloads the whole zip into memory, then reads only its first entry.
        byte[] zip = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            // Moves the stream to the first entry; readAllBytes then stops at that entry's end, so
            // the result is its uncompressed size.
            in.getNextEntry();
            return in.readAllBytes().length;
        }
    }

    // the lists by type, and where a test opens
    @Test
    public void theTestRecordsAreListedByTypeAndOpenTheirReports() throws Exception {
        String familyId = CacheManager.getString("FAMILY_ID", "");
        // Saves one test each of types 0, 1, 2 and 6; atRate is 110 plus the type, so type 1 gives
        // 111 and type 6 gives 116, the values the report screens show below.
        for (int type : new int[]{0, 1, 2, 6}) {
            AtressTestAddBO test = new AtressTestAddBO();
            test.setFamilyId(familyId);
            test.setType(type);
            test.setAtRate(110 + type);
            test.setDistance("420");
            test.setAtMets(5.5);
            test.setDuration("30");
            test.setFrequency("5");
            test.setGoalheartrate(120);
            test.setTired("13");
            test.setGenerate(String.valueOf(type));
            List<HttpResult> saved = new ArrayList<>();
            HttpCallBack<HttpResult> kept = new HttpCallBack<HttpResult>() {
                @Override
                public void onSuccess(HttpResult result) {
                    saved.add(result);
                }
            };
            // Type 6 is saved through seaveAtressTestSix, whose callback gets an
            // AtressTestAddEntyResult; the other types go through seaveAtressTest.
            if (type == 6) {
                // The tolerance self-test as SportMeasureActivity sends it.
                HttpUtils.getInstance().seaveAtressTestSix(new HttpCallBack<AtressTestAddEntyResult>() {
                    @Override
                    public void onSuccess(AtressTestAddEntyResult result) {
                        saved.add(result);
                    }
                }, test);
            } else {
                HttpUtils.getInstance().seaveAtressTest(kept, test);
            }
            // Each save is awaited before the next is sent, so the server receives them in loop
            // order.
            LocalServer.await(() -> !saved.isEmpty());
        }
        // List types do not equal test types: list 0 returns types 2 then 1, list 4 type 1, list 7
        // type 2, list 3 type 6 and list 1 type 0.
        assertEquals(Arrays.asList(2, 1), types(familyId, 0));
        assertEquals(Arrays.asList(1), types(familyId, 4));
        assertEquals(Arrays.asList(2), types(familyId, 7));
        assertEquals(Arrays.asList(6), types(familyId, 3));
        assertEquals(Arrays.asList(0), types(familyId, 1));

        Activity tolerance = Host.show(SportResultActivity.class, new Intent(app(), SportResultActivity.class).putExtra("type", 3));
        ListView list = tolerance.findViewById(R.id.sportresult_list);
        LocalServer.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The one tolerance self-test (type 6) opens SportPlanActivity, whose heart value 116 is
        // that test's atRate.
        list.performItemClick(null, 1, 1);
        Activity plan = Host.follow(tolerance);
        assertEquals(SportPlanActivity.class, plan.getClass());
        LocalServer.await(() -> text(plan, R.id.sport_plan_heart).equals("116"));
        tap(plan, R.id.sport_plan_plandetail);
        Activity recipe = Host.follow(plan);
        assertEquals(SportRecipeActivity.class, recipe.getClass());
        // The recipe's time of 30 is the saved duration.
        LocalServer.await(() -> text(recipe, R.id.recipe_time).equals("30"));
        assertEquals("72-84", text(recipe, R.id.recipe_heartaim));

        Activity screenings = Host.show(SportResultActivity.class, new Intent(app(), SportResultActivity.class).putExtra("type", 0));
        ListView tests = screenings.findViewById(R.id.sportresult_list);
        // Waits until at least two data rows are loaded, since the click below opens the second
        // one.
        LocalServer.await(() -> tests.getAdapter().getCount() > tests.getHeaderViewsCount() + 1 + tests.getFooterViewsCount());
        tests.performItemClick(null, 2, 2);
        Activity detail = Host.follow(screenings);
        assertEquals(SportResultDetailActivity.class, detail.getClass());
        // 111 is the atRate of the type-1 test, which list 0 returns second after type 2.
        LocalServer.await(() -> text(detail, R.id.Sport_test_detail_value_1).equals("111"));
    }

    /** The types of the tests stressTest/views lists for a list type, as SportResultActivity asks. */
    private static List<Integer> types(String familyId, int listType) throws Exception {
        // done is filled only by the callback, so the wait below ends once the answer has been
        // read into types.
        List<Integer> types = new ArrayList<>();
        List<Boolean> done = new ArrayList<>();
        HttpUtils.getInstance().getStressTestList(new HttpCallBack<AtressTestAddResult>() {
            @Override
            public void onSuccess(AtressTestAddResult result) {
                for (AtressTestAddBO test : result.getData()) {
                    types.add(test.getType());
                }
                done.add(true);
            }
        }, familyId, 1, 10, listType);
        LocalServer.await(() -> !done.isEmpty());
        return types;
    }

    /** The rehab plan's request form, opened from the home tile (its consent given) and filled in. */
    private Activity planForm() throws Exception {
        tap(main, R.id.ll_tosport);
        Activity rehab = Host.follow(main);
        // Marks the consent as already read for this user before the submit, so the tap opens the
        // request form rather than RecoveryProtocolActivity.
        CacheManager.addCache("IS_READ_ONE" + CacheManager.getString("UID", ""), true);
        tap(rehab, R.id.submit_recipe);
        Activity create = Host.follow(rehab);
        // Fills the form's number fields; recovery_4 stays empty, and a diagnosis and photos are
        // still needed before a save goes through.
        type(create, R.id.recovery_0, "100");
        type(create, R.id.recovery_1, "125");
        type(create, R.id.recovery_2, "4.5");
        type(create, R.id.recovery_3, "30");
        type(create, R.id.recovery_5, "5");
        return create;
    }

    /** The album hands back a picture the app shows and later uploads. */
    private void addPhoto(Activity create, int color) throws Exception {
        GridView images = create.findViewById(R.id.create_images);
        // The last grid cell is the add button; each added photo pushes it one place on, so the
        // index is read anew on every call.
        int add = images.getAdapter().getCount() - 1;
        images.performItemClick(null, add, add);
        // The chooser dialog's from_album button sends the pick intent read on the next line.
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        // The file name carries the grid index, so two calls write two different files.
        File picture = new File(app().getCacheDir(), "report" + add + ".png");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Idles the main looper so the form handles the returned picture before the caller goes
        // on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Ticks one diagnosis box of a group in ClinicalActivity's list. */
    private static void check(ListView list, int group, int box) {
        // Builds the row for one diagnosis group with no view to reuse; box counts from zero among
        // the children of its clinical_ll container.
        View row = list.getAdapter().getView(group, null, list);
        LinearLayout boxes = row.findViewById(R.id.clinical_ll);
        ((CheckBox) boxes.getChildAt(box)).setChecked(true);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
