/*
 * Builds a dialog from a layout resource, with a title-less, transparent window that is sized in
 * dp and centred. The constructors chain down to the five-argument one, which sets the content and
 * then rewrites the window's layout params.
 */
package com.renvitia.inticaremr.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.renvitia.inticaremr.lib.util.Utils;

/**
 * 自定义弹出框：内容来自布局，窗口宽高以 dp 给出。
 * <p>
 * The content view is set in the constructor, so findViewById works before show(). The window
 * background is transparent and there is no title, so each dialog layout draws its own
 * background.
 */
public class CustomDialog extends Dialog {

    /**
     * 默认宽度(dp)
     */
    public static final int DEFAULT_WIDTH = 280;
    /**
     * 默认高度(dp)，用于带滚轮的选择框
     */
    public static final int DEFAULT_HEIGHT = 250;

    /**
     * Default width, height following the content.
     */
    public CustomDialog(Context context, int layout) {
        // A height of 0 becomes WRAP_CONTENT in the full constructor.
        this(context, DEFAULT_WIDTH, 0, layout);
    }

    /**
     * @param width  宽度(dp)，0 表示包裹内容
     * @param height 高度(dp)，0 表示包裹内容
     * @param layout 内容布局
     */
    public CustomDialog(Context context, int width, int height, int layout) {
        this(context, width, height, layout, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public CustomDialog(Context context, int width, int height, int layout, int style) {
        super(context, style);
        // The feature has to be requested before setContentView; Android throws if content is
        // already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // Any size of 0 or below, negatives included, falls back to WRAP_CONTENT rather than a
        // pixel size.
        params.width = width > 0 ? Utils.dp2px(context, width) : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = height > 0 ? Utils.dp2px(context, height) : WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
