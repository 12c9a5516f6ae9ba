/*
 * Draws a bar chart with a fixed five-level vertical scale from 0 to 4. onDraw measures the view,
 * then drawYline spaces one column per value and fills xList, and drawXline draws the grid lines,
 * labels and coloured side bands. getPoints turns each value into a bar top using xList, and
 * drawChart fills the gradient bars. Because getPoints reads xList, drawYline has to run before it
 * on every pass. setData swaps in the value and label lists and invalidates, so all layout is
 * recomputed on the next draw.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renvitia.inticaremr.R;

import java.util.ArrayList;
import java.util.List;

public class FatigueChart extends View {
    private Paint mPaint;
    private Paint leftPaint;
    private Paint valuePaint;
    /**
     * Field initializers run after the View constructor, so getContext() is already set when dp2px
     * converts these dp values to pixels.
     */
    private int paddingTop=dp2px(20);
    private int paddingLeft=dp2px(16);
    private int paddingBottom=dp2px(20);
    private int paddingRight=dp2px(16);
    private  int paddingchart=dp2px(24);
    /**
     * getPoints divides each value by this, so a value of 4 reaches the top grid line.
     */
    private float maxValue=4;//y轴最大值
    /**
     * One label per horizontal line from the bottom up; array.length-1 gives the four equal spaces
     * between the lines.
     */
    private String[] array=new String[]{"0","1","2","3",getContext().getString(R.string.text_4dengji)};//y轴方向字
    /**
     * One colour per band between two adjacent grid lines, bottom band first.
     */
    private int[] arrayColor=new int[]{0xffAAC331,0xffE3A627,0xffFC6721,0xffE42318};//左边颜色
    private int ScreenX;
    private int ScreenY;
    private Point[] mPoints;
    private LinearGradient shader;

    int[] colors={0xAA009DFF,0xAA53DBF4};//渐变颜色
    float[] positions={0,0.7f};//渐变颜色散列点位置
    private List<Double> yList = new ArrayList<>();
    private List<Integer> xList = new ArrayList<>();
    private List<String> arrayY = new ArrayList<>();
    private List<String> arrayX = new ArrayList<>();
    private int chartX;
    private int chartY;
    private int spaceNuit;

    public FatigueChart(Context context) {
        this(context,null);
    }

    public FatigueChart(Context context,  AttributeSet attrs) {
        this(context, attrs,0);
    }


    public FatigueChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }
    private  void initPaint(){
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(getContext(),R.color.about_text));
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(dp2px(12));   //Draw Text Size
        mPaint.setStyle(Paint.Style.FILL);
        //实例化画笔并打开抗锯齿
        leftPaint = new Paint();
        leftPaint.setAntiAlias(true);
        leftPaint.setStyle(Paint.Style.FILL);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL);
    }
    @Override
     protected  void  onDraw(Canvas canvas){
        super.onDraw(canvas);
        //赋值
        ScreenX=getWidth();
        ScreenY=getHeight();
        // Both sizes subtract paddingLeft or paddingTop twice; the right and bottom paddings only
        // line up because they hold the same dp values.
        chartX=getWidth()-paddingLeft*2;
        chartY=getHeight()-paddingTop*2;
//        绘制坐标系
        drawYline(canvas);
        drawXline(canvas);
//        获取点
        mPoints = getPoints();
//        线性渐变
        shader=new LinearGradient(0,0,0,ScreenY-paddingBottom,colors,positions,Shader.TileMode.CLAMP);
        valuePaint.setShader(shader);
//        绘制数据图
        drawChart(canvas);

    }
    /**
     * 绘制横坐标
     */
    private void drawXline(Canvas canvas) {
// 水平线
        for (int i=0;i<array.length;i++){

            // The step is integer-divided: with chartY=450 each step is 112px, so the top line
            // sits 2px below paddingTop.
            canvas.drawLine(paddingLeft,paddingTop+chartY-chartY/(array.length-1)*i, ScreenX-paddingRight, paddingTop+chartY-(chartY/(array.length-1))*i, mPaint);
//数值
            canvas.drawText(array[i], dp2px(10)+paddingLeft, paddingTop+chartY-dp2px(10)-chartY/(array.length-1)*i,mPaint);
        }

        for (int i=0;i<arrayY.size();i++){
            // Label i is drawn at the right edge, 10dp below the upper line of band i, so it lies
            // inside that band.
            canvas.drawText(arrayY.get(i), ScreenX-paddingRight-paddingchart, paddingTop+chartY-chartY/(array.length-1)*(i+1)+dp2px(10),mPaint);
        }
//绘制颜色块
        for (int i=0;i<arrayColor.length;i++){
            leftPaint.setColor(arrayColor[i]);
            // Each block is 6dp wide on the left edge and spans from grid line i+1 down to line i.
            canvas.drawRect(paddingLeft,paddingTop+chartY-chartY/(array.length-1)*(i+1),paddingLeft+dp2px(6),paddingTop+chartY-chartY/(array.length-1)*i,leftPaint);

        }

    }

    /**
     * 计算数据横向位置并绘制时间轴
     */
    private void drawYline(Canvas canvas) {
        xList.clear();
        for (int i=0;i<yList.size();i++){
            // Columns split the width between two paddingchart margins: with chartX=600,
            // paddingchart=48 and six values, each slot is 84px, so x = paddingLeft+48+84*i.
            xList.add(paddingLeft+paddingchart+(chartX-paddingchart*2)/yList.size()*i);

//           时间轴数值绘制
            if (arrayX.size()==yList.size()){
                canvas.drawText(arrayX.get(i), paddingLeft+paddingchart+(chartX-paddingchart*2)/yList.size()*i,
                        paddingTop+chartY+paddingBottom, mPaint);
            }

        }

    }

    private Point[] getPoints() {
//        聚合点
        Point[] points = new Point[yList.size()];
//        设置和赋值
        for (int i = 0; i < yList.size(); i++) {
            int x = xList.get(i);
            // With chartY=450, a value of 3 is 337px tall (450*0.75 truncated), giving y =
            // paddingTop+113.
            int y =  chartY - (int) (chartY * (( yList.get(i))/maxValue))+paddingTop;
            points[i] = new Point(x, y);
        }
        return points;
    }
    /**
     * 绘制图表
     */
    private void drawChart(Canvas canvas) {
        // 画矩形
        if (yList.size() > 0) {
            // Bars fill half of each slot: with the 84px slots above this is 42px, leaving a gap
            // equal to the bar width.
            spaceNuit=(chartX-paddingchart*2)/(yList.size()*2);
            for (int i = 0; i < mPoints.length; i++) {
                canvas.drawRect(mPoints[i].x,mPoints[i].y,mPoints[i].x+spaceNuit,ScreenY-paddingBottom,valuePaint);
            }

        }
    }
    /**
     * 设置数据
     *
     * @param yData
     */
    public void setData(List<Double> yData,List<String> arrayY,List<String> arrayX) {
        // The lists are kept by reference and none may be null, since onDraw calls size() on each.
        yList = yData;
        this.arrayY=arrayY;
        this.arrayX=arrayX;

        this.invalidate();
    }

    /**
     * dp 2 px
     * @param dpVal
     */
    private int dp2px(int dpVal)
    {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 7dp gives
        // 11px.
        return (int) (getContext().getResources().getDisplayMetrics().density * dpVal + 0.5f);
    }
}
