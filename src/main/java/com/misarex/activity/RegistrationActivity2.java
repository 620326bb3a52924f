/*
 * Registers a new account with a phone number or an email address against a remote user service.
 * get_validate_code decides from the typed account which kind it is, stores that in isEmail, and
 * asks the server for a verification code on a background thread. registration then reads isEmail
 * to choose between the email and the mobile registration request. Each request runs on its own
 * Thread and reports back through handler, which posts toasts to the thread that created the
 * activity. Server replies are judged by substring matches on the raw body, not by parsing JSON,
 * and a successful registration leaves this screen for another activity.
 */
package com.misarex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.misarex.http.AjaxStatus;
import com.misarex.http.NewHttpClient;
import com.misarex.http.model.BusinessResponse;
import com.misarex.model.BaseActivity;
import com.misarex.util.MyUtil;
import com.misarex.util.SharedPrefsUtil;
import com.misarex.util.VerifyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity2 extends BaseActivity implements View.OnClickListener,BusinessResponse {

	RegistrationActivity2 mActivity;
	
	Button registerBtn;
	EditText	accountEdit;
	EditText	passwordEdit;
	EditText	password_confirm_Edit;
	EditText	validateCodeEdit;
	Button	validateCodeBtn;
	
	String registTxt;
	/**
	 * Holds the address of the request this screen last prepared; OnMessageResponse acts only
	 * while it names the mobile registration endpoint.
	 */
	public String questCode = "";
	String account;
	String password;
	String password_confirm;
	String validateCode;
	
	/**
	 * Set only in get_validate_code: it becomes true when the account fails the mobile check but
	 * contains "@". registration reads it, so an email account passes there only after a code has
	 * been requested for it; otherwise it is refused with wrong_phone.
	 */
	public	boolean	isEmail=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
        	Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.submit_btn:
			registration();
			break;
		case R.id.validate_code_btn:
			get_validate_code();
			break;
		}
	}

	@Override
	protected void initUI() {
		findViewById(R.id.left_btn).setOnClickListener(this);
		registerBtn = (Button)findViewById(R.id.submit_btn);
		accountEdit = (EditText)findViewById(R.id.account);
		passwordEdit = (EditText)findViewById(R.id.password);
		password_confirm_Edit = (EditText)findViewById(R.id.password_confirm);
		validateCodeEdit = (EditText)findViewById(R.id.validate_code_edit);
		validateCodeBtn = (Button)findViewById(R.id.validate_code_btn);
		
		validateCodeBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
	}
	
	@Override
	protected int getTitleLayout() {
		return 0;
	}

	@Override
	protected int getTitleType() {
		return 1;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_registration;
	}
	
	/**
	 * 获取验证码
	 */
	String getValidateCodeUrl;
	/**
	 * Checks the account locally, then sends the code request off the main thread and returns at
	 * once, before the server answers; every outcome is reported as a toast posted through
	 * handler.
	 */
	public	void	get_validate_code(){
		Log.i("0108", "get_validate_code");
		
		if(isEmail){
			questCode ="https://api.perffun.com/api/user/SeedVerifyCodeForEmail";
		} else{
			questCode ="https://api.perffun.com/api/user/SeedVerifyCodeForMobile";
		}
		
		account = accountEdit.getText().toString().trim();
		isEmail = false;
		if(!VerifyUtils.isMobileNO(account)){
			if(!account.contains("@")){
				Toast.makeText(mActivity, getResources().getString(R.string.wrong_phone), Toast.LENGTH_LONG).show();
				return;
			} else {
				isEmail = true;
			}
		}
		
		// Blocking network I/O is not allowed on Android's main thread, so the request runs on a
		// new Thread, which reads account and isEmail as they are when it runs.
		new Thread() {
			public void run(){
				HttpPost httpPost;
				List<NameValuePair> params;
				try {
					if(isEmail){
						getValidateCodeUrl = "https://api.perffun.com/api/user/SeedVerifyCodeForEmail";
					} else {
						getValidateCodeUrl = "https://api.perffun.com/api/user/SeedVerifyCodeForMobile";
					}
					
					httpPost = new HttpPost(getValidateCodeUrl);

					params = new ArrayList<NameValuePair>();
					if(isEmail){
						params.add(new BasicNameValuePair("email",account));
					} else {
						params.add(new BasicNameValuePair("mobile",account));
						// A mobile request also carries a token: MyUtil.SHA1 of the account
						// followed by the current local time formatted to the minute (twelve
						// digits). The token therefore changes every minute and depends on the
						// device clock and time zone.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
					    String token = MyUtil.SHA1(account + sdf.format(new Date()));
					    params.add(new BasicNameValuePair("token", token));
					}
				} catch (Exception e){
					e.printStackTrace();
					super.run();
					return;
				}
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					
					// Any status other than 200 leads to the generic error toast further down.
					HttpResponse httpResponse = NewHttpClient.getNewHttpClient().execute(httpPost);
					
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						Log.i("0108","get_validate_result:"+strResult);
						// A 200 body without "desc" counts as an error. With "desc", "Fail" marks
						// a refusal, and a refusal that contains "have" is shown as an already
						// registered account.
						if(strResult!=null&&strResult.contains("desc")){
						    if(strResult.contains("Fail")){
						    	if(strResult.contains("have")){
						    		handler.post(new Runnable(){
										@Override
										public void run() {
											Toast.makeText(RegistrationActivity2.this, getResources().getString(R.string.this_account_has_registered), Toast.LENGTH_SHORT).show();
										}
									});
						    	} else {
							    	handler.post(new Runnable(){
										@Override
										public void run() {
											Toast.makeText(RegistrationActivity2.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
										}
									});
						    	}
						    	// Returning here keeps the "code sent" toast below from being
						    	// posted after a refusal.
						    	return;
						    }
						    // Any body that has "desc" but no "Fail" is taken to mean the code was
						    // sent; the toast names email or phone according to isEmail.
						    handler.post(new Runnable(){
								@Override
								public void run() {
									if(isEmail){
										Toast.makeText(RegistrationActivity2.this, getResources().getString(R.string.send_to_email), Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(RegistrationActivity2.this, getResources().getString(R.string.send_to_phone), Toast.LENGTH_LONG).show();
									}
								}
							});
						} else {
							handler.post(showError);
						}
					} else {
						handler.post(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(RegistrationActivity2.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e){
					handler.post(showError);
				}
				super.run();
			}
		}.start();
	}
	
	
	/**
	 * 注册事件
	 */
	private	boolean isValidateCorrect = false;
	/**
	 * Validates the form in a fixed order: mobile format (skipped for email accounts), non-empty
	 * account, non-empty password, matching confirmation, non-empty code. It stops at the first
	 * failure with a toast, then starts one request thread chosen by isEmail.
	 */
	public	void	registration(){
		questCode ="https://api.perffun.com/api/user/RegisterForMobile";
		account = accountEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		password_confirm = password_confirm_Edit.getText().toString().trim();
		validateCode = validateCodeEdit.getText().toString().trim();
		
		// Only phone accounts are format-checked here; once isEmail is true, any non-empty text
		// passes.
		if(!isEmail&&!VerifyUtils.isMobileNO(account)){
			Toast.makeText(mActivity, getResources().getString(R.string.wrong_phone), Toast.LENGTH_LONG).show();
			return;
		}
		
		// After trim, a field of only spaces is empty and is refused.
		if(account==null||account.length()<=0){
			Toast.makeText(mActivity, getResources().getString(R.string.qin_input_account), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(password==null||password.length()<=0){
			Toast.makeText(mActivity, getResources().getString(R.string.qin_input_password), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Both values are trimmed before comparing, so "abc " and "abc" count as the same
		// password, and the trimmed value is the one sent.
		if(!password.equals(password_confirm)){
			Toast.makeText(mActivity, getResources().getString(R.string.qin_two_password_not_same), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(validateCode==null||validateCode.length()<=0){
			Toast.makeText(mActivity, getResources().getString(R.string.qin_input_certification_code), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(isEmail){
			new Thread() {
				public void run(){
					//question data from computer side by Http Post
					HttpPost httpPost;
					List<NameValuePair> params;
					try {
						// Email registration posts email, code and password as UTF-8 form fields.
						httpPost = new HttpPost("https://api.perffun.com/api/user/RegisterForEmail");

						params = new ArrayList<NameValuePair>();
						if(isEmail){
							params.add(new BasicNameValuePair("email",account));
						    params.add(new BasicNameValuePair("code",validateCodeEdit.getText().toString()));
							params.add(new BasicNameValuePair("password",password));
						} else {
							params.add(new BasicNameValuePair("mobile",account));
						    params.add(new BasicNameValuePair("code",validateCodeEdit.getText().toString()));
						}
					} catch (Exception e){
						e.printStackTrace();
						super.run();
						return;
					}
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
						
						HttpResponse httpResponse = NewHttpClient.getNewHttpClient().execute(httpPost);
						
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String strResult = EntityUtils.toString(httpResponse.getEntity());
							Log.i("0108","get_validate_result:"+strResult);
							if(strResult!=null&&strResult.contains("desc")){
							    // Success means the body contains "suc" or "Success". Otherwise a
							    // body containing the character "4" anywhere is shown as an
							    // existing account, and anything else as a generic error.
							    if(!strResult.contains("suc")&&!strResult.contains("Success")){
							    	isValidateCorrect = false;
							    	
							    	if(strResult.contains("4")){
							    		handler.post(new Runnable(){
											@Override
											public void run() {
												Toast.makeText(RegistrationActivity2.this, getResources().getString(R.string.account_existed), Toast.LENGTH_SHORT).show();
											}
										});
							    	} else {
								    	handler.post(new Runnable(){
											@Override
											public void run() {
												Toast.makeText(RegistrationActivity2.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
											}
										});
							    	}
							    	
							    } else {
							    	// On success it shows a toast, opens MainActivity and finishes
							    	// this screen.
							    	if(isEmail){
							    		handler.post(new Runnable(){
											@Override
											public void run() {
												Toast.makeText(RegistrationActivity2.this, getResources().getString(R.string.register_success), Toast.LENGTH_LONG).show();
											}
										});
								    	//注册成功后，进入登陆界面即主界面
							    		isValidateCorrect = false;
										
										Intent intent = new Intent();
							        	intent.setClass(RegistrationActivity2.this, MainActivity.class);
										startActivity(intent);
										finish();
							    	}
							    	
							    	return;
								}
							} else {
								handler.post(showError);
							}
						} else {
							handler.post(showError);
						}
					} catch (Exception e){
						handler.post(showError);
					}
					super.run();
				}
			}.start();
		}
		
		if(!isEmail){
			new Thread() {
				public void run(){
					//question data from computer side by Http Post
					HttpPost httpPost;
					List<NameValuePair> params;
					try {
						// Mobile registration posts mobile, password and the trimmed code.
						httpPost = new HttpPost("https://api.perffun.com/api/user/RegisterForMobile");

						params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("mobile",account));
						params.add(new BasicNameValuePair("password",password));
					    params.add(new BasicNameValuePair("code",validateCodeEdit.getText().toString().trim()));
					    
					    Log.i("0108","username:"+account);
					} catch (Exception e){
						e.printStackTrace();
						super.run();
						return;
					}
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
						
						HttpResponse httpResponse = NewHttpClient.getNewHttpClient().execute(httpPost);
						
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String strResult = EntityUtils.toString(httpResponse.getEntity());
							Log.i("0108","register_result:"+strResult);
							if(strResult!=null&&strResult.contains("desc")){
							    // Uses the same success rule as the email branch: "suc" or
							    // "Success"; otherwise "4" means an existing account, and anything
							    // else is a generic error.
							    if(!strResult.contains("suc")&&!strResult.contains("Success")){
							    	
							    	if(strResult.contains("4")){
							    		handler.post(new Runnable(){
											@Override
											public void run() {
												Toast.makeText(RegistrationActivity2.this, getResources().getString(R.string.account_existed), Toast.LENGTH_SHORT).show();
											}
										});
							    	} else {
								    	handler.post(new Runnable(){
											@Override
											public void run() {
												Toast.makeText(RegistrationActivity2.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
											}
										});
							    	}
							    	
							    	return;
							    		
							    }
							    
							    	// On success it shows a toast, opens LoginActivity and
							    	// finishes this screen.
							    	handler.post(new Runnable(){
										@Override
										public void run() {
											Toast.makeText(RegistrationActivity2.this, getResources().getString(R.string.register_success), Toast.LENGTH_LONG).show();
										}
									});
							    	//注册成功后，进入登陆界面即主界面
								    isValidateCorrect = false;
									
							    	Intent intent = new Intent();
									intent.setClass(RegistrationActivity2.this, LoginActivity.class);
									startActivity(intent);
									finish();
							} else {
								handler.post(showError);
							}
						} else {
							handler.post(showError);
						}
					} catch (Exception e){
						handler.post(showError);
					}
					super.run();
				}
			}.start();
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * runnables posted from the request threads run there, where toasts can be shown.
	 */
	Handler handler = new Handler();
	/** Posted through handler when a request fails or its answer is not one the screen knows. */
	Runnable showError = new Runnable(){
		@Override
		public void run() {
			Toast.makeText(RegistrationActivity2.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		Log.i("chen", "返回的结果:"+jo);
		if(questCode.contains("https://api.perffun.com/api/user/RegisterForMobile")){
				int state = jo.getInt("status");
				String describe = jo.getString("desc");
				if(state==0){
					JSONObject info = jo.getJSONObject("info");
					JSONObject userInfo = info.getJSONObject("userInfo");
					
					String username = userInfo.getString("uname");
					String uid = userInfo.getString("userId");
					String sinaToken = userInfo.getString("sinaToken");
					String	tencentToken = userInfo.getString("tencentToken");
					String newToken = info.getString("token");
					
					SharedPrefsUtil.putString(mActivity, "uname", username);
					SharedPrefsUtil.putString(mActivity, "userId", uid);
					SharedPrefsUtil.putString(mActivity, "sinaToken", sinaToken);
					SharedPrefsUtil.putString(mActivity, "tencentToken", tencentToken);
					SharedPrefsUtil.putString(mActivity, "token", newToken);
					
					Toast.makeText(mActivity, getResources().getString(R.string.register_success), Toast.LENGTH_SHORT).show();
					Intent backIntent = new Intent();
					// Result code 100 goes to any activity that started this one for a result.
					setResult(100, backIntent);
					finish();
				}else{
					Toast.makeText(mActivity, describe, Toast.LENGTH_SHORT).show();
				}
		}
	}
	
	/**
	 * Returns true for every key, so all key presses are consumed; only Back does anything,
	 * closing the screen with the push-up animation.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {     
            finish();
            this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		} 
        return true;
	}
}
