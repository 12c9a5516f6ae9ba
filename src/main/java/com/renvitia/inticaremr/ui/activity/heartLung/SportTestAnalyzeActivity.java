package com.renvitia.inticaremr.ui.activity.heartLung;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.AtressTestAddBO;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.ShareUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.AtressTestAddEntyResult;
import com.renvitia.inticaremr.ui.activity.sport.SportRecipeActivity;
import com.umeng.socialize.UMShareAPI;

import java.math.BigDecimal;

public class SportTestAnalyzeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout device_connect_false;
    private View right_img;
    /**
     * text_testanalyze_1 holds the level line, text_testanalyze_2 the distance feedback and
     * text_testanalyze_3 the intensity analysis; the share image reads the distance and feedback
     * back out of these views.
     */
    private TextView text_testanalyze_1, text_testanalyze_2, text_testanalyze_3, distance_testanalyze;
    private AtressTestAddBO atressTest;
    private Button to_select_recepice;
    private TextView sport_plan_mets, sport_plan_sport, sport_plan_heart,
            sport_plan_speed, sport_plan_tired, sport_plan_breath;
    private TextView title_tv;
    /**
     * mets, maxHeart, level and distance are filled in by initialized; distance also picks the
     * share background and colours.
     */
    private double mets;
    private int maxHeart;
    private String level;
    private Bitmap bgBitmap;
    private double distance;
    private LinearLayout sport_recpice_null;
    /**
     * Labels of the tired scale from R.array.tired_type; the label at index i stands for the score
     * 7 + 2i.
     */
    String[] tireds;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_testanalyze;
    }

    @Override
    protected void setupViews() {
        // The scale must be loaded here, before initialized calls tiredFormat and getPRE.
        tireds = getResources().getStringArray(R.array.tired_type);
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText("本次测试结果");
        right_img = getView(R.id.right_img);
        right_img.setBackgroundResource(R.mipmap.icon_share);
        distance_testanalyze = (TextView) getView(R.id.distance_testanalyze);
        text_testanalyze_1 = (TextView) getView(R.id.text_testanalyze_1);
        text_testanalyze_2 = (TextView) getView(R.id.text_testanalyze_2);
        text_testanalyze_3 = (TextView) getView(R.id.text_testanalyze_3);
        device_connect_false = (LinearLayout) getView(R.id.device_connect_false);
        to_select_recepice = (Button) getView(R.id.to_select_recepice);
        sport_plan_mets = (TextView) getView(R.id.sport_plan_mets);
        sport_plan_sport = (TextView) getView(R.id.sport_plan_sport);
        sport_plan_heart = (TextView) getView(R.id.sport_plan_heart);
        sport_plan_speed = (TextView) getView(R.id.sport_plan_speed);
        sport_plan_tired = (TextView) getView(R.id.sport_plan_tired);
        sport_plan_breath = (TextView) getView(R.id.sport_plan_breath);
        right_img.setOnClickListener(this);

        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.to_select_recepice).setOnClickListener(this);
    }

    @Override
    protected void initialized() {
        atressTest = BeanDeliverBO.getInstance().getAtressTest();
        if (atressTest != null) {
            sport_plan_tired.setText(atressTest.getTired());
            sport_plan_breath.setText(atressTest.getBreath());
            sport_plan_heart.setText(String.valueOf(atressTest.getAtRate()));
            sport_plan_speed.setText(String.valueOf(atressTest.getSpeed()));
            if (atressTest.getAtMets() > 0)
                sport_plan_mets.setText("" + new BigDecimal(atressTest.getAtMets()).setScale(2, BigDecimal.ROUND_HALF_UP));
            mets = atressTest.getAtMets();
            // The distance string is rounded half-up to one decimal for display, so "412.36" shows
            // as 412.4.
            distance_testanalyze.setText("" + new BigDecimal(atressTest.getDistance()).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            distance = Double.parseDouble(atressTest.getDistance());
            String text2 = "";
            //根据距离划分等级
            if (distance >= 450) {
                level = "Ⅳ";
                //根据mets再划分
                if (mets >= 16.5) {
                    text2 = getString(R.string.text_sport_six_4_3);
                } else if (mets >= 6.5) {
                    text2 = getString(R.string.text_sport_six_4_2);
                } else {
                    text2 = getString(R.string.text_sport_six_4_1);
                }
            } else if (distance >= 375) {
                level = "Ⅲ";
                text2 = getString(R.string.text_sport_six_3);
            } else if (distance >= 300) {
                level = "Ⅱ";
                text2 = getString(R.string.text_sport_six_2);
            } else {
                to_select_recepice.setVisibility(View.GONE);
                level = "Ⅰ";
                text2 = getString(R.string.text_sport_six_1);
            }
            text_testanalyze_2.setText(text2);
            // Stored on the test object so the upload below carries the feedback.
            atressTest.setFeedback(text2);
            text_testanalyze_1.setText(getString(R.string.text_sport_six_0).replace("X", level));
            // SEX defaults to "M" when it is not cached. The male base is 205 and any other value
            // uses 220; the value Utils.calcalculateAge returns for the cached BIRTH string is
            // subtracted from it. With a result of 40, a male gets 165.
            if (CacheManager.getString("SEX", "M").equals("M")) {
                maxHeart = 205 - Utils.calcalculateAge(CacheManager.getString("BIRTH", ""));
            } else {
                maxHeart = 220 - Utils.calcalculateAge(CacheManager.getString("BIRTH", ""));
            }
            //运动强度分析：根据自感劳累分级（PRE）得分或心率的大小确定
            if (tiredFormat(atressTest.getTired()) > 16) {
                to_select_recepice.setVisibility(View.GONE);
                text_testanalyze_3.setText(getString(R.string.text_sport_six_9)
                        .replace("XX", atressTest.getAtRate() + "")
                        .replace("X", getPRE(atressTest.getTired())
                        ));
                atressTest.setStrength("很累");
                sport_plan_sport.setText("很累");
            } else if (atressTest.getAtRate() > maxHeart * 0.75 || tiredFormat(atressTest.getTired()) > 14) {
                text_testanalyze_3.setText(getString(R.string.text_sport_six_8)
                        .replace("XX", atressTest.getAtRate() + "")
                        .replace("X", getPRE(atressTest.getTired())
                        ));
                atressTest.setStrength("累");
                sport_plan_sport.setText("累");
            } else if (atressTest.getAtRate() > maxHeart * 0.6 || tiredFormat(atressTest.getTired()) > 12) {
                text_testanalyze_3.setText(getString(R.string.text_sport_six_7)
                        .replace("XX", atressTest.getAtRate() + "")
                        .replace("X", getPRE(atressTest.getTired())
                        ));
                atressTest.setStrength("适中");
                sport_plan_sport.setText("适中");
            } else {
                text_testanalyze_3.setText(getString(R.string.text_sport_six_6)
                        .replace("XX", atressTest.getAtRate() + "")
                        .replace("X", getPRE(atressTest.getTired())
                        ));
                atressTest.setStrength("轻松");
                sport_plan_sport.setText("轻松");
            }
            if (level.equals("Ⅱ")) {//目标心率
                atressTest.setGoalheartrate(200 - Utils.sampleCalculateAge(CacheManager.getString("BIRTH", "")));
            } else if (!level.equals("Ⅰ")) {
                atressTest.setGoalheartrate(220 - Utils.sampleCalculateAge(CacheManager.getString("BIRTH", "")));
            }
            // A zero rate counts as no heart-rate data: the device warning appears and its message
            // replaces the intensity text set above.
            if (atressTest.getAtRate() == 0) {
                device_connect_false.setVisibility(View.VISIBLE);
                text_testanalyze_3.setText(R.string.text_sport_six_11);
            }
        }
        // Runs after the derived fields are set, so the upload includes the feedback, the strength
        // and the goal heart rate.
        HttpUtils.getInstance().seaveAtressTestSix(new HttpCallBack<AtressTestAddEntyResult>() {
            @Override
            public void onSuccess(AtressTestAddEntyResult result) {
                // Only a non-empty id is kept, and the object is put back in the holder so later
                // screens see it; the toast shows on every success callback.
                if (result.getData() != null && !TextUtils.isEmpty(result.getData().getId())) {
                    atressTest.setId(result.getData().getId());
                    BeanDeliverBO.getInstance().setAtressTest(atressTest);
                }
                Utils.showToast(SportTestAnalyzeActivity.this, R.string.text_success, 0);
            }
        }, atressTest);
    }

    //劳累等级对应的PRE分值：7 + 2 * 下标，未匹配时为0
    private int tiredFormat(String tired) {
        // There is no break, so with duplicate labels the last match wins; an unmatched label,
        // null included, gives 0. For example, the label at index 3 scores 13.
        int tiredString = 0;
        for (int i = 0; i < tireds.length; i++) {
            if (tireds[i].equals(tired)) {
                tiredString = 7 + i * 2;
            }
        }
        return tiredString;
    }

    /**
     * Uses the same mapping as tiredFormat but returns text. When no label matches, the input is
     * taken as a number and passed through Integer.parseInt, so "15" yields "15" and any leading
     * zeros are dropped.
     */
    private String getPRE(String tired) {
        int tiredString = 0;
        for (int i = 0; i < tireds.length; i++) {
            if (tireds[i].equals(tired)) {
                tiredString = 7 + i * 2;
            }
        }
        return tiredString == 0 ? Integer.parseInt(tired) + "" : tiredString + "";
    }

    /**
     * Picks the background with the same distance bounds that initialized uses for the level.
     */
    private Bitmap createCanvasBitmap() {
        if (distance >= 450) {
            bgBitmap = getBitmap(this, R.mipmap.bg_exercise_tolerance_4);
        } else if (distance >= 375) {
            bgBitmap = getBitmap(this, R.mipmap.bg_exercise_tolerance_3);
        } else if (distance >= 300) {
            bgBitmap = getBitmap(this, R.mipmap.bg_exercise_tolerance_2);
        } else {
            bgBitmap = getBitmap(this, R.mipmap.bg_exercise_tolerance_1);
        }
        Canvas canvas = new Canvas(bgBitmap);
        // The distance is drawn first because drawContentText translates the canvas, which would
        // shift anything drawn after it.
        drawDisText(canvas);
        drawContentText(canvas);
        return bgBitmap;
    }

    private Bitmap getBitmap(Context mContext, int resIconId) {
        // Setting inTargetDensity to the resource's own density and turning off inScaled keeps the
        // decoded bitmap at its stored pixel size, so the fixed pixel offsets used in drawing land
        // in the same place on any screen.
        BitmapFactory.Options options = new BitmapFactory.Options();
        TypedValue typedValue = new TypedValue();
        mContext.getResources().openRawResource(resIconId, typedValue);
        options.inTargetDensity = typedValue.density;
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resIconId, options);
        // Bitmaps decoded from resources are immutable and a Canvas needs a mutable one, so a
        // mutable ARGB_8888 copy is returned.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    //绘制距离文本
    private void drawDisText(Canvas canvas) {
        Paint paint = new Paint();
        if (distance >= 450) {
            paint.setColor(getResources().getColor(R.color.share_sport_dis_4));
        } else if (distance >= 375) {
            paint.setColor(getResources().getColor(R.color.share_sport_dis_3));
        } else if (distance >= 300) {
            paint.setColor(getResources().getColor(R.color.share_sport_dis_2));
        } else {
            paint.setColor(getResources().getColor(R.color.share_sport_dis_1));
        }
        paint.setTextSize(180);

        // Reuses the rounded distance already shown on screen and adds the unit string.
        String sport_result = distance_testanalyze.getText().toString() + getResources().getString(R.string.unit_mi);

        float textWidth = paint.measureText(sport_result);

        // Centred horizontally with the baseline at y = 390: on a 1080-pixel-wide image with text
        // 600 pixels wide, x is 240.
        canvas.drawText(sport_result, (bgBitmap.getWidth() - textWidth) / 2, 390, paint);
    }

    //绘制结果文本
    private void drawContentText(Canvas canvas) {
        String text2 = text_testanalyze_2.getText().toString();
        TextPaint textPaint = new TextPaint();

        if (distance >= 450) {
            textPaint.setColor(getResources().getColor(R.color.share_sport_content_4));
        } else if (distance >= 375) {
            textPaint.setColor(getResources().getColor(R.color.share_sport_content_3));
        } else if (distance >= 300) {
            textPaint.setColor(getResources().getColor(R.color.share_sport_content_2));
        } else {
            textPaint.setColor(getResources().getColor(R.color.share_sport_content_1));
        }

        textPaint.setTextSize(48f);
        textPaint.setAntiAlias(true);

        // Wraps the feedback to the image width minus 97 pixels on each side, so a 1080-pixel
        // image gives a width of 886.
        StaticLayout staticLayout = new StaticLayout(text2, textPaint, bgBitmap.getWidth() - 97 * 2,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        // Moves the origin to the left margin at y = 722, because the layout draws from the canvas
        // origin.
        canvas.translate(97, 722);
        staticLayout.draw(canvas);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the results to the UMeng share SDK so it can finish a share started from
        // right_img.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.to_select_recepice:
                intent = new Intent(this, SportRecipeActivity.class);
                // The id is the one the upload returned; until the upload succeeds, it is whatever
                // the delivered test object already held.
                intent.putExtra("id", atressTest.getId());
                startActivity(intent);
                break;
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_img:
                // The share image is rebuilt from the current views on each tap.
                ShareUtil.shareImage(this, createCanvasBitmap(), false);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared test so a later screen does not pick up this result.
        BeanDeliverBO.getInstance().setAtressTest(null);
    }
}
