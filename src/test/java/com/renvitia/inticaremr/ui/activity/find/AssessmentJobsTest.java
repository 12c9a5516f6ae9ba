/*
 * Drives the self-assessment screens opened from the home tiles, and an article opened from a
 * health-assistant message, on a signed-in app under Robolectric. Each test reaches its screen
 * through tile(), fills the question list with answer() and opens the result with submit(), which
 * also checks that a ScoreActivity opened. answer() clicks radio buttons in row views taken from
 * the list's adapter. The last adapter row is a footer that holds the height and weight pickers.
 * Results are checked on screen, and for the smoking test also in the records the server keeps
 * under the signed-in family id.
 */
package com.renvitia.inticaremr.ui.activity.find;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvitia.inticaremr.Host;
import com.renvitia.inticaremr.LocalServer;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.ui.activity.main.MainScreenJobsTest;
import com.renvitia.inticaremr.ui.activity.web.InforContentAcyivity;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.renvitia.inticaremr.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The self-assessments from the home tiles, and an article from the assistant's message. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssessmentJobsTest {

    /**
     * The app's server for each test; its records are read back to see what the app uploaded.
     */
    private AppServer server;
    /**
     * The main screen returned by sign-in; tile() and the article test both start from it.
     */
    private Activity main;

    /**
     * Runs before every test, so each starts with a new server and a new sign-in; the server is
     * created first because signIn is given it.
     */
    @Before
    public void start() throws Exception {
        server = LocalServer.appServer();
        Host.bindBluetoothService();
        main = Host.signIn(server);
    }

    @Test
    public void theSmokingTestGradesTheAnswersAndKeepsTheResult() throws Exception {
        Activity test = tile(R.id.smoking);
        // With nothing answered, the submit button only shows a toast.
        tap(test, R.id.right_layout);
        assertEquals("无提交内容", ShadowToast.getTextOfLatestToast());
        // Five answers leave the sixth question open, which is still refused with
        // submit_text_null, and no screen is started.
        answer(test, 1, 1, 1, 1, 2);
        tap(test, R.id.right_layout);
        assertEquals(test.getString(R.string.submit_text_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(test).getNextStartedActivity());

        answer(test, 1, 1, 1, 1, 2, 2); // 3 + 1 + 1 + 0: dependence 5
        // The result screen shows the grade, and the advice text after the "评测结果表明:" prefix.
        Activity score = submit(test);
        assertEquals(score.getString(R.string.smoking_grade_3), text(score, R.id.score_circle));
        String advice = score.getString(R.string.problem_jieyan_result_3);
        assertEquals("评测结果表明:" + advice, text(score, R.id.smoling_score));
        // Records are looked up under the family id cached at sign-in, and the list is awaited
        // until it is non-empty before its first record is read.
        List<JsonObject> kept = server.records("smoke", CacheManager.getString("FAMILY_ID", ""));
        LocalServer.await(() -> !kept.isEmpty());
        assertEquals(score.getString(R.string.smoking_grade_3), kept.get(0).get("relyLevel").getAsString());
        assertEquals(advice, kept.get(0).get("content").getAsString());
    }

    @Test
    public void thePsychologicalTestGoesOnToTheFullQuestionnaireAndScoresIt() throws Exception {
        Activity test = tile(R.id.mentality);
        // Option 2 on the single first question leads to a three-question screening, checked
        // through the adapter's count.
        answer(test, 2);
        tap(test, R.id.right_layout); // not diagnosed: the short screening
        assertEquals(3, ((ListView) test.findViewById(R.id.evaluating_content)).getAdapter().getCount());
        answer(test, 1, 1, 2);
        tap(test, R.id.right_layout); // two of its signs: the full questionnaire
        // The full questionnaire's length is read from the adapter rather than fixed, and every
        // question gets option 2, worth one point each, so the score equals the question count;
        // the expected band is under 5, 5 to 9, or 10 and over, e.g. 20 questions expects
        // result_3.
        int questions = ((ListView) test.findViewById(R.id.evaluating_content)).getAdapter().getCount();
        int[] options = new int[questions];
        java.util.Arrays.fill(options, 2);
        answer(test, options);
        Activity score = submit(test); // one point each
        String expected = score.getString(questions < 5 ? R.string.problem_xinli_result_1
                : questions <= 9 ? R.string.problem_xinli_result_2 : R.string.problem_xinli_result_3);
        assertEquals(expected, text(score, R.id.score));
    }

    @Test
    public void theRiskTestsWeighTheAnswersWithHeightAndWeight() throws Exception {
        Activity danger = tile(R.id.danger);
        // The five risk buttons start their tests with a "toEvaluating" extra of 301 for the first
        // id up to 305 for the last; getNextStartedActivity takes each intent off the queue, so
        // the next tap's intent is the one read.
        int[] ids = {R.id.quexuexing, R.id.zhongfeng, R.id.tangniaobing, R.id.gaoxueyahuanbing, R.id.xueguanage};
        for (int i = 0; i < ids.length; i++) {
            tap(danger, ids[i]);
            assertEquals(301 + i, shadowOf(danger).getNextStartedActivity().getIntExtra("toEvaluating", -1));
        }
        // A second tap opens the gaoxueyahuanbing test for real, and Host.follow moves to it.
        tap(danger, R.id.gaoxueyahuanbing);
        Activity test = Host.follow(danger);
        // All six questions are answered but height and weight are not yet set, so submitting is
        // still refused.
        answer(test, 1, 1, 2, 2, 2, 2);
        tap(test, R.id.right_layout);
        assertEquals(test.getString(R.string.submit_text_null), ShadowToast.getTextOfLatestToast());
        // Confirming each picker without moving it keeps the value the dialog offers, which for
        // height is 1.70.
        View footer = footer(test);
        footer.findViewById(R.id.height).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        footer.findViewById(R.id.weight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals("1.70", ((TextView) footer.findViewById(R.id.height)).getText().toString());
        // age 5 + family 10, BMI 20.8: 15 / 18 = 0.83, the level 2 of 6
        assertEquals(test.getString(R.string.problem_gaoxueyahuanbing_result_3), text(submit(test), R.id.score));

        // This test has its own form, a radio group for the grade and check boxes for risk
        // factors, rather than the shared question list.
        tap(danger, R.id.gaoxueyadanger);
        Activity blood = Host.follow(danger);
        // Submitting before a grade is chosen is refused with its own toast.
        tap(blood, R.id.right_layout);
        assertEquals("请选择您的高血压等级再提交", ShadowToast.getTextOfLatestToast());
        ((RadioButton) ((RadioGroup) blood.findViewById(R.id.blood_answers_1)).getChildAt(0)).performClick();
        for (int box : new int[]{R.id.problem_danger_answer_2_1, R.id.problem_danger_answer_2_2, R.id.problem_danger_answer_2_3}) {
            ((CheckBox) blood.findViewById(box)).performClick();
        }
        tap(blood, R.id.right_layout); // grade 1 with three risk factors
        // This result is opened with Host.follow, not submit(), so its class is not asserted.
        Activity score = Host.follow(blood);
        assertEquals(score.getString(R.string.problem_gaoxueyadanger_result_3), text(score, R.id.score));
    }

    // The stroke tests score a woman's highest score and refuse a form whose first question is unanswered.
    @Test
    public void theStrokeTestsScoreAWomansHighestScoreAndRefuseAFormMissingItsFirstAnswer() throws Exception {
        Activity danger = tile(R.id.danger);
        tap(danger, R.id.quexuexing);
        Activity test = Host.follow(danger);
        answer(test, 2, 5, 6, 1, 1); // a woman: 4 + 4 + 1 + 2
        heightAndWeight(test, 81); // BMI 28.0: 2 more, 13 in all
        // The expected score text is the two result strings joined around the figure 43.1.
        Activity score = submit(test);
        assertEquals(score.getString(R.string.problem_quexuexing_result_1) + 43.1
                + score.getString(R.string.problem_quexuexing_result_2), text(score, R.id.score));

        tap(danger, R.id.zhongfeng);
        test = Host.follow(danger);
        // A leading 0 leaves only the first question unanswered, while the other nine and the
        // height and weight are filled in, so the refusal comes from that first question alone.
        answer(test, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        heightAndWeight(test, 60);
        tap(test, R.id.right_layout);
        assertEquals(test.getString(R.string.submit_text_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(test).getNextStartedActivity());
    }

    @Test
    public void anArticleMessageOpensThePageAndSharesIt() throws Exception {
        // The message comes from MainScreenJobsTest.message, and its first button is given an
        // "information" object with the article's title, description and url.
        JsonObject message = MainScreenJobsTest.message("冠心病患者如何安全运动", "information", null);
        JsonObject article = new JsonObject();
        article.addProperty("title", "冠心病患者如何安全运动");
        article.addProperty("description", "运动前后的注意事项");
        article.addProperty("url", "http://127.0.0.1/article/12");
        message.getAsJsonArray("buttons").get(0).getAsJsonObject().add("information", article);
        // The assistant tab is waited on until btn_first is visible, which means the posted
        // message has loaded.
        server.post("assistant", CacheManager.getString("FAMILY_ID", ""), message);
        MainScreenJobsTest.openAssistant(main, () -> main.findViewById(R.id.btn_first).getVisibility() == View.VISIBLE);
        tap(main, R.id.btn_first);
        Activity page = Host.follow(main);
        assertEquals(InforContentAcyivity.class, page.getClass());
        assertEquals("http://127.0.0.1/article/12",
                shadowOf((WebView) page.findViewById(R.id.information_content)).getLastLoadedUrl());
        // Share records are cleared first, so get(0) is the share made by the tap on the
        // right-hand button.
        ShareAction.clearShareRecords();
        tap(page, R.id.right_layout);
        ShareAction.Record shared = ShareAction.getShareRecords().get(0);
        assertEquals("http://127.0.0.1/article/12", shared.url);
        assertEquals("冠心病患者如何安全运动", shared.title);
    }

    private Activity tile(int id) throws Exception {
        // Every activity the main screen started on its own after sign-in is taken off the queue,
        // so the tile's screen is the one left for Host.follow.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened on its own
        }
        tap(main, id);
        return Host.follow(main);
    }

    /** A user's choice of option (1-based; 0 leaves it unanswered) for each question from the first, as the list shows them. */
    private static void answer(Activity test, int... options) {
        // Each row is taken by asking the adapter for position i with no view to reuse; option n
        // clicks child n - 1 of the row's radio group, so option 2 clicks the second button.
        ListView list = test.findViewById(R.id.evaluating_content);
        for (int i = 0; i < options.length; i++) {
            // Zero skips the question and leaves it unanswered.
            if (options[i] > 0) {
                RadioGroup group = list.getAdapter().getView(i, null, list).findViewById(R.id.problem_answer);
                group.getChildAt(options[i] - 1).performClick();
            }
        }
    }

    private static View footer(Activity test) {
        ListView list = test.findViewById(R.id.evaluating_content);
        // The footer is the adapter's last position, count - 1.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The footer's height as offered (1.70 m) and its weight spun to the given kilograms, each confirmed. */
    private static void heightAndWeight(Activity test, int kilograms) {
        View footer = footer(test);
        footer.findViewById(R.id.height).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        footer.findViewById(R.id.weight).performClick();
        // The looper is idled so the weight dialog's wheel is laid out before it is spun.
        shadowOf(Looper.getMainLooper()).idle(); // the wheel laid out
        // The wheel is spun kilograms - 40 places, so its first position is 40 kg: 81 kg is 41
        // places and 60 kg is 20.
        Host.spin(ShadowDialog.getLatestDialog().findViewById(R.id.chose_wheel), kilograms - 40);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
    }

    private static Activity submit(Activity test) throws Exception {
        // The right-hand button submits; a refused form starts nothing, so the class check fails
        // there.
        tap(test, R.id.right_layout);
        Activity score = Host.follow(test);
        assertEquals(ScoreActivity.class, score.getClass());
        return score;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
