/*
 * Splash screen that reads the first-launch flag from private preferences and picks a logo by the
 * device region. It then fades in the launch layout for three seconds. When the fade ends, it
 * replaces itself with the help screens if the flag is still true (the default when the key is
 * absent), or with the main screen otherwise.
 */
package com.misarex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.misarex.finals.Constants;
import com.misarex.model.BaseActivity;

import java.util.Locale;

public class LoadingActivity extends BaseActivity implements OnClickListener{
	LoadingActivity mActivity;
	LinearLayout ll;
	ImageView logo;
	SharedPreferences spf;
	/**
	 * Read once in onCreate; the animation listener uses this copy, so a preference change after
	 * start does not alter the destination.
	 */
	boolean isfirst;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_loading;
	}

	@Override
	protected int getTitleType() {
		return 1;
	}

	@Override
	protected void initUI() {
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected int getTitleLayout() {
		return 0;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		Log.i("applog", "app start");
		spf = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);
		
		isfirst = spf.getBoolean("isFirst", true);
		
		logo = (ImageView)findViewById(R.id.logo);
		
		// Chinese logo for China, English logo elsewhere
		Locale l = getResources().getConfiguration().locale;
		// getCountry gives the region code, so a Chinese-language locale with another region, such
		// as zh_TW, gets the English logo.
		String country = l.getCountry();
		if(country.equals("CN")){
			Log.i("0425", "CN");
			logo.setBackground(getResources().getDrawable(R.drawable.loading_logo));
		}else{
			Log.i("0425", "EN");
			logo.setBackground(getResources().getDrawable(R.drawable.loading_logo_eng));
		}
		
		ll = (LinearLayout)findViewById(R.id.ll_launch);
		
		Animation anim = new AlphaAnimation(0.1f, 10.0f);
		// Navigation waits for the end of this 3000 ms fade, so the splash stays up for about
		// three seconds.
		anim.setDuration(3000);
		ll.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				// first launch shows the help screens, later launches go straight to the main screen
				Intent intent;
				if(isfirst){
					intent = new Intent(mActivity,  AppHelpActivity.class);
				}else{
					intent = new Intent(mActivity,  MainActivity.class);
				}
				
				startActivity(intent);
				// Zero resources turn off the switch animation, and finishing keeps the splash out
				// of the back stack, so Back from the next screen does not return here.
				overridePendingTransition(0, 0);
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
		});
	}
}
