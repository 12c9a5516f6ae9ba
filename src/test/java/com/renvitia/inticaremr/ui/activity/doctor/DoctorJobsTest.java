/*
 * Drives the doctor-question, QR scan and album features through the app's screens against a local
 * app server; before each test the server starts, the Bluetooth service is bound and the user
 * signs in. Tests seed data directly on the server (an ECG record, a doctor's answer) or through
 * Gallery, then check what the screens sent by reading the server's records for the family id kept
 * in the cache. Several tests keep a JsonObject or JsonArray taken from server.records and check
 * it again after more taps, so they expect the server to update those records in place. Screens
 * that finish with a result have it handed back to their caller through returned, which then
 * drains the main looper.
 */
package com.renvitia.inticaremr.ui.activity.doctor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.renvitia.inticaremr.Gallery;
import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.server.QuestionArea;
import com.renvitia.inticaremr.ui.activity.main.ThirdPageActivity;
import com.renvitia.inticaremr.ui.activity.mine.CropActivity;
import com.renvitia.inticaremr.ui.activity.mine.question.EvaluateActivity;
import com.renvitia.inticaremr.ui.activity.mine.question.MyQuestionActivity;
import com.renvitia.inticaremr.ui.activity.mine.question.QuestionDetailActivity;
import com.renvitia.inticaremr.ui.activity.user.AgreeActivityProtocol;
import com.renvitia.inticaremr.ui.activity.web.AlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.renvitia.inticaremr.Host.awaitToast;
import static com.renvitia.inticaremr.Host.follow;
import static com.renvitia.inticaremr.Host.next;
import static com.renvitia.inticaremr.Host.type;
import static com.renvitia.inticaremr.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctor and question jobs, the QR scan and the album, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoctorJobsTest {

    /**
     * Long enough to pass the ask screen's minimum length, which
     * aQuestionShorterThanFifteenCharactersIsRefused pins at fifteen characters.
     */
    private static final String QUESTION = "最近一周夜里常常心慌胸闷，心跳有时很快，需要调整药量吗？";
    private AppServer server;
    private Activity main;

    @Before
    public void start() throws Exception {
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        // Every test starts from the signed-in main screen, and the helpers below all navigate
        // from it.
        main = Host.signIn(server);
    }

    // the first time, the agreement; then a question with photos from the album and its camera.
    @Test
    public void askingADoctorSendsTheQuestionWithItsPhotos() throws Exception {
        // Gallery.install comes before the pictures are added, so the album sees exactly the red
        // and the green picture.
        Gallery.install();
        Gallery.add(picture(Color.RED));
        Gallery.add(picture(Color.GREEN));
        JsonObject ecg = ecgRecord();
        tap(main, R.id.ll_askDoctor);
        Activity agree = follow(main);
        assertEquals(AgreeDoctortocolActivity.class, agree.getClass());
        tap(agree, R.id.id_askDoctorProtocol);
        // The protocol link starts the agreement text screen with its type extra set to
        // TYPE_ADVISORY; 0 would mean the extra was missing.
        assertEquals(AgreeActivityProtocol.TYPE_ADVISORY, follow(agree).getIntent().getIntExtra("type", 0));
        // The agreement box starts out ticked, so this first tap clears it and the ask button
        // below is refused with a toast; the second tap ticks it again.
        tap(agree, R.id.iv_agreeprotocol);
        tap(agree, R.id.btn_toAskDoctor);
        awaitToast("请选择同意《大象医生在线咨询协议》");
        assertFalse(agree.isFinishing());
        tap(agree, R.id.iv_agreeprotocol);
        tap(agree, R.id.btn_toAskDoctor);
        Activity questions = follow(agree);
        assertEquals(MyQuestionActivity.class, questions.getClass());
        tap(questions, R.id.to_ask_doctor);
        Activity ask = follow(questions);

        // two pictures of the gallery, then one from the album's camera tile.
        GridView photos = ask.findViewById(R.id.add_image_gridview);
        // The first grid item opens the album each time, before and after pictures are added.
        shadowOf(photos).performItemClick(0);
        Activity album = follow(ask);
        assertEquals(AlbumActivity.class, album.getClass());
        RecyclerView grid = album.findViewById(R.id.rv_list);
        // Three tiles for two gallery pictures: the camera tile at position 0, then the pictures
        // at 1 and 2.
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_picture).performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_picture).performClick();
        tap(album, R.id.right_tv);
        returned(album, ask);
        shadowOf(photos).performItemClick(0);
        album = follow(ask);
        grid = album.findViewById(R.id.rv_list);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_picture).performClick();
        Intent camera = shadowOf(album).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names an output URI; a blue JPEG is written there before the OK result
        // is delivered, so the album reads it as the taken photo.
        try (OutputStream out = app().getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
        returned(album, ask);
        // Four items for three chosen photos, so the grid holds one item beyond the photos.
        assertEquals(4, photos.getAdapter().getCount());

        // The report picker lists the member's ECG records (one kept from an earlier measurement).
        tap(ask, R.id.add_ecgreport);
        Activity reports = follow(ask);
        assertEquals(EcgReportlistActivity.class, reports.getClass());
        ListView records = reports.findViewById(R.id.ecg_record_list);
        // The report list loads from the server; it should list exactly the one record posted by
        // ecgRecord.
        LocalServer.await(() -> records.getAdapter().getCount() == 1);
        shadowOf(records).performItemClick(0);
        tap(reports, R.id.right_layout);
        returned(reports, ask);
        assertEquals(1, ((ListView) ask.findViewById(R.id.report_list)).getAdapter().getCount());

        type(ask, R.id.tv_myQuestion, QUESTION);
        tap(ask, R.id.right_tv);
        assertEquals(AskDoctorSuccess.class, next(ask).getClass());
        // The first question record for the family is the one just sent; its reports field holds
        // the attached ECG record's id.
        JsonObject question = server.records("question", familyId()).get(0);
        assertEquals(QUESTION, question.get("content").getAsString());
        assertEquals("e-0412", question.get("reports").getAsString());
        assertEquals(1, question.get("count").getAsInt());
        // ecg is the object that was posted with flag F, so this expects the server's record of it
        // to have been switched to T by the question.
        assertEquals("T", ecg.get("flag").getAsString());
        String[] urls = question.get("picUrl").getAsString().split(",");
        // The three uploaded pictures come back as one comma-joined field, in the order red,
        // green, blue, each still 640 by 480.
        assertEquals(3, urls.length);
        assertPicture(Color.RED, 640, 480, download(urls[0]));
        assertPicture(Color.GREEN, 640, 480, download(urls[1]));
        assertPicture(Color.BLUE, 640, 480, download(urls[2]));
    }

    // asking a doctor from an ECG report's right button: the report attached; once asked, the button opens the questions.
    @Test
    public void anEcgReportIsSentToADoctorOnce() throws Exception {
        ecgRecord();
        tap(main, R.id.ll_askDoctor);
        // The agreement is still ticked by default, so the ask button passes straight to the
        // questions.
        tap(follow(main), R.id.btn_toAskDoctor);
        Activity report = report();
        tap(report, R.id.right_layout);
        Activity ask = follow(report);
        // Asking from a report not yet asked about opens the first-question screen with that
        // report already attached.
        assertEquals(FirstQuestionActivity.class, ask.getClass());
        assertEquals(1, ((ListView) ask.findViewById(R.id.report_list)).getAdapter().getCount());
        type(ask, R.id.tv_myQuestion, QUESTION);
        tap(ask, R.id.right_tv);
        next(ask);
        assertEquals("e-0412", server.records("question", familyId()).get(0).get("reports").getAsString());
        // The same report, once asked about, is expected to send its right button to the question
        // list instead.
        report = report();
        tap(report, R.id.right_layout);
        assertEquals(MyQuestionActivity.class, follow(report).getClass());
    }

    /** The ECG record's report, from the home ECG tile's list. */
    private Activity report() throws Exception {
        // Opens the ECG list from the home tile and the record at position 1, waiting until the
        // report shows a measure time.
        tap(main, R.id.ll_toecg);
        Activity page = follow(main);
        ListView list = page.findViewById(R.id.list_ecg_more);
        // The list is treated as loaded once it holds more than two items, and the record is then
        // expected at position 1.
        LocalServer.await(() -> list.getAdapter().getCount() > 2);
        shadowOf(list).performItemClick(1);
        Activity report = follow(page);
        LocalServer.await(() -> !((TextView) report.findViewById(R.id.tv_measure_time)).getText().toString().isEmpty());
        return report;
    }

    @Test
    public void aQuestionShorterThanFifteenCharactersIsRefused() throws Exception {
        Activity ask = askScreen();
        // This text is 14 characters and must be refused without any record reaching the server;
        // adding the full-width question mark makes 15, which is accepted.
        type(ask, R.id.tv_myQuestion, "心慌胸闷三天了要去医院复查吗");
        tap(ask, R.id.right_tv);
        assertEquals(app().getString(R.string.tip_question_tooshort), ShadowToast.getTextOfLatestToast());
        assertTrue(server.records("question", familyId()).isEmpty());
        type(ask, R.id.tv_myQuestion, "心慌胸闷三天了要去医院复查吗？");
        tap(ask, R.id.right_tv);
        assertEquals(AskDoctorSuccess.class, next(ask).getClass());
        assertEquals(1, server.records("question", familyId()).size());
    }

    // the doctor answers from the server's other side; the user replies with text and a picture.
    @Test
    public void aQuestionsConversationContinuesWithTheDoctor() throws Exception {
        // With one question, the list is expected to count three items, the question's row sitting
        // at position 1.
        JsonObject question = ask(QUESTION);
        Activity questions = questions();
        ListView list = questions.findViewById(R.id.myquestion_list);
        LocalServer.await(() -> list.getAdapter().getCount() == 3);
        assertEquals(app().getString(R.string.title_question_detail_7), text(list.getAdapter().getView(1, null, list), R.id.question_state));
        // The finished-questions tab shows its empty view, since the only question is still open.
        tap(questions, R.id.question_end);
        assertEquals(View.VISIBLE, questions.findViewById(R.id.question_null).getVisibility());

        // Answers the question on the server side as doctor d1001, which should change the row's
        // state text from detail_7 to detail_8.
        server.area(QuestionArea.class).answer(question.get("id").getAsString(), "d1001", "心慌时先测一份心电图发给我，药量暂时不变。");
        questions = questions();
        ListView answered = questions.findViewById(R.id.myquestion_list);
        LocalServer.await(() -> answered.getAdapter().getCount() == 3);
        assertEquals(app().getString(R.string.title_question_detail_8), text(answered.getAdapter().getView(1, null, answered), R.id.question_state));
        shadowOf(answered).performItemClick(1);
        Activity detail = follow(questions);
        assertEquals(QuestionDetailActivity.class, detail.getClass());
        ListView conversation = detail.findViewById(R.id.questiondetail_list);
        LocalServer.await(() -> conversation.getAdapter().getCount() == 3);
        assertEquals("心慌时先测一份心电图发给我，药量暂时不变。", text(conversation.getAdapter().getView(1, null, conversation), R.id.doctor_content));

        type(detail, R.id.question_edit, "好的，今晚测一份心电图。");
        tap(detail, R.id.btn_submit);
        // The question's askAndAnswers array is read once and awaited, so the reply is expected to
        // be appended to the server's own array.
        JsonArray sent = server.records("question", familyId()).get(0).getAsJsonArray("askAndAnswers");
        LocalServer.await(() -> sent.size() == 2);
        assertEquals("好的，今晚测一份心电图。", sent.get(1).getAsJsonObject().get("content").getAsString());

        Gallery.install();
        Uri picture = Gallery.add(picture(Color.RED));
        tap(detail, R.id.camera_photo);
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picture comes back as the picked item's data URI; its upload should become the third
        // entry, carrying a picUrl.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        LocalServer.await(() -> sent.size() == 3);
        assertPicture(Color.RED, 640, 480, download(sent.get(2).getAsJsonObject().get("picUrl").getAsString()));

        // The footer is the conversation list's last item; its ask-again button opens the
        // first-question screen.
        footer(detail, R.id.question_again).performClick();
        assertEquals(FirstQuestionActivity.class, follow(detail).getClass());
    }

    // closing a question and rating the doctor's answer: the closed question is rated once.
    @Test
    public void aClosedQuestionIsRatedWithStarsAndAComment() throws Exception {
        ask(QUESTION);
        Activity questions = questions();
        ListView list = questions.findViewById(R.id.myquestion_list);
        LocalServer.await(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(1);
        Activity detail = follow(questions);
        ListView conversation = detail.findViewById(R.id.questiondetail_list);
        // The close button is clicked only once the footer shows it, which happens after the
        // conversation loads.
        LocalServer.await(() -> footer(detail, R.id.question_end).isShown());
        footer(detail, R.id.question_end).performClick();
        Activity evaluate = next(detail);
        assertEquals(EvaluateActivity.class, evaluate.getClass());
        JsonObject question = server.records("question", familyId()).get(0);
        // question is read after closing and kept, so finish is T here and the rating fields are
        // checked on the same object later.
        assertEquals("T", question.get("finish").getAsString());

        type(evaluate, R.id.evaluate_edit, "回答及时，讲得很清楚。");
        tap(evaluate, R.id.evaluate_submit);
        // Submitting with no stars chosen is refused with a toast and leaves the screen open.
        assertEquals(app().getString(R.string.title_question_evaluate_8), ShadowToast.getTextOfLatestToast());
        GridView stars = evaluate.findViewById(R.id.main_evaluate);
        // The star grid counts from zero, so item 3 is four stars, shown as "评分：4星".
        shadowOf(stars).performItemClick(3);
        assertEquals("评分：4星", ((TextView) evaluate.findViewById(R.id.tv_evaluate)).getText().toString());
        tap(evaluate, R.id.evaluate_submit);
        // A successful submission finishes the screen and toasts end_3; the score and comment
        // should then appear on the kept record.
        LocalServer.await(evaluate::isFinishing);
        assertEquals(app().getString(R.string.title_question_end_3), ShadowToast.getTextOfLatestToast());
        assertEquals(4, question.get("commentScore").getAsInt());
        assertEquals("回答及时，讲得很清楚。", question.get("comment").getAsString());

        questions = questions();
        tap(questions, R.id.question_end);
        ListView finished = questions.findViewById(R.id.myquestion_list);
        // The finished tab's list loads asynchronously, so both its visibility and its count are
        // awaited.
        LocalServer.await(() -> finished.getVisibility() == View.VISIBLE && finished.getAdapter().getCount() == 3);
        shadowOf(finished).performItemClick(1);
        Activity closed = follow(questions);
        LocalServer.await(() -> footer(closed, R.id.restart_question).isShown());
        footer(closed, R.id.evaluate_doctor_2).performClick();
        // Rating the already-rated question again is refused with the text_isappraise toast.
        assertEquals(app().getString(R.string.text_isappraise), ShadowToast.getTextOfLatestToast());
        footer(closed, R.id.restart_question).performClick();
        assertEquals(FirstQuestionActivity.class, follow(closed).getClass());
    }

    // the Me tab's scan icon; the host's camera reads the doctor's QR code.
    @Test
    public void scanningADoctorsCodeBindsTheDoctor() throws Exception {
        // view_forth opens the Me tab, whose scan icon starts the scan screen that scanned reads
        // from.
        tap(main, R.id.view_forth);
        tap(main, R.id.iv_sys);
        // A scanned sweepQRCode text carrying a doctor id opens that doctor's profile, which is
        // filled from the server.
        Activity detail = scanned(main, "https://doctor.example/sweepQRCode/d1002");
        assertEquals(DoctorDetailActivity.class, detail.getClass());
        TextView name = detail.findViewById(R.id.tv_doctor_name);
        LocalServer.await(() -> "刘芳".equals(name.getText().toString()));
        assertEquals("高血压、心力衰竭", ((TextView) detail.findViewById(R.id.tv_doctor_perform_field)).getText().toString());
        // Applying for the doctor's service finishes the profile; the doctor list then counts
        // three items with one doctor bound.
        tap(detail, R.id.tv_apply_service);
        LocalServer.await(detail::isFinishing);

        // Me "my doctor" lists the bound doctor; its row opens the profile.
        tap(main, R.id.to_mydoctor);
        Activity doctors = follow(main);
        assertEquals(MyDoctorActivity.class, doctors.getClass());
        ListView list = doctors.findViewById(R.id.my_doctor_list);
        LocalServer.await(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(1);
        Activity profile = follow(doctors);
        TextView hospital = profile.findViewById(R.id.tv_doctor_hospital);
        assertEquals("市中心医院", hospital.getText().toString());
        LocalServer.await(() -> "高血压、心力衰竭".equals(((TextView) profile.findViewById(R.id.tv_doctor_perform_field)).getText().toString()));

        // binding from the list's "+": a second doctor.
        tap(doctors, R.id.right_layout);
        // The list's right button starts the same scan screen, so a second doctor can be bound
        // from here.
        Activity second = scanned(doctors, "https://doctor.example/sweepQRCode/d1001");
        LocalServer.await(() -> "陈明".equals(((TextView) second.findViewById(R.id.tv_doctor_name)).getText().toString()));
        tap(second, R.id.tv_apply_service);
        LocalServer.await(second::isFinishing);
        tap(main, R.id.to_mydoctor);
        ListView both = follow(main).findViewById(R.id.my_doctor_list);
        // Two bound doctors count four items, and the one bound last is expected in the first row
        // at position 1.
        LocalServer.await(() -> both.getAdapter().getCount() == 4);
        assertEquals("陈明", text(both.getAdapter().getView(1, null, both), R.id.tv_doctorname));
    }

    // an ID card's side picked in the album for the crop, as the shop's emGetImg asks; the
    // crop frame has the card's 85.6 x 54 shape, as wide as the picture it covers.
    @Test
    public void anAlbumPictureGoesThroughTheCropBackToTheCaller() throws Exception {
        // Only the green picture is seeded, so it sits at position 1, after the camera tile at 0.
        Gallery.install();
        Gallery.add(picture(Color.GREEN));
        // total 1 allows one picture, and type 1 sends the choice on to the crop screen instead of
        // straight back.
        Activity album = Host.show(AlbumActivity.class, new Intent(app(), AlbumActivity.class).putExtra("total", 1).putExtra("type", 1));
        RecyclerView grid = album.findViewById(R.id.rv_list);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_picture).performClick();
        tap(album, R.id.right_tv);
        Activity crop = follow(album);
        assertEquals(CropActivity.class, crop.getClass());
        assertEquals("请上传人像面", ((TextView) crop.findViewById(R.id.tv_b1)).getText().toString());
        tap(crop, R.id.right_tv);
        returned(crop, album);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        Uri cropped = shadowOf(album).getResultIntent().getData();
        // The tag extra is read with a default of true, so this fails both when the extra is true
        // and when it is missing.
        assertFalse(shadowOf(album).getResultIntent().getBooleanExtra("tag", true));
        assertEquals(app().getCacheDir(), new File(cropped.getPath()).getParentFile());
        // 640 wide at the card's 85.6 by 54 shape gives 640 × 54 / 85.6 ≈ 403.7, so the saved crop
        // is 404 high.
        assertPicture(Color.GREEN, 640, 404, Files.readAllBytes(new File(cropped.getPath()).toPath()));
    }

    @Test
    public void anyOtherScannedTextOpensThePlaceholderPage() throws Exception {
        tap(main, R.id.iv_toqrcode);
        // A scanned text that is not a doctor's code falls through to the placeholder screen.
        assertEquals(ThirdPageActivity.class, scanned(main, "https://shop.example/item/42").getClass());
    }

    /** The scan screen the given one started; the camera reads text, as zxing's capture hands it back. */
    private static Activity scanned(Activity from, String text) throws Exception {
        Intent scan = shadowOf(from).getNextStartedActivity();
        // The scan must target CustomScanActivity; the result intent is built by zxing's
        // CaptureManager just as a real scan returns it.
        assertEquals(CustomScanActivity.class.getName(), scan.getComponent().getClassName());
        Intent result = CaptureManager.resultIntent(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null), null);
        shadowOf(from).receiveResult(scan, Activity.RESULT_OK, result);
        return follow(from);
    }

    /** The ask screen, reached from home as a user would (the agreement the first time). */
    private Activity askScreen() throws Exception {
        tap(main, R.id.ll_askDoctor);
        Activity screen = follow(main);
        // The agreement screen appears only while it has not been accepted; later calls land on
        // the question list directly.
        if (screen instanceof AgreeDoctortocolActivity) {
            tap(screen, R.id.btn_toAskDoctor);
            screen = follow(screen);
        }
        tap(screen, R.id.to_ask_doctor);
        return follow(screen);
    }

    /** An ECG record that an earlier measurement uploaded, no doctor asked about it yet. */
    private JsonObject ecgRecord() {
        // The record carries an empty disease and mark list and flag F, the state of a record that
        // no question refers to yet.
        JsonObject ecg = new JsonObject();
        ecg.addProperty("id", "e-0412");
        ecg.addProperty("familyId", familyId());
        ecg.addProperty("beginTime", "2026-04-12 07:30:00");
        ecg.addProperty("averageHr", 96);
        ecg.addProperty("heartRateValues", "95,96,98,97");
        ecg.add("ecgDisease", new JsonArray());
        ecg.add("ecgMark", new JsonArray());
        ecg.addProperty("flag", "F");
        // It is stored under "electrocardio" for the signed-in family, where the report list and
        // the report screen load it from.
        server.post("electrocardio", familyId(), ecg);
        return ecg;
    }

    /** Asks a question with no photos; returns it as the server keeps it. */
    private JsonObject ask(String text) throws Exception {
        // Goes through askScreen, so it also accepts the agreement the first time.
        Activity ask = askScreen();
        type(ask, R.id.tv_myQuestion, text);
        tap(ask, R.id.right_tv);
        next(ask);
        // Returns the family's first question record, so callers expect no earlier question to
        // exist.
        return server.records("question", familyId()).get(0);
    }

    /** Home "ask doctor" once the agreement is given: the questions. */
    private Activity questions() throws Exception {
        tap(main, R.id.ll_askDoctor);
        Activity questions = follow(main);
        // Only valid after the agreement has been accepted; otherwise the agreement screen opens
        // and the assertion fails.
        assertEquals(MyQuestionActivity.class, questions.getClass());
        return questions;
    }

    /** A view of the conversation's footer (the end, ask-again and rating buttons). */
    private static View footer(Activity detail, int id) {
        ListView list = detail.findViewById(R.id.questiondetail_list);
        // Builds the last adapter item afresh with a null convert view; callers then click or
        // check the button they look up in it.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String familyId() {
        // The empty default makes a missing family id read as an empty string.
        return CacheManager.getString("FAMILY_ID", "");
    }

    /** A finished screen's result, handed back to the screen that started it. */
    private static void returned(Activity screen, Activity caller) {
        // The screen must already be finishing; its own starting intent identifies the request, so
        // the caller receives the result code and data for it.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Running the main looper lets work posted from the caller's result handling finish before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] download(String url) throws Exception {
        // A blocking GET with OkHttp that returns the whole body as bytes.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /** A JPEG of the given size, all of the given colour (give or take the compression). */
    private static void assertPicture(int color, int width, int height, byte[] jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        // Width and height are compared as one string, so a failure shows both sizes at once.
        assertEquals(width + "x" + height, picture.getWidth() + "x" + picture.getHeight());
        // Samples the top-left corner, the centre and the bottom-right corner, allowing each
        // channel to be off by up to 8 for JPEG loss.
        for (int pixel : new int[]{picture.getPixel(0, 0), picture.getPixel(width / 2, height / 2), picture.getPixel(width - 1, height - 1)}) {
            assertEquals(Color.red(color), Color.red(pixel), 8);
            assertEquals(Color.green(color), Color.green(pixel), 8);
            assertEquals(Color.blue(color), Color.blue(pixel), 8);
        }
    }

    private static Bitmap picture(int color) {
        // Every test picture is 640 by 480 and one solid colour, which assertPicture checks after
        // it has been uploaded or cropped.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
