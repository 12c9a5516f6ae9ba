/*
 * Collects a question for a doctor, the ECG reports attached to it and up to ten album pictures,
 * then sends them to the server. ECG ids and dates are kept in the checks and dates lists, handed
 * to BeanDeliverBO, and read back after the report picker returns. Pictures live in two lists kept
 * in step: bitmaps holds what is uploaded, and addPictureList holds what the grid shows, with the
 * add tile first while fewer than ten are chosen. On send, each picture is uploaded on a
 * background thread, one request at a time through a one-slot queue. Each returned server path is
 * appended to picUrl, and when the path count reaches the picture count, uploadData posts the
 * question with picUrl and the comma-joined ECG ids.
 */
package com.renvitia.inticaremr.ui.activity.doctor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.ImageUtils;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.FileEntyResult;
import com.renvitia.inticaremr.service.ImprovePServie;
import com.renvitia.inticaremr.ui.activity.web.AlbumActivity;
import com.renvitia.inticaremr.ui.adapter.PicuploadAdapter;
import com.renvitia.inticaremr.ui.adapter.QuestionEcgAdapter;
import com.renvitia.inticaremr.ui.view.ContainsEmojiEditText;
import com.renvitia.inticaremr.ui.view.GridViewMeasureHeight;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class FirstQuestionActivity extends BaseActivity implements View.OnClickListener{
    QuestionEcgAdapter adapter;
    ListView report_list;
    private ImageView add_ecgreport, add_ecgpic;
    ContainsEmojiEditText et_question;
    private File uploadFile;
    TextView tv_count,tv_textlength;
    private GridViewMeasureHeight add_image_gridview;
    /**
     * ECG report dates and ids, index for index; both lists are given to BeanDeliverBO in
     * initialized.
     */
    private List<String> dates=new ArrayList<>();
    private List<String> checks=new ArrayList<>();
    private List<String> photos=new ArrayList<>();
    private PicuploadAdapter picAdapter;
    /**
     * Grid drawables: while under ten pictures, index 0 is the add tile and index k shows
     * bitmaps[k-1]; at ten the tile is removed and index k shows bitmaps[k].
     */
    private List<Drawable> addPictureList= new ArrayList<>();
    /**
     * Scaled pictures to upload, never more than ten; delete and onActivityResult keep this list
     * and addPictureList changing together.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    public static int  GET_REPORT_CODE=1010;
    private String familyId;
    UploadPicThread uploadPicThread;
    /**
     * Comma-joined server paths of the pictures uploaded so far in the current send.
     */
    String picUrl="";
    int uploadCount=0;
    boolean hasQuestion=false;
    /**
     * Set once uploadData has issued its request, so later taps on send return without posting a
     * second question.
     */
    boolean isUpload=false;
    String ecgId,ecgDate;
    Drawable photo;
    TextView sendBtn;
    ImageView select_big_img;

    PopupWindow popupWindow;
    Bitmap bm_bigPic;
    // Capacity 1: each picture waits until the previous upload has answered
    BlockingQueue<Bitmap> imgqueue=new ArrayBlockingQueue<Bitmap>(1);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_firstask_doctor ;
    }

    @Override
    protected void setupViews() {
        tv_count=(TextView)getView(R.id.tv_count);
        add_ecgreport=(ImageView)getView(R.id.add_ecgreport);
        add_ecgreport.setOnClickListener(this);
        add_ecgpic=(ImageView)getView(R.id.add_ecgpic);
        add_ecgpic.setOnClickListener(this);
        report_list=(ListView)getView(R.id.report_list);
        adapter=new QuestionEcgAdapter(mContext);
        report_list.setAdapter(adapter);
        this.mContext=this;
        tv_textlength=(TextView)getView(R.id.tv_textlength);

        TextView title_tv = (TextView) getView(R.id.title_tv);
        View left_layout = getView(R.id.left_layout);
        left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title_tv.setText(R.string.title_renvitia_doctor);
        sendBtn = (TextView) getView(R.id.right_tv);
        sendBtn.setText(R.string.btn_text_send);
        setFinishOnTouchOutside(true);
        sendBtn.setVisibility(View.GONE);
        et_question=(ContainsEmojiEditText) getView(R.id.tv_myQuestion);
        et_question.addTextChangedListener(mTextWatcher);
        et_question.addTextChangedListener(new EditChangedListener() );
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: network, then length, then whether the question was already
                // sent, and only then is the loading dialog shown.
                if(!Utils.isNetworkConnected(mContext)){
                    Utils.showToast(mContext, R.string.tip_network_unavailable,0);
                    return;
                }
                // A question under 15 characters is refused; for example 14 characters shows the
                // too-short tip and nothing is sent.
                if(et_question.getText().toString().length()<15){
                    Utils.showToast(mContext, R.string.tip_question_tooshort,0);
                    return;
                }
                if(isUpload){
                    return;
                }
                showLoadingDialog(R.string.progress_uploading);
                // With no pictures the question is posted at once, with picUrl still empty.
                if(bitmaps.size()<1){
                    uploadData();
                    return;
                }
                // Reset so that paths from an earlier, unfinished send are not counted toward this
                // one's completion check.
                uploadCount=0;
                picUrl="";
                uploadPicThread=new UploadPicThread();
                uploadPicThread.start();

            }
        });
        add_image_gridview=(GridViewMeasureHeight)getView(R.id.add_image_gridview);
        picAdapter=new PicuploadAdapter(this);
        add_image_gridview.setAdapter(picAdapter);
        add_image_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the add tile only while under ten pictures; every other tap, or
                // any tap at ten pictures, shows the picture full size.
                if(i > 0 || bitmaps.size() == 10){
                    showPopWindow(addPictureList.get(i));
                } else {
                    // Request code 0 and a total of 10 match the album branch of onActivityResult,
                    // which caps the list at ten again.
                    Intent intent = new Intent(FirstQuestionActivity.this, AlbumActivity.class);
                    intent.putExtra("total", 10);
                    intent.putExtra("type", 3);
                    startActivityForResult(intent, 0);
                }
            }
        });
        // Grid position p maps to bitmaps[p-1] while addPictureList has the add tile at index 0,
        // and to bitmaps[p] at 10 pictures, when the tile is gone.
        picAdapter.setDeleteCallBack(new PicuploadAdapter.DeletePicture(){
            @Override
            public void delete(int position) {
                bitmaps.remove(bitmaps.size() == 10 ? position : position-1);
                addPictureList.remove(position);
                // Dropping from 10 pictures to 9 brings the add tile back. It is inserted at
                // index 0 so the tile is first again.
                if(bitmaps.size()==9){
                    addPictureList.add(0, getResources().getDrawable(R.mipmap.add_pic_img));
                }
                // The adapter gets the picture count along with the drawables, so it can tell
                // whether the add tile is present.
                picAdapter.updateData(addPictureList,bitmaps.size());
                add_image_gridview.setSelection(130);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                add_image_gridview.setSelection(130);
            }
        });
    }


    /**
     * Shows the drawable in a full-screen, focusable popup; any touch on it dismisses it and
     * clears the field, and returning false leaves the touch unconsumed.
     */
    private void showPopWindow(Drawable drawable){
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_bigimg,null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        select_big_img = (ImageView) contentView.findViewById(R.id.select_big_img);
        select_big_img.setImageDrawable(drawable);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        popupWindow.showAtLocation((View)findViewById(R.id.title_tv), Gravity.BOTTOM,0,0);
    }

    @Override
    protected void initialized() {
        // An ecgId passed in the launching intent becomes the first attached report, with its date
        // shown in the list.
        ecgId=getIntent().getStringExtra("ecgId");
        ecgDate=getIntent().getStringExtra("ecgdate");
        familyId = CacheManager.getString("FAMILY_ID","");
        if(!TextUtils.isEmpty(ecgId)){
            checks.add(ecgId);
            dates.add(ecgDate);
        }
        BeanDeliverBO.getInstance().setEcgChecks(checks);
        BeanDeliverBO.getInstance().setEcgDates(dates);
        adapter.setData(dates);
        // The add tile goes in first, which starts the rule that index 0 is the tile.
        addPictureList.add(getResources().getDrawable(R.mipmap.add_pic_img));
        Log.d("RRRR","bitmapSzie:"+bitmaps.size());
        picAdapter.updateData(addPictureList,bitmaps.size());
        Intent intent = new Intent(this,ImprovePServie.class);
        intent.putExtra("BindActivityIsMeasure",true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the report picker, whatever its result code, the list is refilled from the dates
        // held in BeanDeliverBO.
        if (requestCode == GET_REPORT_CODE ) {
            adapter.setData(BeanDeliverBO.getInstance().getEcgDates());
        }
        if (resultCode ==RESULT_OK && requestCode == 0) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("ALBUM");
                if (bundle != null) {
                    ArrayList<String> paths = bundle.getStringArrayList("ALBUM");
                    // Pictures beyond ten are dropped silently; for example with 8 chosen and 5
                    // picked, only the first 2 are added.
                    for (String path : paths) {
                        Uri selectedUri = Uri.parse(path);
                        //图库多选最多10张照片
                        if (bitmaps.size() < 10) {
                            // The drawable and the upload entry are decoded separately from the
                            // same file path.
                            photo = new BitmapDrawable(ImageUtils.getSmallBitmap(getRealFilePath(this, selectedUri)));
                            bitmaps.add(ImageUtils.getSmallBitmap(getRealFilePath(this, selectedUri)));
                            // Inserting at bitmaps.size() after the add puts the picture just
                            // after the previous ones; with 2 pictures and the tile at 0, the
                            // third goes to index 3.
                            addPictureList.add(bitmaps.size(), photo);
                        }
                    }
                } else {
                    // Without an album bundle, a single image is read from the returned Uri; if
                    // reading throws, the error is logged and neither list changes.
                    if (bitmaps.size() < 10) {
                        try {
                            photo = new BitmapDrawable(MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData()));
                            bitmaps.add(MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData()));
                            addPictureList.add(bitmaps.size(), photo);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reaching ten removes the add tile at index 0; the size check keeps a second pass
                // from removing a real picture.
                if(bitmaps.size()==10 && addPictureList.size() > bitmaps.size()){
                    addPictureList.remove(0);
                }
                picAdapter.updateData(addPictureList,bitmaps.size());
            }
        }
    }

    /**
     * Returns the path directly for a Uri with no scheme or a file scheme, queries the media DATA
     * column for a content Uri, and returns null for a null Uri, any other scheme or an empty
     * query.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;

    }


    /**
     * Uploads every picture in bitmaps order; the queue allows one in flight, and the question is
     * posted only once all of them have come back successfully.
     */
    private class UploadPicThread extends Thread{
        @Override
        public void run() {
            super.run();
               for(Bitmap bitmap: bitmaps){
                   try {
                       // Blocks until onDone of the previous upload has emptied the slot, so
                       // uploads go out one after another.
                       imgqueue.put(bitmap);
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
                   Bitmap compressBitmap=ImageUtils.ratio(bitmap,960,1080);
                    // Every picture is saved under the same temporary name before its upload.
                    String path=ImageUtils.saveBitmap(compressBitmap,"ecg_ask_doctor_temp");
                    uploadFile=new File(path);
                    HttpUtils.getInstance().uploadPic(new HttpCallBack<FileEntyResult>() {
                        @Override
                        public void onSuccess(FileEntyResult data) {
                            StringBuffer urlBuffer=new StringBuffer(data.getData().getFilePath());
                            if(TextUtils.isEmpty(picUrl)){
                                picUrl=urlBuffer.toString();
                            }else{
                                picUrl+=","+urlBuffer.toString();
                            }
                            // Completion is judged by counting paths; with 3 pictures, the third
                            // success makes the split length 3 and triggers uploadData, while a
                            // failed upload keeps the count short and the question is not posted
                            // from here.
                            if(picUrl.split(",").length==bitmaps.size()){
                                uploadData();
                            }
                        }

                        @Override
                        public void onDone() {
                            // Whatever the answer, its slot is freed, so that run goes on to the next picture.
                            imgqueue.poll();
                        }
                    },uploadFile,familyId);
                }
        }
    }

    /**
     * Posts the text, picUrl (empty without pictures) and the ECG ids; on success opens
     * AskDoctorSuccess and closes this screen.
     */
    private void uploadData() {
        HttpUtils.getInstance().addMainQuestion(new HttpCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                startActivity(AskDoctorSuccess.class);
                finish();
            }
        },familyId,et_question.getText().toString(),picUrl,ecgIds());
        // Set as soon as the request is issued, before any answer arrives.
        isUpload=true;
    }
    /**
     * Joins the ids held in BeanDeliverBO with commas and trims the trailing one; for example [a,
     * b] gives "a,b" and an empty list gives "".
     */
    public String ecgIds(){
        String ids="";
        for(String item:BeanDeliverBO.getInstance().getEcgChecks()){
            ids+=item+",";
        }
        if(ids.length()>0){
            ids=ids.substring(0,ids.length()-1);
        }
        return ids;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_ecgreport:
                // GET_REPORT_CODE routes the result to the branch of onActivityResult that
                // refreshes the report list.
                startActivityForResult(new Intent(this,EcgReportlistActivity.class),GET_REPORT_CODE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bm_bigPic != null && !bm_bigPic.isRecycled())
        {
            bm_bigPic.recycle();
            bm_bigPic = null;
        }
        System.gc();
    }

    @Override
    protected  void onResume(){
        super.onResume();
        // Shows how many reports are attached, counted from this screen's dates list.
        tv_count.setText(""+dates.size());
    }
    /**
     * 输入新问题
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            temp=charSequence;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String temp_res = mContext.getResources().getString(R.string.tip_question_length);
            tv_textlength.setText(String.format(temp_res,temp.length()));
        }
    };
    /**
     * Shows the send button only while the question text is non-empty, and hides it again when the
     * text is cleared.
     */
    class EditChangedListener implements TextWatcher {

        private CharSequence temp;
        private int editStart ;
        private int editEnd ;

        private final int charMaxNum = 10;

        public EditChangedListener(){
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.length()>0){
                hasQuestion=true;
                sendBtn.setVisibility(View.VISIBLE);
            }else{
                hasQuestion=false;
                sendBtn.setVisibility(View.GONE);
            }
        }
    }
}
