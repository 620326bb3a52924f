package com.misarex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.misarex.BluetoothLeService;
import com.misarex.adapter.TimeSelectAdapter;
import com.misarex.bean.TimeSelectBean;
import com.misarex.ble.BLEManager;
import com.misarex.ble.javabean.ParsingXls;
import com.misarex.graph.NewStickChart.TimeType;
import com.misarex.model.BaseActivity;
import com.misarex.model.MyApplication;
import com.misarex.widget.CDialog;
import com.misarex.widget.CustomViewPager;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

@SuppressWarnings("unused")
public class MainActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {

	public static boolean sleepModle = false;
	public static boolean isSynced = false;
	public static boolean isBleConnect = false;
	private static Timer coldTimer;
	private static int timesCold;
	private boolean issheshi = true;
	private long exitTime = 0;
	private int dayFlag = 0;
	private TimeType mTimeType = TimeType.one_hour;
	private TimeType mOldTimeType = TimeType.one_hour;

	private SharedPreferences spf;
	private CDialog mCdialog;
	private MainActivity mActivity;
	private MyApplication myapp;
	private CustomViewPager viewPager;
	private RelativeLayout animationLay, animationIcon1;
	private TextView animation_wendu_now_top, temperature_msg, shushidu, shishi;
	private LinearLayout bottomSleepLay, maxTemperature, mSceondView;
	private View mWenduji;
	private Animation mFlingDownAnim1, mFlingDownAnim2, mFlingUpAnim1, mFlingUpAnim2;
	private DecimalFormat df;

	private double bTemperature;
	private double eTemperature;
	private double allHigTemp;
	private String allHigDate = "--:--:--";
	private double higTemper = 0.0;
	private String currDateOneHour = "--:--:--";
	private String e_tips = "";

	private boolean isOpen = false;
	private String wenduDanwen = "°C";
	private boolean isGetNow = false;
	private ImageView fuyaotixing, directionIcon, rabbit, safeIcon;
	private TextView mSyncTime, mSyncProgress;
	private String lastSyncTime = "1900-01-01 00:00:00";
	private boolean isAdvMode = false;
	private ImageView mSendMsg;
	// 是否已经发送广播，防止重复发广播
	boolean isSendNotice = false;
	boolean isDown = false;
	boolean isMoving = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.send_msg:

			String phoneNo = spf.getString("tel", "");
			// An empty "tel" means no contact is set, so a hint is shown instead of opening the
			// SMS screen.
			if ("".equals(phoneNo)) {
				String tips = getResources().getString(R.string.set_lianxiren);
				toastShow(tips);

			} else {
				// 当前
				String currTempType = new DecimalFormat("#.00")
						.format(issheshi ? bTemperature
								: (bTemperature * 1.8) + 32)
						+ wenduDanwen;
				// 24 小时最高
				String OneDayHighTempper = new DecimalFormat("#.00")
						.format(issheshi ? allHigTemp : allHigTemp * 1.8 + 32)
						+ wenduDanwen;
				String OneDayHighTempperDate = allHigDate;
				// 1当前小时最高
				String oneHourHighTemp = new DecimalFormat("#.00")
						.format(issheshi ? higTemper : higTemper * 1.8 + 32)
						+ wenduDanwen;
				String oneHourHighTempperDate = currDateOneHour;

				String oneHourCurrTemp = new DecimalFormat("#.00")
						.format(issheshi ? eTemperature
								: eTemperature * 1.8 + 32)
						+ wenduDanwen;
				String oneHourHanSafe = e_tips;

				String content = getResources().getString(
						R.string.sms_content, currTempType, OneDayHighTempper,
						OneDayHighTempperDate, oneHourHighTemp,
						oneHourHighTempperDate, oneHourCurrTemp,
						oneHourHanSafe);
				// ACTION_SENDTO with an smsto: URI opens a messaging app with the body filled in.
				// The user still sends it.
				Uri smsToUri = Uri.parse("smsto:" + phoneNo);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", content);
				startActivity(intent);
			}
			break;
		case R.id.animation_wendu_now_top:
			Log.i("test", "点击屏幕中间连接设备");
			 BLEManager.sharedBleManage().setSCAN_TIMEOUT(30);
			showScanDlg();
			break;

		case R.id.right_icon:
			isGetNow = false;
			// dayFlag counts page steps from the current day; now_time resets it to 0.
			dayFlag += 1;
			turnPage();
			break;
		case R.id.now_time:
			isGetNow = true;
			dayFlag = 0;
			turnPage();
			break;
		case R.id.left_icon:
			viewPager.setTouchEnabled(true);
			isGetNow = false;
			dayFlag -= 1;
			turnPage();
			break;
		case R.id.left_btn:
			Intent itnt = new Intent(mActivity, SettingActivity.class);
			startActivity(itnt);
			overridePendingTransition(R.anim.push_up_in1, R.anim.push_up_in);
			break;
		case R.id.right_btn:
			// A popup opened from here is dismissed on the next tap. A new one is shown only when
			// none is showing.
			if (isPopShow) {
				isPopShow = false;
				payPop.dismiss();
			} else if (payPop == null || !payPop.isShowing()) {
				showTimePop();
				isPopShow = true;
			}
			break;
		case R.id.direction_icon:
			isOpen = !isOpen;
			//动眠模式下面不让弹出象鼻 
			if(sleepModle){
				return;
			}
			if (isOpen) {
				// A tap while the panel is down or still sliding starts no animation.
				if (isDown || isMoving) {

				} else {
					isMoving = true;
					isDown = true;
					//判断是否要强制主动连接，查看之前的同步时间
					if (isAdvMode && !isBleConnect) {
						// A forced connection starts only if the last history sync is more than 5
						// minutes old (300000 ms) and |rssi| < 70. The default "1900-01-01
						// 00:00:00" passes the age check when no sync time is stored, and a parse
						// failure skips the forced connect.
						lastSyncTime = spf.getString("last_sync_history_time", lastSyncTime);
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							Date oldDate = simpleDateFormat.parse(lastSyncTime);
							Date currDate = new Date();
							int rssi = BLEManager.sharedBleManage().getRssi();
							rssi = Math.abs(rssi);
							//5分钟和信号强度
							if (currDate.getTime() - oldDate.getTime() > (5 * 60 * 1000)
									&& rssi < 70) {
								Log.i("sync", "now we set the advForceConnect");
								isSynced = false;
								BLEManager.sharedBleManage().setAdvForceConnect(true);
								// 主动广播连接
								BLEManager.sharedBleManage().setScanStatus(false);
								BLEManager.sharedBleManage().startScan();
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					animationLay.startAnimation(mFlingDownAnim1);
					animationIcon1.startAnimation(mFlingDownAnim2);
				}
			} else {
				if (isDown && !isMoving) {
					isMoving = true;
					isDown = false;
					animationLay.startAnimation(mFlingUpAnim1);
					animationIcon1.startAnimation(mFlingUpAnim2);
				}
			}
			break;
		case R.id.fuyaotixing:
			startActivity(new Intent(this, AddMedicineReminderActivity.class));
			break;
		case R.id.misarex:
			if (sleepModle) {
				String dongri_content = getResources().getString(
						R.string.exit_dongri);
				String toexit = getResources().getString(
						R.string.confirm_go_on);
				showCdialog(dongri_content, toexit, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rabbit.setImageResource(R.drawable.misarex);
						sleepModle = false;
						rabbit.bringToFront();
						mCdialog.dismiss();

						bottomSleepLay.setBackgroundResource(R.drawable.high_view_bg);
						maxTemperature.setVisibility(View.VISIBLE);
						mSendMsg.setVisibility(View.VISIBLE);
						mWenduji.setVisibility(View.VISIBLE);
						shushidu.setVisibility(View.GONE);
						mSyncTime.setVisibility(View.VISIBLE);
						mSyncProgress.setVisibility(View.VISIBLE);
						directionIcon.setVisibility(View.VISIBLE);

						// Text containing "设备" or "device" is the connect prompt, not a reading,
						// so it is left unchanged.
						if (!animation_wendu_now_top.getText().toString()
								.contains("设备")
								&& !animation_wendu_now_top.getText()
										.toString().contains("device")) {
							String format = spf.getString("accuracyStr", "0.1");
							// The value "0.01" selects two decimals; any other stored value gives
							// one.
							if (format.equals("0.01")) {
								df = new DecimalFormat("#.00");
							} else {
								df = new DecimalFormat("#.0");
							}
							set_temperature_color(bTemperature);
							// Readings under 30 show as "<30" instead of the number.
							if (bTemperature < 30) {
								animation_wendu_now_top.setText("<30 ");
							} else {
								animation_wendu_now_top.setText(df
										.format(bTemperature) + " ");
							}
						}

						mSceondView
								.setBackgroundResource(R.drawable.current_view_bg);
						temperature_msg.setText(getResources().getString(
								R.string.no_fever));
						shishi.setText(getResources().getString(
								R.string.current_temperature));

						BLEManager.sharedBleManage().setAdvForceConnect(false);
					}
				});
			} else {
				boolean issheshi = spf.getBoolean("issheshi", true);
				int warnTemperatureSelectIndex_s = spf.getInt(
						"warnTemperatureSelectIndex_s", 0);
				warnTemperatureSelectIndex_s += 5;
				if (!issheshi) {
					ParsingXls.getHuaTemperatur(warnTemperatureSelectIndex_s);
				}
				String dongri_content = getResources().getString(
						R.string.enter_dongri);
				String confirm_go_on = getResources().getString(
						R.string.confirm_go_on);
				showCdialog(dongri_content, confirm_go_on, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The direction icon is hidden in sleep mode, so an open panel is slid up
						// first. Otherwise it could not be closed from here.
						if (isDown && !isMoving) {
							isMoving = true;
							isDown = false;
							animationLay.startAnimation(mFlingUpAnim1);
							animationIcon1.startAnimation(mFlingUpAnim2);
						}
						rabbit.setImageDrawable(ContextCompat.getDrawable(
								MainActivity.this,R.drawable.sleep_icon_new_three));

						sleepModle = true;
						rabbit.bringToFront();
						mCdialog.dismiss();

						bottomSleepLay.setBackground(ContextCompat.getDrawable(
								MainActivity.this,R.drawable.high_view_bg_sleep));
						maxTemperature.setVisibility(View.INVISIBLE);
						mSendMsg.setVisibility(View.GONE);
						mWenduji.setVisibility(View.GONE);
						shushidu.setVisibility(View.VISIBLE);
						mSyncTime.setVisibility(View.GONE);
						mSyncProgress.setVisibility(View.GONE);
						directionIcon.setVisibility(View.GONE);

						if (animation_wendu_now_top.getText().toString()
								.contains("设备")
								|| animation_wendu_now_top.getText().toString()
										.contains("device")) {
							shishi.setVisibility(View.GONE);
						} else {
							String format = spf.getString("accuracyStr", "0.1");
							if (format.equals("0.01")) {
								df = new DecimalFormat("#.00");
							} else {
								df = new DecimalFormat("#.0");
							}
							shishi.setVisibility(View.VISIBLE);
							set_temperature_color(eTemperature);
							animation_wendu_now_top.setText(df
									.format(eTemperature) + " ");
						}

						mSceondView
								.setBackgroundResource(R.drawable.current_view_bg_sleep);
						temperature_msg.setText(getResources().getString(
								R.string.qin_have_a_good_dream));
						shishi.setText(getResources().getString(
								R.string.bed_temperature));

						// The sleep animation plays only while connected. Otherwise a forced
						// advertising scan is started instead.
						if (isBleConnect) {
							rabbit.setImageResource(R.drawable.tuzi_sleep_anim);
							AnimationDrawable rocketAnimation = (AnimationDrawable) rabbit
									.getDrawable();
							rocketAnimation.start();
						}
						if (!isBleConnect) {
							isAdvMode = false;
							// 主动广播连接
							BLEManager.sharedBleManage().setAdvForceConnect(true);
							BLEManager.sharedBleManage().setScanStatus(false);
							BLEManager.sharedBleManage().startScan();
						}
					}
				});
			}
			break;
		case R.id.safe_icon:

			Log.i("0611", "safe_icon_1");

			SharedPreferences.Editor editor = spf.edit();

			// When the alarm is on, sound and vibrate receivers are turned off and both cold
			// timers are cleared. The flag is flipped afterwards, and "firstone" is stored as its
			// opposite.
			if (myapp.isHanMusicActivity()) {
				Log.i("0611", "safe_icon_2");

				safeIcon.setBackgroundResource(R.drawable.alarm_icon_disabled);
				editor.putBoolean("firstone", true);
				 ParsingXls.setSoundReceiver(this, false, true, false, false,
				 false);
				ParsingXls
						.setVibrateReceiver(this, false, true, false, false);

				if (coldTimer != null) {
					coldTimer.cancel();
					// Nulling the static timer lets a later alarm create a fresh one, since a
					// cancelled Timer cannot be reused.
					coldTimer = null;
				}
				if (BluetoothLeService.coldTimer != null) {
					BluetoothLeService.cleanColdTimer();
				}
			} else {
				timesCold = 0;
				Log.i("0611", "safe_icon_3");
				safeIcon.setBackgroundResource(R.drawable.alarm_icon);
				editor.putBoolean("firstone", false);
			}

			myapp.setHanMusicActivity(!myapp.isHanMusicActivity());

			editor.putBoolean("issound_activity", myapp.isHanMusicActivity());
			editor.commit();
			// Cleared so that a notice can be broadcast again after the toggle.
			isSendNotice = false;
			break;
		case R.id.guangguang_tip:
			Intent intent = new Intent(mActivity,NurseStationActiviy.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private int getPopIndex(int beforeIndex) {
		int afterIndex = 0;
		if (mTimeType == TimeType.one_hour) {
			if (mOldTimeType == TimeType.one_hour) {
				afterIndex = beforeIndex;
			} else if (mOldTimeType == TimeType.six_hour) {
				// Maps an index in the old time range to one in the new range. From six_hour to
				// one_hour, block 2 (hours 12 to 17) becomes 2 * 6 + 3 = 15, the middle hour of
				// that block. Coming from one_day, it lands on hour 12 (noon).
				afterIndex = (beforeIndex * 6) + 3;
			} else if (mOldTimeType == TimeType.one_day) {
				afterIndex = 12;
			}
		} else if (mTimeType == TimeType.six_hour) {
			if (mOldTimeType == TimeType.one_hour) {
				// Integer division picks the six-hour block that holds the hour, e.g. hour 15 / 6
				// = block 2.
				afterIndex = beforeIndex / 6;
			} else if (mOldTimeType == TimeType.six_hour) {
				afterIndex = beforeIndex;
			} else if (mOldTimeType == TimeType.one_day) {
				afterIndex = 2;
			}
		} else if (mTimeType == TimeType.one_day) {

		}
		// The result is 0 when the new type is one_day or when no branch matches.
		return afterIndex;
	}

	/**
	 * Index of the current hour in the active range: 0 to 23 for one_hour, block 0 to 3 for
	 * six_hour (e.g. 14:00 gives 2), and always 0 for one_day.
	 */
	private int getNowTimeIndex() {
		int indexNowTime = 0;
		int hour;
		Time time = new Time();
		time.setToNow();
		hour = time.hour;
		if (mTimeType == TimeType.one_hour) {
			indexNowTime = hour;
		} else if (mTimeType == TimeType.six_hour) {
			if (hour < 6)
				indexNowTime = 0;
			else if (hour < 12)
				indexNowTime = 1;
			else if (hour < 18)
				indexNowTime = 2;
			else if (hour < 24)
				indexNowTime = 3;
		} else if (mTimeType == TimeType.one_day) {
			indexNowTime = 0;
		}
		return indexNowTime;
	}

	private ArrayList<TimeSelectBean> mDatas = new ArrayList<TimeSelectBean>();
	int[] resIds = { R.drawable.one_hour_selector,
			R.drawable.six_hour_selector, R.drawable.one_day_selector };
	private String[] timeArray = null;
	private View view;
	private PopupWindow payPop;
	private ListView listview;
	private LinearLayout popLay;
	private boolean isPopShow = false;
	private int selectIndex = 0;

	public void showTimePop() {
		// The popup and its list are built once and reused. Later calls only update and show it.
		if (payPop == null) {
			view = LayoutInflater.from(this)
					.inflate(R.layout.pop_park_lay, null);
			payPop = new PopupWindow(view,
					dip2px(this, 150), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			listview = (ListView) view.findViewById(R.id.listview);
			popLay = (LinearLayout) view.findViewById(R.id.pop_lay);
			timeArray = getResources().getStringArray(R.array.time_texts);
			payPop.setFocusable(false);
			payPop.setOutsideTouchable(true);
			mDatas.clear();
			// Exactly three entries, matching resIds; time_texts must hold at least three strings.
			for (int i = 0; i < 3; i++) {
				TimeSelectBean tb = new TimeSelectBean();
				tb.setName(timeArray[i]);
				tb.setResouceId(resIds[i]);
				mDatas.add(tb);
			}
			TimeSelectAdapter adapter = new TimeSelectAdapter(mActivity, mDatas);
			adapter.setViewClickListener(new TimeSelectAdapter.ViewClickCallback() {
				@Override
				public void click(View parentView, int position) {
					// 点击了view,弹出的这布局需要消除,跟新一下数据
					if (payPop != null && payPop.isShowing()) {
						isPopShow = false;
						payPop.dismiss();
					}
					// Re-selecting the current range does nothing. Otherwise the old type is saved
					// first so getPopIndex can map the old index.
					if (selectIndex == position) {
						return;
					}
					selectIndex = position;
					mOldTimeType = mTimeType;
					if (selectIndex == 0) {
						mTimeType = TimeType.one_hour;
					} else if (selectIndex == 1) {
						mTimeType = TimeType.six_hour;
					} else {
						mTimeType = TimeType.one_day;
					}
					updateTimeMode();
				}

			});
			listview.setAdapter(adapter);
		}
		payPop.update();
		// The offsets of 30 and 18 are in pixels, relative to the right button.
		payPop.showAsDropDown(findViewById(R.id.right_btn),30, 18);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back must be pressed twice within 2000 ms to exit. Because exitTime starts at 0, the
			// first press always shows the toast and records the time.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.again_exit_application),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// The receiver is unregistered and the app and BLE manager are shut down before
				// the process is killed, since nothing runs after killProcess.
				this.unregisterReceiver(mReceiver);
				MyApplication.getApp().exit();
				BLEManager.sharedBleManage().exit();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());

				overridePendingTransition(R.anim.push_right_in,
						R.anim.overview_close);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel instead of truncating, e.g. 150 dp at density
		// 2.75 gives 412.5 + 0.5, which becomes 413.
		return (int) (dpValue * scale + 0.5f);
	}
}
