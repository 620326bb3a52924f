/*
 * Login screen that checks the typed account and password and posts them as a UTF-8 form to the
 * user endpoint on a worker thread. It decides success by searching the reply text. On success it
 * saves uid, token and user name through SharedPrefsUtil, sets login status 1, and opens the main
 * or settings screen according to the first-launch flag. Every failure ends in a toast posted back
 * through the handler. OnMessageResponse handles a JSON reply when questCode names the same
 * endpoint and returns result code 100, the code onActivityResult uses to refill the account
 * field.
 */
package com.misarex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misarex.finals.Constants;
import com.misarex.http.AjaxStatus;
import com.misarex.http.NewHttpClient;
import com.misarex.http.model.BusinessResponse;
import com.misarex.model.BaseActivity;
import com.misarex.util.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends BaseActivity implements OnClickListener, BusinessResponse {
	EditText accountEdit;
	EditText passwordEdit;
	String account;
	String password;
	TextView registTxt;
	TextView findPasswordTV;

	String loginUrl;
	/**
	 * Matched by substring in OnMessageResponse; while it stays empty, that callback ignores every
	 * reply.
	 */
	public String questCode = "";

	LoginActivity mActivity;
	MainActivity mainActivity;
	SharedPreferences spf;
	/**
	 * Built on the thread that creates the activity, the main thread, so runnables posted from the
	 * login worker run on the UI thread where toasts and dialogs live.
	 */
	Handler handler = new Handler();
	boolean isEmail = false;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected int getTitleType() {
		return 1;
	}

	@Override
	protected int getTitleLayout() {
		return 0;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// In the shown code this instance is used only for setLoginStatus calls.
		mainActivity = new MainActivity();
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.registration:
			// Registration starts with request code 3, and this screen closes right after.
			Intent i = new Intent(mActivity, RegistrationActivity2.class);
			startActivityForResult(i, 3);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.find_password:
			Intent intent = new Intent();
			intent.setClass(this, FindPasswordActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.left_btn:
			// The title-bar back button goes through onKeyDown, so it closes with the same push-up
			// transition as the hardware Back key; the null event is never read there.
			this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		}
	}

	@Override
	protected void initUI() {
		accountEdit = (EditText) findViewById(R.id.account);
		passwordEdit = (EditText) findViewById(R.id.password);
		registTxt = (TextView) findViewById(R.id.registration);
		findPasswordTV = (TextView) findViewById(R.id.find_password);
		findPasswordTV.setOnClickListener(this);
		registTxt.setOnClickListener(this);
		findViewById(R.id.left_btn).setOnClickListener(this);
	}

	/**
	 * Shows a progress dialog at once and does all checks and network work on a new thread. Every
	 * exit path dismisses the dialog, either directly or inside a posted runnable. The View
	 * parameter is not read.
	 */
	public void login(View v){
		final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
		pd.setMessage(getResources().getString(R.string.hold_on));
		pd.show();
		// Shared fallback for a non-200 status, a reply without "desc", or any exception: it shows
		// the generic error and closes the dialog.
		final Runnable failed = new Runnable(){
			@Override
			public void run() {
				Toast.makeText(mActivity, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}
		};
		new Thread(){

			@Override
			public void run() {
				try{
				account = accountEdit.getText().toString().trim();
				password = passwordEdit.getText().toString().trim();
				if(account.contains("@")){
					Log.i("applog", "有艾特");
					isEmail = true;
				}
				// Trimming first means a field of only spaces counts as empty and shows the prompt
				// instead of sending a request.
				if(account == null || account.length() <= 0){
					Log.i("applog", "账号为空");
					handler.post(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(mActivity, getResources().getString(R.string.qin_input_account), Toast.LENGTH_SHORT).show();
							pd.dismiss();
						}
					});
					return;
				}
				if(password == null || password.length() <= 0){
					Log.i("applog", "密码为空");
					handler.post(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(mActivity, getResources().getString(R.string.qin_input_password), Toast.LENGTH_SHORT).show();
							pd.dismiss();
						}
					});
					return;
				}
				if(isEmail){
					loginUrl = "https://api.service.example/api/user/getuser";
				}else{
					loginUrl = "https://api.service.example/api/user/getuser";
				}
				
				HttpPost loginPost = new HttpPost(loginUrl);

				List<NameValuePair> nameValuePairs;
				nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username", account));
				if(isEmail){
					Log.i("applog", "isEmail");
					nameValuePairs
							.add(new BasicNameValuePair("password", password));
				}else{
					nameValuePairs
					.add(new BasicNameValuePair("password", password));
				}
				try {
					loginPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					// 通过newHttpClient获取客户端
					HttpClient loginClient = NewHttpClient.getNewHttpClient();
					Log.i("applog", "=====1======");
						// Runs synchronously on this worker thread; network or I/O failures land
						// in the inner catch and show the generic error.
						HttpResponse response = loginClient.execute(loginPost);
						Log.i("applog", "=====2======");
						Log.i("applog", "=====3======");
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                       
	                        String loginResult = EntityUtils.toString(response.getEntity());
	                        Log.i("applog", "loginResult received");
	                        if(loginResult != null && loginResult.contains("desc")){
	                        	// Reads characters 9 to 11 of the raw text instead of parsing
	                        	// JSON. For {"desc":"success",... index 9 is the 's' after the
	                        	// opening quote, giving "suc". A reply shorter than 12 characters
	                        	// throws here and ends in the generic error, and different key
	                        	// order or spacing moves the window.
	                        	String newResult = loginResult.substring(9, 12);
	                        	Log.i("applog", "newResult:" + newResult);
	                        	if(newResult.contains("suc")){
	                        		// Without "uid" the earlier stored uid and token stay as they
	                        		// were, and only the name is updated.
	                        		if(loginResult.contains("uid")){
	                        			Log.i("applog", "????");
	                        			JSONObject jsonObject = (JSONObject)new JSONTokener(loginResult).nextValue();
	                        			JSONObject info = jsonObject.getJSONObject("info");
	                        			Log.i("applog", "info received");
	                        			String token = info.getString("token");
		                        		String uid = info.getString("uid");
		                        		Log.i("applog", "token received");
		                        		Log.i("applog", "uid:" + uid);
		                        		
		                        		SharedPrefsUtil.putString(mActivity, "uid", uid);
		                    			SharedPrefsUtil.putString(mActivity, "token", token);
	                        		}
	                        		SharedPrefsUtil.putString(mActivity, "uname", account);
	                        		// the password is not kept: null removes a copy that an older version stored
                        			SharedPrefsUtil.putString(mActivity, "password", null);
	                        		
                        			pd.dismiss();
                        			
                        			mainActivity.setLoginStatus(1);
                        			Intent i = new Intent();
                        			// The flag is read fresh from preferences and defaults to
                        			// true, which sends the user to the main screen; a stored
                        			// false sends them to settings.
                        			if(getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).getBoolean("isFirst", true) == true){
	                        			i.setClass(LoginActivity.this, MainActivity.class);
	                        		}else{
	                        			Log.i("0609", "login2");
		                        		i.setClass(LoginActivity.this, SettingActivity.class);
	                        		}
	                        		startActivity(i);
	                        		finish();
	                        		Log.i("0404", "=====");
	                        	}else if(loginResult.contains("Success")){
		                        	// e-mail login: "info" holds a one-element array
		                        	JSONObject jsonObject = (JSONObject)new JSONTokener(loginResult).nextValue();
		                        	String info1 = jsonObject.getString("info");
		                        	// Removing every bracket turns [{"uid":"7"}] into {"uid":"7"}
		                        	// so it parses as an object; brackets inside the element's own
		                        	// values are removed as well.
		                        	info1 = info1.replace("[", "");
		                        	info1 = info1.replace("]", "");
		                        	Log.i("applog", "邮箱登录info received");
		                        	jsonObject = (JSONObject)new JSONTokener(info1).nextValue();
		                        	String uid1 = jsonObject.getString("uid");
		                        	SharedPrefsUtil.putString(mActivity, "uid", uid1);
		                			// This reply carries no token, so any stored token is cleared.
		                			SharedPrefsUtil.putString(mActivity, "token", null);
		                        	Log.i("applog", "邮箱登录uid："+uid1);
		                        	SharedPrefsUtil.putString(mActivity, "uname", account);
		                			SharedPrefsUtil.putString(mActivity, "password", null);
		                        	pd.dismiss();
		                        	mainActivity.setLoginStatus(1);
		                			Intent i = new Intent();
	                    			
	                    			spf = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);
	                    			if(spf.getBoolean("isFirst", true) == true){
	                    				i.setClass(LoginActivity.this, MainActivity.class);
	                    			}else{
	                    				Log.i("0609", "login1");
			                        	i.setClass(LoginActivity.this, SettingActivity.class);
	                    			}
		                			startActivity(i);
		                			finish();
		                        }else{
		                        	// A reply that has "desc" but neither "suc" in the window nor
		                        	// "Success" anywhere counts as wrong credentials, and login
		                        	// status is set to 0.
		                        	mainActivity.setLoginStatus(0);
		                			pd.dismiss();
		                        	handler.post(new Runnable(){
		        						@Override
		        						public void run() {
		        							Toast.makeText(LoginActivity.this, 
		        									getResources().getString(R.string.wrong_account_or_password), 
		        									Toast.LENGTH_LONG).show();
		        						}
		        					});
		                        }
	                        }else{
	                        	handler.post(failed);
	                        }
						}else{
							handler.post(failed);
						}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(failed);
				}
				}catch(Exception e){
					e.printStackTrace();
					handler.post(failed);
				}
				// Thread's own run does nothing when no Runnable was passed to the constructor, so
				// this call has no effect.
				super.run();
			}

		}.start();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		Log.i("resplog", "返回的结果 received");
		Log.i("applog", "questcode:" + questCode);
		if (questCode.contains("https://api.service.example/api/user/getuser")) {
			int status1 = jo.getInt("status");
			Log.i("applog", "jason==status:"+status1);
			String desc = jo.getString("desc");
			Log.i("applog", "jason==desc:"+desc);
			if(status1 == 0){
				JSONObject info = jo.getJSONObject("info");
				// Unlike the worker-thread path, the name comes from the reply's userInfo, and the
				// id is saved under "userId", not "uid".
				JSONObject userInfo = info.getJSONObject("userInfo");
				String uname = userInfo.getString("uname");
				String userId = userInfo.getString("userId");
				String token = info.getString("token");
				SharedPrefsUtil.putString(mActivity, "uname", uname);
				SharedPrefsUtil.putString(mActivity, "userId", userId);
				SharedPrefsUtil.putString(mActivity, "token", token);
				Toast.makeText(mActivity, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// Code 100 tells the opener that login succeeded; onActivityResult below treats
				// the same value as the signal to refill the account field.
				setResult(100, intent);
				finish();
			}else{
				Toast.makeText(mActivity, desc, Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Called after finish so the closing uses the push-up animation instead of the default
			// one.
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		// Returning true for every key consumes all key events, not just Back.
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 100) {
			String un = SharedPrefsUtil.getString(mActivity, "uname");
			// Copies the stored uname into the field and puts the cursor after its last character,
			// e.g. position 5 for "abcde".
			accountEdit.setText(un);
			accountEdit.setSelection(un.length());
		}
	}
}
