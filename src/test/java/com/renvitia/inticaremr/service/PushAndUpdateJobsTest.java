/*
 * Drives a signed-in app through JPush intents and server-published versions, checking what the
 * push receiver and the update check do. The @Before step binds the Bluetooth service and signs in
 * against a local AppServer, so the UID, FAMILY_ID and IS_LOGIN cache entries exist before any
 * push. push() hands JPushInterface.deliver an intent whose EXTRA is a JSON payload, then drains
 * the main looper so the assertions after it see the receiver's work done. The update test reopens
 * About through the Me tab after each published version, and relaunches the app for the forced
 * one, so every check runs against the version just published.
 */
package com.renvitia.inticaremr.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvitia.inticaremr.bean.SportBO;
import com.renvitia.inticaremr.bean.SportDB;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.util.DButils;
import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.SpeechUtil;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.server.HomeArea;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;
import com.renvitia.inticaremr.ui.activity.main.MainScreenJobsTest;
import com.renvitia.inticaremr.ui.activity.mine.SettingActivity;
import com.renvitia.inticaremr.ui.activity.mine.question.QuestionDetailActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.AboutsettingActivity;
import com.renvitia.inticaremr.ui.activity.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

import static com.renvitia.inticaremr.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push through the JPush stand-in to MyReceiver, and the update check, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAndUpdateJobsTest {

    /**
     * The broadcast actions for a push that arrives and for one the user taps; arrival acts on the
     * payload, tapping opens a screen.
     */
    private static final String RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED",
            OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /**
     * Created per test by LocalServer; tests post assistant messages and versions to it and read
     * uploaded records back.
     */
    private AppServer server;
    private Activity main;

    @Before
    public void start() throws Exception {
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        main = Host.signIn(server);
    }

    @Test
    public void pushesAreSpokenRefreshTheAssistantForceALogoutAndOpenTheirScreens() throws Exception {
        // Pushes are delivered with the signed-in user's UID as the alias.
        String alias = CacheManager.getString("UID", "");
        push(alias, RECEIVED, "{\"danger\":\"检测到您的心率异常，请停止运动\"}");
        // as Android's speech engine does: it answers the app's start when ready
        Field field = SpeechUtil.class.getDeclaredField("tts");
        // SpeechUtil keeps its engine in a private static field; it is read by reflection because
        // the test needs the shadow to play the engine's side.
        field.setAccessible(true);
        ShadowTextToSpeech engine = shadowOf((TextToSpeech) field.get(null));
        // The danger push came before the engine reported ready, so the spoken text here shows the
        // message is held until a successful init and then spoken.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("检测到您的心率异常，请停止运动", engine.getLastSpokenText());

        server.post("assistant", CacheManager.getString("FAMILY_ID", ""), MainScreenJobsTest.message("医生为您安排了6分钟步行试验", "doctorSix",
                "{\"stressTestId\":\"st1\",\"stressTestInfoId\":\"info1\"}"));
        View redPoint = main.findViewById(R.id.six_redpoint);
        // Hidden before the push, so the VISIBLE checked later comes from the doctorSix push and
        // not from loading the server's message.
        assertEquals(View.GONE, redPoint.getVisibility());
        // Waits for the first assistant load to end, so the reload the push causes is a separate,
        // later one.
        LocalServer.await(() -> MainScreenJobsTest.assistantLoaded(main));
        push(alias, RECEIVED, "{\"doctorSix\":\"医生为您安排了6分钟步行试验\"}");
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        ListView list = main.findViewById(R.id.sixinfo_listview);
        LocalServer.await(() -> MainScreenJobsTest.assistantLoaded(main) && list.getAdapter().getCount() == 2);
        tap(main, R.id.view_second);
        // Opening the second tab clears the mark the push set.
        assertEquals(View.GONE, redPoint.getVisibility());

        // a tapped notification: a doctor's answer opens its question, a six-minute order tab 1
        Application app = RuntimeEnvironment.getApplication();
        push(alias, OPENED, "{\"pushId\":\"q42\"}");
        // getNextStartedActivity pops the application's queue of started intents, so each check
        // reads the intent the latest tapped push started.
        Intent question = shadowOf(app).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("q42", question.getStringExtra("questionId"));
        push(alias, OPENED, "{\"doctorSix\":\"医生为您安排了6分钟步行试验\"}");
        Intent assistant = shadowOf(app).getNextStartedActivity();
        assertEquals(InticareMActivity.class.getName(), assistant.getComponent().getClassName());
        // The doctorSix push opens the main screen with fragmentId 1 instead of a detail screen.
        assertEquals(1, assistant.getIntExtra("fragmentId", -1));

        // the connection back: the session kept while offline is uploaded
        File recording = new File(Constant.HISTORY_LONG_FILE_PATH, "sport-9");
        // The folder is named after the session's locationFile, which ties the saved recording to
        // the database row below.
        recording.mkdirs();
        Files.write(new File(recording, "ecg.dat").toPath(), new byte[]{1, 2, 3});
        SportBO session = new SportBO();
        session.setId("s-9");
        session.setFamilyId(CacheManager.getString("FAMILY_ID", ""));
        session.setBeginTime("2024-05-06 07:30:00");
        session.setLocationFile("sport-9");
        // Stored as a JSON row in the local sport table, the way a session waits while the app is
        // offline.
        DButils.getInstance().insertSport(new SportDB(System.currentTimeMillis(), new Gson().toJson(session)));
        // The connection broadcast carries no alias and an empty bundle; here it is what starts
        // the upload of the pending session.
        JPushInterface.deliver(app, null, "cn.jpush.android.intent.CONNECTION", new Bundle());
        // The local table empties once the row is uploaded, so waiting on that avoids reading the
        // server too early.
        LocalServer.await(() -> DButils.getInstance().selectSport().isEmpty());
        // The server keeps the record with sportId equal to the local session's id.
        assertEquals("s-9", server.records("sport", session.getFamilyId()).get(0).get("sportId").getAsString());

        // a push that is no JSON is dropped; "exit" ends the session
        push(alias, RECEIVED, "not json");
        // A payload that is not JSON is dropped without touching the login state.
        assertTrue(CacheManager.getBoolean("IS_LOGIN", false));
        push(alias, RECEIVED, "{\"exit\":\"您的账号已在其他设备登录\"}");
        assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
        assertFalse(CacheManager.getBoolean("IS_LOGIN", false));
        // started() drains queued intents, so LoginActivity is found even behind intents started
        // earlier.
        assertTrue(started(main, LoginActivity.class));
    }

    @Test
    public void aNewerVersionIsOfferedAtTheStartAndInAboutForcedWithNoWayOut() throws Exception {
        // the server's version is the app's own: no dialog at the start, About says "newest"
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Activity about = about();
        // tv_new turning visible is the sign About's version check has answered.
        LocalServer.await(() -> about.findViewById(R.id.tv_new).getVisibility() == View.VISIBLE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Publishes a newer, optional version; About is opened again so its check runs against it.
        server.area(HomeArea.class).publish(version(0));
        Activity newer = about();
        LocalServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With a newer version, tv_new stays hidden and the offer comes as a dialog instead.
        assertEquals(View.GONE, newer.findViewById(R.id.tv_new).getVisibility());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Drains the main looper so the button's work has run before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isShowing());

        server.area(HomeArea.class).publish(version(1));
        // Clears the remembered dialogs, so the await below is met only by a new dialog and not by
        // the offer dismissed above.
        ShadowAlertDialog.reset();
        // A fresh launch runs the start-up check, which now sees force 1.
        Host.next(Host.launch());
        LocalServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update hides the negative button and can't be cancelled, so the dialog offers
        // no way to skip it.
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Even accepting leaves the dialog up, so the app stays blocked behind it.
        assertTrue(forced.isShowing());
    }

    /** Me → settings → about, as a user taps. */
    private Activity about() throws Exception {
        // Goes through the Me tab each time, so every call reaches a new AboutsettingActivity.
        tap(main, R.id.view_forth);
        tap(main, R.id.to_setting);
        Activity setting = Host.follow(main);
        assertEquals(SettingActivity.class, setting.getClass());
        tap(setting, R.id.to_about);
        Activity about = Host.follow(setting);
        assertEquals(AboutsettingActivity.class, about.getClass());
        return about;
    }

    /**
     * Builds the version record HomeArea publishes; versionCode 2 is newer than the app's, as the
     * offer it brings shows, and force 0 or 1 chooses an optional or a forced update.
     */
    private static JsonObject version(int force) {
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", 2);
        version.addProperty("version", "1.1");
        version.addProperty("note", "心电报告更清晰");
        version.addProperty("url", "http://127.0.0.1/inticaremr-1.1.apk");
        version.addProperty("force", force);
        return version;
    }

    /**
     * Builds a push the way JPush hands one over, a title plus the JSON payload under EXTRA,
     * asserts the delivery was accepted, then drains the main looper so the receiver's posted work
     * has run before the caller checks.
     */
    private static void push(String alias, String action, String extra) {
        Bundle extras = new Bundle();
        extras.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "InticareMR");
        extras.putString("cn.jpush.android.EXTRA", extra);
        assertTrue(JPushInterface.deliver(RuntimeEnvironment.getApplication(), alias, action, extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops started intents until one names the screen, discarding those before it; returns false
     * once the queue is empty, so a later call can't see intents an earlier one consumed.
     */
    private static boolean started(Activity from, Class<?> screen) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return true;
            }
        }
        return false;
    }
}
