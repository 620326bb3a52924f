package com.misarex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;
import com.j256.ormlite.dao.Dao;
import com.misarex.adapter.WenduIcion;
import com.misarex.bean.DataObject;
import com.misarex.ble.BLEManager;
import com.misarex.ble.HistoryDataObject;
import com.misarex.ble.HistoryDataParser;
import com.misarex.ble.UUIDConfig;
import com.misarex.ble.javabean.ParsingXls;
import com.misarex.dao.HistoryDataDao;
import com.misarex.graph.NewStickChart;
import com.misarex.http.HttpUtil;
import com.misarex.http.NewHttpClient;
import com.misarex.model.BaseActivity;
import com.misarex.model.MyApplication;
import com.misarex.resource.BaseMessage;
import com.misarex.util.LogUtil;
import com.misarex.util.MyUtil;
import com.misarex.util.SharedPrefsUtil;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener,GestureDetector.OnGestureListener{
    
    private WenduIcion wenuIcion;
    private Date mRealTime;
    private SharedPreferences spf;
    private Timer mTimer;

    private TextView temperature_msg;
    private TextView guangguangTips;
    public static boolean isBleConnect = false;
    public static int loginStatus;
    private TextView current_toptime,sheshidu,shishi;
    public static boolean sleepModle = false;
    private TextView animation_wendu_now_top;
    boolean isConnecting = false;
    private int dayFlag = 0;
    private boolean animationStart = false;//是否开始了手指滑动，默认为false
    private Dao<DataObject, Integer> historyDao;

    private ArrayList<NewStickChart> pageViewOneHour = new ArrayList<NewStickChart>();
    private ArrayList<NewStickChart> pageViewSixHour = new ArrayList<NewStickChart>();
    private ArrayList<NewStickChart> pageViewOneDay = new ArrayList<NewStickChart>();
    public int disconnectNum = 0;
    private boolean syncHistoryDataFlag = false;
    private String lastSyncTime = "1900-01-01 00:00:00";
    private StringBuilder historyDataSb;
    private boolean syncTemp = false;
    
    private double bTemperature;
    private double eTemperature;
    private boolean issheshi = true;
    private boolean isAdvMode = false;
    
    private int cloudSyncState = 0; //0 未同步，1正在同步，2同步完成，3同步失败
    
    private void getHistoryfromWeb(){
    	new Thread(){
    		public void run() {
    			
    			String uid = SharedPrefsUtil.getString(MainActivity.this, "uid");
    			long upTime = SharedPrefsUtil.getLong(MainActivity.this, "timeToUp");
    			// A stored value of -1 falls back to the current time in seconds.
    			if (Long.toString(upTime).equals("null") || Long.toString(upTime).equals("-1")) {
					upTime = System.currentTimeMillis()/(long)1000;
				}
    			
    			Log.i("csync", "the time is : " + upTime);
    			
    			HttpPost post = new HttpPost("https://api.thermometer.example/api/iccur/GetHistoryData");
        		List<NameValuePair> params = new ArrayList<NameValuePair>();
        		params.add(new BasicNameValuePair("uid", uid));
        		params.add(new BasicNameValuePair("time", upTime + ""));
        		try{
	        		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	        		HttpResponse response = NewHttpClient.getNewHttpClient().execute(post);
	        		if (response.getStatusLine().getStatusCode() == 200) {

	        			String result = EntityUtils.toString(response.getEntity());
	        			
	        			Log.i("csync", "the result is : " + result);
	        			
	        			Date dd = new Date();
	        			if (result != null && result.contains("success")) {

	            			// timeToUp moves to the current time in seconds as soon as a reply
	            			// contains "success", before any row is parsed. The next request
	            			// therefore asks from now.
	            			long curSec = System.currentTimeMillis()/(long)1000;
	            			SharedPrefsUtil.putLong(MainActivity.this, "timeToUp", curSec);

	        				if (result.contains("value")) {
	        					JSONObject json = new JSONObject(result);
	            				JSONArray str = json.getJSONArray("info");   	
	                    		System.out.println("pheeeeeeeeeeeeeeeee--->" + str.get(0));
	        					for (int i = 0; i < str.length(); i++) {
	        						JSONObject jsonobject = str.getJSONObject(i);
	        						String value = jsonobject.getString("value");
	        						String time = jsonobject.getString("time");
	        						// put to db
	        						Log.i("test", "value--->" + value + "  and time--->" + time);
	        						
	        						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        						long longTime = Long.parseLong(time);
	        						// The server's time values are seconds, so they are scaled to
	        						// milliseconds for Date.
	        						Date date = new Date(longTime*1000);
	        						dd = sdf.parse(sdf.format(date));
	        						Log.i("test", "date:" + dd);
	        						DataObject mDataObject = new DataObject();
	        						mDataObject.setTime(dd);
	        						mDataObject.setValue(Float.valueOf(value));
	        						
	        						HistoryDataDao.updata(historyDao, mDataObject);
	        						
	        						// Every row is written to the database, but only values above
	        						// 34 are added to the charts.
	        						if (mDataObject.value>34) {
	        	        				for (NewStickChart sticks : pageViewOneDay) {
	        	        					sticks.addDataInThread(mDataObject);
	        	        				}
	        	        				
	        	        				for (NewStickChart sticks : pageViewSixHour) {
	        	        					sticks.addDataInThread(mDataObject);
	        	        				}
	        							
	        	        				for (NewStickChart sticks : pageViewOneHour) {
	        	        					sticks.addDataInThread(mDataObject);
	        	        				}
	        						}
	        					} 
	        				}
	        			}
	        			// Any 200 reply counts as a completed sync, even without "success". Both
	        			// the success and failure paths send message 10 so the handler can react
	        			// to cloudSyncState.
	        			cloudSyncState = 2;
	        		} else {
	        			cloudSyncState = 3;
	        		}
	        		
	        		bleHandler.obtainMessage(10).sendToTarget();
	        		
        		} catch (Exception e) {
        			Log.i("test", "e:" + e.getMessage());
        			
        			cloudSyncState = 3;
        			bleHandler.obtainMessage(10).sendToTarget();
        		}
        		
    			super.run();
    			
    		};
    	}.start();
    }

	private String getNowDate() {
        String dateString = "";  
        Date currentTime = new Date();  
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");  
        dateString = formatter.format(currentTime);  
        return dateString;
    }
    
	private void handleBleData(Object msg) {

		isBleConnect = true;
		isConnecting = true;
		Intent intent = (Intent) msg;

		byte[] byte_array = intent.getByteArrayExtra("ti.android.ble.common.EXTRA_DATA");
		Log.i("0507", "data feedback from device:" + new String(byte_array));

		String uuidStr = intent.getStringExtra("ti.android.ble.common.EXTRA_UUID");
		Log.i("test", "uuidStr" + uuidStr);
		
		if (uuidStr.equals(UUIDConfig.SET_CURRENT_TIME_DATA_UDID)) { //时间
			Log.i("test", "时间==" + byte_array);
			System.out.println("时间" + new String(byte_array) +"==" +uuidStr);
		} else if (uuidStr.equals(UUIDConfig.CURRENT_TEMPERATURE_DATA_UDID)) {
			disconnectNum = 0;
			System.out.println("温度" + new String(byte_array) +"==" +uuidStr);

			String t = new String(byte_array);
			Log.i("0507", "t:" + t);
			// The payload must hold at least 8 decimal digits. The first 4 are the raw body
			// reading and the next 4 the raw environment reading. Shorter or non-numeric text
			// throws here.
			bTemperature = ParsingXls.getTemper(Integer.valueOf(t.substring(0, 4))); //体温
			Log.i("0507", "the org temp is :" + bTemperature);
			eTemperature = ParsingXls.getEnvTemper(Integer.valueOf(t.substring(4, 8))); //环境温度
			
			// The body temperature is saved only above 30 while loginStatus is 1.
			if (bTemperature>30 && loginStatus == 1) {
				
				SharedPrefsUtil.putString(this, "bTemperature", bTemperature+"");
				syncTemp = true;
			}

			
			double temp = bTemperature;
			// Prediction is on by default when the preference has never been written.
			if (spf.getBoolean("isPrediction", true)) { //开启预测算法，对体温数据进行更新算法计算
				
				temp = MyUtil.adjustBodyTemperature(bTemperature);
					
			}
			Log.i("0507", "the adjust is: " + bTemperature);
			updateMainFrame(temp, eTemperature);
			
		} else if (uuidStr.equals(UUIDConfig.HISTORY_VALUE_SYNC_DATA_UDID)) {
			Log.i("test", "历史数据:" + new String(byte_array));
			Log.i("0631", "history data:" + new String(byte_array));
			// This flag is true only while the timer body is parsing. History packets that arrive
			// then are dropped instead of being added to a buffer that is about to be cleared.
			if (syncHistoryDataFlag) {
				Log.i("test", "没有数据包");
				return;
			}
			if (historyDataSb == null) {
				historyDataSb = new StringBuilder();
			} 
			
			Log.i("0616", "historyDateSb:" + historyDataSb);

			// parse the collected packets once no new packet has arrived for 500 ms
			System.out.println("start timer");
			// Each history packet cancels the pending timer and starts a new one. The collected
			// buffer is parsed exactly once, on the Timer thread, 500 ms after the last packet.
			if (mTimer != null) {
				mTimer .cancel();
				mTimer = null;
			} 
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					syncHistoryDataFlag = true;
					BLEManager.sharedBleManage().changeDataTransmissionMode((byte) 2);
					
					if (historyDataSb.toString() != null && historyDataSb.toString().length() > 0) {
						Log.i("test", "解析数据");
						HistoryDataObject object = HistoryDataParser.parseString(historyDataSb.toString());
						
						String uid = SharedPrefsUtil.getString(MainActivity.this, "uid");
						SharedPrefsUtil.getString(MainActivity.this, "token");
						
						if (object != null) {
							for (DataObject dataObj : object.getDataArray()) {
								Log.i("test", "the his obj time is: " + dataObj.getTime() + "====the value is: " + dataObj.value);
								
								Log.i("0613", (dataObj.getTime().getTime()/1000) + "====" + dataObj.value);
								long time = dataObj.getTime().getTime()/1000;
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("uid", uid));
								params.add(new BasicNameValuePair("time", time+""));
								params.add(new BasicNameValuePair("value", dataObj.value+""));
								
								Log.i("tttt", "the time is: " + dataObj.time + " and the value is: " + dataObj.value);
								String url = "https://api.thermometer.example/api/iccur/AddTemperature";
								// Each sample is posted on its own request, with time in whole
								// seconds since the epoch.
								HttpUtil.postDataByUrl(url, params);
								
								try {
									
									SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 									Date fDate = format.parse(lastSyncTime);
	 								Date sDate = dataObj.time;
	 								
	 								// lastSyncTime only moves forward. Its 1900 starting value
	 								// guarantees the first parsed sample always replaces it.
	 								if (fDate.getTime()<sDate.getTime()) {
	 									lastSyncTime = format.format(sDate);
	 								}
								} catch (Exception e) {
									Log.i("test", "e:" + e.getMessage());
								}
								
								for (NewStickChart sticks : pageViewOneDay) {
									
									sticks.addDataInThread(dataObj);
									
								}
	
								for (NewStickChart sticks : pageViewSixHour) {
									
									sticks.addDataInThread(dataObj);
									
								}
								
								for (NewStickChart sticks : pageViewOneHour) {
		
									sticks.addDataInThread(dataObj);
									
								}
							}
						}
						
						Log.i("test", "the lastSyncTime is: " + lastSyncTime);
						SharedPreferences.Editor editor = spf.edit();
						// The sync time is committed first. isSyncHistoryData is then cleared and
						// committed separately.
						editor.putString("last_sync_history_time", lastSyncTime).commit();
						editor.putBoolean("isSyncHistoryData", false);
						editor.commit();
						
						if (object != null) {
							HistoryDataDao.updata(historyDao, object.getDataArray());
						}
					}
					// Clearing the buffer here makes the next history packet start a fresh batch.
					historyDataSb = null;
					syncHistoryDataFlag = false;
				}
			}, 500);
			
			try {
				// ISO-8859-1 maps each byte to exactly one char, so binary packet bytes survive
				// unchanged in the buffer for HistoryDataParser. The append runs after the timer
				// is scheduled, so the timer always sees this packet.
				historyDataSb.append(new String(byte_array, "ISO-8859-1"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (uuidStr.equals(UUIDConfig.CURRENT_POWER_VALUE_DATA_UDID)) {
			Log.i("test1", "当前电量" + uuidStr);
			Log.i("test1", "value[1]:" + byte_array[1]);
			// The first byte 0x03 with second byte 0x01 selects 30 ms working mode. A history sync
			// from lastSyncTime starts only when isSyncHistoryData was set earlier.
			if(byte_array[0] == 0x3 && byte_array[1] == 0x01){
				SharedPreferences.Editor editor = spf.edit();
				editor.putInt("workingRate", 30);
				editor.commit();
				//30ms工作模式
				System.out.println("30ms工作模式");
				boolean isSyncData = spf.getBoolean("isSyncHistoryData", false);
				if(isSyncData) {
					System.out.println("30ms模式,开启同步历史数据");
					BLEManager.sharedBleManage().syncHistoryTemperature(lastSyncTime);
				}
			} else if(byte_array[1] == 0x02) {
				SharedPreferences.Editor editor = spf.edit();
				editor.putInt("workingRate", 2000);
				editor.commit();
				//2s工作模式
				System.out.println("2s工作模式");
				boolean isKouse = spf.getBoolean("is4DBMode", false);
				// When is4DBMode is already true, it is written again and the device is switched
				// to 4 dBm. Otherwise the handler gets message 7.
				if(isKouse){
					editor.putBoolean("is4DBMode", true);
					editor.commit();
					BLEManager.sharedBleManage().changeTo4dbm();
				}else{
					bleHandler.obtainMessage(7).sendToTarget();
				}
					
				System.out.println("正常模式");
			} else {
				if(byte_array[0] == 0x02){ //计算电池电量
					// map the raw reading to a percentage, clamped to 0..100
					int power = (byte_array[1] - 83) * 100 / 19;
					Log.i("test1", "the calculated power is: " + power);
					if (power >= 100) {
						power = 100;
					} else if (power <= 0) {
						power = 0;
					}
					SharedPreferences.Editor editor = spf.edit();
					editor.putInt("battery", power);
					editor.commit();
					bleHandler.obtainMessage(7).sendToTarget();
				}else if(byte_array[0] == 5 && byte_array[1] == 6){
					BLEManager.sharedBleManage().getCurrentBatteryPower();
				}
			}
		} else if (uuidStr.equals(UUIDConfig.SERIES_ID_DATA_UDID)){
			//序列号
		}else if (uuidStr.equals(UUIDConfig.IMATE_DATA_UUID)){
			LogUtil.e("来了啊===" + BaseMessage.isTwiceSendBleData);
			// In the repeat pass, only the 0x01 ack is used: it resends the SSID once and clears
			// the flag. Every other ack is ignored in that pass.
			if(BaseMessage.isTwiceSendBleData){
				if(byte_array[0] == 0x01){
					BaseMessage.isTwiceSendBleData = false;
					String wifi_ssid = spf.getString("wifi_ssid", "");
					BLEManager.sharedBleManage().configImateInfo(0x01, wifi_ssid);
				}
				return;
			}
			// Outside the repeat pass, each ack sends the next field: ack 1 sends the password,
			// ack 2 the host, ack 3 the port. Ack 4 ends the chain by storing status 3.
			if(byte_array[0] == 0x01){
				String password = spf.getString("wifi_password", "");
				BLEManager.sharedBleManage().configImateInfo(0x02, password);
			}else if(byte_array[0] == 0x02){
				String host = spf.getString("server_ip", "");
				BLEManager.sharedBleManage().configImateInfo(0x03, host);
			}else if(byte_array[0] == 0x03){
				String port = spf.getString("server_port", "");
				BLEManager.sharedBleManage().configImateInfo(0x04, port);
			}else if(byte_array[0] == 0x04){
				SharedPreferences.Editor editor = spf.edit();
				editor.putInt("imate_config_status", 3);
				editor.commit();
			}
		} 
		
	}
	
	private void updateMainFrame(double temperature, double eTemperature) {
		LogUtil.e("updateMainFrame=====" + temperature + "===" + eTemperature + "==="+MyApplication.getApp().getTemperatur());
		spf.getString("accuracyStr", "0.1");
		animation_wendu_now_top.setTextSize(40);
		Log.i("shiqun", "tracking 111222");
		sheshidu.setTextSize(40);
		// In sleepModle the display follows the environment temperature. The reading is still
		// stored as the body value further down.
		if (sleepModle) {
			set_temperature_color(eTemperature);
			shishi.setVisibility(View.VISIBLE);
			current_toptime.setVisibility(View.VISIBLE);
			if (animationStart == false) {
				animation_wendu_now_top.setTextSize(40);
				Log.i("0608", "text20");
			}else {
				animation_wendu_now_top.setTextSize(30);
				Log.i("0608", "text19");
			}
			
			if(isAdvMode){ //开启了防寒模式
				fanghanWarn(eTemperature);
			}
		
			// Environment values of -10 and below leave the displayed value unchanged.
			if (eTemperature > -10) {
				set_wendu_now_top(eTemperature, issheshi);
			}
		} else {
			set_temperature_color(temperature);
			if (animationStart == false) {
				animation_wendu_now_top.setTextSize(40);
				sheshidu.setTextSize(40);
				shishi.setVisibility(View.VISIBLE);
				current_toptime.setVisibility(View.VISIBLE);
				current_toptime.setText(getNowDate());
				Log.i("0608", "text28");
			} else {
				animation_wendu_now_top.setTextSize(30);
				sheshidu.setTextSize(30);
				shishi.setVisibility(View.GONE);
				current_toptime.setVisibility(View.GONE);
				Log.i("0608", "text27");
			}
			
			
			// When issheshi is false, the same bounds are shown converted: 30*1.8+32 = 86 and
			// 43*1.8+32 = 109.4, shown as 109.
			if (temperature< 30) {
				if (issheshi) {
					Log.i("ttt", "<30 1");
					animation_wendu_now_top.setText("<30 ");
				}else {
					animation_wendu_now_top.setText("<86 ");
				}
			}else if(temperature>43){
				if (issheshi) {
					Log.i("ttt", ">43 1");
					animation_wendu_now_top.setText(">43 ");
				}else {
					animation_wendu_now_top.setText(">109 ");
				}
			} else {
				set_wendu_now_top(temperature, issheshi);
			}
			
			// A reading of exactly 37.5 matches no branch, so the previous messages stay on
			// screen.
			if (temperature<37.5) {
				guangguangTips.setText(getResources().getString(R.string.come_in));
				temperature_msg.setText(getResources().getString(R.string.no_fever));
			}else if (temperature >37.5 && temperature <=38) {
				temperature_msg.setText(getResources().getString(R.string.has_low_fever));
			} else if (temperature >38 && temperature <=39) {
				temperature_msg.setText(getResources().getString(R.string.has_moderate_fever));
			}else if (temperature >39) {
				temperature_msg.setText(getResources().getString(R.string.has_high_fever));
			}

		}
		
		// Every reading is written with the current time. This happens before the clamp below, and
		// before setHourHigTemper sees the value.
		mRealTime = new Date();
		final DataObject dataObject = new DataObject();
		dataObject.setTime(mRealTime);
		dataObject.setValue((float) temperature);
		dataObject.setDateString(new SimpleDateFormat("yyyy-MM-dd").format(mRealTime));
		dataObject.setDateTime(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(mRealTime));
		HistoryDataDao.updata(historyDao, dataObject);
		wenuIcion.setWenduIcion(temperature);
		
		setHourHigTemper(temperature, eTemperature);
		//去掉超过42度的最大值
		if (dataObject.value >= 42-0f) {
			dataObject.value = 42-0f;
		} 
		
		// After the cap the value is at most 42, so "< 42" keeps capped readings off the charts.
		// Charts are fed only while dayFlag is 0 and the value is above 34.
		if (dayFlag == 0 && dataObject.value > 34 && dataObject.value < 42) {
			
			// The charts are fed on a worker thread through addDataInThread, which keeps this work
			// off the caller's thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					for (NewStickChart sticks : pageViewOneDay) {
						
						sticks.addDataInThread(dataObject);
						
					}

					for (NewStickChart sticks : pageViewSixHour) {
						
						sticks.addDataInThread(dataObject);
						
					}
					
					for (NewStickChart sticks : pageViewOneHour) {

						sticks.addDataInThread(dataObject);
						
					}
				}
			}).start();
			
		}
		
	}

}
