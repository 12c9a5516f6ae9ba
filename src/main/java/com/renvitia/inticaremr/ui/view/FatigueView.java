/*
 * Draws the same kind of gradient bar chart on a 0 to 200 scale. Its grid lines are placed at
 * their parsed label values, so the five lines are unevenly spaced. onDraw measures the view and
 * draws the grid lines, labels and side bands, then drawYline fills xList. getPoints reads xList
 * to turn each value into a bar top before drawChart fills the bars. setData replaces the data and
 * label lists and invalidates, so every measurement is redone on the next draw.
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

public class FatigueView extends View {
    private Paint mPaint;
    private Paint leftPaint;
    private Paint valuePaint;
    /**
     * Field initializers run after the View constructor, so getContext() is already set when dp2px
     * converts these values.
     */
    private int paddingTop=dp2px(20);
    private int paddingLeft=dp2px(16);
    private int paddingBottom=dp2px(20);
    private int paddingRight=dp2px(16);
    private  int paddingchart=dp2px(24);
    /**
     * An int, cast to float below so the per-unit scale chartY/maxValue keeps its fraction for
     * any chart height.
     */
    private int maxValue=200;//y轴最大值
    /**
     * Each label must parse as an integer no larger than maxValue, since drawXline places its line
     * at that value; band i spans from array[i] to array[i+1].
     */
    String[] array=new String[]{"0","10","50","100","200"};//y轴方向字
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


    public FatigueView(Context context) {
        this(context,null);
    }

    public FatigueView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    public FatigueView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        leftPaint.setTextSize(dp2px(12));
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
        chartX=getWidth()-paddingLeft*2;
        chartY=getHeight()-paddingTop*2;
//        绘制坐标系
        drawXline(canvas);
        drawYline(canvas);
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

            // With chartY=450 the scale is 2.25px per unit, so the line for "50" sits 112.5px above
            // the baseline.
            canvas.drawLine(paddingLeft,paddingTop+chartY-(chartY/(float)maxValue)*Integer.parseInt(array[i]), ScreenX-paddingRight, paddingTop+chartY-((chartY/(float)maxValue))*Integer.parseInt(array[i]), mPaint);
//数值
            canvas.drawText(array[i], dp2px(10)+paddingLeft,paddingTop-dp2px(2)+chartY-(chartY/(float)maxValue)*Integer.parseInt(array[i]),mPaint);
        }

        for (int i=0;i<arrayY.size();i++){
            // Label i goes 10dp under line i+1, inside band i; arrayY may hold at most four
            // entries, because entry i reads array[i+1].
            canvas.drawText(arrayY.get(i), ScreenX-paddingRight-paddingchart,paddingTop+chartY-((chartY/(float)maxValue))*Integer.parseInt(array[i+1])+dp2px(10),mPaint);
        }
//绘制颜色块
        for (int i=0;i<arrayColor.length;i++){
            leftPaint.setColor(arrayColor[i]);
            // With chartY=450, the first band (0 to 10) is only 22.5px tall, while the last (100
            // to 200) is 225px.
            canvas.drawRect(paddingLeft,paddingTop+chartY-((chartY/(float)maxValue))*Integer.parseInt(array[i+1]),paddingLeft+dp2px(6),paddingTop+ chartY-(chartY/(float)maxValue)*Integer.parseInt(array[i]),leftPaint);

        }

    }

    /**
     * 计算数据横向位置并绘制时间轴
     */
    private void drawYline(Canvas canvas) {
        xList.clear();
        for (int i=0;i<yList.size();i++){
            // Columns divide the width between two paddingchart margins: chartX=600,
            // paddingchart=48 and four values give 126px slots at paddingLeft+48+126*i.
            xList.add(paddingLeft+paddingchart+(chartX-paddingchart*2)/yList.size()*i);

//           时间轴数值绘制
            if (arrayX.size()==yList.size()){
                canvas.drawText(arrayX.get(i), paddingLeft+paddingchart+(chartX-paddingchart*2)/yList.size()*i,
                        paddingTop+chartY+paddingBottom, mPaint);
            }

        }

    }
    /**
     * 绘制图表
     */
    private void drawChart(Canvas canvas) {
        // 画矩形
        if (yList.size() > 0) {
            // Bars fill half of each slot, 63px for the 126px slots above, so the gaps equal the
            // bar width.
            spaceNuit=(chartX-paddingchart*2)/(yList.size()*2);
            // mPoints comes from getPoints in the same onDraw, so its length matches yList.
            for (int i = 0; i < mPoints.length; i++) {
                canvas.drawRect(mPoints[i].x,mPoints[i].y,mPoints[i].x+spaceNuit,ScreenY-paddingBottom,valuePaint);
            }

        }
    }

    private Point[] getPoints() {
//        聚合点
        Point[] points = new Point[yList.size()];
//        设置和赋值
        for (int i = 0; i < yList.size(); i++) {
            int x = xList.get(i);
            // The per-unit scale is applied first: with chartY=450, a value of 37.5
            // gives 84px above the baseline.
            int y =  chartY - (int) (yList.get(i) * (chartY/(float)maxValue))+paddingTop;
            points[i] = new Point(x, y);
        }
        return points;
    }


    /**
     * dp 2 px
     * @param dpVal
     */
    private int dp2px(int dpVal)
    {
        // The 0.5 rounds to the nearest pixel before the int cast: density 1.5 turns 7dp into
        // 11px.
        return (int) (getContext().getResources().getDisplayMetrics().density * dpVal + 0.5f);
    }
    /**
     * 设置数据
     *
     * @param yData
     */
    public void setData(List<Double> yData,List<String> arrayY,List<String> arrayX) {
        // The lists are kept by reference and must be non-null, since onDraw calls size() on each.
        yList = yData;
        this.arrayY=arrayY;
        this.arrayX=arrayX;

        this.invalidate();
    }
}
