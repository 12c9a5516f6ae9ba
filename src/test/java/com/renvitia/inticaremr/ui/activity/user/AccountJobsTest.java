/*
 * Robolectric tests for the account jobs: how a launch routes by stored login and token state,
 * logging in, registering, resetting a forgotten password, completing the profile with an avatar,
 * refreshing expired tokens and logging out. Before each test a fresh AppServer is set up and
 * IS_FIRST is cleared; tests then seed an account with account() and drive the screens through
 * Host. Assertions read CacheManager keys, the server's main-member map and the toasts shown. Some
 * tests wrap the server in a Dispatcher that fails a single path and passes every other request on
 * to it.
 */
package com.renvitia.inticaremr.ui.activity.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;
import com.renvitia.inticaremr.ui.activity.mine.MyFamilyActivity;
import com.renvitia.inticaremr.ui.activity.mine.SettingActivity;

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
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renvitia.inticaremr.Host.awaitToast;
import static com.renvitia.inticaremr.Host.logIn;
import static com.renvitia.inticaremr.Host.next;
import static com.renvitia.inticaremr.Host.tap;
import static com.renvitia.inticaremr.Host.type;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    /**
     * Taken from Host so that logIn and the accounts seeded here use the same phone and password.
     */
    private static final String PHONE = Host.PHONE, PASSWORD = Host.PASSWORD;
    private AppServer server;

    @Before
    public void start() throws Exception {
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        // Set before any screen opens, so every launch in these tests sees IS_FIRST as false.
        CacheManager.addCache("IS_FIRST", false);
    }

    @Test
    public void launchWithAStoredLongTokenSignsInToTheMainScreen() throws Exception {
        account(true);
        logIn(PHONE, PASSWORD);
        // Kept to prove the launch below fetched a new short token with the stored long one.
        String shortToken = CacheManager.getString("SHORT_TOKEN", "");
        Activity welcome = Host.launch();
        assertEquals(InticareMActivity.class, next(welcome).getClass());
        assertNotEquals(shortToken, CacheManager.getString("SHORT_TOKEN", ""));
    }

    @Test
    public void launchWithAnIncompleteMainProfileOpensCompleteUserInfo() throws Exception {
        // With account(false) the main member has no profile; IS_LOGIN is set directly so the
        // launch takes the logged-in route whatever logIn left behind.
        account(false);
        logIn(PHONE, PASSWORD);
        CacheManager.addCache("IS_LOGIN", true);
        assertEquals(CompleteUserInfo.class, next(Host.launch()).getClass());
    }

    // A logged-in start whose token refresh gets no answer goes on to login with a message.
    @Test
    public void launchWhoseTokenRefreshGetsNoAnswerOpensLoginWithAMessage() throws Exception {
        account(true);
        logIn(PHONE, PASSWORD);
        // Only the gettoken request is dropped at the start of its connection; every other request
        // still reaches the server.
        LocalServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/api/customer/gettoken")
                        ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) : server.dispatch(request);
            }
        });
        assertEquals(LoginActivity.class, next(Host.launch()).getClass());
        assertEquals(app().getString(R.string.tip_mtalk_connect_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInOpensTheMainScreenOrCompleteUserInfo() throws Exception {
        account(true);
        assertEquals(InticareMActivity.class, logIn(PHONE, PASSWORD).getClass());
        assertTrue(CacheManager.getBoolean("IS_LOGIN", false));
        assertEquals(PHONE, CacheManager.getString("username", ""));
        // The password itself is not kept on the phone.
        assertFalse(app().getSharedPreferences("ele_user", Context.MODE_PRIVATE).getAll().containsValue(PASSWORD));

        // The server keeps the MD5 of the password, matching Utils.getMD5; an account with no
        // profile fields logs in to CompleteUserInfo.
        server.addAccount("13900139000", Utils.getMD5(PASSWORD));
        assertEquals(CompleteUserInfo.class, logIn("13900139000", PASSWORD).getClass());
    }

    @Test
    public void logInRefusesEmptyFieldsAWrongPasswordAndAnUnknownPhone() throws Exception {
        account(true);
        LoginActivity login = Host.show(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.login_edittext_password, PASSWORD);
        tap(login, R.id.button_login);
        // A missing phone is refused with a toast before anything is sent.
        assertEquals(app().getString(R.string.prompt_username_with_tip), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_edittext_username, PHONE);
        type(login, R.id.login_edittext_password, "");
        // An empty password disables the login button instead of showing a toast.
        assertFalse(login.findViewById(R.id.button_login).isClickable());

        type(login, R.id.login_edittext_password, "wrong2024");
        tap(login, R.id.button_login);
        // These two refusals come back from the server, so the toast is awaited rather than read
        // at once.
        awaitToast("密码错误");
        type(login, R.id.login_edittext_username, "13700137000");
        type(login, R.id.login_edittext_password, PASSWORD);
        tap(login, R.id.button_login);
        awaitToast("该手机号未注册");
        // After both refusals no screen was started and IS_LOGIN is still false.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(CacheManager.getBoolean("IS_LOGIN", false));
    }

    @Test
    public void registerFromTheLoginScreenCreatesAnAccount() throws Exception {
        LoginActivity login = Host.show(LoginActivity.class, new Intent(app(), LoginActivity.class));
        tap(login, R.id.btn_register);
        Activity register = Host.follow(login);
        assertEquals(RegisterActivity.class, register.getClass());
        sendCode(register, PHONE);
        type(register, R.id.register_edittext_validate_code, server.lastCode(PHONE));
        type(register, R.id.password_edittext_password, PASSWORD);
        type(register, R.id.password_edittext_password_ensure, PASSWORD);
        tap(register, R.id.btn_register);
        LocalServer.await(register::isFinishing);
        // Result code 315 tells LoginActivity that registration finished; the test hands it over
        // itself with receiveResult, and login then finishes too.
        assertEquals(315, shadowOf(register).getResultCode());
        assertEquals(CompleteUserInfo.class, Host.follow(register).getClass());
        shadowOf(login).receiveResult(register.getIntent(), 315, null);
        assertTrue(login.isFinishing());

        // A newly registered account has no profile, so logging in leads to CompleteUserInfo.
        assertEquals(CompleteUserInfo.class, logIn(PHONE, PASSWORD).getClass());
    }

    @Test
    public void registerRefusesMismatchedPasswordsAndAWrongCode() throws Exception {
        Activity register = Host.show(RegisterActivity.class, new Intent(app(), RegisterActivity.class));
        sendCode(register, PHONE);
        String code = server.lastCode(PHONE);
        type(register, R.id.register_edittext_validate_code, code);
        type(register, R.id.password_edittext_password, PASSWORD);
        type(register, R.id.password_edittext_password_ensure, PASSWORD + "x");
        tap(register, R.id.btn_register);
        assertEquals(app().getString(R.string.error_inconsistent_password), ShadowToast.getTextOfLatestToast());

        // An all-digit password is refused on the phone with a toast, before any request is sent.
        type(register, R.id.password_edittext_password, "20241231");
        type(register, R.id.password_edittext_password_ensure, "20241231");
        tap(register, R.id.btn_register);
        assertEquals("密码不能只由数字、字母或符号中的一种组成", ShadowToast.getTextOfLatestToast());

        type(register, R.id.password_edittext_password, PASSWORD);
        type(register, R.id.password_edittext_password_ensure, PASSWORD);
        // Picks a code that differs from the real one: "111111" if the server sent "000000",
        // otherwise "000000".
        type(register, R.id.register_edittext_validate_code, code.equals("000000") ? "111111" : "000000");
        tap(register, R.id.btn_register);
        awaitToast("验证码错误");
        assertFalse(register.isFinishing());
        // Logging in afterwards gets the unknown-phone refusal, so none of the three attempts
        // created the account.
        assertEquals("该手机号未注册", refusalOf(PHONE, PASSWORD));
    }

    @Test
    public void aForgottenPasswordIsResetBySmsCode() throws Exception {
        account(true);
        LoginActivity login = Host.show(LoginActivity.class, new Intent(app(), LoginActivity.class));
        tap(login, R.id.btn_forget_password);
        Activity forgot = Host.follow(login);
        assertEquals(ForgotPasswordActivity.class, forgot.getClass());
        sendCode(forgot, PHONE);
        type(forgot, R.id.register_edittext_validate_code, server.lastCode(PHONE));
        type(forgot, R.id.password_edittext_password, "newHeart99");
        type(forgot, R.id.password_edittext_password_ensure, "newHeart99");
        tap(forgot, R.id.image_button_init_password);
        LocalServer.await(forgot::isFinishing);
        assertEquals(app().getString(R.string.tip_update_password_successed), ShadowToast.getTextOfLatestToast());

        // After the reset the old password gets the wrong-password refusal and the new one opens
        // the main screen.
        assertEquals("密码错误", refusalOf(PHONE, PASSWORD));
        assertEquals(InticareMActivity.class, logIn(PHONE, "newHeart99").getClass());
    }

    @Test
    public void completingTheProfileWithAnAvatarSavesItAndOpensTheMainScreen() throws Exception {
        account(false);
        Activity complete = logIn(PHONE, PASSWORD);
        assertEquals(CompleteUserInfo.class, complete.getClass());
        type(complete, R.id.et_family_name, "李华");
        type(complete, R.id.et_family_contactphone, "13600136000");
        tap(complete, R.id.et_family_height);
        // Each picker is confirmed with its preset value, which gives the 170, 60 and today's date
        // checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        tap(complete, R.id.et_family_weight);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        tap(complete, R.id.et_family_birthday);
        ShadowDialog.getLatestDialog().findViewById(R.id.birthday_positive_btn).performClick();

        // The album hands back a picture; the system crop writes its 150x150 result to EXTRA_OUTPUT.
        tap(complete, R.id.family_ic);
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        Intent pick = shadowOf(complete).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(app().getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        write(photo, picture);
        shadowOf(complete).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(complete).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test acts as the crop app: it reads the picture the crop intent points to, scales it
        // to 150x150 and writes it to EXTRA_OUTPUT.
        try (InputStream in = app().getContentResolver().openInputStream(crop.getData())) {
            write(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), 150, 150, true), new File(output.getPath()));
        }
        shadowOf(complete).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // isPictureChange is set once the cropped picture has been handled, which happens
        // asynchronously.
        LocalServer.await(() -> ((CompleteUserInfo) complete).isPictureChange);

        tap(complete, R.id.button_commit);
        Map<String, Object> member = server.mainMember(PHONE);
        // Waits for all three results of the commit: the next screen started, the avatar URL
        // stored on the server and IMAGE_PATH cached.
        LocalServer.await(() -> shadowOf(complete).peekNextStartedActivity() != null
                && !"".equals(member.get("familyImg")) && !CacheManager.getString("IMAGE_PATH", "").isEmpty());
        assertEquals("李华", member.get("familyName"));
        assertEquals("170", member.get("height"));
        assertEquals("60", member.get("weight"));
        assertEquals("M", member.get("sex"));
        assertEquals(Utils.getCurrentDate(), member.get("birthday"));
        assertEquals(member.get("familyImg"), CacheManager.getString("IMAGE_PATH", ""));
        byte[] uploaded = new OkHttpClient().newCall(new Request.Builder().url((String) member.get("familyImg")).build())
                .execute().body().bytes();
        // The uploaded bytes equal avatar.png in external storage, the file the app kept for the
        // avatar.
        assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "avatar.png").toPath()), uploaded);
        assertTrue(CacheManager.getBoolean("IS_LOGIN", false));
        assertEquals(InticareMActivity.class, Host.follow(complete).getClass());
    }

    // A crop that wrote no picture changes nothing; a commit with no name sends nothing, not even a changed picture.
    @Test
    public void completeUserInfoStaysOnACropWithNoPictureAndOnACommitWithNoNameAfterAPictureChange() throws Exception {
        account(false);
        CompleteUserInfo complete = (CompleteUserInfo) logIn(PHONE, PASSWORD);
        // A crop that writes no file leaves isPictureChange false.
        cropPicture(complete, false);
        assertFalse(complete.isPictureChange);
        cropPicture(complete, true);
        LocalServer.await(() -> complete.isPictureChange);
        tap(complete, R.id.button_commit);
        assertEquals(app().getString(R.string.text_familyname_null), ShadowToast.getTextOfLatestToast());
        // Gives any request the screen might have sent time to be answered before checking that
        // nothing reached the server.
        waitASecond();
        assertFalse(complete.isFinishing());
        // familyImg is still empty, so the changed picture was not uploaded without a name.
        assertEquals("", server.mainMember(PHONE).get("familyImg"));
    }

    @Test
    public void anExpiredShortTokenIsRefreshedOnce() throws Exception {
        account(true);
        Activity main = logIn(PHONE, PASSWORD);
        String shortToken = CacheManager.getString("SHORT_TOKEN", "");
        // The next request made with the current short token is refused, which makes the app fetch
        // a new one.
        server.expireShortTokens();
        tap(main, R.id.main_mine_ic);
        Activity family = Host.follow(main);
        assertEquals(MyFamilyActivity.class, family.getClass());
        ListView list = family.findViewById(R.id.my_family_list);
        // The family list holds one row, the main member, loaded after the refresh.
        LocalServer.await(() -> list.getAdapter().getCount() == 1);
        assertNotEquals(shortToken, CacheManager.getString("SHORT_TOKEN", ""));
    }

    @Test
    public void aRefusedRefreshSendsTheUserToLogin() throws Exception {
        account(true);
        Activity main = logIn(PHONE, PASSWORD);
        // The server does not know this long token, so the refresh after the expiry is refused.
        CacheManager.addCache("LONG_TOKEN", "unknown");
        server.expireShortTokens();
        tap(main, R.id.main_mine_ic);
        Activity family = Host.follow(main);
        LocalServer.await(family::isFinishing);
        assertEquals(LoginActivity.class, Host.follow(family).getClass());
        // The defaults true and "x" make these checks fail if a key is missing; they pass only
        // when the cleared value is stored.
        assertFalse(CacheManager.getBoolean("IS_LOGIN", true));
        assertEquals("", CacheManager.getString("FAMILY_ID", "x"));
    }

    @Test
    public void logOutInSettingsLeavesAGuestOnTheMainScreen() throws Exception {
        account(true);
        Activity main = logIn(PHONE, PASSWORD);
        // view_forth switches the main screen to the tab that holds the settings entry.
        tap(main, R.id.view_forth);
        tap(main, R.id.to_setting);
        Activity setting = Host.follow(main);
        assertEquals(SettingActivity.class, setting.getClass());
        tap(setting, R.id.setting_btn_logout);
        Activity guest = next(setting);
        assertEquals(InticareMActivity.class, guest.getClass());
        // The guest main screen shows iv_tousercenter, and the listed profile keys are stored as
        // empty strings, not removed.
        assertEquals(View.VISIBLE, guest.findViewById(R.id.iv_tousercenter).getVisibility());
        assertFalse(CacheManager.getBoolean("IS_LOGIN", true));
        for (String key : new String[]{"FAMILY_NAME", "IMAGE_PATH", "WEIGHT", "HEIGHT", "SEX", "BIRTH", "UID", "FAMILY_ID"}) {
            assertEquals(key, "", CacheManager.getString(key, "x"));
        }
        // The next start drops the tokens a logged-out cache still holds.
        Host.follow(Host.launch());
        assertEquals("", CacheManager.getString("LONG_TOKEN", ""));
        assertEquals("", CacheManager.getString("SHORT_TOKEN", ""));
    }

    private void account(boolean withProfile) {
        // Stores the MD5 of the password, as the app sends it; without a profile, logging in leads
        // to CompleteUserInfo.
        server.addAccount(PHONE, Utils.getMD5(PASSWORD));
        if (withProfile) {
            // Filling the main member's name, sex, birthday, height and weight is what sends logIn
            // to the main screen.
            Map<String, Object> member = server.mainMember(PHONE);
            member.put("familyName", "王伟");
            member.put("sex", "M");
            member.put("birthday", "1958-03-21");
            member.put("height", "172");
            member.put("weight", "70");
        }
    }

    /** The server's refusal of a login attempt, as LoginActivity shows it. */
    private static String refusalOf(String phone, String password) throws Exception {
        // Clears earlier toasts so that the wait below sees only this attempt's answer.
        ShadowToast.reset();
        LoginActivity login = Host.show(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.login_edittext_username, phone);
        type(login, R.id.login_edittext_password, password);
        tap(login, R.id.button_login);
        LocalServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A refused login starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    /** On the register or forgot-password screen: enters the phone and asks for the SMS code. */
    private void sendCode(Activity screen, String phone) throws Exception {
        type(screen, R.id.register_edittext_num, phone);
        tap(screen, R.id.image_button_get_validation);
        // Waits for both the server to have issued a code for the phone and the app to show its
        // success toast.
        LocalServer.await(() -> server.lastCode(phone) != null);
        awaitToast(app().getString(R.string.text_sendvalidationcode_success));
    }

    /** On CompleteUserInfo: a picture chosen in the album goes to the system crop, which writes its result or nothing. */
    private static void cropPicture(Activity complete, boolean written) throws Exception {
        tap(complete, R.id.family_ic);
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        Intent pick = shadowOf(complete).getNextStartedActivity();
        File picture = new File(app().getCacheDir(), "picked.png");
        // An empty 400x300 bitmap is enough; only the crop step that follows matters here.
        write(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), picture);
        shadowOf(complete).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(complete).getNextStartedActivity();
        // When written is false the crop output is never created, the case CompleteUserInfo must
        // ignore.
        if (written) {
            Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            write(Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888), new File(output.getPath()));
        }
        shadowOf(complete).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** The user pauses a second: answers to anything the screen sent arrive meanwhile. */
    private static void waitASecond() throws InterruptedException {
        // Measures one second on the monotonic clock, idling the main looper every 10 ms so
        // callbacks posted from background requests run meanwhile.
        long end = System.nanoTime() + 1_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void write(Bitmap bitmap, File file) throws Exception {
        // PNG is lossless, so the quality of 100 has no effect on the bytes written.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
