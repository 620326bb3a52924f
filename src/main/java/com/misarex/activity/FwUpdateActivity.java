/*
 * Runs an over-the-air firmware update of a Bluetooth LE peripheral through a two-characteristic
 * GATT service, an identify channel and a block channel. On resume the activity sets up
 * notifications on the identify channel. The peripheral's identify notification gives the running
 * image's version and type, which the broadcast receiver compares with the version a web server
 * reports. A newer image is downloaded to private storage and its header is parsed into
 * mFileBuffer and mFileImgHdr. The start button sends that header over identify, and OadTask then
 * streams 16-byte blocks on a background thread while the receiver feeds write echoes back through
 * recvStr and recvIdx. The mProgramming flag is shared by the UI thread, OadTask and
 * stopProgramming, and it ends the run.
 */
package com.misarex.activity;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.misarex.BluetoothLeService;
import com.misarex.ble.BLEManager;
import com.misarex.ble.UUIDConfig;
import com.misarex.finals.Constants;
import com.misarex.http.NewHttpClient;
import com.misarex.util.Conversion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

//进行oad升级的activity
public class FwUpdateActivity extends Activity {
	// Activity request codes
	private static final int FILE_ACTIVITY_REQ = 0;

	/**
	 * Two bytes of little-endian block index followed by OAD_BLOCK_SIZE data bytes: 2 + 16 = 18.
	 */
	private static final int OAD_BUFFER_SIZE = 18;
	/**
	 * startProgramming allocates OAD_IMG_HDR_SIZE + 4 = 12 bytes but fills only bytes 0 to 7 (ver,
	 * len, 4-byte uid), so bytes 8 to 11 go out as zero.
	 */
	private static final int OAD_IMG_HDR_SIZE = 8;
	/**
	 * Header len counts 4-byte flash words, so len 4096 means 16384 image bytes.
	 */
	private static final int HAL_FLASH_WORD_SIZE = 4;
	private static final int OAD_BLOCK_SIZE = 16;
	/**
	 * OadTask sends this many blocks back to back, then pauses SEND_INTERVAL milliseconds.
	 */
	private static final int BLOCKS_PER_CONNECTION = 4;
	private static final short OAD_CONN_INTERVAL = 15;
	private static final short OAD_SUPERVISION_TIMEOUT = 80;
	/**
	 * 0x40000 = 262144 bytes; loadFile reads at most this much of the image.
	 */
	private static final int FILE_BUFFER_SIZE = 0x40000;
	private static String TAG = "FwUpdateActivity";
	/**
	 * ProgTimerTask adds this many milliseconds to iTimeElapsed on each tick.
	 */
	private static final long TIMER_INTERVAL = 1000;
	private static final int SEND_INTERVAL = 20;


	/**
	 * Passed to waitIdle after every identify write, notification change and successful block.
	 */
	private static final int GATT_WRITE_TIMEOUT = 300;

	public static final String EXTRA_MESSAGE = "com.example.ti.ble.sensortag.MESSAGE";

	private BluetoothGattService mOadService = null;
	private BluetoothGattCharacteristic mCharIdentify = null;
	private BluetoothGattCharacteristic mCharBlock = null;
	private BluetoothLeService mLeService = null;
	@SuppressWarnings("unused")
	private BluetoothGattCharacteristic mCharConnReq = null;
	private List<BluetoothGattCharacteristic> mCharListOad = null;
	private List<BluetoothGattCharacteristic> mCharListCc = null;
	/**
	 * Whole image as read from storage; block n is copied from offset iBytes, which equals n * 16.
	 */
	private final byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];
	/**
	 * Reused for every block, so its contents always reflect the block most recently prepared.
	 */
	private final byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
	/**
	 * mFileImgHdr describes the downloaded image and mTargImgHdr the image running on the
	 * peripheral; loadFile compares their types.
	 */
	private ImgHdr mFileImgHdr = new ImgHdr();
	private ImgHdr mTargImgHdr = new ImgHdr();

	private TextView mFileImage;
	private TextView mTargImage;
	private TextView mProgressInfo;
	private TextView mLog;
	private ProgressBar mProgressBar;
	private Button mBtnStart;
	private Timer mTimer = null;
	private ProgInfo mProgInfo = new ProgInfo();
	private TimerTask mTimerTask = null;
	private IntentFilter mIntentFilter;
	/**
	 * Written by the receiver on the main thread and read by programBlock on the OadTask thread;
	 * programBlock clears it before each send.
	 */
	private String recvStr;
	
	String imageFileName;
	/**
	 * Set either when the file already exists or when the download thread renames a complete file;
	 * loadNewImage polls it.
	 */
	private boolean isOadFileDownloaded = false;
	private Thread oadDownloadThread;
	/**
	 * In kilobytes (file length / 1024).
	 */
	private long imageFileSize = 0;
	String localFileName;
	private SharedPreferences share;

	/**
	 * True only when the OAD service exposes exactly two characteristics; onResume and onPause
	 * both check it so that register and unregister stay paired.
	 */
	private boolean mServiceOk = false;
	/**
	 * OadTask loops while this is true; programBlock clears it when it finishes or fails, and
	 * stopProgramming clears it too.
	 */
	private boolean mProgramming = false;

	// 构造函数
	public FwUpdateActivity() {
		Log.i("oad", "I am in FwUpdateActivity");
		// Runs before onCreate, so no views are touched here; the OAD service comes from the
		// SettingActivity singleton.
		mSettingActivity = SettingActivity.getInstance();
		mLeService = BluetoothLeService.getInstance();
		mOadService = mSettingActivity.getOadService();
		mCharListOad = mOadService.getCharacteristics();

		// OAD服务需要两个特征值：identify 和 block
		mServiceOk = mCharListOad.size() == 2;

		Log.i("oad", "the mServiceOk is: " + mServiceOk);
		if (mServiceOk) {
			// Relies on the service listing identify first and block second.
			mCharIdentify = mCharListOad.get(0);
			Log.i("oad", "the mCharIdentify is: " + mCharIdentify);
			Log.i("oad", "the uuid of mCharIdentify is: " + mCharIdentify.getUuid().toString());

			mCharBlock = mCharListOad.get(1);
			Log.i("oad", "the mCharListOad is: " + mCharBlock);
			// Block writes expect no per-write response; pacing comes from the service queue and
			// from the write-echo broadcasts instead.
			mCharBlock.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

		}
	}

	/**
	 * Although this is declared below the constructor, its initializer runs before the constructor
	 * body, so the assignment made there is kept.
	 */
	private SettingActivity mSettingActivity = null;

	@Override
	// 在这里初始化界面，activity_fwupdate 布局
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		Log.i("oad", "I am in onCreate function");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwupdate);

		ImageView image = (ImageView) findViewById(android.R.id.home);
		image.setPadding(10, 0, 20, 10);

		setTitle(R.string.title_oad);

		mProgressInfo = (TextView) findViewById(R.id.tw_info);
		mTargImage = (TextView) findViewById(R.id.tw_target);
		mTargImage.setText("Getting current firmware info...");


		mFileImage = (TextView) findViewById(R.id.tw_file);
		mLog = (TextView) findViewById(R.id.tw_log);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_progress);
		mBtnStart = (Button) findViewById(R.id.btn_start);
		// Stays disabled until loadFile finds an image whose type differs from the target's.
		mBtnStart.setEnabled(false);

		mProgressBar.setVisibility(View.GONE);//不显示进度条

		// Settings store opened here; no further use of it appears in this class.
		share = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);//共享参数初始化
		initIntentFilter();//创建广播过滤器
	}

	@Override
	public void onDestroy() {

		Log.d(TAG, "onDestroy");
		Log.i("oad", "in function onDestroy");
		super.onDestroy();
		// Stops ProgTimerTask from adding to iTimeElapsed after the activity is gone.
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimer = null;
	}

	// 返回键被点击
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		isWaiting30ms = false;
		// While blocks are streaming, back only shows a toast, so the activity is not finished
		// under OadTask.
		if (mProgramming) {
			Toast.makeText(this, R.string.program_ogoing, Toast.LENGTH_LONG).show();
		} else {
			super.onBackPressed();
		}
	}

	//头部返回键被点击
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected");
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("oad", "in onResume");
		if (mServiceOk) {
			// Both the identify notification and the write echoes arrive through this receiver, so
			// it must be registered before getTargetImageInfo triggers them.
			registerReceiver(mGattUpdateReceiver, mIntentFilter);
			// Blocks the main thread for at least 500 ms per try, up to three tries.
			getTargetImageInfo();

		} else {
			Toast.makeText(this, "OAD service initialisation failed", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Two uppercase hex digits per byte: {0x0A, (byte) 0xFF} gives "0AFF". programBlock compares
	 * sent and echoed blocks in this form.
	 */
	public static String Bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 接收器只在服务可用时注册
		if (mServiceOk) {
			// Android throws IllegalArgumentException when unregistering a receiver that was never
			// registered, hence the same check onResume uses.
			unregisterReceiver(mGattUpdateReceiver);
		}
	}

	// 创建意图过滤器，action为两个特征值产生的事件
	private void initIntentFilter() {
		// Notification and write-completion events; onReceive tells them apart by action.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("ti.android.ble.common.ACTION_DATA_NOTIFY");
		mIntentFilter.addAction("ti.android.ble.common.ACTION_DATA_WRITE");
	}


	private boolean isWaiting30ms = true;

	// 启动程序更新的函数
	public void onStart(View v) {

		mProgressBar.setVisibility(View.VISIBLE);//显示进度条
		Log.i("oad", "in onStart");
		// The same button starts and cancels; updateGui swaps its label.
		if (mProgramming) {
			stopProgramming();
			
		} else {
		//开始向从板烧录升级文件		
			//当前温度服务关闭
			BLEManager.sharedBleManage().closeCurrentTemperature();
			//改变传输模式
			Log.i("oad", "change mode to 30ms");
			// Mode byte 0x01 is set before streaming; stopProgramming restores 0x02. The
			// one-second sleep that follows runs on the main thread.
			BLEManager.sharedBleManage().changeDataTransmissionMode(
					(byte) 0x01);
			//休眠1秒
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			//准备向从板烧写升级文件
			startProgramming();
			
		}
	}

	public void loadNewImage() throws FileNotFoundException {
		Log.i("oad", "in onLoad");
		
		downloadImageFile();
		// Results shorter than five characters ("0", "-1") mean no update or failure;
		// downloadImageFile has already shown the message.
		if (imageFileName.length() < 5) {
			return;
		}

		// When the file already existed, the flag is true and the short-circuit never touches
		// oadDownloadThread; otherwise this polls every second on the caller's thread until the
		// download finishes or its thread dies.
		while (!this.isOadFileDownloaded && oadDownloadThread.isAlive()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Reached when the download thread ended without a complete file, for example a non-200
		// reply or a length mismatch.
		if (!this.isOadFileDownloaded) {
			displayNewImageInfo(mFileImage, "网络连接失败，暂时无法更新固件");
			return;
		}

		mProgressInfo.setText("File: " +localFileName +"   " +imageFileSize
				+ "K");
		
		Log.i("oad1", "the current image version is: "
				+ this.current_image_ver);
		Log.i("oad1", "the expect image type is: " + this.expect_image_type);
		Log.i("oad1", "the file is downloaded, file is : "
				+ localFileName);

		if(localFileName !=""){
			Log.i("oad1", "why I amhere");
			// loadFile reads localFileName itself and uses the argument only in its error text.
			loadFile(localFileName, true);

			
			updateGui();
		}	
		
		
	}

    //开始从板升级程序
	private void startProgramming() {
		Log.i("oad", "in onStart");
		mLog.append("Programming started\n");
		// Set before OadTask starts, because its loop exits at once when this is false.
		mProgramming = true;
		updateGui();

		//发送开始升级的指令：版本、长度、uid
		byte[] prepareForOadData = new byte[OAD_IMG_HDR_SIZE + 4];
		// Header bytes: ver low, ver high, len low, len high, then the 4-byte uid.
		prepareForOadData[0] = Conversion.loUint16(mFileImgHdr.ver);
		prepareForOadData[1] = Conversion.hiUint16(mFileImgHdr.ver);
		prepareForOadData[2] = Conversion.loUint16(mFileImgHdr.len);
		prepareForOadData[3] = Conversion.hiUint16(mFileImgHdr.len);
		System.arraycopy(mFileImgHdr.uid, 0, prepareForOadData, 4,
				mFileImgHdr.uid.length);

		Log.i("oad1", "the ver is: " + mFileImgHdr.ver);
		Log.i("oad1", "the len is: " + mFileImgHdr.len);

		//通过identify特征值发送指令
		mCharIdentify.setValue(prepareForOadData);
		// Announces the image over identify before any block is written.
		mLeService.writeCharacteristic(mCharIdentify);

		// Must follow loadFile, since nBlocks is derived from mFileImgHdr.len.
		mProgInfo.reset();//mProgInfo为 ProgInfo类型的变量
		//当中有两个变量，iBytes，ilocks

		//new 一个新线程来发送固件
		Thread thread = new Thread(new OadTask());
		thread.start();

		// Start a timer to update the UI every 1 second
		// 定时器频率是1s一次
		mTimer = new Timer();
		mTimerTask = new ProgTimerTask();//ProgTimerTask每次执行iTimeElapsed+=1000
		// The first tick fires immediately, so iTimeElapsed reaches 1000 at the start of the run.
		mTimer.scheduleAtFixedRate(mTimerTask, 0, TIMER_INTERVAL);
	}
	/**
	 * sendIdx counts programBlock calls and recvIdx counts block write echoes; programBlock
	 * compares them to tell whether the echo for the current block has arrived.
	 */
	private int sendIdx = 0;
	private int recvIdx = 0;

	private void stopProgramming() {

		try {
			// Sleeps three seconds on the thread that called it, which is the main thread for both
			// the button path and the runOnUiThread path.
			Thread.sleep(3000);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		BLEManager.sharedBleManage().changeDataTransmissionMode((byte) 0x02);
		isWaiting30ms = false;
		mTimer.cancel();// 停止计时器
		mTimer.purge();
		mTimerTask.cancel();
		mTimerTask = null;//从板程序烧写结束将之前设置的定时器关闭。
		mProgramming = false;
		mProgressInfo.setText("");
		mProgressBar.setProgress(0);
		updateGui();

		// Success is reported only when every block was acknowledged; a failure or a cancel leaves
		// iBlocks below nBlocks.
		if (mProgInfo.iBlocks == mProgInfo.nBlocks) {
			mLog.setText("Congradulations! Programming complete, pls restart device now\n");
		} else {
			mLog.append("Programming cancelled\n");
		}
	}

	private void updateGui() {
		Log.i("oad", "in updateGui");
		if (mProgramming) {
			mBtnStart.setText(R.string.cancel);
		} else {
			// Idle state resets the bar and gives the button its start label.
			mProgressBar.setProgress(0);//onStart进来 把进度条去掉
			mBtnStart.setText(R.string.start_program);//从cancel 按钮变成了start
		}
	}

	//读取从板升级文件的头部信息
	@SuppressWarnings("resource")
	private boolean loadFile(String filename, boolean logging) {
		InputStream inputStream;
		try {
			// Opens the app-private file named by the field, where downloadImageFile saved it.
			inputStream = this.getBaseContext().openFileInput(localFileName);

			mLog.setText("Info: read oad file " + localFileName);
			inputStream.read(mFileBuffer, 0, mFileBuffer.length);
			inputStream.close();

		} catch (IOException e) {
			mLog.setText("File open failed: " + filename + "\n");
			return false;
		}

		// 文件头：版本号最低位表示镜像类型 A/B
		mFileImgHdr.ver = Conversion.buildUint16(mFileBuffer[5], mFileBuffer[4]);
		mFileImgHdr.len = Conversion.buildUint16(mFileBuffer[7], mFileBuffer[6]);
		// The lowest version bit selects the type: ver 7 gives 'B', ver 6 gives 'A'.
		mFileImgHdr.imgType = (mFileImgHdr.ver & 0x01) == 1 ? 'B' : 'A';
		System.arraycopy(mFileBuffer, 8, mFileImgHdr.uid, 0,
				mFileImgHdr.uid.length);

		displayNewImageInfo(mFileImage, mFileImgHdr);

		// The image can be programmed only when its type differs from the running one; the same
		// type disables Start.
		boolean fileOk = mFileImgHdr.imgType != mTargImgHdr.imgType;
		int style = fileOk ? R.style.dataStyle1 : R.style.dataStyle2;

		mFileImage.setTextAppearance(this, style);
		mBtnStart.setEnabled(fileOk);

		displayStats();
		mLog.setText("Image " + mFileImgHdr.imgType + " selected.\n");
		mLog.append(fileOk ? "Ready to program device!\n"
				: "Incompatible image, select alternative!\n");
		updateGui();
		// Returns false on every path; no caller uses the result.
		return false;
	}

	//显示当前固件版本 和  待更新的固件版本
	private void displayImageInfo(TextView tv, ImgHdr hdr) {
		Log.i("oad", "in displayImageInfo");
		// Shifting drops the type bit: ver 7 displays as "3B".
		int ver = hdr.ver >> 1;
		int len = hdr.len;
		
		tv.setText(Html.fromHtml(String.format("当前固件版本：%d%c", ver, hdr.imgType)));
	}
	
	private void displayNewImageInfo(TextView tv, ImgHdr hdr) {
		Log.i("oad", "in displayImageInfo");
		int ver = hdr.ver >> 1;
		int len = hdr.len;
		
		tv.setText(Html.fromHtml(String.format("更新固件：Version %d%c", ver, hdr.imgType)));
	}

	private void displayNewImageInfo(TextView tv, String str) {
		Log.i("oad", "in displayImageInfo");		
		tv.setText(Html.fromHtml(str));
	}

	//升级中显示的部分 display+stats
	private void displayStats() {
		Log.i("oad", "in displayStats");
		// Shows nothing until a full second has passed, which avoids dividing by zero seconds.
		int sec = mProgInfo.iTimeElapsed / 1000;

		if (sec > 0) {
			int bps = mProgInfo.iBytes / sec;
			// Projected total seconds = image bytes / bytes sent * elapsed seconds: 16384 / 4096 *
			// 10 = 40. With iBytes zero the float division gives Infinity, which the int cast
			// turns into Integer.MAX_VALUE.
			float fs = (float) (mFileImgHdr.len * HAL_FLASH_WORD_SIZE) / mProgInfo.iBytes
					* sec;
			String strStats = String.format("Time: %d / %d sec", sec, (int) fs);
			strStats += String.format("    Bytes: %d (%d/sec)",
					mProgInfo.iBytes, bps);
			mProgressInfo.setText(strStats);
		}
	}

	private void getTargetImageInfo() {
		Log.i("oad", "in getTargetImageInfo");
		boolean success = false;
		int tries = 0;

		// 反复使能通知并写入identify特征值，直到全部成功，最多三次
		while (!success && tries++ < 3) {

			boolean ret = enableNotification(mCharIdentify, true);

			boolean written = writeCharacteristic(mCharIdentify, (byte) 0);
			ret = ret && written;

			written = writeCharacteristic(mCharIdentify, (byte) 1);
			ret = ret && written;

			success = ret;
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		mLog.setText(success ? "Waiting for OAD image message..." : "OAD service initialisation failed");
	}

	private boolean writeCharacteristic(BluetoothGattCharacteristic charOad,
			byte value) {
		Log.i("oad", "in writeCharacteristic");
		boolean success = mLeService.writeCharacteristic(charOad, value);

		// A write that was never queued fails at once; otherwise the result is whether the service
		// went idle within GATT_WRITE_TIMEOUT.
		return success ? mLeService.waitIdle(GATT_WRITE_TIMEOUT) : success;
	}

	private boolean enableNotification(BluetoothGattCharacteristic c,
			boolean enable) {
		Log.i("oad", "in enableNotification");
		boolean success = mLeService.setCharacteristicNotification(c, enable);
		return success ? mLeService.waitIdle(GATT_WRITE_TIMEOUT) : success;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		Log.i("oad", "in onActivityResult");
		if (requestCode == FILE_ACTIVITY_REQ) {
			if (resultCode == RESULT_OK) {
				// The extra's file name only affects the error text; loadFile opens localFileName.
				loadFile(data.getStringExtra("ti.android.ble.devicemonitor.FILENAME"), false);
			}
		}
	}

	// OadTask
	//发送固件数据块的任务
	private class OadTask implements Runnable {
		@Override
		public void run() {
			while (mProgramming) {
				// Burst consisting of several blocks
				// 每轮连续发送四个数据块
				try {
					Thread.sleep(SEND_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Up to four blocks per burst; mProgramming is checked before each block, so a
				// failure ends the burst early.
				for (int block = 0; (block < BLOCKS_PER_CONNECTION)
						& mProgramming; block++) {
					programBlock();

				}
				// Update UI
				if (mProgInfo.iBlocks % 100 == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							displayStats();
						}
					});
				}
			}
		}
	}

	//程序计时任务
	private class ProgTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's thread, not the main thread.
			mProgInfo.iTimeElapsed += TIMER_INTERVAL;
		}
	};

	/**
	 * ver carries the image type in bit 0 and the version number above it; len is in 4-byte words.
	 */
	private class ImgHdr {
		byte[] uid = new byte[4];
		short ver;
		short len;
		Character imgType;
	}

	private class ProgInfo {
		int iBytes = 0; // Number of program bytes sent
		// 已发送字节数 即
		short iBlocks = 0; // Number of blocks sent
		short nBlocks = 0; // Total number of blocks
		int iTimeElapsed = 0; // Time elapsed in milliseconds

		ProgInfo() {
		}

		//初始化
		void reset() {
			iBytes = 0;
			iBlocks = 0;
			iTimeElapsed = 0;
			// len * 4 / 16 = len / 4 blocks: len 8192 gives 2048 blocks.
			nBlocks = (short) (mFileImgHdr.len * HAL_FLASH_WORD_SIZE / OAD_BLOCK_SIZE);
			Log.i("oad1", "len is: " + mFileImgHdr.len + " and nBlocks is: "
					+ nBlocks);
		}
	}

	/**
	 * Stays "0" until the request thread stores the server's answer; "1" means the server reported
	 * success with no version.
	 */
	private String oad_image_ver = "0";// 服务端最新固件的版本信息
	private String oad_image_path = "";// 服务端最新固件信息路径

	//当前从板的固件版本号，以此用于对比服务器上的版本信息进行比较，以更新固件
	private int current_image_ver = 9999; // just to make sure this value will
											// be update
	//预期固件的类型
	private String expect_image_type = "A";


	//获取固件信息路径，向服务器请求
	//这里就是传送expect_image_type 这个东西
	private String getImagePath() {
		
		// The form post runs on its own thread, because Android rejects network calls on the main
		// thread; the caller polls the shared fields instead of joining.
		new Thread() {
			@Override
			public void run() {

				HttpPost httpPost;
				List<NameValuePair> params;
				try {

					httpPost = new HttpPost(
							"https://api.firmware-host.example:446/Api/User/getNewVersion.aspx");
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("type", "firmware"));
					params.add(new BasicNameValuePair("package", "iccur"));
					params.add(new BasicNameValuePair("imageType",
							expect_image_type));
				} catch (Exception e1) {
					e1.printStackTrace();
					super.run();
					return;

				}
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse httpResponse = NewHttpClient
							.getNewHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

						String versionResult = EntityUtils.toString(httpResponse
								.getEntity());
						Log.i("test", "versionResult:" + versionResult);
						if (versionResult != null
								&& versionResult.contains("desc")) {

							// Characters 9 to 11 must contain "Suc"; a shorter reply throws and is
							// swallowed by the outer catch.
							String newResult = versionResult.substring(9, 12);
							Log.i("test", "newResult:" + newResult);

							if (newResult.contains("Suc")) {

								if (versionResult.contains("version")) {

									Log.i("oad1", "haha1");
									// The first entry of "info" supplies both version and Path.
									JSONObject jsonObject = new JSONObject(
											versionResult);

									JSONArray infoArray = jsonObject
											.getJSONArray("info");

									Log.i("oad1", "hahah2");
									JSONObject obj_ver = infoArray
											.getJSONObject(0);
									Log.i("oad1", "haha3");

									JSONObject obj_path = infoArray
											.getJSONObject(0);

									oad_image_ver = obj_ver
											.getString("version");
									oad_image_path = obj_path
											.getString("Path");

									Log.i("oad1", "the image ver is : "
											+ oad_image_ver);
									Log.i("oad1", "the image path is: "
											+ oad_image_path);
								} else {
									oad_image_ver = "1";
								}
							}
						}

					}
				} catch (Exception e) {

				}
				super.run();
			}
		}.start();

		int version = 0;
		// Waits at most about 20 × 100 ms for a positive version; if none arrives, the result is
		// "-1".
		for (int i = 0; i < 20; i++) {
			try {
				version = Integer.parseInt(oad_image_ver);
				if (version > 0) {
					break;
				}
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.i("oad1", "the image version is:" + oad_image_ver + " and path is: "
				+ oad_image_path);
		// With current version 3, server 4 returns the path, 3 returns "0" and 2 returns "-1";
		// server 1 always returns "0".
		if (version > 0) {

			if (version == 1) // 服务端固件为初始值（未配置更新时使用的值）
			{
				return "0";
			}

			if (version > current_image_ver) {
				return oad_image_path;
			} else if (version == current_image_ver) {
				return "0";
			} else { // 服务器上固件版本信息比当前固件版本信息小
				return "-1";
			}

		} else {
			return "-1";
		}

	}

	private void downloadImageFile() throws FileNotFoundException {

		imageFileName = getImagePath();
		Log.i("oad1", "the imageFileName is: " + imageFileName);

		// "0" means the peripheral is already up to date.
		if (imageFileName.equals("0")) {
			Log.i("oad1", "it is already the newest firmware");
			Toast.makeText(this, "已经是最新固件", Toast.LENGTH_LONG).show();
			displayNewImageInfo(mFileImage, "太好了，你使用的是最新版本哦！");
			return;
		} else {
			// "-1" and any other result under five characters are treated as a network failure.
			if (imageFileName.length() < 5) {
				Toast.makeText(this, "网络连接失败，暂时无法更新固件",
						Toast.LENGTH_LONG).show();
				displayNewImageInfo(mFileImage, "网络连接失败，暂时无法更新固件");
				return;
			}
		}
		mProgressInfo.setText("Begin to download new image file...");
		//localFileName是从板的固件文件名称
		localFileName = imageFileName.substring(imageFileName.lastIndexOf('/') + 1,
				imageFileName.length());
		try {
			File file = new File(this.getBaseContext().getFilesDir().getAbsolutePath()
					+ "/" + localFileName);
			String sdState = this.getBaseContext().getApplicationContext().getFilesDir().getAbsolutePath();
			// An existing complete file is reused without downloading and marks the download as
			// done.
			if (file.exists()) {
				this.imageFileSize = file.length() / 1024;
				isOadFileDownloaded = true;
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		oadDownloadThread = new Thread() {
			@Override
			public void run() {
				InputStream inputStream;
				try {
					URL url = new URL(imageFileName);

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Limits only the connection attempt, not the read.
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					// 如果请求服务器成功
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// 获得长度
						int length = conn.getContentLength();
						System.out.println("长度 :" + length);

						// 获得输入流
						inputStream = conn.getInputStream();

						byte[] buffer = new byte[1024];
						int len = 0;
						// 保存到本地
						OutputStream fos = getBaseContext().openFileOutput(
								localFileName + ".part", Context.MODE_PRIVATE);
						while ((len = inputStream.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						fos.close();
						inputStream.close(); // 关闭流

						// Only a whole image takes the name that the exists check above looks for
						File part = getBaseContext().getFileStreamPath(localFileName + ".part");
						// Renamed only when the byte count matches Content-Length, or when the
						// server sent none (-1): 16384 of 16384 renames, 16000 of 16384 leaves the
						// flag false.
						isOadFileDownloaded = (length < 0 || part.length() == length)
								&& part.renameTo(getBaseContext().getFileStreamPath(localFileName));
					}
				} catch (Exception e) {
					isOadFileDownloaded = false;
					e.printStackTrace();
				}
			}
		};
		oadDownloadThread.start();

	}

	//向从板写数据块
	private void programBlock() {
		sendIdx++;
		// Cleared so that an echo from an earlier block can't match this one.
		recvStr = "";
		Log.i("oad", "in programBlock");
		if (!mProgramming)
			return;

		// ---===== OAD fast write =====---

		if (mProgInfo.iBlocks < mProgInfo.nBlocks) {
			mProgramming = true;
			boolean success = false;
			String errorMsg = new String();

			// Prepare block
			Log.i("oad", "in programBlock1，the iBlocks is: "
					+ mProgInfo.iBlocks + " and the total is: "
					+ mProgInfo.nBlocks);
			// Block index, low byte first.
			mOadBuffer[0] = Conversion.loUint16(mProgInfo.iBlocks);
			mOadBuffer[1] = Conversion.hiUint16(mProgInfo.iBlocks);
			// Block n takes file bytes 16n to 16n + 15: block 5 takes bytes 80 to 95.
			System.arraycopy(mFileBuffer, mProgInfo.iBytes, mOadBuffer, 2,
					OAD_BLOCK_SIZE);

			String sendStr = Bytes2HexString(mOadBuffer);
			Log.i("oad", "in programBlock2 and the mOadBuffer is: " + sendStr + " and the send index is: " + sendIdx);
			// Send block 
			mCharBlock.setValue(mOadBuffer);
			mLeService.write(mCharBlock);

			// Returns only after the service reports its queue empty, polling every 10 ms.
			waitQueueIdle(10);

			// When the counts match and the echo differs, the block is resent and recvIdx is set
			// back one so the next echo is compared again. When the counts differ, or the echo
			// matches, the block counts as sent. Ten mismatches end with success false.
			for (int i = 0; i < 10; i++) {
				if (!sendStr.equals(recvStr) && (sendIdx == recvIdx)) {
					Log.i("oad", "received incorrect, the recvStr is:" + recvStr);
					recvIdx = sendIdx - 1;
					mCharBlock.setValue(mOadBuffer);
					mLeService.write(mCharBlock);
					waitQueueIdle(40);
					if (i >=9)
					{
						success = false;
						Log.i("oad", "Program failed by alex");
					}
				} else {
					success = true;
					break;
				}
			}

			Log.i("oad", "in programBlock3");

			if (success) { // Update progress
				Log.i("oad", "in programBlock4");
				mProgInfo.iBlocks++;
				mProgInfo.iBytes += OAD_BLOCK_SIZE;
				// Percent done: block 512 of 2048 gives 25.
				mProgressBar.setProgress(mProgInfo.iBlocks * 100
						/ mProgInfo.nBlocks);
				Log.i("oad", "in programBlock4.1");
				// A write that does not go idle within GATT_WRITE_TIMEOUT stops the run.
				success = mLeService.waitIdle(GATT_WRITE_TIMEOUT);

				if (!success) {
					mProgramming = false;
					Log.i("oad", "in programBlock4.2");
					errorMsg = "GATT write timeout\n";
				}
			} else {
				Log.i("oad", "in programBlock5***************************************************************");
				mProgramming = false;
				errorMsg = "GATT writeCharacteristic failed\n";
			}
			Log.i("oad", "in programBlock6");
			if (!success) {
				final String failure = errorMsg;
				// programBlock runs on the OadTask thread; the log view belongs to the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLog.append(failure);
					}
				});
			}
			Log.i("oad", "in programBlock7");
		} else {
			// Every block is sent, so clearing the flag ends OadTask and takes the stop path
			// below.
			mProgramming = false;
		}
		Log.i("oad", "in programBlock8");

		// Stop if is last block
		if (!mProgramming) {
			// stopProgramming updates views and the timer, so it is posted to the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					displayStats();
					stopProgramming();
				}
			});
		}

	}

	private void waitQueueIdle(int sleepMs) {
		while (!mLeService.isQueueEmpty()) {
			try {
				Thread.sleep(sleepMs);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.i("oad", "in onReceive");
			// The identify notification holds the running version in bytes 0 and 1 and the length
			// in bytes 2 and 3.
			if ("ti.android.ble.common.ACTION_DATA_NOTIFY".equals(action)) {
				Log.i("oad", "action_data_notify");
				byte[] value = intent
						.getByteArrayExtra("ti.android.ble.common.EXTRA_DATA");
				String uuidStr = intent
						.getStringExtra("ti.android.ble.common.EXTRA_UUID");

				Log.i("oad", "the value is: " + Bytes2HexString(value)
						+ " and the uuid str is: " + uuidStr);
				// identify特征值的通知携带当前固件版本和长度
				if (uuidStr.equals(mCharIdentify.getUuid().toString())) 
				{
					 mTargImgHdr.ver = Conversion.buildUint16(value[1],
					 value[0]);
					current_image_ver = mTargImgHdr.ver >> 1;
					Log.i("oad1", "haha the image version in boradcast is: "+ current_image_ver);

					// ver 0x0006 gives version 3, type A, and expects type B.
					mTargImgHdr.imgType = (mTargImgHdr.ver & 0x01) == 1 ? 'B': 'A';
					expect_image_type = (mTargImgHdr.ver & 0x01) == 1 ? "A": "B";
					
					mTargImgHdr.len = Conversion.buildUint16(value[3], value[2]);
					displayImageInfo(mTargImage, mTargImgHdr);
					try {
						// Runs on the main thread, so the download wait in loadNewImage blocks the
						// UI here.
						loadNewImage();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

				}
			} else if ("ti.android.ble.common.ACTION_DATA_WRITE".equals(action)) {
				byte[] value = intent
						.getByteArrayExtra("ti.android.ble.common.EXTRA_DATA");
				String uuidStr = intent
						.getStringExtra("ti.android.ble.common.EXTRA_UUID");
				// The echo of a block write feeds the comparison in programBlock; each echo adds
				// one to recvIdx.
				if(uuidStr.equals(UUIDConfig.OAD_IMAGE_BLOCK_REQUEST_UUID)){
					recvStr = Bytes2HexString(value);
					recvIdx ++;
					Log.i("oad1", "the acc write string is: " + recvStr + " and the index is: " + recvIdx);
				}
				Log.i("oad", "action data write");

				// A missing status extra counts as success.
				int status = intent.getIntExtra("ti.android.ble.common.EXTRA_STATUS",
						BluetoothGatt.GATT_SUCCESS);
				if (status != BluetoothGatt.GATT_SUCCESS) {
					Toast.makeText(context, "GATT error: status=" + status,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};



}
