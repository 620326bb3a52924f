/*
 * Shows the app's About screen and handles each row on it. initUI reads the installed version name
 * into the label and makes this activity the click listener for the back button and the rows.
 * onClick then routes each tap by view id. The update check compares the versionCode in the
 * bundled asset appinfo.txt with the installed one. It shows showUpdateDialog only when the
 * asset's code is higher, and the dialog's confirm button starts UpdateService with the asset's
 * apk_url. The back button and the hardware back key close the screen the same way, through
 * onKeyDown.
 */
package com.misarex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarex.model.BaseActivity;
import com.misarex.service.UpdateService;
import com.misarex.util.MyUtil;

import org.json.JSONObject;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Row layouts found in initUI; each one gets this activity as its click listener.
	 */
	LinearLayout checkUpdateLay,aboutLay,rateLay,suggestionLay,shareFriendLay;
	AboutActivity mActivity;

	TextView versionCode;
	String version="";
	String appInfo="";
	/**
	 * Set from the asset's apk_url during an update check and read later by the confirm button in
	 * showUpdateDialog.
	 */
	String apkUrl=null;

	/**
	 * Null until the user confirms an update, then replaced by a new spinner on each confirm.
	 */
	private ProgressDialog pd = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
	
		
	}



	@Override
	public void onClick(View v) {	
		
		switch (v.getId()) {
		case R.id.check_update_lay:
			// The asset must be JSON holding an int "versionCode" and a string "apk_url"; a
			// missing key or a parse error lands in the catch below, which only prints the stack
			// trace.
			String result=MyUtil.getFromAssets(mActivity, "appinfo.txt");
			PackageManager manager = getPackageManager();
			try {
				JSONObject resultObj=new JSONObject(result);
				int newCode=resultObj.getInt("versionCode");
				apkUrl=resultObj.getString("apk_url");
				int versionCode1 = manager.getPackageInfo(getPackageName(), 0).versionCode;
				// Example: installed code 3 and asset code 4 leads to an update; installed code 4
				// or higher shows the "up to date" toast.
				if(versionCode1<newCode){
					// While a download spinner from an earlier confirm is still showing, this tap
					// dismisses it instead of opening a second dialog.
					if(pd !=null && pd.isShowing()){
						pd.dismiss();
						
					}else{
						
						showUpdateDialog();
						
					}
					
				}else{
					Toast.makeText(mActivity, getResources().getString(R.string.update_tip_1), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.about_lay:
			Intent aboutIntent = new Intent(mActivity, AppHelpActivity.class);
			aboutIntent.putExtra("app_help_key", true);
			startActivity(aboutIntent);
			// Finishing here means going back from the help screen does not return to this screen.
			finish();
			break;
		case R.id.suggestions_lay:
			// ACTION_SENDTO with a mailto URI reaches only apps that handle mail; when there are
			// none, startActivity throws ActivityNotFoundException and the toast explains this.
			Intent data=new Intent(Intent.ACTION_SENDTO);
			data.setData(Uri.parse("mailto:feedback@mail.example"));//设置邮件地址
			data.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.this_is_title));
			data.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.this_is_content));
			try {
				startActivity(data);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mActivity, getResources().getString(R.string.no_mail_app), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.left_btn:
			// The on-screen back button is passed to onKeyDown as KEYCODE_BACK, so it closes the
			// screen with the same animation as the hardware key; the event's own key code is not
			// read.
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT);
			this.onKeyDown(KeyEvent.KEYCODE_BACK, event);
			break;
			
		case R.id.share_friend_lay:
			Intent shareIntent = new Intent(mActivity, ShareFriendActivity.class);
			startActivity(shareIntent);
			// Passing 0 for both animations shows the share screen with no transition.
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_about;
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
	protected void initUI() {
		
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			 // If the package lookup fails, version stays "" and the label shows only its prefix.
			 version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	
		this.findViewById(R.id.left_btn).setOnClickListener(this);
		
		suggestionLay= (LinearLayout) this.findViewById(R.id.suggestions_lay);
		shareFriendLay= (LinearLayout) this.findViewById(R.id.share_friend_lay);
		aboutLay= (LinearLayout) this.findViewById(R.id.about_lay);
		checkUpdateLay= (LinearLayout) this.findViewById(R.id.check_update_lay);
		rateLay= (LinearLayout) this.findViewById(R.id.rate_lay);
		
		versionCode=(TextView) this.findViewById(R.id.version_code);

		versionCode.setText(getResources().getString(R.string.misarex_tiwenyi)+version);
		
		aboutLay.setOnClickListener(this);
		suggestionLay.setOnClickListener(this);
		shareFriendLay.setOnClickListener(this);
		checkUpdateLay.setOnClickListener(this);
		rateLay.setOnClickListener(this);
				
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		
		// Returns true for every key, so all key-down events are consumed here; keys other than
		// back do nothing.
		return true;
	}
	
	public void showUpdateDialog(){
		// Confirm creates a new ProgressDialog, but shows it and starts the download only when
		// apkUrl is non-empty; cancel only closes the dialog.
		Dialog dialog = new AlertDialog.Builder(mActivity).setTitle(getResources().getString(R.string.tip)).setMessage(getResources().getString(R.string.find_new_version)).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int which) {
				pd = new ProgressDialog(mActivity);
				if(apkUrl !=null && apkUrl.length() >0){
					Log.w("tag", apkUrl);
					pd.setTitle(getResources().getString(R.string.downloading));
					pd.setMessage(getResources().getString(R.string.hold_on));
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.show();
					
					Intent intent1 = new Intent(mActivity, UpdateService.class);
					intent1.putExtra("url", apkUrl);
					// UpdateService receives the download address in the "url" extra.
					startService(intent1);
				}

			}
		}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create();
		dialog.show();
	}
}
