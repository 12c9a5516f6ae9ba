/*
 * Draws a gauge: a scale bitmap centered at the bottom edge, and a thin white bar that pivots on
 * the middle of that bitmap and is turned by degree. paramsInit must be called with the view's
 * size before anything appears, because onDraw returns early until paramsInit has built the paint
 * and bitmaps. onDraw positions everything from those stored sizes, not from the view's own
 * bounds. setPanelDegree changes the angle and can be called from any thread.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.util.Utils;

public class PanelView extends View {
  private Context mContext;  // 该CustomView的上下文
  private Resources res;

  /**
   * custom的参数
   */

  private int viewWidth;  // 控件宽度
  private int viewHeight;  // 控件高度

  int bitmapW_point;  // point宽度
  int bitmatH_point;  // point高度

  int bitmapW_zhen;  // 指针宽度
  int bitmatH_zhen;  // 指针高度

  /**
   * Set only at the end of paramsInit; until then onDraw draws nothing.
   */
  private boolean initFlag = false;  //是否初始化成功

  /**
   * custom的各类对象
   */

  Paint paint;

  Bitmap bitmap_point;  // bitmap,刻度
  Bitmap bitmap_zhen;  // bitmap 表针
  RectF rect_zhen;
  int rectw;
  int recth;

  /**
   * Angle in degrees; onDraw rotates by degree - 180, so 0 points the bar left, 90 points it up
   * and 180 points it right.
   */
  float degree = 0;  //转动角度

  public PanelView(Context context) {
    super(context);

    mContext = context;
    res = context.getResources();
  }

  public PanelView(Context context, AttributeSet attrs) {
    super(context, attrs);

    mContext = context;
    res = context.getResources();
  }

  public PanelView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    mContext = context;
    res = context.getResources();
  }

  /**
   * 函数：paramsInit
   * 说明：参数初始化
   * @param width 控件宽度
   * @param height 控件高度
   */
  public void paramsInit(int width, int height){
    viewWidth = width;  // 控件宽度设置
    viewHeight = height;  // 控件高度设置

    bitmapW_point = Utils.dp2px(mContext, 7);
    bitmatH_point = Utils.dp2px(mContext, 7);

    bitmapW_zhen = Utils.dp2px(mContext, 19);
    bitmatH_zhen = Utils.dp2px(mContext, 16);

    // The bar is 19 dp long and 1 dp thick and is drawn from the pivot outward along the rotated x
    // axis.
    rectw = Utils.dp2px(mContext, 19);
    recth = Utils.dp2px(mContext, 1);
    paint = new Paint();  ///定义画笔
    paint.setColor(getResources().getColor(R.color.white));
    paint.setStrokeWidth(Utils.dp2px(mContext, 1));
    paint.setAntiAlias(true); // 设置画笔为抗锯齿
    paint.setStyle(Paint.Style.FILL);  //设置是否空心

    initResource();
    initFlag = true;
  }

  /**
   * 加载刻度和指针资源
   */
  private void initResource() {//区域3  加载BitMap

    // 加载Bitmap资源，并且根据屏幕大小实时的调整Bitmap的显示大小  P（图片，显示宽度，显示高度）
    bitmap_point = BitmapFactory.decodeResource(getResources(), R.mipmap.image_biaopan_point);
    // extractThumbnail scales and center-crops the image to 7 by 7 dp.
    bitmap_point = ThumbnailUtils.extractThumbnail(bitmap_point, bitmapW_point, bitmatH_point);

    Bitmap tmp = BitmapFactory.decodeResource(getResources(), R.mipmap.image_zhizhen);
    rect_zhen = new RectF(0, 0, rectw, recth);
    bitmap_zhen = ThumbnailUtils.extractThumbnail(tmp, bitmapW_zhen, bitmatH_zhen);
  }

  @Override
  protected void onDraw(Canvas canvas) {//区域4
    super.onDraw(canvas);
    if(!initFlag) {//判断是否已经完成初始化，若完成则进行绘图
      return;
    }

    // 绘制刻度
    canvas.drawBitmap(bitmap_point, (viewWidth - bitmapW_point) / 2,  viewHeight - bitmatH_point, paint);

    // 指针
    canvas.save();
    // The pivot is centered horizontally and sits vertically at the middle of the scale bitmap,
    // raised by half the bar's thickness.
    canvas.translate(viewWidth / 2, viewHeight - bitmatH_point / 2 - recth / 2);
    canvas.rotate(degree - 180);
    canvas.drawRect(rect_zhen, paint);
    // restore() drops the translate and rotate so they do not carry into later drawing.
    canvas.restore();
    // Requests another frame after each draw, so the view keeps redrawing.
    invalidate();
  }

  /**
   * 设置指针转动角度
   */
  public void setPanelDegree(float d){
    degree = d;
    // Unlike invalidate, postInvalidate may be called from a thread other than the UI thread.
    this.postInvalidate();
  }
}
