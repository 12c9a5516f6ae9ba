/*
 * Runs the Me tab's screens and the shop and store web pages under Robolectric, each test signed
 * in with the Me tab selected. Screens are opened by taps and followed one to the next. Results
 * are checked on the local server (member, family and feedback records) and in CacheManager, which
 * carries the current member, login state and settings across screens. Handoffs to the camera,
 * album, dialer, market and WeChat's payment answer are played back by receiving results or
 * starting intents as Android would. The web bridges are called directly, and their replies are
 * read from the WebView's last loaded URL or evaluated script.
 */
package com.renvitia.inticaremr.ui.activity.mine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.ui.activity.mine.set.AboutsettingActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.AccountSettingActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.UpdatePhoneActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.UpdatePwdActivity;
import com.renvitia.inticaremr.ui.activity.user.AgreeActivityProtocol;
import com.renvitia.inticaremr.ui.activity.user.LoginActivity;
import com.renvitia.inticaremr.ui.activity.user.QrCodeShareActivity;
import com.renvitia.inticaremr.ui.activity.web.AlbumActivity;
import com.renvitia.inticaremr.ui.activity.web.StoreActivity;
import com.renvitia.inticaremr.ui.fragment.ShopFragment;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.ShareAction;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static com.renvitia.inticaremr.Host.PASSWORD;
import static com.renvitia.inticaremr.Host.PHONE;
import static com.renvitia.inticaremr.Host.awaitToast;
import static com.renvitia.inticaremr.Host.logIn;
import static com.renvitia.inticaremr.Host.next;
import static com.renvitia.inticaremr.Host.tap;
import static com.renvitia.inticaremr.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" jobs and the shop and store pages, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeJobsTest {

    /**
     * The server this run's app talks to; member, family, feedback and SMS codes are read back
     * from it.
     */
    private AppServer server;
    /**
     * The signed-in main screen, left on the Me tab by signIn.
     */
    private Activity main;

    @Before
    public void signIn() throws Exception {
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        main = Host.signIn(server);
        // view_forth selects the Me tab, where every test below begins.
        tap(main, R.id.view_forth);
    }

    @Test
    public void editingMyProfileSavesItOnTheServerAndShowsItOnMe() throws Exception {
        tap(main, R.id.to_selfinfo);
        // to_selfinfo opens the member's profile as a CreateFamilyActivity.
        CreateFamilyActivity profile = (CreateFamilyActivity) Host.follow(main);
        type(profile, R.id.et_family_name, "王建国");
        type(profile, R.id.family_contactphone, "13600136000");
        tap(profile, R.id.et_family_sex);
        // Confirming the sex dialog as it opens stores "M", as the server check below shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        photograph(profile);

        tap(profile, R.id.right_layout);
        // The save button finishes the screen only after saving, so the server is read once it is
        // finishing.
        LocalServer.await(profile::isFinishing);
        Map<String, Object> member = server.mainMember(PHONE);
        assertEquals("王建国", member.get("familyName"));
        assertEquals("13600136000", member.get("telephone"));
        assertEquals("M", member.get("sex"));
        // The avatar was uploaded: the stored image path has a /file/ segment and is also cached
        // as IMAGE_PATH.
        assertTrue(((String) member.get("familyImg")).contains("/file/"));
        assertEquals(member.get("familyImg"), CacheManager.getString("IMAGE_PATH", ""));
        assertEquals("13600136000", CacheManager.getString("CONTACT_PHONE", ""));
        // Back on main, the Me tab shows the new name.
        Host.returnTo(main);
        assertEquals("王建国", ((TextView) main.findViewById(R.id.mine_name)).getText().toString());
    }

    /** The avatar taken with the camera, which hands back its thumbnail. */
    private static void photograph(CreateFamilyActivity member) throws Exception {
        tap(member, R.id.family_ic);
        ShadowDialog.getLatestDialog().findViewById(R.id.from_camera).performClick();
        // The camera intent is only recorded, not launched. receiveResult then returns a 120 by
        // 120 blue bitmap under "data", the extra in which ACTION_IMAGE_CAPTURE hands back its
        // thumbnail.
        Intent camera = shadowOf(member).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        shadowOf(member).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Waits until the screen has marked its image as changed, so a later save includes it.
        LocalServer.await(() -> member.isFamilyImgChanged);
    }

    // the screen is as large as the host draws it: the screenshot keeps the size of the screen
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void myFollowQrCodeCarriesMyFamilyIdAndItsScreenshotIsShared() throws Exception {
        tap(main, R.id.to_selfinfo);
        Activity profile = Host.follow(main);
        tap(profile, R.id.family_QRcode);
        Activity qr = Host.follow(profile);
        assertEquals(QrCodeShareActivity.class, qr.getClass());
        // Takes the QR bitmap from the ImageView's drawable and copies its pixels into an int
        // array, the form ZXing's RGBLuminanceSource takes.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code_img)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The decoded text must be the follow link ending with the main member's server id.
        assertEquals("http://qr.example/main/scanForFollow?familyId=" + server.mainMember(PHONE).get("id"), text);

        ShareAction.clearShareRecords();
        tap(qr, R.id.right_layout);
        // The right button writes a non-empty screenshot under Constant.SOFT_PATH and starts
        // exactly one share.
        assertTrue(new File(Constant.SOFT_PATH, "11_screenshot.png").length() > 0);
        assertEquals(1, ShareAction.getShareRecords().size());
    }

    @Test
    public void aFamilyMemberIsAddedSwitchedToAndDeleted() throws Exception {
        tap(main, R.id.to_familyinfo);
        MyFamilyActivity family = (MyFamilyActivity) Host.follow(main);
        ListView list = family.findViewById(R.id.my_family_list);
        // At first the list holds only the account holder.
        LocalServer.await(() -> list.getAdapter().getCount() == 1);

        tap(family, R.id.right_img);
        CreateFamilyActivity create = (CreateFamilyActivity) Host.follow(family);
        type(create, R.id.et_family_name, "王小明");
        type(create, R.id.family_contactphone, "13700137000");
        // Height, weight and sex are each confirmed with their dialog's positive button as it
        // opens; the birthday dialog has its own confirm button.
        for (int field : new int[]{R.id.et_family_height, R.id.et_family_weight, R.id.et_family_sex_create}) {
            tap(create, field);
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        }
        tap(create, R.id.et_family_birthday);
        ShadowDialog.getLatestDialog().findViewById(R.id.birthday_positive_btn).performClick();
        photograph(create);
        tap(create, R.id.right_layout);
        LocalServer.await(create::isFinishing);
        // The new member is at index 1 of the server's family, and its avatar was uploaded.
        assertTrue(((String) server.family(PHONE).get(1).get("familyImg")).contains("/file/"));

        Host.returnTo(family);
        LocalServer.await(() -> list.getAdapter().getCount() == 2);
        // populateItems lays out the rows, so getChildAt can reach row 1, the new member.
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.chage_role).performClick();
        String childId = server.family(PHONE).get(1).get("id").toString();
        // Switching caches the child's id as FAMILY_ID. IS_MAIN is read with default true, so
        // false proves it was stored.
        assertEquals(childId, CacheManager.getString("FAMILY_ID", ""));
        assertFalse(CacheManager.getBoolean("IS_MAIN", true));
        Host.returnTo(main);
        assertEquals("王小明", ((TextView) main.findViewById(R.id.mine_name)).getText().toString());

        // Back to the account holder, then the child's row is long-pressed and deleted.
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.chage_role).performClick();
        // Read with default false, so true proves the account holder is current again.
        assertTrue(CacheManager.getBoolean("IS_MAIN", false));
        // A long press shows the delete button; the list is laid out again so the row's new view
        // is found.
        list.getChildAt(1).performLongClick();
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.family_btn_delete).performClick();
        // Deleting leaves only the account holder on the server.
        LocalServer.await(() -> server.family(PHONE).size() == 1);
    }

    @Test
    public void feedbackIsSentWithItsContactAndAnEmptyOneIsRefused() throws Exception {
        tap(main, R.id.to_feedback);
        Activity feedback = Host.follow(main);
        // The contact field is filled in with the signed-in phone.
        assertEquals(PHONE, ((TextView) feedback.findViewById(R.id.feedback_contact)).getText().toString());
        tap(feedback, R.id.right_layout);
        // Sending with no content is refused with a toast.
        assertEquals(feedback.getString(R.string.text_feedback_content_null), ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.feedback_content, "测量后心率曲线有时显示不全，希望改进。");
        tap(feedback, R.id.right_layout);
        LocalServer.await(feedback::isFinishing);
        // Feedback is kept under the main member's id, with its content and contact phone.
        List<JsonObject> kept = server.records("feedback", server.mainMember(PHONE).get("id").toString());
        assertEquals(1, kept.size());
        assertEquals("测量后心率曲线有时显示不全，希望改进。", kept.get(0).get("content").getAsString());
        assertEquals(PHONE, kept.get(0).get("telephone").getAsString());
    }

    @Test
    public void settingsKeepTheEcgGainTimeBaseAndSwitchesAndClearTheCache() throws Exception {
        tap(main, R.id.to_setting);
        Activity setting = Host.follow(main);
        tap(setting, R.id.layout_settings_gain);
        // Each dialog takes a choice, then its confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_gain20).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        tap(setting, R.id.layout_settings_timeBase);
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_tb50).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(20, CacheManager.getInt("gain", 0));
        assertEquals(50, CacheManager.getInt("timeBase", 0));

        // Turning the voice off asks first; the message hint turns off at once.
        tap(setting, R.id.rl_voice);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        tap(setting, R.id.rl_hint);
        // Both are read with default true, so false proves each was stored; the hint needs no
        // confirmation.
        assertFalse(CacheManager.getBoolean("voice", true));
        assertFalse(CacheManager.getBoolean("messageHint", true));

        File cached = new File(setting.getCacheDir(), "report.zip");
        // 4096 zero bytes in the cache directory; clearing the cache must delete the file.
        Files.write(cached.toPath(), new byte[4096]);
        tap(setting, R.id.tv_cache);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertFalse(cached.exists());

        // A new SettingActivity must read the stored gain and time base back into its labels.
        Activity again = Host.show(SettingActivity.class, new Intent(setting, SettingActivity.class));
        assertEquals("20", ((TextView) again.findViewById(R.id.txt_settings_gainNum)).getText().toString());
        assertEquals("50", ((TextView) again.findViewById(R.id.txt_settings_timeBaseNum)).getText().toString());
    }

    @Test
    public void changingThePasswordForcesANewLoginAndAWrongOldOneIsRefused() throws Exception {
        Activity pwd = accountScreen(R.id.update_password);
        assertEquals(UpdatePwdActivity.class, pwd.getClass());
        type(pwd, R.id.register_edittext_num, "wrong2024");
        // New password and its confirmation match; only the old one is wrong.
        type(pwd, R.id.password_edittext_password, "newHeart77");
        type(pwd, R.id.password_edittext_password_ensure, "newHeart77");
        tap(pwd, R.id.image_button_change_password);
        awaitToast("原密码错误");
        // Read with default false: the refused change left the user logged in.
        assertTrue(CacheManager.getBoolean("IS_LOGIN", false));

        // Only the old password field is retyped; the new fields keep their text.
        type(pwd, R.id.register_edittext_num, PASSWORD);
        tap(pwd, R.id.image_button_change_password);
        // The change forces a logout to the login screen and clears IS_LOGIN. The new password
        // then signs in to the main screen.
        assertEquals(LoginActivity.class, loggedOut(pwd).getClass());
        assertFalse(CacheManager.getBoolean("IS_LOGIN", true));
        assertEquals(InticareMActivity.class, logIn(PHONE, "newHeart77").getClass());
    }

    @Test
    public void changingThePhoneBySmsCodeForcesANewLoginWithTheNewPhone() throws Exception {
        Activity phone = accountScreen(R.id.update_phonenum);
        assertEquals(UpdatePhoneActivity.class, phone.getClass());
        type(phone, R.id.new_phone_num, "13900139000");
        tap(phone, R.id.get_new_code);
        // The SMS code is read from the server once its request has arrived.
        LocalServer.await(() -> server.lastCode("13900139000") != null);
        type(phone, R.id.new_phone_code, server.lastCode("13900139000"));
        tap(phone, R.id.image_button_change_phonenum);
        assertEquals(LoginActivity.class, loggedOut(phone).getClass());
        // After the forced logout, the new phone signs in with the unchanged password.
        assertEquals(InticareMActivity.class, logIn("13900139000", PASSWORD).getClass());
    }

    @Test
    public void aboutShowsTheVersionOpensTheStorePageAndFindsNoNewerVersion() throws Exception {
        tap(main, R.id.to_setting);
        Activity setting = Host.follow(main);
        tap(setting, R.id.to_about);
        Activity about = Host.follow(setting);
        assertEquals(AboutsettingActivity.class, about.getClass());
        // The expected text is the about prefix followed by the package's version name.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(about.getString(R.string.text_aboutus_v) + version,
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // tv_new shown and no alert dialog: no newer version is offered.
        LocalServer.await(() -> about.findViewById(R.id.tv_new).isShown());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(about, R.id.ll_toGrade);
        // The rating row starts an ACTION_VIEW intent for this package's market page, recorded and
        // not launched.
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + about.getPackageName(), market.getDataString());
    }

    @Test
    public void theServiceProtocolOpensTheAgreementPage() throws Exception {
        tap(main, R.id.to_service_protocol);
        Activity protocol = Host.follow(main);
        assertEquals(AgreeActivityProtocol.class, protocol.getClass());
        // The agreement page is opened with the int extra type set to 3.
        assertEquals(3, protocol.getIntent().getIntExtra("type", 0));
    }

    // Robolectric runs no page script, so the run calls the bridge as the page would.
    @Test
    public void theMallPageLoadsWithTheTokenAndItsBridgeSharesPaysCallsAndPicksPictures() throws Exception {
        tap(main, R.id.view_third);
        // view_third opens the shop tab; its WebView loads the product list with the short token
        // and a ts query parameter.
        WebView page = main.findViewById(R.id.wv_shop);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(
                "http://mall.shop.example/product/list/" + CacheManager.getString("SHORT_TOKEN", "") + "?ts="));
        // The bridge object is fetched by the name under which it was added to the WebView.
        ShopFragment.Store bridge = (ShopFragment.Store) shadowOf(page).getJavascriptInterface("EmBridge");

        ShareAction.clearShareRecords();
        // A first argument of "1" sends the share to SHARE_MEDIA.WEIXIN_CIRCLE with the title
        // given.
        bridge.emShareTo("1", "http://mall.shop.example/product/9", "http://mall.shop.example/9.png", "电子血压计", "家用上臂式");
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.getShareRecords().get(0).platform);
        assertEquals("电子血压计", ShareAction.getShareRecords().get(0).title);

        // Alipay's stand-in answers unpaid; the page is told so for its order.
        bridge.emStartPay("0", "{\"orderId\":\"A1001\",\"data\":\"app_id=1&biz_content=x&sign=y\"}");
        // The result reaches the page as a javascript: URL naming the order, a code and a message;
        // the await allows for the answer arriving later.
        LocalServer.await(() -> "javascript:emPayResult('A1001', '6001', '用户中途取消')".equals(shadowOf(page).getLastLoadedUrl()));
        // WeChat's SDK is asked to pay; WeChat's answers (paid, then cancelled) reach the page for its order.
        bridge.emStartPay("1", weChatOrder("W2002"));
        // The order id is cached as ORDERID, so an answer that arrives later at WXPayEntryActivity
        // can name the order.
        assertEquals("W2002", CacheManager.getString("ORDERID", ""));
        weChatAnswers(BaseResp.ErrCode.ERR_OK, null);
        assertEquals("javascript:emPayResult('W2002', '0', '支付成功')", shadowOf(page).getLastLoadedUrl());
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, "取消");
        // Each answer is passed on with its errCode: 0 with the success text, then -2 with the
        // answer's errStr.
        assertEquals("javascript:emPayResult('W2002', '-2', '取消')", shadowOf(page).getLastLoadedUrl());

        bridge.emCall("4008001234");
        // The bridge starts a dial intent for the number, not a call.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        bridge.emGetImg(0, 2);
        // emGetImg opens AlbumActivity for a result.
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // A 64 by 48 green PNG is written to the cache. Its path is returned in a Bundle under
        // "ALBUM", itself put under "ALBUM" in the result intent.
        File picture = new File(main.getCacheDir(), "receipt.png");
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle picked = new Bundle();
        picked.putStringArrayList("ALBUM", new java.util.ArrayList<>(java.util.Collections.singletonList(picture.getPath())));
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("ALBUM", picked));
        String shown = shadowOf(page).getLastLoadedUrl();
        assertTrue(shown.startsWith("javascript:emShowImg('"));
        // Removing the emShowImg(' prefix and the closing two characters leaves Base64 data; the
        // decoded image must still be 64 wide.
        byte[] jpeg = Base64.decode(shown.substring("javascript:emShowImg('".length(), shown.length() - 2), Base64.DEFAULT);
        assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // With a back history, emExit makes the WebView go back once; the looper is idled before
        // the count is read.
        shadowOf(page).setCanGoBack(true);
        bridge.emExit();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }

    @Test
    public void eachStorePageLoadsWithTheShortToken() throws Exception {
        String token = CacheManager.getString("SHORT_TOKEN", "");
        // Each row pairs a view id with the STORE extra its page should receive; paths gives each
        // row's page path in the same order.
        int[][] rows = {{R.id.tv_shop, 7}, {R.id.tv_order, 2}, {R.id.tv_money, 3}, {R.id.iv_shareShop, 4}};
        String[] paths = {Constant.STORE, Constant.ORDER, Constant.WALLET, Constant.SHARE};
        List<Activity> storePages = new java.util.ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            tap(main, rows[i][0]);
            Activity store = Host.follow(main);
            storePages.add(store);
            assertEquals(StoreActivity.class, store.getClass());
            assertEquals(rows[i][1], store.getIntent().getIntExtra("STORE", 0));
            // Each page's URL is H5_BASE, then the path, then the short token, then a ts
            // parameter.
            assertTrue(loaded(store).startsWith(Constant.H5_BASE + paths[i] + token + "?ts="));
        }
        // The orders page pays an order by WeChat; WeChat's answers reach it for that order.
        WebView orders = storePages.get(1).findViewById(R.id.wv_shop);
        // The orders page's bridge replies through evaluateJavascript, unlike the shop tab's
        // loadUrl, so its last evaluated script is read.
        StoreActivity.Store bridge = (StoreActivity.Store) shadowOf(orders).getJavascriptInterface("EmBridge");
        bridge.emStartPay("1", weChatOrder("W3003"));
        weChatAnswers(BaseResp.ErrCode.ERR_OK, null);
        assertEquals("emPayResult('W3003', '0', '支付成功')", shadowOf(orders).getLastEvaluatedJavascript());
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, "取消");
        assertEquals("emPayResult('W3003', '-2', '取消')", shadowOf(orders).getLastEvaluatedJavascript());
        tap(main, R.id.to_setting);
        Activity setting = Host.follow(main);
        tap(setting, R.id.rl_address);
        // The address page opens from settings and loads its URL the same way.
        assertTrue(loaded(Host.follow(setting)).startsWith(Constant.H5_BASE + Constant.ADDRESS + token + "?ts="));
    }

    /** A WeChat payment order as the shop's pages hand it to their bridge. */
    private static String weChatOrder(String orderId) {
        // Only orderId varies; the answers below are checked against it.
        return "{\"appid\":\"wx1\",\"noncestr\":\"n\",\"orderId\":\"" + orderId + "\",\"package\":\"Sign=WXPay\","
                + "\"partnerid\":\"p\",\"prepayid\":\"pp\",\"sign\":\"s\",\"timestamp\":\"1\"}";
    }

    /**
     * WeChat's answer to a payment as the WeChat app hands it over: the SDK's message (the answer's
     * bundle with WeChat's token, the checksum of its content) started from WeChat's package at the
     * app's WXPayEntryActivity, which Android starts only when the manifest registers it exported.
     */
    private static void weChatAnswers(int errCode, String errStr) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PayResp answer = new PayResp();
        answer.errCode = errCode;
        answer.errStr = errStr;
        MMessageActV2.Args message = new MMessageActV2.Args();
        message.bundle = new Bundle();
        // The answer is written into the message bundle, with WeChat's token key marking it as a
        // message.
        answer.toBundle(message.bundle);
        message.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        message.content = "weixin://sendresp?appid=wx1";
        message.targetPkgName = app.getPackageName();
        // Addresses the message to this app's WXPayEntryActivity.
        message.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        // A context reporting WeChat's package name, so the message appears to come from WeChat.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(weChat, message));
        // send started an intent on the application; the shadow recorded it, and the entry's
        // manifest information is resolved from its component.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityInfo entry = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        assertTrue(entry.exported);
        // The entry activity is started with that intent and must finish once it has passed the
        // answer on.
        Activity pay = Host.show(Class.forName(entry.name).asSubclass(Activity.class), intent);
        assertTrue(pay.isFinishing());
    }

    private static String loaded(Activity web) {
        // The last URL loaded into the screen's wv_shop WebView.
        return shadowOf((WebView) web.findViewById(R.id.wv_shop)).getLastLoadedUrl();
    }

    /** The login screen a forced logout opened (every open screen asks for it: one is shown). */
    private static Activity loggedOut(Activity from) throws Exception {
        // next gives the first screen started from from.
        Activity login = next(from);
        // Drains every other intent started from the same screen; any that names a component must
        // also be LoginActivity, and the rest are skipped.
        for (Intent more; (more = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (more.getComponent() != null) {
                assertEquals(LoginActivity.class.getName(), more.getComponent().getClassName());
            }
        }
        return login;
    }

    /** Settings, then the account screen, then the row given. */
    private Activity accountScreen(int row) throws Exception {
        // Settings, then the account screen, whose class is checked, then the row given.
        tap(main, R.id.to_setting);
        Activity setting = Host.follow(main);
        tap(setting, R.id.to_account);
        Activity account = Host.follow(setting);
        assertEquals(AccountSettingActivity.class, account.getClass());
        tap(account, row);
        return Host.follow(account);
    }
}
