/*
 * Shared constants: preference file names, a success code, chart period codes, temperature axis
 * bounds and grid counts, and default alarm settings.
 */
package com.misarex.finals;

public class Constants {
	public static final String SINA_TOKEN = "YOUR_SINA_TOKEN";
	
	public static final String PREFERENCE_NAME = "misarex";
	public static final String SHARE_NAME = "misarex";
	
	public static final int SUCCESS=0;
	
	/** 图表显示的时间段类型 */
	public static final int ONE_HOUR = 0;
	public static final int SIX_HOUR = 1;
	public static final int ONE_DAY = 2;

	/** 温度图表Y坐标最大刻度值 **/
	public static final float MAXIMUM_TEMPER_Y_VALUE = 45.0f;
	/** 温度图表Y坐标最小刻度值 **/
	public static final float MINIMUM_TEMPER_VALUE = 30.0f;
	
	public static final int SCALE_NUM = 6;

	/** 图表Y坐标最大刻度值 **/
	public static final float MAXIMUM_GRAPH_Y_VALUE = 42.0f;
	/** 图表Y坐标最小刻度值 **/
	public static final float MINIMUM_GRAPH_Y_VALUE = 35.0f;
	
	/**
	 * These equal NewStickChart's default plotted range of 42 down to 34.
	 */
	public static final int MAX_VALUE = 42;
	public static final int MIN_VALUE = 34;

	
	public static final int MAX_LONGTITUDE_NUM = 12;
	public static final int MAX_LATITUDE_NUM = 9;
	
	public static final String default_WarnMusic = "山泉";
	public static final String default_TimeoutValue = "30";
	public static final double default_warnTemperature = 38;
}
