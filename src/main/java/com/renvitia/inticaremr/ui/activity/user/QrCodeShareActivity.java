/*
 * Shows the signed-in user's avatar and name, plus a QR code built from the cached family id. The
 * share button sends a screenshot of the whole window as an image. setupViews binds the views and
 * the back and share handlers, and initialized then fills them from CacheManager. share first has
 * takeScreenShot write a PNG and store its path in filePath, then decodes that file back for
 * ShareUtil.
 */
package com.renvitia.inticaremr.ui.activity.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.ImageUtils;
import com.renvitia.inticaremr.lib.util.ShareUtil;
import com.renvitia.inticaremr.ui.view.CircleImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.FileOutputStream;

public class QrCodeShareActivity extends BaseActivity {
    TextView title_tv, nickName;
    ImageView qr_code_img, right_img;
    LinearLayout left_layout;
    Context mContext;
    CircleImageView avater;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    protected void setupViews() {
        title_tv = getView(R.id.title);
        title_tv.setText(R.string.title_qr_code);

        right_img = getView(R.id.right_img);
        right_img.setImageResource(R.mipmap.share);
        nickName = getView(R.id.tv_nickname);
        avater = getView(R.id.mine_ic);
        qr_code_img = getView(R.id.qr_code_img);
        left_layout = getView(R.id.left_layout);
        left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getView(R.id.right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    @Override
    protected void initialized() {
        // FAMILY_ID is the key for the avatar lookup and also the QR payload; when no bitmap is
        // found the layout's default image stays.
        String customerId = CacheManager.getString("FAMILY_ID", "");
        if (ImageUtils.getBitmap(customerId) != null) {
            avater.setImageBitmap(ImageUtils.getBitmap(customerId));
        }
        nickName.setText(CacheManager.getString("FAMILY_NAME", ""));
        // Assigned here, after setupViews, so it is unset while the views are being bound.
        mContext = this;
        // The QR encodes a fixed URL with the family id appended as a query value; a null result
        // from encodeAsBitmap goes straight to the image view.
        qr_code_img.setImageBitmap(encodeAsBitmap("http://qr.example/main/scanForFollow?familyId=" + customerId));
    }

    private void share() {
        takeScreenShot();
        // Decodes the file at the path takeScreenShot just set rather than using the bitmap it
        // returns.
        Bitmap bitmap= BitmapFactory.decodeFile(filePath);
        ShareUtil.shareImage(QrCodeShareActivity.this, bitmap, false);
    }

    String filePath;
    private Bitmap takeScreenShot()
    {
        // View是你需要截图的View
        View view = this.getWindow().getDecorView();
        // The decor view's drawing cache covers the whole window, status bar included.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        Display display = getWindowManager(). getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        Display displays = getWindowManager().getDefaultDisplay();
        int w = displays.getWidth();
        int h = displays.getHeight();

        // The decor view is laid out to the display size before its cache is copied into a new
        // bitmap.
        view.layout(0, 0, w, h);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

        // 去掉状态栏
        Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
                - statusBarHeight);

        if(bitmap!=null){
            try {
                //此处生成图片名
                filePath = Constant.SOFT_PATH
                        + File.separator + "11_screenshot.png";
                // The file name is fixed, so each share overwrites the previous screenshot; PNG
                // quality 100 is lossless.
                File file = new File(filePath);
                file.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
            }
        }

        // The cache is released only after the copy, so the returned bitmap stays valid.
        view.destroyDrawingCache();
        return bitmap;
    }

    protected Bitmap encodeAsBitmap(String qrStr) { //第一个参数：将String类型数据传过来
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        Bitmap bitmap = null;
        try {
            // Encodes a fixed 200x200 matrix. A WriterException is logged and leaves bitmap null,
            // and an IllegalArgumentException returns null directly, so callers get null on either
            // failure.
            result = writer.encode(qrStr, BarcodeFormat.QR_CODE, 200, 200);
            BarcodeEncoder encoder = new BarcodeEncoder();
            bitmap = encoder.createBitmap(result);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // Unsupported format
            return null;
        }
        return bitmap;
    }
}
