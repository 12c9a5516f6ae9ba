/*
 * Starts single screens directly, with the extras and shared state their callers would set, and
 * drives them through views, dialogs, a WebView bridge or HttpUtils. Each test then checks the
 * intents, cache entries, rendered figures or server records the screen leaves behind. A local
 * AppServer and the bound Bluetooth service are set up before every test; tests that need an
 * account call signIn, which registers one with an empty profile. Shared state is put where the
 * app keeps it, in CacheManager, the BeanDeliverBO singleton or DButils rows, before Host.show
 * creates the screen. Started screens are read from the shadow's intent queue with next(), or
 * entered with Host.follow.
 */
package com.renvitia.inticaremr.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.AtressTestAddBO;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.EcgDisease;
import com.renvitia.inticaremr.bean.ElectrocardioDB;
import com.renvitia.inticaremr.bean.Recipe;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.DButils;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.ui.activity.doctor.AgreeDoctortocolActivity;
import com.renvitia.inticaremr.ui.activity.doctor.FirstQuestionActivity;
import com.renvitia.inticaremr.ui.activity.ecg.EcgPageActivity;
import com.renvitia.inticaremr.ui.activity.ecg.EcgReportActivity;
import com.renvitia.inticaremr.ui.activity.ecg.HrAnalysisXYActivity;
import com.renvitia.inticaremr.ui.activity.ecg.SubmitDoctorActivity;
import com.renvitia.inticaremr.ui.activity.mine.question.MyQuestionActivity;
import com.renvitia.inticaremr.ui.activity.sport.CreateRecoverActivity;
import com.renvitia.inticaremr.ui.activity.sport.RecoverDetailActivity;
import com.renvitia.inticaremr.ui.activity.sport.RecoveryProtocolActivity;
import com.renvitia.inticaremr.ui.activity.sport.SportAttentionActivity;
import com.renvitia.inticaremr.ui.activity.sport.SportCompleteActivity;
import com.renvitia.inticaremr.ui.activity.sport.SportResultActivity;
import com.renvitia.inticaremr.ui.activity.user.AgreeActivityProtocol;
import com.renvitia.inticaremr.ui.activity.user.CompleteUserInfo;
import com.renvitia.inticaremr.ui.activity.user.LoginActivity;
import com.renvitia.inticaremr.ui.activity.web.StoreActivity;
import com.renvitia.inticaremr.ui.view.HeartRateAnalysisXYView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens written for the gaps, each started as its caller starts it and used as a user
 * would, checked for the rule the caller relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * The account signIn registers; the server holds its password as the Utils.getMD5 digest of
     * PASSWORD.
     */
    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "abc123";

    /** A saved ECG report as EcgReportActivity stores it (the JSON of ElectrocardioBO). */
    private static final String REPORT = "{\"id\":\"ecg-7\",\"familyId\":\"fam-1\",\"flag\":\"F\","
            + "\"beginTime\":\"2024-05-01 08:30:00\",\"durationTime\":30,\"averageHr\":80,\"maxHr\":90,"
            + "\"minHr\":70,\"heartRateValues\":\"70,80,90\",\"cardiarCount\":40,\"locationFile\":\"r1\","
            + "\"ecgDisease\":[],\"ecgMark\":[],\"suspectList\":[]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void server() throws Exception {
        server = LocalServer.appServer();
        Host.bindBluetoothService();
    }

    /** Signs in on the login screen with an account whose profile is still empty. */
    private void signIn() throws Exception {
        server.addAccount(PHONE, Utils.getMD5(PASSWORD));
        Activity login = Host.show(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_edittext_username)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_edittext_password)).setText(PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        // FAMILY_ID is cached once the login answer has been handled, so waiting on it keeps the
        // next-screen check from running too early.
        LocalServer.await(() -> !CacheManager.getString("FAMILY_ID", "").isEmpty());
        // The profile is incomplete, so login goes on to CompleteUserInfo (not shown here).
        assertEquals(CompleteUserInfo.class.getName(), next(login).getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of a view tree for any TextView whose text contains the given text; used
     * to find a message in a dialog without knowing its view ids.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pops the next intent the activity started, or null when there is none; each call consumes
     * one.
     */
    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Presses a button in the most recent dialog, accepting whatever value the picker opened with.
     */
    private static void confirmLatestDialog(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    @Test
    public void agreeingToTheRecoveryProtocolIsRememberedAndOpensThePlanForm() throws Exception {
        // The agreement flag is kept per user, under IS_READ_ONE followed by the UID, so the UID
        // must be cached before the screen reads it.
        CacheManager.addCache("UID", "u-1");
        Activity protocol = Host.show(RecoveryProtocolActivity.class, new Intent(app, RecoveryProtocolActivity.class));
        assertFalse(CacheManager.getBoolean("IS_READ_ONE" + "u-1", false));

        protocol.findViewById(R.id.tv_agree).performClick();

        assertTrue(CacheManager.getBoolean("IS_READ_ONE" + "u-1", false));
        assertEquals(CreateRecoverActivity.class.getName(), next(protocol).getComponent().getClassName());
        // The protocol screen finishes, so going back from the plan form does not return to it.
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void storeOpensTheChosenPageAndReportsThePaymentOfItsOrder() throws Exception {
        CacheManager.addCache("SHORT_TOKEN", "tok");
        // STORE 2 chooses the order page; the cached token becomes part of its URL.
        Activity store = Host.show(StoreActivity.class, new Intent(app, StoreActivity.class).putExtra("STORE", 2));
        WebView page = store.findViewById(R.id.wv_shop);
        // Only the prefix is compared because the test does not fix the value after ts=.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(Constant.H5_BASE + Constant.ORDER + "tok?ts="));

        // The page pays an order through its bridge (Alipay: the SDK stand-in answers "cancelled").
        StoreActivity.Store bridge = (StoreActivity.Store) shadowOf(page).getJavascriptInterface("EmBridge");
        // Pay type "0" with an order JSON; StoreActivity keeps the order id in a static field, as
        // the next line reads it.
        bridge.emStartPay("0", "{\"orderId\":\"o-42\",\"data\":\"signed-order\"}");
        assertEquals("o-42", StoreActivity.orderId);
        // The result goes back to the page by evaluating emPayResult with the order id, a result
        // code and a message, so the await watches the WebView's last script.
        LocalServer.await(() -> "emPayResult('o-42', '6001', '用户中途取消')".equals(shadowOf(page).getLastEvaluatedJavascript()));
    }

    @Test
    public void protocolLinkOfTheAskDoctorAgreementOpensTheConsultationAgreement() throws Exception {
        Activity agree = Host.show(AgreeDoctortocolActivity.class, new Intent(app, AgreeDoctortocolActivity.class));
        agree.findViewById(R.id.id_askDoctorProtocol).performClick();
        // Host.follow moves into the activity the tap started.
        Activity protocol = Host.follow(agree);

        assertEquals(AgreeActivityProtocol.class, protocol.getClass());
        assertEquals("大象医生在线咨询协议", text(protocol, R.id.title_tv));
        // The agreement link loads the page at H5_BASE + ADVISORY.
        assertEquals(Constant.H5_BASE + Constant.ADVISORY,
                shadowOf((WebView) protocol.findViewById(R.id.wv_protocol)).getLastLoadedUrl());
    }

    @Test
    public void heartRateTrendShowsTheReportsRatesAndFigures() throws Exception {
        // The extras EcgReportActivity's trend button gives.
        Intent intent = new Intent(app, HrAnalysisXYActivity.class).putExtra("hr_value", "70,80,90,85")
                .putExtra("max_hr", 90).putExtra("min_hr", 70).putExtra("aver_hr", 81).putExtra("during_time", "00:00:30");
        // hr_value is a comma-separated series; the max, min and average figures come from their
        // own extras.
        Activity trend = Host.show(HrAnalysisXYActivity.class, intent);

        assertEquals("90", text(trend, R.id.tv_max_hr));
        assertEquals("70", text(trend, R.id.tv_min_hr));
        assertEquals("81", text(trend, R.id.tv_aver_hr));
        HeartRateAnalysisXYView chart = trend.findViewById(R.id.hr_xy_view);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // Drawn off screen at the chart's laid-out size; createBitmap rejects a zero width or
        // height, so the chart must already have been measured.
        Bitmap drawn = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(drawn));
        // Pixels of the line's blue (#54beff), which nothing else on the empty chart has.
        int line = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                int pixel = drawn.getPixel(x, y);
                // A colour band around #54beff, which is red 84, green 190, blue 255: 84 < 120,
                // 190 > 150 and 255 > 200 all hold.
                if (Color.red(pixel) < 120 && Color.green(pixel) > 150 && Color.blue(pixel) > 200) {
                    line++;
                }
            }
        }
        assertTrue("no heart-rate line drawn", line > 0);
    }

    @Test
    public void precautionsShowTheCurrentPrescription() throws Exception {
        Recipe recipe = new Recipe();
        recipe.setHeartrateLow(95);
        recipe.setHeartrateHight(120);
        recipe.setDuration(30);
        recipe.setFrequency(5);
        // The screen reads the prescription from the BeanDeliverBO singleton, so it is set before
        // the screen is created.
        BeanDeliverBO.getInstance().setRecipe(recipe);
        Activity attention = Host.show(SportAttentionActivity.class, new Intent(app, SportAttentionActivity.class));

        assertEquals(View.VISIBLE, attention.findViewById(R.id.attention_recipe).getVisibility());
        // The target range is shown as low-high, here 95-120.
        assertEquals("95-120", text(attention, R.id.attention_heart));
        assertEquals("30", text(attention, R.id.attention_time));
        assertEquals("5", text(attention, R.id.attention_frequency));
        assertTrue(text(attention, R.id.attention_heart_tip).contains("95-120"));
    }

    @Test
    public void completingTheProfileSavesItOnTheServerAndInTheCache() throws Exception {
        // The new account's profile is empty, so no FAMILY_NAME is cached yet.
        signIn();
        assertTrue(CacheManager.getString("FAMILY_NAME", "").isEmpty());
        Activity complete = Host.show(SportCompleteActivity.class, new Intent(app, SportCompleteActivity.class));
        ((EditText) complete.findViewById(R.id.et_family_name)).setText("张三");
        complete.findViewById(R.id.et_family_birthday).performClick();
        // Each picker is confirmed unchanged, so its starting value is saved: 1960-01-01, 170 and
        // 60, as checked below.
        confirmLatestDialog(R.id.birthday_positive_btn);
        complete.findViewById(R.id.et_family_height).performClick();
        confirmLatestDialog(R.id.positive_btn);
        complete.findViewById(R.id.et_family_weight).performClick();
        confirmLatestDialog(R.id.positive_btn);

        complete.findViewById(R.id.right_layout).performClick();
        // right_layout saves; the screen finishing marks the save as done.
        LocalServer.await(complete::isFinishing);

        assertEquals("张三", CacheManager.getString("FAMILY_NAME", ""));
        assertEquals("1960-01-01", CacheManager.getString("BIRTH", ""));
        assertEquals("170", CacheManager.getString("HEIGHT", ""));
        assertEquals("60", CacheManager.getString("WEIGHT", ""));
        Map<String, Object> member = server.mainMember(PHONE);
        assertEquals("张三", member.get("familyName"));
        assertEquals("1960-01-01", member.get("birthday"));
        // sex is never set here, so M is what the screen sends without a choice.
        assertEquals("M", member.get("sex"));
        assertEquals("170", member.get("height"));
        assertEquals("60", member.get("weight"));
    }

    @Test
    public void ecgPageOpensASavedReportInTheReportScreen() throws Exception {
        // Same as the report's familyId.
        CacheManager.addCache("FAMILY_ID", "fam-1");
        DButils.getInstance().insertEcg(new ElectrocardioDB(System.currentTimeMillis(), REPORT));
        // With no active network the page works from the stored rows, and the report it opens is
        // flagged isOfflineData.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity page = Host.show(EcgPageActivity.class,
                new Intent(app, EcgPageActivity.class).putExtra("BleConnectState", false));

        ListView list = page.findViewById(R.id.list_ecg_more);
        // A ListView numbers its headers first, so the first data row is at the header count.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Intent opened = next(page);
        assertEquals(EcgReportActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("isOfflineData", false));
        // The stored JSON is passed on unchanged as EcgContent.
        assertEquals(REPORT, opened.getStringExtra("EcgContent"));

        Activity report = Host.show(EcgReportActivity.class, opened);
        assertEquals("2024-05-01 08:30:00", text(report, R.id.tv_measure_time));
    }

    /** The report screen's state when it opens SubmitDoctorActivity: the report and one suspect event. */
    private Activity submitDoctor() throws Exception {
        // The report and UID go into the cache, where SubmitDoctorActivity reads them.
        CacheManager.addCache(new String[]{"UID", "ECG"}, new Object[]{"u-1", REPORT});
        // One suspect event, with its time and its sample position 2500.
        EcgDisease suspect = new Gson().fromJson("{\"name\":\"早搏\",\"time\":\"08:30:10\",\"position\":2500}", EcgDisease.class);
        BeanDeliverBO.getInstance().setEcgDiseaseList(Collections.singletonList(suspect));
        // 750 samples of a sine with amplitude 500 and a period of about 63 samples (2π·10), given
        // as a single trace.
        String[] samples = new String[750];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = String.valueOf((int) (Math.sin(i / 10.0) * 500));
        }
        BeanDeliverBO.getInstance().setEcgDataList(Collections.singletonList(samples));
        return Host.show(SubmitDoctorActivity.class, new Intent(app, SubmitDoctorActivity.class));
    }

    @Test
    public void aFamilyMemberWhoIsNotTheMainUserCannotAskADoctor() throws Exception {
        // IS_MAIN false marks a family member instead of the main account.
        CacheManager.addCache("IS_MAIN", false);
        Activity submit = submitDoctor();
        submit.findViewById(R.id.btn_submit_doctor).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "仅主账号可以使用此功能"));
        // No screen is started; the dialog is the whole response.
        assertNull(next(submit));
    }

    @Test
    public void theMainUserAgreesOnceThenAsksAboutThisRecord() throws Exception {
        CacheManager.addCache("IS_MAIN", true);
        Activity submit = submitDoctor();
        submit.findViewById(R.id.btn_submit_doctor).performClick();
        // The first submit goes to the agreement screen because this user has not agreed yet.
        Activity agree = Host.follow(submit);
        assertEquals(AgreeDoctortocolActivity.class, agree.getClass());
        agree.findViewById(R.id.btn_toAskDoctor).performClick();
        assertEquals(MyQuestionActivity.class.getName(), next(agree).getComponent().getClassName());

        // The second submit skips the agreement, showing it was remembered, and opens the question
        // form for this record.
        submit.findViewById(R.id.btn_submit_doctor).performClick();
        Intent ask = next(submit);
        assertEquals(FirstQuestionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("ecg-7", ask.getStringExtra("ecgId"));
        // Both extras come from the REPORT JSON cached under ECG.
        assertEquals("2024-05-01 08:30:00", ask.getStringExtra("ecgdate"));
    }

    @Test
    public void aSavedPlanOpensFromMyPrescriptionsWithItsDetails() throws Exception {
        signIn();
        // The plan as CreateRecoverActivity uploads it.
        String familyId = CacheManager.getString("FAMILY_ID", "");
        // The plan belongs to the signed-in family: uid and familyId are both FAMILY_ID.
        AtressTestAddBO plan = new AtressTestAddBO();
        plan.setUid(familyId);
        plan.setFamilyId(familyId);
        plan.setType(0);
        plan.setTestTime("2024-04-20");
        plan.setClinical("冠心病");
        plan.setGoalHeartRateMin(100);
        plan.setGoalHeartRateMax(125);
        plan.setExerciseload(4.5);
        plan.setDuration("30");
        plan.setFrequency("5");
        List<HttpResult> saved = new ArrayList<>();
        // Uploaded straight through HttpUtils; the callback only collects the answer, so the await
        // below knows the server holds the plan.
        HttpUtils.getInstance().seaveAtressTest(new HttpCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                saved.add(result);
            }
        }, plan);
        LocalServer.await(() -> !saved.isEmpty());

        // MeFragment's "my prescriptions" entry.
        Activity plans = Host.show(SportResultActivity.class, new Intent(app, SportResultActivity.class).putExtra("type", 1));
        ListView list = plans.findViewById(R.id.sportresult_list);
        // The list holds more than its headers and footers only once the saved plan has loaded.
        LocalServer.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int row = list.getHeaderViewsCount();
        // A null view is enough here, because the click is handled from the position and id.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        Activity detail = Host.follow(plans);

        assertEquals(RecoverDetailActivity.class, detail.getClass());
        LocalServer.await(() -> text(detail, R.id.recover_diagnose).equals("冠心病"));
        assertEquals("2024-04-20", text(detail, R.id.recover_date));
        // The goal range is shown as min~max, here 100~125.
        assertEquals("100~125", text(detail, R.id.recover_heart));
        assertEquals("4.5", text(detail, R.id.recover_load));
        assertEquals("30", text(detail, R.id.recover_time));
        assertEquals("5", text(detail, R.id.recover_frequency));
    }
}
