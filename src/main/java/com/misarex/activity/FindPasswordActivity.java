/*
 * Lets a user reset a forgotten password in two steps. The code button asks the server to send a
 * verification code to the account typed in the first field. The submit button then sends that
 * account, the new password and the code. Each request runs on its own background thread, posts a
 * form with Apache HttpClient, and judges the reply only by substring checks on the body; every
 * toast goes back to the UI thread through handler. The isEmail flag is set by the code step and
 * read again by the submit step, so the endpoint and field name submit uses follow the last code
 * request made or attempted.
 */
package com.misarex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.misarex.http.AjaxStatus;
import com.misarex.http.NewHttpClient;
import com.misarex.http.model.BusinessResponse;
import com.misarex.util.MyUtil;
import com.misarex.util.VerifyUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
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

/**
 * Implements BusinessResponse only through an empty OnMessageResponse; all network work here runs
 * in the two inline threads instead.
 */
public class FindPasswordActivity extends Activity implements OnClickListener,BusinessResponse {

	
	ImageView backIcon;
	/**
	 * phoneET holds either a mobile number or an email address; the code step treats any text
	 * containing @ as email.
	 */
	EditText phoneET,passwordET,password_confirmET,validateCodeEdit;
	Button getCodeBtn,submitBtn;
	
	/**
	 * Snapshots of the fields, refilled from the views on each click; the submit thread reads the
	 * views again itself rather than using these copies.
	 */
	String phone,password,password_confirm,validateCode;
	
	/**
	 * Created in onCreate on the UI thread, so Runnables posted to it from the worker threads run
	 * there, where toasts can be shown.
	 */
	Handler handler;
	
	/** Posted through handler when a request fails or its answer is not one the screen knows. */
	Runnable showError = new Runnable() {
		public void run() {
			Toast.makeText(FindPasswordActivity.this, FindPasswordActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * False until the code button is pressed with an @ in the account; while true, FindPassword's
	 * first check lets any account text through.
	 */
	boolean isEmail=false;
	
	/**
	 * Chosen per request by isEmail and written from the worker threads, not from the UI thread.
	 */
	String validateUrl;
	String getValidateUrl;
	String findPasswordUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		handler = new Handler();
		setContentView(R.layout.activity_find_password);
		// initView needs the layout already inflated for findViewById to return the views.
		initView();
	}
	
	private void initView(){
		backIcon = (ImageView) findViewById(R.id.left_btn);
		backIcon.setOnClickListener(this);
		phoneET = (EditText) findViewById(R.id.account);
		passwordET = (EditText) findViewById(R.id.password);
		password_confirmET = (EditText) findViewById(R.id.password_confirm);
		validateCodeEdit =(EditText) findViewById(R.id.validate_code_edit);
		getCodeBtn = (Button) findViewById(R.id.validate_code_btn);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		getCodeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		
	}


	
	/**
	 * Handles the three views registered in initView: back closes the screen, the code button
	 * requests a code, and submit hands off to FindPassword.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.validate_code_btn:
			phone = phoneET.getText().toString().trim();
			// Any @ marks the account as email, which skips the mobile-number check entirely; for
			// example, a@b goes on to the email endpoint with no further validation.
			if(phone.contains("@"))isEmail=true;
			else {
				isEmail=false;
				// On the mobile path a bad number is rejected before any thread starts, so it
				// never reaches the server.
				if(!VerifyUtils.isMobileNO(phone)){
					Log.i("0327", "1111");
					Toast.makeText(this, getResources().getString(R.string.wrong_phone), Toast.LENGTH_LONG).show();
					return;
				}
			}
			// Network I/O is kept off the main thread; results come back only through
			// handler.post.
			new Thread(){
				@Override
				public void run() {
					try{
						Log.i("0327", "2222");
						if(isEmail){
							getValidateUrl = "https://api.service.example/api/user/SeedVerifyCodeForEmail";
						}else{
							getValidateUrl = "https://api.service.example/api/user/SeedVerifyCodeForMobile";
						}				
						HttpPost httpPost = new HttpPost(getValidateUrl);
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						if(isEmail){
							nvps.add(new BasicNameValuePair("email", phone));
						}else{
							nvps.add(new BasicNameValuePair("mobile", phone));
							// The twelve-digit yyyyMMddHHmm stamp uses the device clock and
							// default time zone, so the token changes every minute and depends on
							// the phone's clock matching the server's.
							DateFormat df = new SimpleDateFormat("yyyyMMddHHmm"); 
							String hour = df.format(new Date());
							String tokenInput=phone+hour;
							String encodedString=MyUtil.SHA1(tokenInput);
							// token: SHA1 of the phone number plus the current time to the minute
							nvps.add(new BasicNameValuePair("token", encodedString));
						}
						try {
							Log.i("0327", "3333");
							// Form-encodes the pairs as UTF-8 so the address or number is sent as
							// application/x-www-form-urlencoded.
							HttpEntity params = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
							Log.i("0327", "6666");
							httpPost.setEntity(params);
							Log.i("0327", "7777");
							HttpClient httpClient =NewHttpClient.getNewHttpClient();
							Log.i("0327", "8888");
							HttpResponse httpResponse = httpClient.execute(httpPost);
							Log.i("0327", "9999");
							// Only HTTP 200 has its body read; any other status shows the generic
							// error toast.
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								Log.i("0327", "4444");
								String get_validate_result =  EntityUtils.toString(httpResponse.getEntity());
								Log.i("0108", "get_validate_result:"+get_validate_result);
								// The body is not parsed as JSON: a reply counts as understood
								// only if it contains desc, and as sent only if it also contains
								// Success with a capital S.
								if(get_validate_result!=null&&get_validate_result.contains("desc")){
									if(get_validate_result.contains("Success")) {
										handler.post(new Runnable() {
											public void run() {
												if(isEmail){
													Toast.makeText(FindPasswordActivity.this, FindPasswordActivity.this.getResources().getString(R.string.send_to_email), Toast.LENGTH_LONG).show();
												}else{
													Toast.makeText(FindPasswordActivity.this, FindPasswordActivity.this.getResources().getString(R.string.send_to_phone), Toast.LENGTH_LONG).show();
												}
											}
										});	
									}else{
										// A reply with desc but without Success is reported as a
										// request for the correct code.
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(FindPasswordActivity.this, FindPasswordActivity.this.getResources().getString(R.string.input_right_certification_code), Toast.LENGTH_SHORT).show();
											}
										});
									}
								}else{
									handler.post(showError);
								}
							}else{
								Log.i("0327", "5555");
								handler.post(new Runnable() {
									public void run() {
										Toast.makeText(FindPasswordActivity.this, FindPasswordActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (Exception e) {
							// Encoding, connection and read failures all end in the generic error
							// toast.
							handler.post(showError);
						}
					}catch(Exception e){
						// Only logs; request errors are already handled by the inner catch.
						e.printStackTrace();	
					}
					// The Thread was built without a Runnable target, so the base run does nothing
					// here.
					super.run();
				}
			}.start();
			
			break; 
		case R.id.submit_btn:
			FindPassword();
			break; 
		default:
			break;
		}
	}
	
	
	/**
	 * Validates the form on the UI thread and only then starts the reset request. The checks run
	 * in a fixed order: account format, empty account, empty password, mismatch, empty code. The
	 * first one that fails shows its toast.
	 */
	private void FindPassword(){
		phone = phoneET.getText().toString().trim();
		password = passwordET.getText().toString().trim();
		password_confirm = password_confirmET.getText().toString().trim();
		validateCode = validateCodeEdit.getText().toString().trim();
		// isEmail reflects the account as it was at the last code request, not the text currently
		// in the field.
		if (!(isEmail||VerifyUtils.isMobileNO(phone))) {	
			Toast.makeText(this, getResources().getString(R.string.wrong_phone), Toast.LENGTH_LONG).show();
		} else if(phone==null||phone.length()<=0){
			Toast.makeText(this, getResources().getString(R.string.qin_input_account), Toast.LENGTH_SHORT).show();
		}else if(password==null||password.length()<=0){
			Toast.makeText(this, getResources().getString(R.string.qin_input_password), Toast.LENGTH_SHORT).show();
		}else if(!password.equals(password_confirm)) {
			Toast.makeText(this, getResources().getString(R.string.qin_two_password_not_same), Toast.LENGTH_SHORT).show();
		}else if(validateCode==null||validateCode.length()<=0){
			Toast.makeText(this, getResources().getString(R.string.qin_input_certification_code), Toast.LENGTH_SHORT).show();
		}else{
			new Thread(){
				@Override
				public void run() {
					try{
						if(isEmail){
							findPasswordUrl = "https://api.service.example/api/user/ChangePassForMail";
						}else{
							findPasswordUrl = "https://api.service.example/api/user/ChangePassForMobile";
						}
						HttpPost httpPost = new HttpPost(findPasswordUrl);
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						// Field names mirror the code step (email or mobile), plus password and
						// code; the values are read from the views again, not from the fields
						// checked above.
						if(isEmail){
							nvps.add(new BasicNameValuePair("email", phoneET.getText().toString().trim()));
							nvps.add(new BasicNameValuePair("password", passwordET.getText().toString().trim()));
							nvps.add(new BasicNameValuePair("code", validateCodeEdit.getText().toString().trim()));
						}else{
							nvps.add(new BasicNameValuePair("mobile", phoneET.getText().toString().trim()));
							nvps.add(new BasicNameValuePair("password", passwordET.getText().toString().trim()));
							nvps.add(new BasicNameValuePair("code", validateCodeEdit.getText().toString().trim()));
						}
						try {
							HttpEntity params = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
							httpPost.setEntity(params);
							HttpClient httpClient =NewHttpClient.getNewHttpClient();
							HttpResponse httpResponse = httpClient.execute(httpPost);
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String find_password_result =  EntityUtils.toString(httpResponse.getEntity());
						
								Log.i("0108", "find_password_result:"+find_password_result);
								if(find_password_result!=null&&find_password_result.contains("desc")){
									// Here Success is accepted with either capitalisation of the
									// leading s, unlike the code step.
									if(find_password_result.contains("success")||find_password_result.contains("Success")) {			
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(FindPasswordActivity.this, FindPasswordActivity.this.getResources().getString(R.string.reset_success), Toast.LENGTH_SHORT).show();
											}
										});
										// On success the user is sent to the login screen and this
										// activity finishes, so back does not return to the form.
										Intent intent = new Intent();  
										intent.setClass(FindPasswordActivity.this, LoginActivity.class);  
										startActivity(intent);
										finish();
									}else{
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(FindPasswordActivity.this, FindPasswordActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
											}
										});
									}
								}else{
									handler.post(showError);
								}
							}else{
								handler.post(showError);
							}
						} catch (Exception e) {
							handler.post(showError);
						}
					}catch(Exception e){
						e.printStackTrace();	
					}
					super.run();
				}
			}.start();
		}
	}
	
	/**
	 * Does nothing; responses on this screen are handled inside the request threads.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
	}

}
