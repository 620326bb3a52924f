/*
 * Draws a temperature chart as an Android View: dashed horizontal lines, one per degree from
 * Y_MAX_VALUE down to Y_MIN_VALUE, and vertical lines labelled with times across a one-hour,
 * six-hour or one-day window. It also fills an area under consecutive readings and draws a red
 * dashed alarm line. onDraw runs drawX, drawY, drawChart and drawJingbao in that order, because
 * drawX and drawY store the plot width x, left edge x0, height y and baseline y0 that the later
 * steps read. Readings live in mDataObject, which drawChart and the adding methods access under
 * the view's lock. tType changes only the labels to Fahrenheit; readings and the alarm value stay
 * in Celsius.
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewStickChartOld extends View {
	private Paint xxPaint;
	private Paint xPaint;
	private Paint xValue;
	private Paint yyPaint;
	private Paint yPaint;
	private Paint yValue;
	private Paint xCenterPaint;
	private Paint xCenterTextPaint;
	private Paint chartPaint;
	private double x;
	private double y;
	private float x0;
	private float y0;

	/**
	 * With 42 and 34 the axis spans 8 degrees, and init sets X_LINE_COUNT to 9, giving one
	 * horizontal line per degree.
	 */
	private int Y_MAX_VALUE = 42;
	private int Y_MIN_VALUE = 34;
	private int X_LINE_COUNT = 9;
	private int Y_LINE_COUNT = 7;
	/**
	 * xNum steps give xNum + 1 = 7 time labels, one for each of the Y_LINE_COUNT vertical lines
	 * that drawY indexes.
	 */
	private int xNum = 6;

	private float jingbaoxianTemper = 38.5f;
	private int tType = 0;

	private List<String> xKeduList;
	private List<String> yKeduList;

	/**
	 * yValueBase is pixels per degree and xValueBase pixels per millisecond, both recomputed at
	 * the start of each drawChart.
	 */
	private double yValueBase;
	private double xValueBase;
	private List<DataObject> mDataObject;
	private SimpleDateFormat hourD = new SimpleDateFormat("HH");
	private SimpleDateFormat minuteD = new SimpleDateFormat("mm");
	private SimpleDateFormat secondD = new SimpleDateFormat("ss");

	/**
	 * Hours bounding the current window; countXY subtracts startTime from each reading's hour.
	 */
	private int startTime;
	private int endTime;
	
	/**
	 * Window length in milliseconds, the divisor for xValueBase.
	 */
	private long xTotalTime;

	public enum TimeType {
		one_hour, six_hour, one_day
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawX(canvas);
		drawY(canvas);
		drawChart(canvas);
		drawJingbao(canvas);
	}

	private void drawJingbao(Canvas canvas) {
		// Uses yValueBase set by drawChart earlier in the same onDraw; with 50 px per degree, 38.5
		// sits (38.5 - 34) * 50 = 225 px above the baseline.
		float y = (float) (y0 - (jingbaoxianTemper - Y_MIN_VALUE)
				* yValueBase);
		float startX = dip2px(30f);
		float endX = getWidth() - dip2px(5f);
		Path path = new Path();
		path.moveTo(startX, y);
		path.lineTo(endX, y);
		canvas.drawPath(path, xCenterPaint);
		DecimalFormat df = new DecimalFormat("#.00");
		double t = jingbaoxianTemper;
		if (tType != 0) {
			// Only the label is converted: 38.5 becomes 101.3, shown as "101.30".
			t = t * 1.8 + 32;
		}
		String value = df.format(t);

		canvas.drawText(value, endX - dip2px(20f) , y - dip2px(3f),
				xCenterTextPaint);
	}

	public NewStickChartOld(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	public NewStickChartOld(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public NewStickChartOld(Context context) {
		super(context);
		this.init();
	}

	private void init() {
		initPaint();
		mDataObject = new ArrayList<DataObject>();
		xKeduList = new ArrayList<String>();
		yKeduList = new ArrayList<String>();
		// Must run before updateYvalue, whose loop and drawX both use X_LINE_COUNT.
		X_LINE_COUNT = Y_MAX_VALUE - Y_MIN_VALUE + 1;

		updateYvalue();
		updateShijianduan(TimeType.one_day, new Date());
	}

	private void updateYvalue() {
		yKeduList.clear();
		double value = 0;
		// One label per horizontal line from the top: i = 0 gives 42 (107.60 in Fahrenheit), i = 8
		// gives 34 (93.20).
		for (int i = 0; i < X_LINE_COUNT; i++) {
			value = Y_MAX_VALUE - i;
			if (tType != 0) {
				value = (Y_MAX_VALUE - i) * 1.8 + 32;
			}
			DecimalFormat df = new DecimalFormat("#.00");
			String strValue = df.format(value);
			yKeduList.add(strValue);
		}
		this.postInvalidate();
	}

	public void setData(List<DataObject> list) {
		// Replaces the list reference without taking the lock, so later addData calls modify the
		// caller's list.
		mDataObject = list;
		this.invalidate();
	}
	/**
	 * Uses invalidate, so it must be called on the UI thread.
	 */
	public synchronized void addData(DataObject obj) {
		mDataObject.add(obj);
		this.invalidate();
	}
	
	/**
	 * Uses postInvalidate so it can be called off the UI thread, and holds the chart's lock, as
	 * drawChart does, while it adds. Values of 34 or below are not stored.
	 */
	public synchronized void addDataInThread(DataObject obj) {
		if (obj.getValue() > 34.0) {
			mDataObject.add(obj);
			this.postInvalidate();
			
		}
	}
	

	/**
	 * The alarm temperature is given in Celsius; drawJingbao converts only its label.
	 */
	public void setJingBaoXian(float temper) {
		jingbaoxianTemper = temper;
		invalidate();
	}

	/**
	 * Rebuilds the y labels and both axis symbols; plotted positions do not change.
	 */
	public void setTemperatureType(int type) {
		tType = type;
		updateYvalue();
	}

	public void updateShijianduan(TimeType dType, Date date) {
		try {

			xKeduList.clear();
			SimpleDateFormat hourAndMinute = new SimpleDateFormat("HH:mm:ss");
			String hourC = hourD.format(date);
			int hour = Integer.parseInt(hourC);

			// interval between x-axis labels, in milliseconds
			int time;
			Date startDate = null;
			if (dType == TimeType.one_hour) {
				// Here time first holds the hour for startTime and endTime, then is reused as the
				// 10-minute label step; at 14:xx the labels run from 14:00:00 to 15:00:00.
				time = hour;
				if (hour < 10) {
					hourC = "0" + hour;
				} else {
					hourC = "" + hour;
				}
				// Parsing only "HH:mm:ss" yields a Date on the epoch day; the labels use just its
				// time of day.
				startDate = hourAndMinute.parse(hourC
						+ ":00:00");
				
				startTime = time;
				time++;
				endTime = time;
				time = 10 * 60 * 1000;
				xTotalTime = 1L * 60 *60 * 1000;
				
			} else if(dType ==  TimeType.six_hour){
				// Six-hour windows start at 0, 6, 12 or 18; at 15:00 the window is 12:00 to 18:00
				// with hourly labels.
				if (hour >= 0 && hour < 6) {
					startDate = hourAndMinute.parse("00:00:00");
					time = 0;
				} else if (hour >= 6 && hour < 12) {
					startDate = hourAndMinute.parse("06:00:00");
					time = 6;
				} else if (hour >= 12 && hour < 18) {
					startDate = hourAndMinute.parse("12:00:00");
					time = 12;
				} else {
					startDate = hourAndMinute.parse("18:00:00");
					time = 18;
				}
				startTime = time;
				endTime = time + 6;
				time = 1 *60 * 60 * 1000;
				xTotalTime = 6L * 60 *60 * 1000;
			} else {
				// Seven labels 4 hours apart run from 00:00:00 to 24:00, which formats back to
				// 00:00:00.
				time = 4 * 60 * 60 * 1000;
				startDate = hourAndMinute.parse("00:00:00");
				startTime = 0;
				endTime = 24;
				xTotalTime = 24L * 60 *60 * 1000;
			}

			// i * time stays in int range: at most 6 * 14,400,000 = 86,400,000.
			for (int i = 0; i <= xNum; i++) {
				xKeduList.add(hourAndMinute.format(new Date(startDate.getTime() + i * time)));
			}
			this.postInvalidate();
		} catch (ParseException e) {

			e.printStackTrace();
		}
	}

	private void initPaint() {

		DashPathEffect pe = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		xxPaint = new Paint();
		xxPaint.setStyle(Paint.Style.STROKE);
		xxPaint.setColor(Color.GRAY);
		xxPaint.setAntiAlias(true);
		xxPaint.setStrokeWidth(2);

		xPaint = new Paint();
		xPaint.setStyle(Paint.Style.STROKE);
		xPaint.setColor(Color.GRAY);
		xPaint.setAntiAlias(true);
		xPaint.setPathEffect(pe);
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
		yPaint.setPathEffect(pe);
		yPaint.setStrokeWidth(2);

		yValue = new Paint();
		yValue.setStyle(Paint.Style.STROKE);
		yValue.setColor(Color.rgb(0, 139, 69));
		yValue.setAntiAlias(true);
		yValue.setStrokeWidth(2);

		DashPathEffect pe1 = new DashPathEffect(new float[] { 15, 15, 15, 15 }, 2);
		xCenterPaint = new Paint();
		xCenterPaint.setStyle(Paint.Style.STROKE);
		xCenterPaint.setColor(Color.RED);
		xCenterPaint.setAntiAlias(true);
		xCenterPaint.setPathEffect(pe1);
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

	private void drawX(Canvas canvas) {
		float startX = dip2px(30f);// 起点的x坐标值
		float startY = dip2px(20f);// 起点的y坐标值
		float stopX = this.getWidth() - dip2px(5f);// 终点的x坐标值
		float stopY = dip2px(20f);// 终点的y坐标值
		// Spacing between the X_LINE_COUNT lines, which start 20dp from the top.
		float xL = (this.getHeight() - dip2px(35f)) / (X_LINE_COUNT - 1);
		x = stopX - startX;
		x0 = startX;
		float xStartTemperY = dip2px(9f);
		float xEndTemperY = dip2px(2f) + startY;
		canvas.drawText(tType == 0 ? "°C" : "°F", startX, dip2px(12f), xValue);
		for (int i = 0; i < X_LINE_COUNT; i++) {
			Path path = new Path();
			path.moveTo(startX, startY);
			path.lineTo(stopX, stopY);
			// The bottom line is drawn solid as the axis and the others dashed.
			if (i == X_LINE_COUNT - 1) {
				canvas.drawPath(path, xxPaint);
			} else {
				canvas.drawPath(path, xPaint);
			}
			canvas.drawText(yKeduList.get(i), xStartTemperY, xEndTemperY,
					xValue);

			startY = startY + xL;
			stopY = startY;
			xEndTemperY = startY + dip2px(2f);
		}
	}

	private void drawY(Canvas canvas) {
		float startX = dip2px(30f);// 起点的x坐标值
		float startY = dip2px(20f);// 起点的y坐标值
		float stopX = dip2px(30f);// 终点的x坐标值
		float stopY = this.getHeight() - dip2px(17f);// 终点的y坐标值
		// Spacing between the Y_LINE_COUNT vertical lines, which start 30dp from the left.
		float yL = (this.getWidth() - dip2px(32.5f)) / (Y_LINE_COUNT - 1);
		y = stopY - startY;
		y0 = stopY;

		for (int i = 0; i < Y_LINE_COUNT; i++) {
			Path path = new Path();
			path.moveTo(startX, startY);
			path.lineTo(stopX, stopY);
			// The first label starts at its line, middle labels shift 14dp left, and the last is
			// pinned near the right edge so it stays on screen.
			if (i == 0) {
				canvas.drawPath(path, yyPaint);
				canvas.drawText(xKeduList.get(i), startX, stopY + dip2px(10f),
						xValue);
			} else if (i > 0 && i < Y_LINE_COUNT - 1) {
				canvas.drawPath(path, yPaint);
				canvas.drawText(xKeduList.get(i), startX - dip2px(14f), stopY
						+ dip2px(10f), xValue);
			} else {
				canvas.drawPath(path, yPaint);
				canvas.drawText(xKeduList.get(i), this.getWidth() - dip2px(28f),
						stopY + dip2px(10f), xValue);
			}

			stopX = startX + yL;
			startX = stopX;

		}
	}

	private synchronized void drawChart(Canvas canvas) {
		// For a 600 px plot over six hours, 600 / 21,600,000 gives about 0.0000278 px per
		// millisecond.
		xValueBase = x / xTotalTime;

		yValueBase = y / (Y_MAX_VALUE - Y_MIN_VALUE);
		int size = mDataObject.size();
		for (int i = 0; i < size; i++) {
			DataObject dataObject = mDataObject.get(i);
			float value = dataObject.getValue();
			// Readings below the axis minimum are skipped.
			if (value < 34) {
				continue;
			}
			XY xy = countXY(dataObject);
			Path path = new Path();
			

			// Offsets go negative for readings whose hour is before startTime or whose value is
			// below Y_MIN_VALUE.
			if (xy.getX() < 0 || xy.getY() < 0) {
				continue;
			}
			// Each reading traces up from the baseline, across to the next reading and back down,
			// so the FILL_AND_STROKE paint fills the area; the last reading draws only a vertical
			// line.
			path.moveTo((float) (x0 + xy.getX()), y0);
			path.lineTo((float) (x0 + xy.getX()), (float) (y0 - xy.getY()));
			if (i + 1 < size) {
				XY xy2 = countXY(mDataObject.get(i + 1));
				if (xy2.getX() < 0 || xy2.getY() < 0) {
					// If the next reading lies outside the window, this reading's shape is not
					// drawn.
					continue;
				}
				path.lineTo((float) (x0 + xy2.getX()),
						(float) (y0 - xy2.getY()));
				path.lineTo((float) (x0 + xy2.getX()), y0);

			}

			canvas.drawPath(path, chartPaint);
		}
	}

	private XY countXY(DataObject obj) {
		XY xy = new XY();
		// Only the time of day is used, so readings from different dates land at the same x; at
		// 13:30:15 with startTime 12, zTime is 5,415,000 ms, about 150.4 px on a 600 px six-hour
		// plot.
		String format = hourD.format(obj.getTime());
		int hour = Integer.parseInt(format);
		hour = hour - startTime;
		
		format = minuteD.format(obj.getTime());
		int minute = Integer.parseInt(format);

		format = secondD.format(obj.getTime());
		int second = Integer.parseInt(format);

		long zTime = hour * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000;
		double xV = zTime * this.xValueBase;
		double yV = (obj.getValue() - Y_MIN_VALUE) * yValueBase;
		xy.setX(xV);
		xy.setY(yV);
		return xy;
	}

	/**
	 * Holds a reading's pixel offsets right of x0 and above y0.
	 */
	private class XY {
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
	 * Rounds to the nearest pixel: at density 2.0, 30dp becomes 60 px.
	 */
	public int dip2px(float dpValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
