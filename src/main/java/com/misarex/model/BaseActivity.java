/*
 * Base for screens. onCreate reads the display size, applies the subclass's title style and
 * layout, then runs initUI, checks the network and registers the activity with MyApplication.
 * onStart and onStop pause or start the shared static muteMediaPlayer depending on whether the
 * whole app is in the background. showProgress and closeProgress share one ProgressDialog field.
 */
package com.misarex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import com.misarex.util.AppUtil;
import com.misarex.util.DialogCustom;
import com.misarex.util.LogUtil;

/**
 * Activity基类
 */
public abstract class BaseActivity extends Activity {
	/**
	 * This is shared by all subclass instances; while it is null, the onStart and onStop toggling
	 * is skipped.
	 */
	public static MediaPlayer muteMediaPlayer;
	public static final int TITLE_TYPE_NORMAL = 0;
	public static final int TITLE_TYPE_NO_TITLE = 1;
	public static final int TITLE_TYPE_CUSTOM = 2;
	BaseActivity mActivity;
	protected DialogCustom myDialog;
	ProgressDialog dialog;
	public int screenWidth;
	public int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		getWinSize();
		// Title features must be requested before setContentView, and initUI runs after the layout
		// is set so its views exist.
		initTitleLayout();
		Log.i("hanmo", "onCreate11");
		initUI();
		Log.i("hanmo", "onCreate12");
		checkNet();
		MyApplication.addActivity(mActivity);
        // myDialog is created only after initUI returns, so initUI must not use it.
        myDialog = new DialogCustom(this);
	}

	
	@Override
	protected void onStart() {
		LogUtil.e("除法onStart");
		// Playback is paused only when the app is in the foreground; any exception from pause is
		// printed, not rethrown.
		if (!AppUtil.isAppIsInBackground(MyApplication.getApp())) {
			if (muteMediaPlayer != null) {
				try {
					muteMediaPlayer.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onStart();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		LogUtil.e("除法");
		// Playback starts only once the whole app has left the foreground, not on every switch
		// between its own screens.
		if (AppUtil.isAppIsInBackground(MyApplication.getApp())) {
			if (muteMediaPlayer != null) {
				try {
					muteMediaPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onStop();
	}

	/** 获取屏幕大小 */
	private void getWinSize() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		screenHeight = metric.heightPixels; // 屏幕高度（像素）
	}

	/** 初始化标题 */
	private void initTitleLayout() {
		int type = getTitleType();
		// A custom title needs type 2 and a positive layout id; a type 2 with id 0 falls through
		// to the default branch.
		if (type == TITLE_TYPE_CUSTOM && getTitleLayout() > 0) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(getLayoutId());
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					getTitleLayout());
		} else if (type == TITLE_TYPE_NO_TITLE) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(getLayoutId());
		} else {
			setContentView(getLayoutId());
		}
	}

	/**
	 * 初始化UI
	 */
	protected abstract void initUI();

	/**
	 * 设置界面布局资源ID
	 * 
	 * @return
	 */
	protected abstract int getLayoutId();

	/**
	 * 默认系统标题，返回0；无标题，返回1；自定义标题，返回2
	 * 
	 * @return
	 */
	protected abstract int getTitleType();

	/**
	 * 设置标题资源ID
	 * 
	 * @return
	 */
	protected abstract int getTitleLayout();

	/**
	 * 检查是否联网
	 * 
	 * @return
	 */
	public boolean checkNet() {
		boolean connected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				// The result is true only if an active network exists and reports both isConnected
				// and state CONNECTED; any exception gives false.
				if (activeNetwork != null && activeNetwork.isConnected()
						&& activeNetwork.getState() == State.CONNECTED) {
					connected = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return connected;
	}

	public void closeProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void showProgress() {

		// Each call replaces the field, so closeProgress can only dismiss the most recently shown
		// dialog.
		dialog = ProgressDialog.show(this, "", "loading...");
		// Because the dialog is cancelable, the back key can close it without closeProgress.
		dialog.setCancelable(true);
	}

}
