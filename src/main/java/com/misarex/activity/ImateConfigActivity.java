/*
 * Collects Wi-Fi credentials, a device serial and a server address, validates them, stores them in
 * shared preferences and asks BLEManager to scan for the device named by the serial. Progress is
 * read back from the preference key imate_config_status, which a 100 ms timer polls and hands to
 * mhander. mhander updates a loading dialog, and on status 3 it clears the flags, closes the
 * dialog and stops polling. Leaving the screen by back, pause or destroy cancels or clears parts
 * of this state.
 */
package com.misarex.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.misarex.ble.BLEManager;
import com.misarex.finals.Constants;
import com.misarex.model.BaseActivity;
import com.misarex.resource.BaseMessage;
import com.misarex.widget.DialogWeiboUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ImateConfigActivity extends BaseActivity implements OnClickListener {
	ImageView iMateConfigView;
	EditText wifiSsid;
	EditText wifiPassword;
	EditText iMateSn;
	EditText serverIp;
	EditText serverPort;
	ImateConfigActivity mActivity;
	String version="";
	Boolean configMode=false;
	String wifiSsidStr = "";
	String wifiPasswordStr = "";
	String iMateSnStr = "";
	String serverIpStr = "";
	String serverPortStr = "";
	/**
	 * Holds both the saved form values, which refill the form on the next open, and the
	 * imate_config_status progress key polled below.
	 */
	private SharedPreferences spf;
	DialogWeiboUtils cDialog = null;
	Timer imateConfigTimer=null;
	TimerTask imateConfigTimerTask=null;
	
	/**
	 * Runs on the main thread. msg.what is the config status: 0 scanning, 1 connecting, 2
	 * configuring, 3 done; any other value shows an empty message.
	 */
	private Handler mhander = new Handler() {
		public void handleMessage(Message msg) {
			int status=msg.what;

			Log.i("imate", "the imate config status is: "+status);
			String statusText = "";
			if (status == 0){
				statusText = "scanning iMate";
			}else if(status == 1){
				statusText = "connecting iMate "+iMateSnStr;
			}else if(status == 2){
				statusText = "config iMate"+iMateSnStr;
			}else if(status == 3){
				statusText = "config success";
			}
		  cDialog.setDialogMsg(mActivity,statusText);
		  
		  if(status == 3){
			  	Editor editor = spf.edit();
			  	editor.remove("imate_config_status");
				editor.remove("isConfigImate");
				editor.commit();
			    // The half-second sleep blocks the main thread, so the success text stays visible
			    // before the dialog closes.
			    try{
					Thread.sleep(500);
				}catch(Exception e){
				    e.printStackTrace();
				}
			    if(cDialog!=null){
					cDialog.dismiss();
				}
				// Stops polling; since the status key was just removed, a further poll would read
				// the default 0.
				if(imateConfigTimer!=null){
					imateConfigTimer.cancel();
				}
				Toast.makeText(mActivity, "iMate "+iMateSnStr+" config success !",Toast.LENGTH_LONG).show();
          }
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		configMode=false;
		spf = this.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		setImateConfigDefaultValue();
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		// Prepended to the typed serial, so the stored iMateSN and the scan name carry it while
		// the form shows the serial without it.
		String imateNamePrefix="iMate";
		switch (id) {
		case R.id.left_btn:
			onKeyDown(KeyEvent.KEYCODE_BACK, new  KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
			break;
		case R.id.imate_config:
			//清空所有iMate配置信息
			clearImateSpfValues();
			wifiSsidStr = wifiSsid.getText().toString().trim();
			if(wifiSsidStr.length()<1){
				Toast.makeText(getBaseContext(), "请输入wifi名称", Toast.LENGTH_LONG).show();
				return;
			}
			wifiPasswordStr = wifiPassword.getText().toString().trim();
			if(wifiPasswordStr.length()<1){
				Toast.makeText(getBaseContext(), "请输入wifi密码", Toast.LENGTH_LONG).show();
				return;
			}else if(wifiPasswordStr.length()>17){
				Toast.makeText(getBaseContext(), "密码长度不超过17个", Toast.LENGTH_LONG).show();
				return;
			}
			iMateSnStr = iMateSn.getText().toString().trim().trim();
			// The serial must start with M or P and be at least 7 characters; for example, M123456
			// becomes iMateM123456.
			if(!(iMateSnStr.startsWith("M")||iMateSnStr.startsWith("P"))||iMateSnStr.length()<7){
				Toast.makeText(getBaseContext(), "iMate序列号输入不正确", Toast.LENGTH_LONG).show();
				return;
			}else{
				iMateSnStr=imateNamePrefix+iMateSnStr;
			}
			serverIpStr = serverIp.getText().toString().trim();
			if(!serverIpStr.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")||serverIpStr.length()<7){
				Toast.makeText(getBaseContext(), "ip地址输入不正确", Toast.LENGTH_LONG).show();
				return;
			}
			serverPortStr = serverPort.getText().toString().trim();
			// The port must be exactly four digits, so 80 or 65535 are rejected.
			if(!serverPortStr.matches("\\d{4}")){
				Toast.makeText(getBaseContext(), "服务器端口输入不正确", Toast.LENGTH_LONG).show();
				return;
			}
			//把数据存进SharePerence
		    Editor editor = spf.edit();
		    editor.putString("wifi_ssid", wifiSsidStr);
		    editor.putString("wifi_password", wifiPasswordStr);
		    editor.putString("server_ip", serverIpStr);
		    editor.putString("server_port", serverPortStr);
		    editor.putString("iMateSN", iMateSnStr);
		    editor.putBoolean("isConfigImate", true);
		    editor.commit();
		    //判断wifi名称的字节长度是否大于17
		    byte[] ssidBytes=BLEManager.StringToByte(wifiSsidStr,"UTF-8");
	        // A multi-byte SSID can exceed 17 bytes with fewer characters; for example, six
	        // Chinese characters take 18 UTF-8 bytes and set the flag.
	        if(ssidBytes.length>17){
	        	BaseMessage.isTwiceSendBleData=true;
	        }
			//连接iMate配置
		    BLEManager.sharedBleManage().scanImate(iMateSnStr);
		    cDialog=new DialogWeiboUtils();
			cDialog.createLoadingDialog(this, "scanning iMate");
			setConfigTimer();
			break;
		default:
			break;
		}
	}
	/**
	 * Starts two timers. A one-shot timer sends status 0 after 3 s and is not kept in a field.
	 * imateConfigTimer is a daemon timer that polls the stored status every 100 ms, starting after
	 * 100 ms; only this one is cancelled elsewhere.
	 */
	private void setConfigTimer(){
		if(imateConfigTimer!=null){
			imateConfigTimer.cancel();
		}
		TimerTask timerTask = new TimerTask() { 	 
			@Override 
			public void run() {
				mhander.obtainMessage();
				mhander.sendEmptyMessage(0);
			}
		}; 
		 new Timer().schedule(timerTask, 3000);
		 // poll the stored config status and show it in the dialog
		 imateConfigTimerTask = new TimerTask() {
    			public void run() {
    				// The default 0 means scanning is shown while no status has been stored.
    				int currentConfigStatus =spf.getInt("imate_config_status", 0);
    				mhander.obtainMessage();
    				mhander.sendEmptyMessage(currentConfigStatus);
    			}
    	 };
    	 imateConfigTimer = new Timer(true);
    	 imateConfigTimer.schedule(imateConfigTimerTask, 100, 100);
	}

	@Override
	protected void initUI() {
		findViewById(R.id.left_btn).setOnClickListener(this);
		iMateConfigView=(ImageView) findViewById(R.id.imate_config);
		wifiSsid=(EditText)findViewById(R.id.wifi_ssid);
		wifiPassword=(EditText)findViewById(R.id.wifi_password);
		iMateSn=(EditText)findViewById(R.id.imate_sn);
		serverIp=(EditText)findViewById(R.id.server_ip);
		serverPort=(EditText)findViewById(R.id.server_port);
		
		iMateConfigView.setOnClickListener(this);
		wifiSsid.setOnClickListener(this);
		wifiPassword.setOnClickListener(this);
		iMateSn.setOnClickListener(this);
		serverIp.setOnClickListener(this);
		serverPort.setOnClickListener(this);
	}
	//清空配置iMate的Spf
	private void clearImateSpfValues(){
		Editor editor = spf.edit();
		editor.remove("wifi_ssid");
		editor.remove("wifi_password");
		editor.remove("iMateSN");
		editor.remove("server_ip");
		editor.remove("server_port");
		// Removing the status key makes a new run's polling start from 0.
		editor.remove("imate_config_status");
		editor.remove("isConfigImate");
		editor.commit();
	}
	
	/**
	 * Refills the form from the last saved values, with the iMate prefix added on save stripped
	 * out. It depends on initUI having bound the fields before onCreate calls it.
	 */
	private void setImateConfigDefaultValue(){
		wifiSsid.setText(spf.getString("wifi_ssid", ""));
		wifiPassword.setText(spf.getString("wifi_password", ""));
		iMateSn.setText(spf.getString("iMateSN", "").replace("iMate", ""));
		serverIp.setText(spf.getString("server_ip", ""));
		serverPort.setText(spf.getString("server_port", ""));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back tears down the polling, the dialog and the BLE scan before finishing; every
			// other key is consumed without action.
			if(imateConfigTimer!=null){
				 imateConfigTimer.cancel();
			  }
			if(cDialog!=null){
				 cDialog.dismiss();
			}
			BLEManager.sharedBleManage().stopScan();
			
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		return true;
	}
	
	@Override
    protected void onPause() {
    	// Clears the progress and isConfigImate keys on every pause, but the polling timer keeps
    	// running until back or destroy.
    	Editor editor = spf.edit();
    	editor.remove("imate_config_status");
    	editor.remove("isConfigImate");
    	editor.commit();
        super.onPause();
        Log.i("0402","onPause");
    }

	@Override
	protected void onDestroy() {
		if(imateConfigTimer!=null){
			imateConfigTimer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_config_imate;
	}

	@Override
	protected int getTitleLayout() {
		return 0;
	}

	@Override
	protected int getTitleType() {
		return 1;
	}

}
