/*
 * Android view that plots time-stamped temperature readings as filled area segments over a grid,
 * drawing into an offscreen bitmap that onDraw copies to the screen. updateShijianduan picks an
 * hour window and its time labels, and setData, addData and addDataInThread fill a shared list,
 * filtered by value and window. onDraw redraws grid, labels and alarm line when isFirstDraw is
 * set. When isDrawChat is set, drawChart then plots points from position onward, so earlier
 * segments stay on the bitmap. drawX and drawY must run before the pixel scales are derived,
 * because they set the axis lengths and origin.
 */
package com.misarex.graph;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.misarex.bean.DataObject;
import com.misarex.finals.Constants;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewStickChart extends View{
    /**
     * 画布
     */
    private Bitmap mDrawBitmap;
    /**
     * Offscreen canvas over mDrawBitmap; drawing accumulates there between frames, so drawChart
     * can add just the new points.
     */
    private Canvas mDrawCanvas;
    private Paint mDrawPaint;
    /**
     * Plotted range in Celsius: Y_MIN_VALUE sits on baseline y0 and Y_MAX_VALUE at the top, so 38
     * lies halfway (4 of 8 degrees).
     */
    private int Y_MAX_VALUE = 42;
    private int Y_MIN_VALUE = 34;
    private int X_LINE_COUNT = 9 ;//X轴的格子条数
    /**
     * Number of vertical grid lines drawn by drawY; each takes a label from xKeduList by index, so
     * that list needs at least this many entries (xNum + 1 = 7).
     */
    private int Y_LINE_COUNT = 7 ;
    private int xNum = 6;  //显示的时间刻度个数
    private float jingbaoxianTemper = 38.5f;  //用户设置的警报温度值
    private int tType = 0;  //用户显示的温度类型:0-> C ;  其他-> F
    /**
     * Length of the shown window in milliseconds, set by updateShijianduan; the x-axis length
     * divided by it gives xValueBase.
     */
    private long xTotalTime;
 
    private float x0; //原点x坐标
    private float y0; //原点y坐标
    private double x;//X轴实际长度
    private double y;//Y轴实际长度
    /**
     * Pixels per millisecond along x and pixels per degree along y, derived in onDraw and
     * drawChart.
     */
    private double xValueBase;//画图的基本数据，像素点比例
    private double yValueBase;
    
    /**
     * With endTime, a half-open hour range [startTime, endTime) that isInPeriod and countXY
     * accept.
     */
    private int startTime ; //刻度圆点的开始时间点
    private int endTime ;   //刻度圆点的结束时间点
    
    /**
     * Told before and after each reDraw pass.
     */
    private ChangeListener mChangeListener;


    public NewStickChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NewStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewStickChart(Context context) {
        super(context);
        init();
    }
    

    /**
     * 柱状图数据对象集合
     */
    private List<DataObject> mDataObject;

    /**
     * 画笔
     */
    private Paint
            xxPaint,//x轴最下面那条线
            xPaint,//x轴线
            xValue,//x轴坐标值
            yyPaint,//Y轴的最右边那条线
            yPaint, //y轴
            yValue,//y轴
    	
    		chartPaint;//柱状图颜色
    private Paint xCenterPaint; //中心虚线
    private Paint xCenterTextPaint;// 中心虚线文本画笔

    /**
     * 坐标轴刻度值，以数组形式表现
     */
    private List<String> xKeduList, yKeduList;
    private SimpleDateFormat  hourD,minuteD, secondD;// 小时、分钟、秒的格式化对象
    /**
     * True just while reDraw runs; addDataInThread then stores the point without requesting a
     * redraw.
     */
    private boolean isReDraw = false ;
    
    /**
     * Index in mDataObject where the next drawChart pass starts; 0 means replot every point.
     */
    private int position = 0;
    private SharedPreferences spf;

    private void init() {
    	spf = getContext().getSharedPreferences(Constants.PREFERENCE_NAME,
    			Context.MODE_PRIVATE);
    	// The stored index counts tenths of a degree above 35; the default 35 gives 38.5, as
    	// Settings shows, and index 30 gives 38.0.
    	jingbaoxianTemper = (float) (spf.getInt("warnTemperatureSelectIndex", 35) * 0.1 + 35.0);
        hourD = new SimpleDateFormat ("HH");
        minuteD = new SimpleDateFormat ("mm");
        secondD = new SimpleDateFormat ("ss");    
        initPaint();
        mDataObject = new ArrayList<DataObject>();
        xKeduList = new ArrayList<String>(); yKeduList = new ArrayList<String>();
        // One grid row per whole degree: 42 - 34 + 1 = 9; updateYvalue below reads this count, so
        // it must be set first.
        X_LINE_COUNT = Y_MAX_VALUE - Y_MIN_VALUE +1 ;
        
        updateYvalue();   //通用
        
        // The whole-day range (hours 0 to 24) lets isInPeriod accept any hour until another period
        // is chosen.
        updateShijianduan(TimeType.one_day, new Date());
    }
    /**
     * Builds one label per row from Y_MAX_VALUE down, 42.00 to 34.00 in Celsius, or converted,
     * e.g. 42 * 1.8 + 32 gives 107.60; isFirstDraw makes the next onDraw repaint the grid.
     */
    private void updateYvalue(){
        yKeduList.clear();
        double value;
        //通用
        for (int i=0 ; i< X_LINE_COUNT ; i++){
            if(tType == 0)
            {value = Y_MAX_VALUE -i;}
            else {value = (Y_MAX_VALUE -i)*1.8 + 32 ;}
            DecimalFormat myFormatter = new DecimalFormat("#.00");
            String s = myFormatter.format(value);
            yKeduList.add(s);
        }
        isFirstDraw = true;
        invalidate();
    }
    
    public void setData(List<DataObject> dObjects){
    	// Keeps the caller's list itself, or a new empty one for null. Later addData calls append
    	// to it.
    	mDataObject = dObjects != null ? dObjects : new ArrayList<DataObject>() ;
    	
    	position = 0 ;
    	// Chart drawing is requested only when there is something to plot.
    	if(dObjects != null && dObjects.size() > 0)
    		isDrawChat = true ;
    	else 
    		isDrawChat = false ;
    	
    	// With position at 0, the next onDraw erases the bitmap and replots every point.
    	isFirstDraw = true ;
    	invalidate();
    }
    /**
     * UI-thread entry: drops readings at or below 34 or outside the current hour window, appends
     * under the list lock and invalidates; the next onDraw plots from position onward.
     */
    public void addData(DataObject dObject){
    	
    	if(dObject.value <=34f)
    	{
    		return ;
    	}
    	
    	if(!isInPeriod(dObject))
    	{
    		return ;
    	}    
    	synchronized (mDataObject) { mDataObject.add(dObject); }
    	isDrawChat = true ;
    	invalidate();
    	
    }
    /**
     * Off-UI-thread entry: keeps values in (Y_MIN_VALUE, Y_MAX_VALUE], so 34 and 42.5 are dropped
     * and 42 kept, and asks for a redraw with postInvalidate, which may be called from any thread.
     */
    public void addDataInThread(DataObject dObject){
    	
    	if(dObject.value <= Y_MIN_VALUE || dObject.value > Y_MAX_VALUE) {
    		return ;
    	}    	
    	if(!isInPeriod(dObject))
    	{
    		return ;
    	}
    	// The list may be shared with other charts and drawn on the UI thread, so adds and draws
    	// hold its lock.
    	List<DataObject> list = mDataObject;
    	synchronized (list) { list.add(dObject); }
    	if(isReDraw) {//如果在重新绘制，则不管
    		return ;
    	}
    	isDrawChat = true ;
    	postInvalidate();
    }

    /**
     * Takes the alarm level in Celsius; isFirstDraw makes the next onDraw erase the bitmap and
     * redraw the grid and the line at the new height.
     */
    public void setJingBaoXian(float temper) {
		jingbaoxianTemper = temper;
    	isFirstDraw =true ;
		invalidate();
	}
    
    /**
     * 恢复数据属性！
     */
    public void resumeData(){
    	// Replots every stored point onto the current bitmap on the next onDraw, without erasing
    	// it.
    	position = 0 ;
    	isDrawChat = true ;
    	invalidate();
    }
        
    /**
     * 0 shows Celsius labels, any other value Fahrenheit; just the labels change, and plotting
     * stays on the Celsius scale.
     */
    public void setTemperatureType(int tType){
        this.tType = tType;
        updateYvalue();
    }
    
    /**
     * 更新时间段数据
     */
    public void updateShijianduan(TimeType type, Date date){
    	// Sets the hour window, its length and seven time labels for the period containing date;
    	// one_hour at 14:25 gives 14:00:00 to 15:00:00 in 10-minute steps.
    	int stepTime;//间隔时间
        try {
            xKeduList.clear();
            SimpleDateFormat tmpSdf = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat tmpSdf1 = new SimpleDateFormat("HH");
            int shihour = Integer.parseInt(tmpSdf1.format(date));
            
            Date startDate;
            if(type ==  TimeType.one_hour){
               //设置起始和结束时间
                String shihourS = shihour < 10 ? "0"+shihour : ""+shihour;
                // Parsing a bare time of day yields a Date on the formatter's base day; the labels
                // format only the time part, so that day never shows.
                startDate = tmpSdf.parse(shihourS+":00:00");
                
                stepTime = 10*60*1000;
                startTime = shihour;
                endTime = shihour + 1 ;
                xTotalTime = 60*60*1000;
            }else if(type ==  TimeType.six_hour){
            	int jige ;
                // Four fixed six-hour blocks: hour 14 falls in 12 to 18, giving labels 12:00:00 to
                // 18:00:00 hourly.
                if(shihour >=0 && shihour < 6){
                    startDate = tmpSdf.parse("00:00:00");
                    jige = 0  ;
                } else if(shihour >=6 && shihour < 12){
                    startDate = tmpSdf.parse("06:00:00");
                    jige = 6  ;
                } else if(shihour >=12 && shihour < 18){
                    startDate = tmpSdf.parse("12:00:00");
                    jige = 12  ;
                }else {
                    startDate = tmpSdf.parse("18:00:00");
                    jige = 18 ;
                }
                
                stepTime = 60*60*1000;
                startTime = jige ;
                endTime = jige + 6 ;
                xTotalTime = 6*60*60*1000;
                
            }else{
                startDate = tmpSdf.parse("00:00:00");
                
                // Six 4-hour steps span the day; the seventh label, 24 hours on, formats back to
                // 00:00:00.
                stepTime = 4*60*60*1000;
                startTime =  0;
                endTime = 24 ;
                xTotalTime = 24*60*60*1000;
            }
            // xNum + 1 labels, one per vertical line including both ends, so drawY can index 0 to
            // 6.
            for (int i =0 ;i<=xNum  ;i++){
                long tmpLong = startDate.getTime() + i* stepTime;
                String str = tmpSdf.format(new Date(tmpLong));
                xKeduList.add(str);
            }
            isFirstDraw = true;
            invalidate();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化画笔
     *
     */
    private void initPaint() {
        /**
         * 虚线的画法：数组为交替的实线长度与空白长度，第二个参数为偏移量
         */
        DashPathEffect effects = new DashPathEffect(new float[] { 5.0f, 5.0f,
                5.0f, 5.0f }, 1);

        int color = Color.rgb(227, 227, 227);
        // the paint for x axis，x轴与y相对应的那条线
        xxPaint = new Paint();
        xxPaint.setStyle(Paint.Style.STROKE);
        xxPaint.setColor(color);
        xxPaint.setAntiAlias(true);
        xxPaint.setStrokeWidth(2);
        // the paint for x axis  y
        xPaint = new Paint();
        xPaint.setStyle(Paint.Style.STROKE);
        xPaint.setColor(color);
        xPaint.setAntiAlias(true);
        xPaint.setPathEffect(effects);
        xPaint.setStrokeWidth(2);
        // the paint for the xvalue
        xValue = new Paint();
        xValue.setStyle(Paint.Style.STROKE);
        xValue.setColor(Color.BLACK);
        xValue.setAntiAlias(true);
        xValue.setStrokeWidth(1);
        xValue.setTextSize(16);  //文字标注的大小
        // the YYY Axis
        yyPaint = new Paint();
        yyPaint.setStyle(Paint.Style.STROKE);
        yyPaint.setColor(color);
        yyPaint.setAntiAlias(true);
        yyPaint.setStrokeWidth(2);
        // the Y Axis
        yPaint = new Paint();
        yPaint.setStyle(Paint.Style.STROKE);
        yPaint.setColor(color);
        yPaint.setAntiAlias(true);
        yPaint.setPathEffect(effects);
        yPaint.setStrokeWidth(2);
        // the paint for the yvalue
        yValue = new Paint();
        yValue.setStyle(Paint.Style.STROKE);
        yValue.setColor(Color.BLACK);
        yValue.setAntiAlias(true);
        yValue.setStrokeWidth(2);
        yValue.setTextSize(16); //竖线文字标注的大小

        /** 初始化中心轴的画笔 */
        effects = new DashPathEffect(new float[] { 15.0f, 15.0f,
                15.0f, 15.0f }, 2);
        xCenterPaint = new Paint();
        xCenterPaint.setStyle(Paint.Style.STROKE);
        xCenterPaint.setColor(Color.RED);
        xCenterPaint.setAntiAlias(true);
        xCenterPaint.setPathEffect(effects);
        xCenterPaint.setStrokeWidth(2);
        // SRC mode makes the dashed alarm line replace the bitmap pixels it covers instead of
        // blending with them.
        xCenterPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC));

        xCenterTextPaint = new Paint();
        xCenterTextPaint.setStyle(Paint.Style.STROKE);
        xCenterTextPaint.setColor(Color.RED);
        xCenterTextPaint.setAntiAlias(true);
        xCenterTextPaint.setStrokeWidth(1);
        xCenterTextPaint.setTextSize(15);
        
        /** 柱状图的画笔与颜色 */
        chartPaint = new Paint();
        // Fill plus stroke turns each closed segment path into a solid area.
        chartPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        chartPaint.setColor(Color.rgb(65, 173, 213));
        chartPaint.setAntiAlias(true);
        chartPaint.setStrokeWidth(2);
    }
    

    /**
     * Set when points wait to be plotted; onDraw clears it before drawing.
     */
    private boolean isDrawChat = false ;
    /**
     * Set when grid, labels, range or alarm line change; onDraw then erases the bitmap and redraws
     * them.
     */
    private boolean isFirstDraw = true ;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);    
        Log.i("draw","onDraw");   
        // Created once at the current view size; createBitmap rejects a zero width or height, so
        // this needs a laid-out view.
        if(mDrawBitmap == null || mDrawCanvas == null)
        {
        	mDrawBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
            mDrawCanvas = new Canvas(mDrawBitmap);
        }
        if(isFirstDraw)
        {
        	isFirstDraw = false ;
        	mDrawBitmap.eraseColor(Color.TRANSPARENT);
        	// drawX sets x and x0, drawY sets y and y0, and the scales below and drawJingbao read
        	// them, so this order is required.
        	drawX(mDrawCanvas);
            drawY(mDrawCanvas);
            xValueBase = x/xTotalTime;
            yValueBase = y/(Y_MAX_VALUE - Y_MIN_VALUE);
            drawJingbao(mDrawCanvas);
            Log.i("draw","firstDraw");   
        }
        if(isDrawChat)
        {
        	isDrawChat = false ;
        	Log.i("draw","now begin drawing chart");   
        	// Same lock as the adders, so the list cannot grow while drawChart walks it.
        	synchronized (mDataObject) { drawChart(mDrawCanvas); }
        }
        
        canvas.drawBitmap(mDrawBitmap, 0, 0, mDrawPaint);
    }
    
    /**
     * Repaints grid, alarm line and every point onto the existing bitmap without erasing it,
     * flagging isReDraw and notifying the listener around the work; mDrawCanvas must already exist
     * from onDraw.
     */
    private void reDraw(){    	
        if(mChangeListener != null) {
            mChangeListener.changeStart();
        }
        isReDraw = true;
        position = 0;
        
        
        drawX(mDrawCanvas);
        drawY(mDrawCanvas);
        drawJingbao(mDrawCanvas);
        drawChart(mDrawCanvas);
        
        isReDraw = false ;
        
        if(mChangeListener != null) {
            mChangeListener.changeEnd();
        }
    }
    
    //警报线
    private void drawJingbao(Canvas canvas) {    	
    	
    	// Height above baseline y0 in pixels; 38.5 in the 34 to 42 range sits 4.5/8 of y up.
    	float y = (float) (y0 - (jingbaoxianTemper - Y_MIN_VALUE) * yValueBase);
        float x1 = dip2px(0);
        float x2 = getWidth();
        Path tPath = new Path();
        tPath.moveTo(x1, y);
        tPath.lineTo(x2, y);
        tPath.close();
        canvas.drawPath(tPath, xCenterPaint);
        
        DecimalFormat myFormatter = new DecimalFormat("#.00");
        double jinbao = jingbaoxianTemper;
        // Fahrenheit label: 38.5 * 1.8 + 32 = 101.3, shown as 101.30.
        if(tType != 0)
        	jinbao = jingbaoxianTemper * 1.8 + 32  ;
        String s = myFormatter.format(jinbao);
        float drawX = x2  - dip2px(20); //绘制距离屏幕右边20dp
        canvas.drawText(s,drawX,y - dip2px(3f),xCenterTextPaint);
    }

    /**
     * draw the x axis
     */
    private void drawX(Canvas canvas) {
        // Draws X_LINE_COUNT horizontal lines across the full width, the first 20dp below the top,
        // and records the x-axis length and origin.
        float sx = dip2px(0f);
        float sy = dip2px(20f);
        float ex = getWidth() ;
        float ey = dip2px(20);
        
        // Integer division happens before widening: height 400 px at density 1 gives (400 - 35) /
        // 8 = 45, so rows fall at 20, 65, ..., 380.
        float xjiange = (getHeight() - dip2px(20 + 15f)) / (X_LINE_COUNT -1) ;
        x = ex - sx ;
        x0 = sx ;
        Path path ;
        int y1 = dip2px(0);
        int y2 = dip2px(2); 
        
        // draw the x axis and value
        for (int i = 0; i < X_LINE_COUNT; i++) {
            path = new Path();
            path.moveTo(sx, sy);
            path.lineTo(ex, ey);
            // The bottom row is solid and the others dashed.
            if(i==X_LINE_COUNT -1)
                canvas.drawPath(path, xxPaint);
            else
                canvas.drawPath(path, xPaint);

            sy = sy + xjiange;
            ey = sy ;
            
            y2 = dip2px(2f);
            
        }
    }

    /**
     * draw the y axis
     */
    private void drawY(Canvas canvas) {
        // Draws Y_LINE_COUNT vertical lines from 20dp below the top to 17dp above the bottom, with
        // a time label under each; the bottom end becomes baseline y0 and the span becomes y.
        float sx = dip2px(0f);
        float sy = dip2px(20f);
        float ex = dip2px(0f);
        float ey = getHeight() - dip2px(20 - 3);
        Path path;
        
        // Integer spacing plus remainder: the first jiange gaps get one extra pixel, so width 1081
        // gives 181 then five gaps of 180, ending at 1081.
        float yjiange = (getWidth() / (Y_LINE_COUNT-1));
        int jiange = getWidth() % (Y_LINE_COUNT-1);
        y = ey - sy;
        y0 = ey;

        // draw the y axis and value
        for (int i = 0; i < Y_LINE_COUNT; i++) {
            path = new Path();
            path.moveTo(sx, sy);
            path.lineTo(ex, ey);

            int cutterValue=0;
            if(jiange >0)
                cutterValue =1;
            jiange = jiange - 1;
            if (i == 0) {
                canvas.drawPath(path, yPaint);
                canvas.drawText(this.xKeduList.get(i), sx, ey + dip2px(10),
                        xValue);
            } else if(i>0 && i < Y_LINE_COUNT-1){

                canvas.drawPath(path, yPaint);
                canvas.drawText(this.xKeduList.get(i), sx, ey + dip2px(10),
                        xValue);
            }else {
                canvas.drawPath(path, yPaint);
                canvas.drawText(this.xKeduList.get(i), getWidth(), ey + dip2px(10),
                        xValue);
            }

            ex = ex + cutterValue +yjiange;
            sx = ex ;
        }
    }
    /**
     * 画柱状图
     */
    private void drawChart(Canvas canvas){
        // Plots points from position to the end; each point joins its successor with a trapezoid
        // down to baseline y0, and points at or below Y_MIN_VALUE or outside the window are
        // skipped.
        xValueBase = x/xTotalTime;
        yValueBase = y/(Y_MAX_VALUE - Y_MIN_VALUE);
        if(mDataObject == null)
        	return ;
        
        XY xy , mxy;       
        DataObject dObject ;
        int size= mDataObject.size(),i;
        for (i= position; i < size; i++) {
        	
        	dObject = mDataObject.get(i);        	
        	if(dObject.getValue() <= Y_MIN_VALUE)
        	{
        		continue ;
        	}
        	// Clamping writes Y_MAX_VALUE back into the stored object, so the reading itself
        	// changes.
        	if(dObject.getValue() >=Y_MAX_VALUE)
        	{
        		dObject.setValue(Y_MAX_VALUE);
        	}
        	xy = countXY(dObject);
        	//check
        	if(xy == null)
        		continue ;
        	if(xy.getX() <0 || xy.getY() <0)
        		continue;
        	
            Path path = new Path();
            path.moveTo((float) (x0 + xy.getX()), y0);
            path.lineTo((float) (x0 + xy.getX()), (float) (y0 - xy.getY()));
            
            // If the successor cannot be placed, continue also skips this point's path; the final
            // point gets just its vertical stroke.
            if( i + 1   < size){
            	dObject = mDataObject.get(i+1);  
            	if(dObject.getValue() >= Y_MAX_VALUE )
            		dObject.setValue(Y_MAX_VALUE);
            	mxy = countXY(dObject);
            	//check            	
	            if(mxy == null)
	            	continue ;
        		if(mxy.getX() <0 || mxy.getY() <0)
        			continue;
	            path.lineTo((float) (x0 + mxy.getX()), (float) (y0 - mxy.getY()));
	            path.lineTo((float) (x0 + mxy.getX()), y0);
            }
            
            path.close();            
            canvas.drawPath(path, chartPaint);
        }
        // The next pass restarts at the last point, so a later point is joined to it; 5 points
        // leave position at 4.
        size -- ;
        position = size > 0 ? size : 0; 
    }
    
    /**
     * 坐标值转换象素
     */
    private XY countXY(DataObject dObject){        
        // Maps a reading to pixel offsets from the origin, or null outside [startTime, endTime);
        // 13:30:15 in a 12 to 18 window is 5,415,000 ms, times x / 21,600,000, which is 270.75 px
        // for x = 1080.
        XY xy = new XY();
        int h,m;
        int s;
        
        h = Integer.parseInt(hourD.format(dObject.getTime()));
        m = Integer.parseInt(minuteD.format(dObject.getTime()));
        s = Integer.parseInt(secondD.format(dObject.getTime()));
        if(h>= startTime && h <endTime){
            long timeValue = (h - startTime)*60*60*1000;
            timeValue += m*60*1000;
            timeValue += s*1000;
            double xv = timeValue * xValueBase;
            double yv = (dObject.getValue() - Y_MIN_VALUE) * yValueBase;
            xy.setX(xv);
            xy.setY(yv);            
            return xy;
        }else
            return null;
    }
    
    
    private boolean isInPeriod(DataObject dObject){
        boolean inPeriod = true;
        int h;
          // A formatter of its own: addDataInThread calls this off the UI thread while onDraw
          // uses hourD.
          h = Integer.parseInt(new SimpleDateFormat("HH").format(dObject.getTime()));
        if(h>= startTime && h < endTime){
        }else
            inPeriod = false;
        return inPeriod;
    }

    /**
     * Period for updateShijianduan; any value other than one_hour or six_hour, null included, is
     * treated as the whole day.
     */
    public enum TimeType {
        one_hour, six_hour, one_day
    }

    // 转换dip为px
    public int dip2px(float dipValue) {
        // Adds 0.5 before truncating to round non-negative values: 3dp at density 1.5 gives 4.5 +
        // 0.5, truncated to 5.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public void setChangeListener(ChangeListener mChangeListener) {
        this.mChangeListener = mChangeListener;
    }

    /**
     * Receives changeStart and changeEnd around each reDraw pass.
     */
    public interface ChangeListener {
        public void changeStart();

        public void changeEnd();
    } 

    /**
     * One point's pixel offsets; its own x and y fields shadow the chart's axis lengths of the
     * same names.
     */
    private class XY {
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

        double x, y;
    }
}
