/*
 * Shows one consultation question, loaded by the questionId intent extra, as a chat-style list. A
 * header shows the question text, time, types, ECG report count and pictures, and a footer shows
 * the controls that match the finished and appraise flags. The user can post text, or a gallery
 * picture that is scaled, saved and uploaded on a worker thread before its returned path is
 * posted. Each new message is appended to items and shown at once, before its request finishes.
 * getData's callback writes into views built in setupViews and into items created in initialized,
 * so both must have run before the response arrives.
 */
package com.renvitia.inticaremr.ui.activity.mine.question;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.AskAndAnswersBO;
import com.renvitia.inticaremr.bean.MainQuestionTypeBO;
import com.renvitia.inticaremr.bean.QuestDetailBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.FileTool;
import com.renvitia.inticaremr.lib.util.ImageUtils;
import com.renvitia.inticaremr.lib.util.UploadPhotoUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.FileEntyResult;
import com.renvitia.inticaremr.result.QuestDetailResult;
import com.renvitia.inticaremr.ui.activity.doctor.FirstQuestionActivity;
import com.renvitia.inticaremr.ui.adapter.QuestionDetailAdapter;
import com.renvitia.inticaremr.ui.adapter.QuestionImgAdapter;
import com.renvitia.inticaremr.ui.view.InScrollGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 问题咨询---咨询详情
 */
public class QuestionDetailActivity extends BaseActivity implements View.OnClickListener {

    ListView questiondetail_list;
    TextView title_tv;

    QuestionDetailAdapter adapter;

    Button question_end;
    Button question_again;
    Button evaluate_doctor_2;
    Button evaluate_doctor;
    Button restart_question;
    LinearLayout is_question_layout;
    LinearLayout question_end_layout;
    LinearLayout question_end_yes;

    EditText question_edit;
    Button btn_submit;
    ImageView camera_photo;
    LinearLayout layout_edit;

    TextView right_tv;

    View footerView;
    View headerView;

    TextView question_content;
    TextView ecg_report_num;
    TextView question_time;
    TextView question_type_tv;
    TextView question_state;
    TextView dactor_info;
    LinearLayout ecg_report;

    InScrollGridView question_imgs;
    QuestionImgAdapter imgAdapter;

    /**
     * Stays null until the detail response arrives; the evaluate buttons read its appraise flag
     * when tapped.
     */
    QuestDetailBO questDetail;
    /**
     * The one message list shared with the adapter. getData appends server messages and the send
     * and picture paths append local ones, each followed by adapter.setData(items).
     */
    List<AskAndAnswersBO> items;

    /**
     * The picture URLs from picUrl, split on commas.
     */
    String[] imgUrl;

    private CharSequence temp;  //监听前的文本

    //start---上传照片

    File uploadFile;
    /**
     * The scaled gallery picture; the upload thread in onActivityResult reads this field.
     */
    Bitmap bitmap;
    String imgPath;
    File avatar;
    String IMAGE_FILE_LOCATION;
    String questionId;
    /**
     * Comma-joined type values built in getData. It starts as null, which TextUtils.isEmpty treats
     * as empty, so the first value gets no leading comma.
     */
    private String str;
    private Uri imageUri;

    /**
     * Read from the cache key "FAMILY_ID" with an empty default, and sent with the end, answer and
     * upload requests.
     */
    private String familyId;
    //end

    @Override
    protected void setupViews() {

        title_tv = (TextView) getView(R.id.header_title_tv);
        title_tv.setText(R.string.title_question_detail);
        questiondetail_list = (ListView) getView(R.id.questiondetail_list);
        adapter = new QuestionDetailAdapter(mContext);
        questiondetail_list.setAdapter(adapter);
        // Keeps the list scrolled to the bottom whenever its data changes, so a just-appended
        // message stays visible.
        questiondetail_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        btn_submit = (Button) getView(R.id.btn_submit);
        question_edit = (EditText) getView(R.id.question_edit);
        camera_photo = (ImageView) getView(R.id.camera_photo);
        layout_edit = (LinearLayout) getView(R.id.layout_edit);

        // The footer holds three panels whose visibility getData sets from the finished flag.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.listitem_state1, null);
        question_end = (Button) footerView.findViewById(R.id.question_end);
        question_again = (Button) footerView.findViewById(R.id.question_again);
        evaluate_doctor = (Button) footerView.findViewById(R.id.evaluate_doctor);
        evaluate_doctor_2 = (Button) footerView.findViewById(R.id.evaluate_doctor_2);
        restart_question = (Button) footerView.findViewById(R.id.restart_question);
        is_question_layout = (LinearLayout) footerView.findViewById(R.id.is_question_layout);
        question_end_layout = (LinearLayout) footerView.findViewById(R.id.question_end_layout);
        question_end_yes = (LinearLayout) footerView.findViewById(R.id.question_end_yes);

        headerView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_heard, null);
        question_content = (TextView) headerView.findViewById(R.id.question_content);
        ecg_report_num = (TextView) headerView.findViewById(R.id.ecg_report_num);
        question_time = (TextView) headerView.findViewById(R.id.question_time);
        question_type_tv = (TextView) headerView.findViewById(R.id.question_type_tv);
        question_state = (TextView) headerView.findViewById(R.id.question_state);
        dactor_info = (TextView) headerView.findViewById(R.id.dactor_info);
        ecg_report = (LinearLayout) headerView.findViewById(R.id.ecg_report);

        question_imgs = (InScrollGridView) headerView.findViewById(R.id.question_imgs);
        imgAdapter = new QuestionImgAdapter(mContext);
        question_imgs.setAdapter(imgAdapter);

        // Header and footer are list rows, so list positions are offset by the one header.
        questiondetail_list.addFooterView(footerView);
        questiondetail_list.addHeaderView(headerView);

        // All three footer panels start hidden. onSuccess in getData shows question_end_yes for a
        // finished question, the end and ask-again buttons for an ongoing one.
        question_end_layout.setVisibility(View.GONE);
        is_question_layout.setVisibility(View.GONE);
        question_end_yes.setVisibility(View.GONE);

        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.right_layout).setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        camera_photo.setOnClickListener(this);
        question_end.setOnClickListener(this);
        question_end_layout.setOnClickListener(this);
        question_again.setOnClickListener(this);
        evaluate_doctor.setOnClickListener(this);
        evaluate_doctor_2.setOnClickListener(this);
        restart_question.setOnClickListener(this);
        // Switches between the send button and the camera icon depending on whether the field
        // holds text.
        question_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text present shows send and hides the camera; empty text shows the camera so a
                // picture can be sent instead.
                if (temp.length()>0) {
                    btn_submit.setVisibility(View.VISIBLE);
                    camera_photo.setVisibility(View.GONE);
                } else {
                    btn_submit.setVisibility(View.GONE);
                    camera_photo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    protected void initialized() {

        // Builds a file URI string for temp.png at the root of external storage; imageUri is
        // parsed from it.
        IMAGE_FILE_LOCATION = "file://" + Environment.getExternalStorageDirectory() + "/temp.png";// 用来保存拍照图片的uri
        imageUri = Uri.parse(IMAGE_FILE_LOCATION);

        items = new ArrayList<AskAndAnswersBO>();
        familyId = CacheManager.getString("FAMILY_ID", "");
        // The id passed to every request here and forwarded to EvaluateActivity.
        questionId = getIntent().getStringExtra("questionId");
        // The dialog is dismissed at the end of getData's onSuccess.
        showLoadingDialog();

        getData();
    }

    /**
     * Requests the question detail and fills the header, footer and message list from the single
     * response.
     */
    private void getData() {

        // 获取咨询详情
        HttpCallBack<QuestDetailResult> callback = new HttpCallBack<QuestDetailResult>() {

            @Override
            public void onSuccess(QuestDetailResult result) {

                questDetail = result.getData();

                // A finished question ("T") shows only the question_end_yes panel and leaves the
                // edit bar as it is. Any other value shows the edit bar and the end/ask-again
                // panel.
                if (questDetail.getFinish().equals("T")) {
                    question_end_yes.setVisibility(View.VISIBLE);
                    question_state.setText("已结束");
                } else {
                    layout_edit.setVisibility(View.VISIBLE);
                    is_question_layout.setVisibility(View.VISIBLE);
                    question_state.setText("咨询中");
                }

                // Already rated: both evaluate buttons get grey text (opaque ARGB 0xff999999).
                // Otherwise the second button gets white text on its evaluate background.
                if (questDetail.getAppraiseFlag().equals("T")) {
                    evaluate_doctor.setTextColor(0xff999999);
                    evaluate_doctor_2.setTextColor(0xff999999);
                    evaluate_doctor_2.setBackgroundResource(R.drawable.about_text_color_btn);
                } else {
                    evaluate_doctor_2.setTextColor(0xffFFFFFF);
                    evaluate_doctor_2.setBackgroundResource(R.drawable.bg_evaluate_doctor_btn);
                }

                question_content.setText(questDetail.getContent());
                question_time.setText(questDetail.getDate());

                // Joins the type values, e.g. values "A" and "B" give "A,B". A null or empty list
                // shows a fallback string instead.
                if (questDetail.getTypes() != null && questDetail.getTypes().size() > 0) {
                    for (MainQuestionTypeBO bo : questDetail.getTypes()) {
                        if (TextUtils.isEmpty(str)) {
                            str = bo.getValue();
                        } else {
                            str = str + "," + bo.getValue();
                        }
                    }
                    question_type_tv.setText(str);
                } else {
                    question_type_tv.setText(R.string.title_question_detail_9);
                }


                // With a count of 3 the line reads text_ecg_report_1 + "3" + text_ecg_report_2; a
                // count of zero or less hides the line.
                if (questDetail.getCount() > 0) {
                    ecg_report.setVisibility(View.VISIBLE);
                    ecg_report_num.setText(mContext.getResources().getString(R.string.text_ecg_report_1) + questDetail.getCount() + mContext.getResources().getString(R.string.text_ecg_report_2));
                } else {
                    ecg_report.setVisibility(View.GONE);
                }

                // picUrl is comma-separated, e.g. "u1,u2" gives the grid [u1, u2]. Null or empty
                // hides the grid.
                if (TextUtils.isEmpty(questDetail.getPicUrl())) {
                    question_imgs.setVisibility(View.GONE);
                } else {
                    List<String> imgList = new ArrayList<String>();
                    imgUrl = questDetail.getPicUrl().split(",");
                    for (String s : imgUrl) {
                        imgList.add(s);
                    }
                    imgAdapter.setData(imgList);
                }

                // Server messages go after anything already in items.
                items.addAll(questDetail.getAskAndAnswers());
                adapter.setData(items);

                dismissLoadingDialog();
            }
        };

        HttpUtils.getInstance().getQuestionDetail(callback, questionId);

    }

    /**
     * Once the server acknowledges the end request, opens the evaluation screen for the same
     * question and closes this one.
     */
    HttpCallBack<HttpResult> endcallback = new HttpCallBack<HttpResult>() {

        @Override
        public void onSuccess(HttpResult result) {
            Intent intent = new Intent(mContext, EvaluateActivity.class);
            intent.putExtra("questionId", questionId);
            startActivity(intent);

            finish();
        }
    };


    @Override
    public void onClick(View v) {

        // Dispatches every registered click by view id; ids without a case fall to default and do
        // nothing.
        switch (v.getId()) {

            case R.id.left_layout:
                finish();
                break;

            // Both ask-again and restart open a new question screen and close this detail.
            case R.id.question_again:
                startActivity(FirstQuestionActivity.class);
                finish();
                break;

            case R.id.question_end:
                HttpUtils.getInstance().endQuestion(endcallback, familyId, questionId);
                break;

            case R.id.restart_question:
                startActivity(FirstQuestionActivity.class);
                finish();
                break;

            case R.id.evaluate_doctor:
            case R.id.evaluate_doctor_2:
                // An already rated question only gets a toast; otherwise the evaluation screen
                // opens and this one closes.
                if (questDetail.getAppraiseFlag().equals("T")) {
                    Utils.showToast(this, R.string.text_isappraise, Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(mContext, EvaluateActivity.class);
                    intent.putExtra("questionId", questionId);
                    startActivity(intent);
                    finish();
                }
                break;

            case R.id.btn_submit:
                // The button is hidden right away, even when the field is empty and nothing is
                // posted.
                btn_submit.setVisibility(View.GONE);
                camera_photo.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(question_edit.getText().toString())) {
                    // The local message of type "C" (the same type used for pictures), stamped
                    // with the current time, is shown before the request is sent.
                    AskAndAnswersBO item = new AskAndAnswersBO();
                    item.setType("C");
                    item.setContent(question_edit.getText().toString());
                    item.setDateString(Utils.getCurrentTime2());
                    items.add(item);
                    adapter.setData(items);

                    HttpCallBack<HttpResult> callback = new HttpCallBack<HttpResult>() {

                        @Override
                        public void onSuccess(HttpResult result) {
                            btn_submit.setVisibility(View.GONE);
                            camera_photo.setVisibility(View.VISIBLE);
                        }
                    };

                    // The text is read again here, so the field must be cleared only afterwards. A
                    // null picture path marks a text-only post.
                    HttpUtils.getInstance().addAskAnswer(callback, questionId, question_edit.getText().toString(), null, familyId);
                    // Clearing the field fires the text watcher again.
                    question_edit.setText("");
                }

                break;

            case R.id.camera_photo:
                pickPicture();
                break;

            default:
                break;
        }
    }

    //start---照相&选择照片
    final static int REQUESTCODE_PICK = 801;

    /**
     * Opens the gallery for any image type; the choice comes back to onActivityResult under
     * REQUESTCODE_PICK (801).
     */
    private void pickPicture() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); // 设置文件类型
        startActivityForResult(intentFromGallery, REQUESTCODE_PICK);
    }

    /**
     * Returns null when the URI cannot be opened. BitmapFactory.decodeStream also gives null for
     * data it cannot decode.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only this request code with an OK result, so a cancelled pick adds nothing.
        if (requestCode == REQUESTCODE_PICK && resultCode == RESULT_OK) {
            final Uri fileUri = data.getData();
            // Turns the content URI into a file path, then loads a reduced bitmap from that path.
            imgPath = FileTool.getRealFilePath(mContext, fileUri);
            bitmap = UploadPhotoUtil.getInstance().trasformToZoomBitmapAndLessMemory(imgPath);

            // The picture message is shown at once from the local bitmap; the server copy is
            // posted later by the thread below.
            AskAndAnswersBO item = new AskAndAnswersBO();
            item.setType("C");
            item.setBitmap(bitmap);
            item.setDateString(Utils.getCurrentTime2());
            items.add(item);
            adapter.setData(items);

            // Scaling, saving and uploading run on a new thread, off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Scales the bitmap to 960 by 1080 and saves it under the name
                    // "ecg_ask_doctor_temp"; the returned path is the file to upload.
                    String savePicPath = ImageUtils.saveBitmap(ImageUtils.ratio(bitmap, 960f, 1080f), "ecg_ask_doctor_temp");
                    uploadFile = new File(savePicPath);

                    HttpCallBack<FileEntyResult> imgcallback = new HttpCallBack<FileEntyResult>() {
                        @Override
                        public void onSuccess(FileEntyResult result) {

                            HttpCallBack<HttpResult> callback = new HttpCallBack<HttpResult>() {

                                @Override
                                public void onSuccess(HttpResult result) {

                                }
                            };

                            // After the upload succeeds, the server's file path is posted as an
                            // answer with null text content.
                            HttpUtils.getInstance().addAskAnswer(callback, questionId, null, result.getData().getFilePath(), familyId);
                        }
                    };

                    HttpUtils.getInstance().uploadPic(imgcallback, uploadFile, familyId);

                }
            }).start();
        }
    }

    /**
     * The avatar.png removal is posted on a Handler and runs 5000 ms later, after this activity
     * has been destroyed.
     */
    @Override
    protected void onDestroy() {
        //延迟删除临时头像文件
        new Handler().postDelayed(new Runnable() {
            public void run() {
                FileTool.deleteFile(Environment.getExternalStorageDirectory().getPath(), "avatar.png");
            }
        }, 5000);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        // The layout from which setupViews looks up its views.
        return R.layout.activity_questiondetail;
    }

}
