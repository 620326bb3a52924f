/*
 * Draws a temperature-over-time chart as an Android View: a left axis labelled from 42 down to 34
 * degrees (shown in Celsius or Fahrenheit), a time axis for a one-hour, six-hour or one-day
 * window, and each reading as a filled blue column joined to the next reading. updateYvalue and
 * updateShijianduan fill the label lists and request a redraw. onDraw then runs drawX and drawY,
 * which measure the plot area into x0, y0, x and y, before drawChart converts each reading to
 * pixels through countXY. Readings are placed by their hour, minute and second, measured from
 * startTime.
 */
package com.misarex.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.misarex.bean.DataObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewStickChartBase extends View {

    /**
     * Temperature range of the plot in degrees Celsius; readings are scaled between these even
     * when the labels show Fahrenheit.
     */
    private int Y_MAX_VALUE = 42;
    private int Y_MIN_VALUE = 34;

    /**
     * Number of horizontal rows; init recomputes it as 42 - 34 + 1 = 9, one per whole degree.
     */
    private int X_LINE_COUNT = 9;
    /**
     * Number of time positions; drawY reads this many entries from xKeduList, so xNum + 1 must be
     * at least 7.
     */
    private int Y_LINE_COUNT = 7;
    private List<String> xKeduList;
    private List<String> yKeduList;

    private Paint xPaint;
    private Paint xxPaint;
    private Paint yPaint;
    private Paint yyPaint;
    private Paint xValue;
    private Paint yValue;
    private Paint xCenterPaint;
    private Paint xCenterTextPaint;
    private Paint chartPaint;

    /**
     * Length of the time window in milliseconds, which drawChart turns into pixels per
     * millisecond.
     */
    private long xTotalTime;

    /**
     * Time labels are made for i = 0..xNum, giving 7 labels.
     */
    private int xNum = 6;
    /**
     * Row index, counted from the top, of the threshold temperature; setJingBaoXian keeps it in
     * step with jingbaoxianTemper.
     */
    private int jingbaoxian = 4;
    private int jingbaoxianTemper = 38;

    /**
     * 0 shows Celsius labels, 1 Fahrenheit.
     */
    private int tType = 0;

    /**
     * Pixels per millisecond and pixels per degree, recomputed on every drawChart.
     */
    private double xValueBase;
    private double yValueBase;

    /**
     * First and last hour of the current window; countXY measures times from startTime.
     */
    private int startTime;
    private int endTime;

    /**
     * Left edge and baseline of the plot in pixels, set by drawX and drawY; x and y are the plot
     * width and height.
     */
    private float x0;
    private float y0;
    private double x;
    private double y;

    /**
     * Default-locale, default-time-zone formatters that pull single time fields out of a Date.
     */
    private SimpleDateFormat hourD = new SimpleDateFormat("HH");
    private SimpleDateFormat minuteD = new SimpleDateFormat("mm");
    private SimpleDateFormat secondD = new SimpleDateFormat("ss");
    private java.util.List<DataObject> mDataObject;

    public NewStickChartBase(Context context) {
        super(context);
        init();
    }

    public NewStickChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewStickChartBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * X_LINE_COUNT must be set before updateYvalue, whose loop runs over it; the window starts as
     * the whole current day.
     */
    private void init() {
        initPaint();
        mDataObject = new ArrayList<DataObject>();
        xKeduList = new ArrayList<String>();
        yKeduList = new ArrayList<String>();
        X_LINE_COUNT = Y_MAX_VALUE - Y_MIN_VALUE + 1;
        updateYvalue();
        updateShijianduan(TimeType.one_day,new Date());
    }

    /**
     * Builds one label per row, top row first; with tType 0 the rows read 42.0 down to 34.0.
     */
    private void updateYvalue(){
        yKeduList.clear();
        for (int i = 0; i < X_LINE_COUNT; i++) {
            String temper = "";
            if(tType == 0){
                temper = temper+(Y_MAX_VALUE - i)+".0";
            }else if(tType == 1){
                // Rounded to one decimal, so 42 gives 107.6.
                temper = temper+Math.round(((Y_MAX_VALUE - i) * 1.8 + 32) * 10) / 10.0;
            }
            yKeduList.add(temper);
        }
        postInvalidate();
    }

    /**
     * The list is kept by reference, not copied, and must not be null because drawChart calls
     * size() on it.
     */
    public void setData(List<DataObject> list){
        mDataObject = list;
        postInvalidate();
    }

    /**
     * Example: 38 lies strictly between 34 and 42, so jingbaoxian becomes 42 - 38 = 4; 42 or 34
     * themselves fall back to row 4. No redraw is requested here.
     */
    public void setJingBaoXian(int temper){
        jingbaoxianTemper = temper;
        if(temper<Y_MAX_VALUE && temper>Y_MIN_VALUE){
            jingbaoxian = Y_MAX_VALUE - temper;
        }else{
            jingbaoxian = 4;
        }
    }

    /**
     * Only the labels change; readings are still plotted on the Celsius scale.
     */
    public void setTemperatureType(int type){
        tType = type;
        updateYvalue();
    }
    /**
     * Rebuilds the time labels for the window containing date and sets startTime, endTime and
     * xTotalTime; on a ParseException the label list stays empty and the error is only printed.
     */
    public void updateShijianduan(TimeType tt,Date date){
        try{
            xKeduList.clear();
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            int hour = Integer.parseInt(hourD.format(date));
            int start_time = 0;
            Date start = null;
            int space = 0;
            if(tt == TimeType.one_hour){
                String hourText = hour+"";
                if(hour<10){
                    hourText = "0"+hour;
                }
                // Parsing a bare time yields that time on the epoch day, so formatting start plus
                // i steps gives back clock labels; for hour 9 the labels run from 09:00:00 to
                // 10:00:00 in 10-minute steps.
                start = formatter.parse(hourText+":00:00");
                space = 1000*60*10;
                start_time =  hour;
                endTime = hour+1;
                xTotalTime = 1000 * 60 * 60;
            }else if(tt == TimeType.six_hour){
                // The hour picks a six-hour block: hour 14 gives labels 12:00:00 to 18:00:00, one
                // per hour.
                if(hour >= 0 && hour < 6){
                    start = formatter.parse("00:00:00");
                    start_time = 0;
                }else if(hour >=6 && hour < 12){
                    start = formatter.parse("06:00:00");
                    start_time = 6;
                }else if(hour >=12 && hour < 18){
                    start = formatter.parse("12:00:00");
                    start_time = 12;
                }else{
                    start = formatter.parse("18:00:00");
                    start_time = 18;
                }
                space = 1000 * 60 * 60;
                endTime = start_time + 6;
                xTotalTime =  1000 * 60 * 60 * 6;
            }else{
                // One day uses 4-hour steps, so the seventh label is 24:00, which formats as
                // 00:00:00.
                start = formatter.parse("00:00:00");
                space = 1000 * 60 * 60 *4;
                xTotalTime =  1000 * 60 * 60 * 24;
                start_time = 0;
                endTime = 24;
            }
            startTime = start_time;
            for(int i=0;i<=xNum;i++){
                // space * i is int arithmetic; the largest product, 4 hours times 6, is 86,400,000
                // ms and fits.
                String label = formatter.format(new Date(start.getTime() + space *i));
                System.out.println(label);
                xKeduList.add(label);
            }
            System.out.println("=====================================================");
            postInvalidate();
        }catch(ParseException err){
            err.printStackTrace();
        }
    }

    private void initPaint() {
        float[] pathEffect = {5, 5, 5, 5};
        DashPathEffect dashPathEffect = new DashPathEffect(pathEffect, 1);
        xxPaint = new Paint();
        xxPaint.setStyle(Paint.Style.STROKE);
        xxPaint.setColor(Color.GRAY);
        xxPaint.setAntiAlias(true);
        xxPaint.setStrokeWidth(2);

        xPaint = new Paint();
        xPaint.setStyle(Paint.Style.STROKE);
        xPaint.setColor(Color.GRAY);
        xPaint.setAntiAlias(true);
        xPaint.setPathEffect(dashPathEffect);
        xPaint.setStrokeWidth(2);

        xValue = new Paint();
        xValue.setStyle(Paint.Style.STROKE);
        xValue.setColor(Color.rgb(0, 139, 69));
        xValue.setAntiAlias(true);
        xValue.setStrokeWidth(2);
        xValue.setTextSize(20);

        yyPaint = new Paint();
        yyPaint.setStyle(Paint.Style.STROKE);
        yyPaint.setColor(Color.GRAY);
        yyPaint.setAntiAlias(true);
        yyPaint.setStrokeWidth(2);

        yPaint = new Paint();
        yPaint.setStyle(Paint.Style.STROKE);
        yPaint.setColor(Color.GRAY);
        yPaint.setAntiAlias(true);
        yPaint.setPathEffect(dashPathEffect);
        yPaint.setStrokeWidth(2);

        yValue = new Paint();
        yValue.setStyle(Paint.Style.STROKE);
        yValue.setColor(Color.rgb(0, 139, 69));
        yValue.setAntiAlias(true);
        yValue.setStrokeWidth(2);

        float[] centerPath = {15, 15, 15, 15};
        DashPathEffect centerPathEffect = new DashPathEffect(centerPath, 2);

        xCenterPaint = new Paint();
        xCenterPaint.setStyle(Paint.Style.STROKE);
        xCenterPaint.setColor(Color.RED);
        xCenterPaint.setAntiAlias(true);
        xCenterPaint.setPathEffect(centerPathEffect);
        xCenterPaint.setStrokeWidth(2);

        xCenterTextPaint = new Paint();
        xCenterTextPaint.setStyle(Paint.Style.STROKE);
        xCenterTextPaint.setColor(Color.RED);
        xCenterTextPaint.setAntiAlias(true);
        xCenterTextPaint.setStrokeWidth(2);
        xCenterTextPaint.setTextSize(20);

        chartPaint = new Paint();
        chartPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        chartPaint.setColor(Color.BLUE);
        chartPaint.setAntiAlias(true);
        chartPaint.setStrokeWidth(2);
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 9 dp gives 13.5 + 0.5 = 14.
     */
    public int dip2px(float dipValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * The order matters: drawX and drawY set x0, y0, x and y, which drawChart reads.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawX(canvas);
        drawY(canvas);
        drawChart(canvas);
    }

    /**
     * Draws the temperature labels down the left side and the baseline, and records the plot's
     * left edge and width.
     */
    private void drawX(Canvas canvas) {
        float startX = dip2px(30);
        float startY = dip2px(20);
        float endX = getWidth() - dip2px(5);
        float endY = dip2px(20);

        // Integer division, so row spacing is a whole number of pixels; with 9 rows the height
        // minus 35 dp is split into 8 gaps.
        float length = (getHeight() - dip2px(35)) / (X_LINE_COUNT - 1);
        x = endX - startX;
        x0 = startX;
        float x_textY = startY + dip2px(2);
        float yValueDrawStartX = dip2px(9);
        String units = "";
        if(tType == 0){
            units = "\u00b0C";
        }else{
            units = "\u00b0F";
        }
        canvas.drawText(units, startX, dip2px(12), xValue);
        for (int i = 0; i < X_LINE_COUNT; i++) {
            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
            startY += length;
            endY += length;
            // only the bottom line is drawn
            if(i == X_LINE_COUNT-1){
                canvas.drawPath(path, xxPaint);
            }
            canvas.drawText(yKeduList.get(i), yValueDrawStartX, x_textY, xValue);
            x_textY += length;
        }
    }

    /**
     * Draws the left axis line and the time labels under it, and records the baseline and plot
     * height.
     */
    private void drawY(Canvas canvas) {
        float startX = dip2px(30);
        float startY = dip2px(20);
        float endX = dip2px(30);
        float endY = getHeight() - dip2px(17);

        // Also whole-pixel spacing, splitting the width into 6 gaps for the 7 labels.
        float length = (getWidth() - dip2px(32.5f)) / (Y_LINE_COUNT - 1);
        y = endY - startY;
        y0 = endY;
        for (int i = 0; i < Y_LINE_COUNT; i++) {
            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
            // The first label starts at the axis, middle ones are shifted 14 dp left, and the last
            // is placed 28 dp from the right edge whatever the spacing.
            if(i==0){
                canvas.drawPath(path, yyPaint);
                canvas.drawText(xKeduList.get(i), startX, endY + dip2px(10), xValue);
            }else if(i>0 && i<Y_LINE_COUNT-1){
                canvas.drawText(xKeduList.get(i), startX-dip2px(14), endY + dip2px(10), xValue);
            }else{
                canvas.drawText(xKeduList.get(i), getWidth()-dip2px(28), endY + dip2px(10), xValue);
            }
            startX += length;
            endX += length;
        }
    }

    /**
     * Each reading becomes a closed shape from the baseline up to its value, across to the next
     * reading's value and back down, so consecutive readings form filled columns; the last reading
     * draws only its vertical edge.
     */
    private void drawChart(Canvas canvas) {
        xValueBase = x / xTotalTime;
        yValueBase = y / (Y_MAX_VALUE - Y_MIN_VALUE);
        int size = mDataObject.size();

        for(int i=0;i<size;i++){
            DataObject d = mDataObject.get(i);
            // Readings below the 34-degree floor are not drawn.
            if(d.getValue()<34){
                continue;
            }
            XY xy = countXY(d);
            Path path = new Path();
            // A negative x means the reading's hour is before startTime; such readings are
            // skipped.
            if(xy.getX() < 0 || xy.getY() <0){
                continue;
            }
            path.moveTo((float) (x0 +xy.getX()), y0);
            path.lineTo((float) (x0 + xy.getX()), (float) (y0-xy.getY()));
            if(i+1 < size){
                XY xy1 = countXY(mDataObject.get(i+1));
                // If the next reading falls outside the plot, the current one is not drawn either,
                // not even its vertical edge.
                if(xy1.getX() < 0 || xy1.getY() <0){
                    continue;
                }
                path.lineTo((float) (x0 + xy1.getX()), (float) (y0-xy1.getY()));
                path.lineTo((float) (x0 + xy1.getX()), y0);
            }
            if(i == size-1){
                System.out.println(xy);
            }
            canvas.drawPath(path, chartPaint);
        }
    }

    /**
     * Example: in the 12:00 window, a reading of 38 at 14:30:00 gives times = 2 * 3,600,000 + 30 *
     * 60,000 = 9,000,000 ms, and y = (38 - 34) * yValueBase, half the plot height. The date part
     * is ignored, so readings from different days land in the same place.
     */
    private XY countXY(DataObject d) {
        XY xy = new XY();
        int hour = Integer.parseInt(hourD.format(d.getTime()));
        int minute = Integer.parseInt(minuteD.format(d.getTime()));
        int second = Integer.parseInt(secondD.format(d.getTime()));
        int times = (hour - startTime) * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000;
        double xv = (long)times * xValueBase;
        double yv = (d.getValue()-Y_MIN_VALUE)* yValueBase;
        xy.setX(xv);
        xy.setY(yv);
        return xy;
    }

    /**
     * Pixel offsets of a reading from the plot origin, x rightwards and y upwards.
     */
    private class XY{
        double x;
        double y;
        public double getX() {
            return x;
        }
        public void setX(double x) {
            this.x = x;
        }
        public double getY() {
            return y;
        }
        public void setY(double y) {
            this.y = y;
        }
    }

    /**
     * Windows accepted by updateShijianduan; any value other than one_hour or six_hour is treated
     * as a full day.
     */
    public static enum TimeType{
        one_hour,
        six_hour,
        one_day;
    }
}
