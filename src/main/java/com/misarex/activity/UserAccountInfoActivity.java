/*
 * Account screen that shows the stored user name and offers password change, logout and back. It
 * sets up its own untitled layout in onCreate and reads the name saved under "uname" in shared
 * preferences. Logout overwrites the stored name, password and id with empty strings, then opens
 * LoginActivity and closes this screen.
 */
package com.misarex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misarex.util.SharedPrefsUtil;

public class UserAccountInfoActivity extends Activity implements View.OnClickListener{

	TextView editPasswordTV;
	TextView usernameTV;
	TextView logoutTV;
	ImageView backIV;
	
	Handler handler = new Handler();
	
	MainActivity mainActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_account);
		
		editPasswordTV = (TextView)findViewById(R.id.edit_password);
		editPasswordTV.setOnClickListener(this);
		usernameTV = (TextView)findViewById(R.id.username);
		logoutTV = (TextView)findViewById(R.id.logout);
		logoutTV.setOnClickListener(this);
		backIV = (ImageView)findViewById(R.id.left_btn);
		backIV.setOnClickListener(this);
		
		String username = SharedPrefsUtil.getString(this, "uname");
		// The label is the account string resource with the stored name appended directly, with no
		// separator.
		usernameTV.setText(getResources().getString(R.string.account)+username);
		mainActivity = new MainActivity();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_password:
			Intent intent = new Intent();
			intent.setClass(this, EditPasswordActivity.class);
			startActivity(intent);
			
			// Finishing after starting the edit screen removes this screen from the back stack, so
			// Back from the edit screen does not return here.
			finish();
			break;

		case R.id.logout:
			logout();
			break;
			
		case R.id.left_btn:
			finish();
			break;
		}
	}
	
	/**登出操作**/
	public void logout(){
		// These entries are set to empty strings rather than removed, so later reads of these keys
		// get "".
		SharedPrefsUtil.putString(this, "uname", "");
		SharedPrefsUtil.putString(this, "password", "");
		SharedPrefsUtil.putString(this, "uid", "");
		Toast.makeText(this, getResources().getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
		
		Intent intent = new Intent();
		intent.setClass(this,  LoginActivity.class);
		startActivity(intent);
		this.finish();
	}
}
