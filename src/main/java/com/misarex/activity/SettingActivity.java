/*
 * Lets the user review and change the alarm settings of a Bluetooth thermometer, and opens related
 * screens from the same page. onCreate reads stored values into the index and flag fields, builds
 * the option lists and fills the labels. One bottom panel with one ListView then serves five
 * pickers, and pickerType records which list is open so the confirm button knows which setting to
 * store. Toggle listeners write their choice straight to the preferences, and several also copy it
 * into MyApplication; the sound and vibration switches also broadcast a stop intent. The device
 * rows either unbind the stored device or, for firmware update, look up the OAD GATT service and
 * open the update screen, scanning first when no link is up.
 */
package com.misarex.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.misarex.BluetoothLeService;
import com.misarex.R;
import com.misarex.adapter.DialogSelectAdapter;
import com.misarex.bean.DialogSelectBean;
import com.misarex.ble.BLEManager;
import com.misarex.ble.BleDeviceInfo;
import com.misarex.ble.UUIDConfig;
import com.misarex.ble.javabean.ParsingXls;
import com.misarex.finals.Constants;
import com.misarex.model.BaseActivity;
import com.misarex.model.MyApplication;
import com.misarex.myinterface.OnClickCallBack;
import com.misarex.recevier.SoundReceiver;
import com.misarex.recevier.VibrateReceiver;
import com.misarex.resource.PermissionResource;
import com.misarex.util.MyUtil;
import com.misarex.util.PermissionsUtil;
import com.misarex.util.SharedPrefsUtil;
import com.misarex.widget.OnToggleStateChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings screen for alarm tone, alarm and second temperatures, timeout, units, accuracy, device
 * binding and firmware update. Values are kept in the "misarex" preferences, and several are also
 * mirrored into myapp.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static handle assigned in onCreate and returned by getInstance, so other classes can reach
	 * the current settings screen.
	 */
	static SettingActivity mActivity;
	View wifi_only_view, cloud_sync_view, config_imate_view, firmware_upgrade_view;
	View battery_view;
	Button numCancelBtn, numConfirmBtn;
	public TextView tongzhidianhua_tv;
	private TextView accuracyTV;
	LinearLayout numCotainLay, accuracyLay, buyStationLay;
	ListView mListView;
	/**
	 * One editor shared by onCreate's callers, the confirm handler and several listeners. Values
	 * put into it stay pending until some commit runs, and any commit writes everything pending,
	 * including values another handler staged.
	 */
	SharedPreferences spf;
	SharedPreferences.Editor editor;
	com.misarex.widget.ToggleButton isWifiBtn, isSoundBtn, isdiaoxian,isVibrateBtn ,isYuntongbuBtn;
	ToggleButton isSheshiBtn;
	/**
	 * True while the bottom picker panel is showing. Every picker row and both panel buttons flip
	 * it, so tapping a second row while the panel is open hides the panel but still swaps in that
	 * row's adapter.
	 */
	boolean isShowRepeatLay = false;
	/**
	 * Each adapter is created on the first opening of its picker and reused after that. This holds
	 * across unit changes because the temperature lists are cleared and refilled in place, so a
	 * cached adapter still points at the current rows once notifyDataSetChanged runs.
	 */
	DialogSelectAdapter soundAdapter = null;
	DialogSelectAdapter warnTemperatureAdapter = null;
	DialogSelectAdapter timeoutWarnAdapter = null;
	DialogSelectAdapter warnTemperatureAdapter_second = null;
	DialogSelectAdapter shebeiAdapter = null;
	DialogSelectAdapter accuracyAdapter = null;

	/**
	 * Row data for the pickers. soundData and timeoutWarnData are filled once from onCreate. The
	 * two temperature lists are rebuilt on every unit change. accuracyData is rebuilt each time
	 * its picker opens, and shebeiData only by iniShebeiData.
	 */
	List<DialogSelectBean> soundData = new ArrayList<DialogSelectBean>();
	List<DialogSelectBean> warnTemperatureData = new ArrayList<DialogSelectBean>();
	List<DialogSelectBean> timeoutWarnData = new ArrayList<DialogSelectBean>();
	List<DialogSelectBean> warnTemperatureData_second = new ArrayList<DialogSelectBean>();
	List<DialogSelectBean> shebeiData = new ArrayList<DialogSelectBean>();
	List<DialogSelectBean> accuracyData = new ArrayList<DialogSelectBean>();
	public TextView userNameTxt, soundTxt, warnTemperatureTxt, timeoutWarnTxt, BatteryPowerTxt, warnTemperatureTxt_s, shebei;
	TextView sensorTV;
	/**
	 * Position of the chosen row in each list; the confirm handler reads these. The defaults 35
	 * and 18 point at 35 + 35 × 0.1 ≈ 38.5 °C in the alarm list and 10 + 18 = 28 °C in the second
	 * list, unless onCreate loads saved indices over them.
	 */
	public int soundSelectIndex = 0, accuracySelectIndex = 0, warnTemperatureSelectIndex = 35, warnTemperatureSelectIndex_s = 18, timeoutWarnSelectIndex = 0;
	/**
	 * Which list the shared panel holds: 0 alarm sound, 1 alarm temperature, 2 timeout, 3 second
	 * temperature, 4 accuracy. Both panel buttons branch on it.
	 */
	public int pickerType = 0;
	private MyApplication myapp;

	SoundReceiver soundRecevier;
	VibrateReceiver vibrateReceiver;
	String soundname;
	String warntemperature;
	String timeout_warn;

	/**
	 * isSheshi true means Celsius display. isHua is set by the unit switch as its opposite and
	 * stored under "isHua".
	 */
	boolean isVibrate, isSound, isSheshi, isHua;
	boolean isPrediction = false;

	boolean isDx;

	/**
	 * The code after the superclass call dereferences views such as isYuntongbuBtn and
	 * userNameTxt, so they must already be bound by the time super.onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		// This is the same preference file that initUI and the unbind dialog open, so whatever is
		// written through editor is what those readers see.
		spf = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);
		editor = spf.edit();
		myapp = MyApplication.getApp();
		//当用户不登录应用时进行默认的用户名显示，注册之后进行用户名的存储和显示
		
		isYuntongbuBtn.setToggleState(!spf.getBoolean("isyuntongbu", true));
		
		Log.i("0327", "warnTemeratureSelectIndex_s:" + warnTemperatureSelectIndex_s);
		// Saved indices replace the defaults before the temperature lists are built, because the
		// builders check the row whose position equals these fields. A stored index outside 0..60
		// or 0..25 makes the get calls further down throw.
		warnTemperatureSelectIndex = spf.getInt("warnTemperatureSelectIndex", warnTemperatureSelectIndex);
		warnTemperatureSelectIndex_s = spf.getInt("warnTemperatureSelectIndex_s", warnTemperatureSelectIndex_s);
		Log.i("0327", "warnTemeratureSelectIndex_s:" + warnTemperatureSelectIndex_s);
		// A non-empty stored "uname" counts as logged in. Only then are the Wi-Fi-only and
		// cloud-sync rows shown.
		String userNameString = SharedPrefsUtil.getString(mActivity, "uname");
		if (userNameString != null && userNameString.length() > 0) {
			userNameTxt.setText(userNameString);
			wifi_only_view.setVisibility(View.VISIBLE);
			cloud_sync_view.setVisibility(View.VISIBLE);
		} else {
			userNameTxt.setText(getResources().getString(R.string.login));
			wifi_only_view.setVisibility(View.GONE);
			cloud_sync_view.setVisibility(View.GONE);

		}

		soundname = spf.getString("soundname", "");
		warntemperature = spf.getString("warntemperature", "");
		// Stored timeout strings include the unit text from R.string.minutes_2. With nothing
		// saved, the default "30" plus that text matches the fourth timeout row, because
		// iniTimeoutWarnData builds its labels the same way.
		timeout_warn = spf.getString("timeout_warn", "30" + getResources().getString(R.string.minutes_2) ) ;
		isVibrate = spf.getBoolean("isvibrate", true);
		isSound = spf.getBoolean("issound", true);

		isSheshi = spf.getBoolean("issheshi", true);
		isDx = spf.getBoolean("isdiaoxian", false);
		if (soundname != null && soundname.length() > 0) {
			soundTxt.setText(soundname);
		}
		if (warntemperature != null && warntemperature.length() > 0) {
			warnTemperatureTxt.setText(warntemperature + (isSheshi ? "℃" : "℉"));
		}
		if (timeout_warn != null && timeout_warn.length() > 0) {
			timeoutWarnTxt.setText(timeout_warn);
		}
		if (isSheshi) {
			isSheshiBtn.setBackgroundResource(R.drawable.c);
		} else {
			isSheshiBtn.setBackgroundResource(R.drawable.f);
		}
		// The custom toggles are driven inverted: an enabled feature is shown with toggle state
		// false. The listeners in initUI store the opposite of isOn, so screen and preference stay
		// consistent for vibrate, drop-line and sound.
		if (isVibrate) {
			isVibrateBtn.setToggleState(false);
		} else {
			isVibrateBtn.setToggleState(true);
		}
		
		if (isDx) {
			isdiaoxian.setToggleState(false);
		} else {
			isdiaoxian.setToggleState(true);
		}
		
		if (isSound) {
			isSoundBtn.setToggleState(false);
		} else {
			isSoundBtn.setToggleState(true);
		}
		// The lists must exist before the get calls below index into them, and the unit flag
		// decides which builder fills the temperature lists.
		initWarnMusicData();
		if (isSheshi) {
			iniSheShiTemperatureData();
		} else {
			iniHuaShiTemperatureData();
		}

		iniTimeoutWarnData();

		// These lookups overwrite the label set just above from the "warntemperature" string, so
		// the text finally shown comes from the saved index, not the saved string.
		String dataString = warnTemperatureData.get(warnTemperatureSelectIndex).getContent();
		String dataString2 = warnTemperatureData_second.get(warnTemperatureSelectIndex_s).getContent();

		warnTemperatureTxt.setText(dataString + (isSheshi ? "℃" : "℉"));
		warnTemperatureTxt_s.setText(dataString2 + (!isSheshi ? "℉" : "℃"));


		// Notification phone number stored by onActivityResult. It is empty when none has been
		// chosen.
		String tel = spf.getString("tel", "");
		tongzhidianhua_tv.setText(tel);

		// Prediction counts as on when the key has never been written.
		if (spf.getBoolean("isPrediction", true)) {
			PredictionText.setText(getResources().getString(R.string.status_on));
		} else {
			PredictionText.setText(getResources().getString(R.string.status_off));
		}

	}

	/**
	 * Single click handler for every row registered in initUI, with views told apart by id. The
	 * rows that open a picker only fill the panel; nothing is stored until the confirm case runs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Logged-in users go to the account screen and others to the login screen. Both
			// branches call finish right after, so this screen closes either way.
			case R.id.login_lay :
				String userNameString = SharedPrefsUtil.getString(mActivity, "uname");
				if (userNameString != null && userNameString.length() > 0) {
					Intent intent = new Intent();
					intent.setClass(this, UserAccountInfoActivity.class);
					startActivity(intent);
					finish();
				} else {
					intent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.push_up_in1, R.anim.push_up_in);
					finish();
				}
				break;

			case R.id.left_btn :
				finish();
				break;
			// Builds the privacy policy and the user agreement as one text for the hint dialog,
			// with the two parts joined by blank lines.
			case R.id.yisi_lay :
				String content = "请您务必审慎阅读、充分理解各条款内容，特别是免除或限制责任的条款、法律适用和争议解决条款。免除或限制责任等重要条款，您应重点阅读。您可阅读【隐私政策】和【用户协议】了解更多信息。\n\n\n"
							+ "隐私政策\n"
							+ "\t本应用尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本应用会按照本隐私权政策的规定使用和披露您的个人信息。但本应用将以高度的勤勉、审慎义务对待这些信息。"
							+ "除本隐私权政策另有规定外，在未征得您事先许可的情况下，本应用不会将这些信息对外披露或向第三方提供。本应用会不时更新本隐私权政策。 您在同意本应用服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于本应用服务使用协议不可分割的一部分。\n\n"
							+ "1. 适用范围\n"
							+ "(a) 在您注册本应用帐号时，您根据本应用要求提供的个人注册信息；\n\n"
							+ "(b) 在您使用本应用网络服务，或访问本应用平台网页时，本应用自动接收并记录的您的浏览器和计算机上的信息，包括但不限于您的IP地址、浏览器的类型、使用的语言、访问日期和时间、软硬件特征信息及您需求的网页记录等数据；\n\n"
							+ "(c) 本应用通过合法途径从商业伙伴处取得的用户个人数据。\n\n"
							+ "您了解并同意，以下信息不适用本隐私权政策：\n\n"
							+ "(a) 您在使用本应用平台提供的搜索服务时输入的关键字信息；\n\n"
							+ "(b) 本应用收集到的您在本应用发布的有关信息数据，包括但不限于参与活动、成交信息及评价详情；\n\n"
							+ "(c) 违反法律规定或违反本应用规则行为及本应用已对您采取的措施。\n\n"
							+ "2. 信息使用\n"
							+ "(a)本应用不会向任何无关第三方提供、出售、出租、分享或交易您的个人信息，除非事先得到您的许可，或该第三方和本应用（含本应用关联公司）单独或共同为您提供服务，且在该服务结束后，其将被禁止访问包括其以前能够访问的所有这些资料。\n\n"
							+ "(b) 本应用亦不允许任何第三方以任何手段收集、编辑、出售或者无偿传播您的个人信息。任何本应用平台用户如从事上述活动，一经发现，本应用有权立即终止与该用户的服务协议。\n\n"
							+ "(c) 为服务用户的目的，本应用可能通过使用您的个人信息，向您提供您感兴趣的信息，包括但不限于向您发出产品和服务信息，或者与本应用合作伙伴共享信息以便他们向您发送有关其产品和服务的信息（后者需要您的事先同意）。\n\n"
							+ "3. 信息披露\n"
							+ "在如下情况下，本应用将依据您的个人意愿或法律的规定全部或部分的披露您的个人信息：\n\n"
							+ "(a) 经您事先同意，向第三方披露；\n\n"
							+ "(b)为提供您所要求的产品和服务，而必须和第三方分享您的个人信息；\n\n"
							+ "(c) 根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；\n\n"
							+ "(d) 如您出现违反中国有关法律、法规或者本应用服务协议或相关规则的情况，需要向第三方披露；\n\n"
							+ "(e) 如您是适格的知识产权投诉人并已提起投诉，应被投诉人要求，向被投诉人披露，以便双方处理可能的权利纠纷；\n\n"
							+ "(f) 在本应用平台上创建的某一交易中，如交易任何一方履行或部分履行了交易义务并提出信息披露请求的，本应用有权决定向该用户提供其交易对方的联络方式等必要信息，以促成交易的完成或纠纷的解决。\n\n"
							+ "(g) 其它本应用根据法律、法规或者网站政策认为合适的披露。\n\n"
							+ "4. 信息存储和交换\n"
							+ "本应用收集的有关您的信息和资料将保存在本应用及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或本应用收集信息和资料所在地的境外并在境外被访问、存储和展示。\n\n"
							+ "5. Cookie的使用\n"
							+ "(a) 在您未拒绝接受cookies的情况下，本应用会在您的计算机上设定或取用cookies ，以便您能登录或使用依赖于cookies的本应用平台服务或功能。本应用使用cookies可为您提供更加周到的个性化服务，包括推广服务。\n\n"
							+ "(b) 您有权选择接受或拒绝接受cookies。您可以通过修改浏览器设置的方式拒绝接受cookies。但如果您选择拒绝接受cookies，则您可能无法登录或使用依赖于cookies的本应用网络服务或功能。\n\n"
							+ "(c) 通过本应用所设cookies所取得的有关信息，将适用本政策。\n\n"
							+ "6. 信息安全\n"
							+ "(a) 本应用帐号均有安全保护功能，请妥善保管您的用户名及密码信息。本应用将通过对用户密码进行加密等安全措施确保您的信息不丢失，不被滥用和变造。尽管有前述安全措施，但同时也请您注意在信息网络上不存在“完善的安全措施”。\n\n"
							+ "(b) 在使用本应用网络服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对\n\n"
							+ "7.本隐私政策的更改\n"
							+ "(a)如果决定更改隐私政策，我们会在本政策中、本公司网站中以及我们认为适当的位置发布这些更改，以便您了解我们如何收集、使用您的个人信息，哪些人可以访问这些信息，以及在什么情况下我们会透露这些信息。\n\n"
							+ "(b)本公司保留随时修改本政策的权利，因此请经常查看。如对本政策作出重大更改，本公司会通过网站通知的形式告知。\n\n"
							+ "为防止向第三方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，尤其是本应用用户名及密码发生泄露，请您立即联络本应用客服，以便本应用采取相应措施。\n"
							+ "";

				content += ("\n\n" +
							"用户协议\n" +
							"本协议（包括本文最后部分的隐私政策）是用户（包括通过各种合法途径获取到本产品的自然人、法人或其他组织机构，以下简称“用户”或“您”）与我们之间针对本产品相关事项最终的、完整的且排他的协议，并取代、合并之前的当事人之间关于上述事项的讨论和协议。\n\n" +
							"本协议将对用户使用本产品的行为产生法律约束力，您已承诺和保证有权利和能力订立本协议。用户开始使用本产品将视为已经接受本协议，请认真阅读并理解本协议中各种条款，包括免除和限制我们的免责条款和对用户的权利限制（未成年人审阅时应由法定监护人陪同），如果您不能接受本协议中的全部条款，请勿开始使用本产品。\n\n" +
							"使用账户\n" +
							"您必须承诺和保证：\n" +
							"\n" +
							"1. 您使用本产品的行为必须合法\n" +
							"\n" +
							"本产品将会依据本协议“修改和终止”的规定保留或终止您的账户。您必须承诺对您的登录信息保密、不被其他人获取与使用，并且对您在本账户下的所有行为负责。您必须将任何有可能触犯法律的、未授权使用或怀疑为未授权使用的行为在第一时间通知本产品。本产品不对您因未能遵守上述要求而造成的损失承担法律责任。\n" +
							"\n" +
							"终端用户协议许可\n" +
							"依据本协议规定，本产品将授予您以下不可转让的、非排他的许可：\n" +
							"\n" +
							"1.使用本产品的权利；\n" +
							"\n" +
							"2.在您所有的网络通信设备、计算机设备和移动通信设备上下载、安装、使用本产品的权利。\n" +
							"\n" +
							"限制性条款\n" +
							"本协议对您的授权将受到以下限制：\n" +
							"\n" +
							"1. 您不得对本产品进行任何形式的许可、出售、租赁、转让、发行或其他商业用途；\n" +
							"\n" +
							"2. 除非法律禁止此类限制，否则您不得对本产品的任何部分或衍生产品进行修改、翻译、改编、合并、利用、分解、改造或反向编译、反向工程等；\n" +
							"\n" +
							"3. 您不得以创建相同或竞争服务为目的使用本产品；\n" +
							"\n" +
							"4. 除非法律明文规定，否则您不得对本产品的任何部分以任何形式或方法进行生产、复制、发行、出售、下载或显示等；\n" +
							"\n" +
							"5. 您不得删除或破坏包含在本产品中的任何版权声明或其他所有权标记。\n" +
							"\n" +
							"费用\n" +
							"您必须自行负担购买本产品的费用，个人上网或第三方（包括但不限于电信或移动通讯提供商）收取的通讯费、信息费等相关费用。如涉及电信增值服务，我们建议您与增值服务提供商确认相关费用问题。\n" +
							"\n" +
							"版本\n" +
							"任何本产品的更新版本或未来版本、更新或者其他变更将受到本协议约束。\n" +
							"\n" +
							"遵守法律\n" +
							"您同意遵守《中华人民共和国合同法》、《中华人民共和国著作权法》及其实施条例、《全国人民代表大会常务委员会关于维护互联网安全的决定》（“人大安全决定”）、《中华人民共和国保守国家秘密法》、《中华人民共和国电信条例》（“电信条例“）、《中华人民共和国计算机信息系统安全保护条例》、《中华人民共和国计算机信息网络国际联网管理暂行规定》及其实施办法、《计算机信息系统国际联网保密管理规定》、《互联网信息服务管理办法》、《计算机信息网络国际联网安全保护管理办法》、《互联网电子公告服务管理规定》（“电子公告规定”）等相关中国法律法规的任何及所有的规定，并对以任何方式使用您的密码和您的账号使用本服务的任何行为及其结果承担全部责任。如违反《人大安全决定》有可能构成犯罪，被追究刑事责任。《电子公告规定》则有明文规定，上网用户使用电子公告服务系统对所发布的信息负责。《电信条例》也强调，使用电信网络传输信息的内容及其后果由电信用户负责。在任何情况下，如果本网站有理由认为您的任何行为，包括但不限于您的任何言论和其它行为违反或可能违反上述法律和法规的任何规定，本网站可在任何时候不经任何事先通知终止向您提供服务。\n" +
							"\n" +
							"用户内容\n" +
							"1.用户内容是指该用户下载、发布或以其他方式使用本产品时产生的所有内容（例如：您的信息、图片、音乐或其他内容）。\n" +
							"\n" +
							"2.您是您的用户内容唯一的责任人，您将承担因您的用户内容披露而导致的您或任何第三方被识别的风险。\n" +
							"\n" +
							"3.您已同意您的用户内容受到权利限制（详见“权利限制”）\n" +
							"\n" +
							"权利限制\n" +
							"您已同意通过分享或其他方式使用本产品中的相关服务，在使用过程中，您将承担因下述行为所造成的风险而产生的全部法律责任：\n" +
							"\n" +
							"1.破坏宪法所确定的基本原则的；\n" +
							"\n" +
							"2.危害国家安全、泄露国家秘密、颠覆国家政权、破坏国家统一的；\n" +
							"\n" +
							"3.损害国家荣誉和利益的；\n" +
							"\n" +
							"4.煽动民族仇恨、民族歧视，破坏民族团结的；\n" +
							"\n" +
							"5.破坏国家宗教政策，宣扬邪教和封建迷信的；\n" +
							"\n" +
							"6.散布淫秽、色情、赌博、暴力、凶杀、恐怖或者教唆犯罪的；\n" +
							"\n" +
							"7.侮辱或者诽谤他人，侵害他人合法权益的；\n" +
							"\n" +
							"8.含有法律、行政法规禁止的其他内容的。\n" +
							"\n" +
							"您已经同意不在本产品从事下列行为：\n" +
							"\n" +
							"1.发布或分享电脑病毒、蠕虫、恶意代码、故意破坏或改变计算机系统或数据的软件；\n" +
							"\n" +
							"2.未授权的情况下，收集其他用户的信息或数据，例如电子邮箱地址等；\n" +
							"\n" +
							"3.用自动化的方式恶意使用本产品，给服务器造成过度的负担或以其他方式干扰或损害网站服务器和网络链接；\n" +
							"\n" +
							"4.在未授权的情况下，尝试访问本产品的服务器数据或通信数据；\n" +
							"\n" +
							"5.干扰、破坏本产品其他用户的使用。\n" +
							"\n" +
							"修改和终止\n" +
							"修改\n" +
							"本协议容许变更。如果本协议有任何实质性变更，我们将通过电子邮件来通知您。变更通知之后，继续使用本产品则为您已知晓此类变更并同意条款约束；\n" +
							"\n" +
							"我们保留在任何时候无需通知而修改、保留或关闭本产品任何服务之权利；\n" +
							"\n" +
							"您已同意我们无需因修改、保留或关闭本产品任何服务之权利；\n" +
							"\n" +
							"您已同意我们无需因修改、保留或关闭本产品任何服务的行为对您或第三方承担责任。\n" +
							"\n" +
							"终止\n" +
							"本协议自您接受之日起生效，在您使用本产品的过程中持续有效，直至依据本协议终止；\n" +
							"\n" +
							"尽管有上述规定，如果您使用本产品的时间早于您接受本协议的时间，您在此知晓并同意本协议于您接受本协议的时间，您在此知晓并同意本协议于您第一次使用本产品时生效，除非依据本协议提前终止；\n" +
							"\n" +
							"我们可能会依据法律的规定，保留您使用本产品或者本账户的权利；无论是否通知，我们将在任何时间以任何原因终止本协议，包括出于善意的相信您违反了我们可接受使用政策或本协议的其他规定；\n" +
							"\n" +
							"不受前款规定所限，如果用户侵犯第三人的版权且我们接到版权所有人或版权所有人的合法代理人的通知后，我们保留终止本协议的权利；\n" +
							"\n" +
							"一旦本协议终止，您使用本产品的权利即告终止。您应当知晓您的产品终止意味着您的用户内容将从我们的活动数据库中删除。我们不因终止本协议对您承担任何责任，包括终止您的用户账户和删除您的用户内容。\n" +
							"\n" +
							"第三方\n" +
							"您已知晓或同意我们的部分服务时基于第三方的技术支持获得；\n" +
							"\n" +
							"您已知晓本协议是您在与我们之前签订，而非您与上述第三方之间签订。我们是基于本产品所产生的内容、维护、支持服务、保证和由此产生的诉讼等事项的唯一责任人。您已同意遵守且授权给本产品限制您有条件地使用本产品的服务。\n" +
							"\n" +
							"第三方信息和服务\n" +
							"1.本产品包含了第三方的部分信息和服务。我们不控制且不对第三方的信息和服务负责；\n" +
							"\n" +
							"2.我们仅为您使用方便的目的或为承诺和保证第三方的需要而提供此类信息和服务；\n" +
							"\n" +
							"3.用户需对使用第三方信息和服务产生的风险承担法律责任；\n" +
							"\n" +
							"4.当用户访问第三方信息和服务时，适用第三方的条款和政策。\n" +
							"\n" +
							"赔偿\n" +
							"您已同意无害地使用本产品，避免因下述行为或相关行为遭受来第三方的任何投诉、诉讼、损失、损害、责任、成本和费用（包括律师费）：\n" +
							"\n" +
							"1.用户使用本产品的行为；\n" +
							"\n" +
							"2.用户的用户内容；\n" +
							"\n" +
							"3.用户违反本协议的行为。\n" +
							"\n" +
							"我们保留专属抗辩权和请求赔偿的权利\n" +
							"\n" +
							"您已同意，除非获得我们书面同意，您不得在您与我们共同对第三方提起的诉讼中单方和解。\n" +
							"\n" +
							"我们将尽合理努力将此类诉讼、诉讼行为或进程通知您。\n" +
							"\n" +
							"在任何情况下，本产品都不对您或任何第三方因本协议产生的任何间接性、后果性、惩罚性的、偶然的、特殊或惩罚性的损害赔偿承担责任。访问、使用本产品所产生的损坏计算机系统或移动通讯设备数据的风险将由您个人承担。\n" +
							"\n" +
							"适用法律\n" +
							"本协议适用中华人民共和国法律；\n" +
							"\n" +
							"如果双方发生纠纷，应本着友好的圆柱协商解决；如协商不成，应向所在地的法院提起诉讼。\n" +
							"\n" +
							"独立性\n" +
							"本协议中的某些条款因故无法适用，则本协议的其他条款继续适用且无法适用的条款将会被修改，以便其能够依法适用。\n" +
							"\n" +
							"完整性\n" +
							"本协议（包括隐私政策）是您和本产品之间关于本产品相关事项的最终的、完整的、排他的协议，且取代和合并之前当事人关于此类事项（包括之前的最终用户许可、服务条款和隐私政策）的讨论和协议；\n" +
							"\n" +
							"每部分的题目只为阅读之便而无任何法律或合同义务；\n" +
							"\n" +
							"除非我们书面同意，您不得转让本协议所规定的权利义务。任何违反上述规定企图转让的行为均无效。");

			// The callback receives the user's answer as a string, and only "false" acts. It
			// stores isyinsi false and uses commit, which writes synchronously, so the value is on
			// disk before the process is killed.
			myDialog.showHintDialog(content,
					new OnClickCallBack() {

						@Override
						public void onClick(String answer) {
							if (answer.equals("false")) {
								SharedPreferences.Editor yinSiEditor = spf
										.edit();
								yinSiEditor.putBoolean("isyinsi", false);
								yinSiEditor.commit();
								android.os.Process
										.killProcess(android.os.Process.myPid());
							}
						}
					});
				 
				break;

			case R.id.tongzhidianhua_lay :

				// From API 23 (M) on, contact access is checked through
				// PermissionsUtil.checkAndRequestPermission at tap time. Earlier versions skip the
				// check and count as granted. A false result shows a toast and leaves the handler.
				int currentapiVersion = Build.VERSION.SDK_INT;

				boolean isGranted = false;
				if (currentapiVersion >= Build.VERSION_CODES.M) {
					if (!PermissionsUtil.checkAndRequestPermission(this, PermissionResource.permissionContacts_requestCode, PermissionResource.permissionContacts_request)) {
						isGranted = false;
					} else {
						isGranted = true;
					}
				} else {
					isGranted = true;
				}

				if (!isGranted) {
					Toast.makeText(this, "读取联系人失败，请在系统设置中赋予该APP读取联系人权限", Toast.LENGTH_LONG).show();
					return;
				} else {
					// Uses request code 20. onActivityResult stores a number when a result with
					// code 101 arrives carrying the extra "tel".
					Intent intent2 = new Intent(mActivity, ShareFriendActivity.class);
					intent2.putExtra("type", 1);
					startActivityForResult(intent2, 20);
					overridePendingTransition(R.anim.push_up_in1, R.anim.push_up_in);

				}

				break;

			case R.id.about_lay :
				intent = new Intent(mActivity, AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in1, R.anim.push_up_in);

				break;

			case R.id.nurse_station_lay :
				intent = new Intent(mActivity, NurseStationActiviy.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in1, R.anim.push_up_in);

				break;

			case R.id.sensor_lay :
					// "0" in devicename marks that no device is bound, so the row does nothing
					// until a device name has been stored.
					if (spf.getString("devicename", "0").equals("0")) {

					} else {

						// Unbinding asks for confirmation first; the cancel button only logs.
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						// 设置对话框标题
						builder.setTitle(getResources().getString(R.string.click_to_unbind));
						// 添加按钮
						builder.setPositiveButton(getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Log.i("0508", "确定");
								// Setting devicename and address to "0" and battery to 0 returns
								// the stored state to what initUI reads as unbound, so the next
								// opening shows the not-bound label and hides the battery row.
								SharedPreferences spf = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);
								SharedPreferences.Editor editor = spf.edit();
								editor.putString("devicename", "0");
								editor.putString("address", "0");
								editor.putInt("battery", 0);
								editor.commit();
								Toast.makeText(SettingActivity.this, getResources().getString(R.string.unbind_success), Toast.LENGTH_LONG).show();
								shebei.setText(getResources().getString(R.string.device_not_bind));
								battery_view.setVisibility(View.GONE);
								// Once the binding is cleared, the BLE manager's open timer and
								// scan are stopped before diss and refresh run, and forced connect
								// on advertisement is switched off last.
								BLEManager.sharedBleManage().stopOpenTimer();
								BLEManager.sharedBleManage().stopScan();
								BLEManager.sharedBleManage().diss();
								BLEManager.sharedBleManage().refresh();
								BLEManager.sharedBleManage().setAdvForceConnect(false);
							}
						});
						builder.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Log.i("0508", "取消");
							}
						});

						// 创建对话框
						AlertDialog alertDialog = builder.create();
						// 显示对话框
						alertDialog.show();
					}

				break;
			case R.id.fanghan_lay :

				// Second temperature picker, code 3. setSelection scrolls the list to the saved
				// row.
				pickerType = 3;
				if (!isShowRepeatLay) {
					numCotainLay.setVisibility(View.VISIBLE);
					numCotainLay.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pop_window_in));
					isShowRepeatLay = true;
				} else {
					numCotainLay.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pop_window_out));
					numCotainLay.setVisibility(View.GONE);
					isShowRepeatLay = false;
				}
				if (warnTemperatureAdapter_second == null)
					warnTemperatureAdapter_second = new DialogSelectAdapter(mActivity, warnTemperatureData_second);
				mListView.setAdapter(warnTemperatureAdapter_second);
				warnTemperatureAdapter_second.notifyDataSetChanged();
				mListView.setSelection(warnTemperatureSelectIndex_s);

				break;
			case R.id.config_imate_lay :
				intent = new Intent(mActivity, ImateConfigActivity.class);
				startActivity(intent);

				break;

			case R.id.sound_lay :
				pickerType = 0;

				if (!isShowRepeatLay) {
					numCotainLay.setVisibility(View.VISIBLE);
					
					numCotainLay.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pop_window_in));
					isShowRepeatLay = true;
				} else {
					numCotainLay.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pop_window_out));
					numCotainLay.setVisibility(View.GONE);
					isShowRepeatLay = false;
				}
				// soundData never changes after onCreate, so unlike the other pickers this one
				// does not call notifyDataSetChanged.
				if (soundAdapter == null)
					soundAdapter = new DialogSelectAdapter(mActivity, soundData);
				mListView.setAdapter(soundAdapter);
				mListView.setSelection(soundSelectIndex);
				break;
			case R.id.warn_temperature_lay :

				pickerType = 1;
				if (!isShowRepeatLay) {
					numCotainLay.setVisibility(View.VISIBLE);
					numCotainLay.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pop_window_in));
					isShowRepeatLay = true;
				} else {
					numCotainLay.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pop_window_out));
					numCotainLay.setVisibility(View.GONE);
					isShowRepeatLay = false;
				}
				if (warnTemperatureAdapter == null)
					warnTemperatureAdapter = new DialogSelectAdapter(mActivity, warnTemperatureData);
				mListView.setAdapter(warnTemperatureAdapter);
				warnTemperatureAdapter.notifyDataSetChanged();
				mListView.setSelection(warnTemperatureSelectIndex);
				break;
			
			// Timeout picker, code 2.
			case R.id.timeout_lay :
				Log.i("0131", "二次报警lay");
				pickerType = 2;
				if (!isShowRepeatLay) {
					numCotainLay.setVisibility(View.VISIBLE);
					numCotainLay.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pop_window_in));
					isShowRepeatLay = true;
				} else {
					numCotainLay.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pop_window_out));
					numCotainLay.setVisibility(View.GONE);
					isShowRepeatLay = false;
				}
				if (timeoutWarnAdapter == null)
					timeoutWarnAdapter = new DialogSelectAdapter(mActivity, timeoutWarnData);
				mListView.setAdapter(timeoutWarnAdapter);
				timeoutWarnAdapter.notifyDataSetChanged();
				mListView.setSelection(timeoutWarnSelectIndex);
				break;
			// Cancel hides the panel and stores nothing. For the sound picker it also calls
			// ParsingXls.setSoundReceiver with the same arguments confirm uses.
			case R.id.repeat_cancel :
				numCotainLay.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pop_window_out));
				numCotainLay.setVisibility(View.GONE);
				isShowRepeatLay = false;
				
				if (pickerType == 0) {
					ParsingXls.setSoundReceiver(this, false, true, false, false, false);
				}
				break;
			// Confirm reads the index field of the open picker, shows and stages the chosen value,
			// then commits.
			case R.id.repeat_confirm :
				numCotainLay.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pop_window_out));
				numCotainLay.setVisibility(View.GONE);
				isShowRepeatLay = false;
				// The sound choice is stored by its display text under "soundname", which onCreate
				// puts back on the label.
				if (pickerType == 0) {
					ParsingXls.setSoundReceiver(this, false, true, false, false, false);
					soundTxt.setText(soundData.get(soundSelectIndex).getContent());
					editor.putString("soundname", soundData.get(soundSelectIndex).getContent());
				} else if (pickerType == 4) {

					// Accuracy is saved as the text "0.1" or "0.01" through SharedPrefsUtil, and
					// the accuracy picker rebuilds its check mark from that text each time it
					// opens.
					String accuracyStr = accuracyData.get(accuracySelectIndex).getContent();
					accuracyTV.setText(accuracyStr);
					SharedPrefsUtil.putString(this, "accuracyStr", accuracyStr);
					Log.i("0127", "Str:" + accuracyStr);
					
					Log.i("0427", "warn_s:" + warnTemperatureData.get(warnTemperatureSelectIndex).getContent());
					String warn_s = warnTemperatureData_second.get(warnTemperatureSelectIndex_s).getContent();
					isSheshi = spf.getBoolean("issheshi", true);

				} else if (pickerType == 1) {
					// The alarm temperature is stored as the row's text in the current unit, for
					// example "95.0" for index 0 in Fahrenheit. myapp receives the same string.
					String warn = warnTemperatureData.get(warnTemperatureSelectIndex).getContent();
					warnTemperatureTxt.setText(warnTemperatureData.get(warnTemperatureSelectIndex).getContent() + (isSheshi ? "℃" : "℉"));
					editor.putString("warntemperature", warn);
					myapp.setTemperatur(warn);
				} else if (pickerType == 2) {
					timeoutWarnTxt.setText(timeoutWarnData.get(timeoutWarnSelectIndex).getContent());
					editor.putString("timeout_warn", timeoutWarnData.get(timeoutWarnSelectIndex).getContent());
					// Only the "never" row switches the timeout off. Any minute value sets
					// isTimeoutModel true, both in the preferences and in myapp.
					boolean isTimeoutModel = !timeoutWarnData.get(timeoutWarnSelectIndex).getContent()
							.equals(getResources().getString(R.string.never)) ;
					editor.putBoolean("isTimeoutModel", isTimeoutModel );
					myapp.setTimeoutModel(isTimeoutModel);
				} else if (pickerType == 3) {

					// Code 3 only updates the label here. Its value reaches the preferences
					// through the writes that follow this chain.
					warnTemperatureTxt_s.setText(warnTemperatureData_second.get(warnTemperatureSelectIndex_s).getContent() + (isSheshi ? "℃" : "℉"));

				}

				// These writes run for every picker, so each confirm also stores the
				// second-temperature text and both indices. For example, confirming the sound
				// picker with default Celsius indices sets "update_temperatureghanwarnTemperature"
				// to "28.0".
				editor.putString("update_temperatureghanwarnTemperature", warnTemperatureData_second.get(warnTemperatureSelectIndex_s).getContent());
				editor.putInt("warnTemperatureSelectIndex", warnTemperatureSelectIndex).commit();

				editor.putInt("warnTemperatureSelectIndex_s", warnTemperatureSelectIndex_s).commit();

				editor.commit();

				break;
			case R.id.accuracy_lay :

				// Rows are rebuilt on each opening from the saved "accuracyStr", default "0.1".
				// One of the two rows is checked when the saved text is "0.1" or "0.01", and
				// neither for any other text. Clearing in place keeps a cached adapter valid.
				accuracyData.clear();
				SharedPreferences sf = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);
				String savedAccuracy = sf.getString("accuracyStr", "0.1");
				for (int i = 0; i < 2; i++) {
					DialogSelectBean bean = new DialogSelectBean();
					switch (i) {
						case 0 :
							bean.setContent("0.1");
							if (savedAccuracy.equals("0.1")) {
								bean.setIschecked(true);
							}
							
							break;
						case 1 :
							bean.setContent("0.01");
							if (savedAccuracy.equals("0.01")) {
								bean.setIschecked(true);
							}
							break;

						
						default :
							break;
					}
					
					accuracyData.add(bean);
				}

				pickerType = 4;
				if (!isShowRepeatLay) {
					numCotainLay.setVisibility(View.VISIBLE);
					numCotainLay.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pop_window_in));

					isShowRepeatLay = true;
				} else {
					numCotainLay.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pop_window_out));
					numCotainLay.setVisibility(View.GONE);
					isShowRepeatLay = false;

				}
				if (accuracyAdapter == null)
					accuracyAdapter = new DialogSelectAdapter(mActivity, accuracyData);
				mListView.setAdapter(accuracyAdapter);
				accuracyAdapter.notifyDataSetChanged();
				mListView.setSelection(accuracySelectIndex);
				break;
			case R.id.firmwareupgrade_lay :
				// With a live BLE link, MainActivity's update timer is stopped and the update
				// screen is tried at once. Otherwise a forced-connect scan starts and the delayed
				// try below follows.
				if(MainActivity.isBleConnect){
					Log.i("oad", " in click firmware upgrade");
					mainActivity.stopUpdateTime();
					startOadActivity();
				}else{
					Toast.makeText(mActivity, "connect to iCcur...", Toast.LENGTH_SHORT).show();
					BLEManager.sharedBleManage().setFirmwareUpgradeForceConnect(true);
					BLEManager.sharedBleManage().startScan();
					// Gives the scan started above 6 × 1000 ms to connect before startOadActivity
					// looks for the OAD service. If no service is found by then, the not-available
					// toast appears. The wait is posted, so the UI thread and the link's callbacks
					// run meanwhile.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startOadActivity();
						}
					}, 6*1000);//停顿n秒
				}

				break;
		
			
			case R.id.buy_station_lay :
				intent = new Intent();
				intent.setClass(this, BuyActivity.class);
				startActivity(intent);
				break;

			case R.id.prediction_state :
				// Hidden switch for prediction. Taps are counted, and the first tap of a round
				// schedules a one-shot check two seconds later. If seven or more taps arrived by
				// then, isPrediction and the label flip; either way the count resets. For example,
				// eight quick taps toggle once, and six do nothing.
				if (ycTask == null) {
					ycTask = new TimerTask() {
						@Override
						public void run() {

							// TimerTask runs on the Timer's own thread, so the label and
							// preference change are posted to the handler, which runs them on the
							// main thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (ycCount >= 7) {
										if (PredictionText.getText().equals(getResources().getString(R.string.status_on))) {
											editor.putBoolean("isPrediction", false);
											PredictionText.setText(getResources().getString(R.string.status_off));
										} else {
											editor.putBoolean("isPrediction", true);
											PredictionText.setText(getResources().getString(R.string.status_on));
										}
										editor.commit();
									}
									ycCount = 0;

								}
							});

							// The timer and task are cancelled and set to null from the timer
							// thread. A cancelled Timer cannot schedule again, so the next tap
							// builds a fresh pair.
							if (ycTimer != null) {
								ycTimer.cancel();
								ycTimer = null;
							}
				
							if (ycTask != null) {
								ycTask.cancel();
								ycTask = null;
							}
						}
					};
				}

				if (ycTimer == null) {
					ycTimer = new Timer();
					ycTimer.schedule(ycTask, 2 * 1000);
				}

				// Counted on every tap, including the one that started the round.
				ycCount++;
				Log.i("haha", "the ycCount is: " + ycCount + "and the ycTimer is: " + ycTimer);

				break;
			

		}

	}

	/**
	 * The prediction label doubles as its own button. ycCount, ycTimer and ycTask hold the state
	 * of one tap-counting round.
	 */
	TextView PredictionText;
	int ycCount = 0;
	Timer ycTimer = null;
	TimerTask ycTask = null;
	private MainActivity mainActivity = new MainActivity();
	/**
	 * Created with the activity, so it is tied to the main thread's looper. It is used here only
	 * for post and postDelayed, and handleMessage adds nothing.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message){
			super.handleMessage(message);
		}
	};

	

	/**
	 * Activity-level intent that several onClick cases assign without declaring a local one.
	 */
	Intent intent = null;

	

	
	/**
	 * Finds the views, registers this activity as click listener for the rows and attaches the
	 * toggle listeners. Labels are filled from a local preference handle rather than the spf
	 * field.
	 */
	@Override
	protected void initUI() {

		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.sound_lay).setOnClickListener(this);
		findViewById(R.id.timeout_lay).setOnClickListener(this);
		findViewById(R.id.fanghan_lay).setOnClickListener(this);
		findViewById(R.id.warn_temperature_lay).setOnClickListener(this);
		findViewById(R.id.battery_lay).setOnClickListener(this);
		findViewById(R.id.nurse_station_lay).setOnClickListener(this);
		findViewById(R.id.yisi_lay).setOnClickListener(this);
		findViewById(R.id.about_lay).setOnClickListener(this);
		findViewById(R.id.sensor_lay).setOnClickListener(this);
		findViewById(R.id.login_lay).setOnClickListener(this);
		findViewById(R.id.tongzhidianhua_lay).setOnClickListener(this);
		cloud_sync_view = findViewById(R.id.cloud_sync_lay);
		cloud_sync_view.setOnClickListener(this);
		wifi_only_view = findViewById(R.id.wifi_only_lay);
		wifi_only_view.setOnClickListener(this);
		battery_view = findViewById(R.id.battery_lay);
		sensorTV = (TextView) findViewById(R.id.sensor_tv);
		shebei = (TextView) findViewById(R.id.shebei);
		SharedPreferences spf = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);
		BatteryPowerTxt = (TextView) findViewById(R.id.battery_power_txt);

		PredictionText = (TextView) findViewById(R.id.prediction_state);
		PredictionText.setOnClickListener(this);

		// Address "0" means no device is stored: the device label is empty, the sensor label says
		// not bound and the battery row is hidden.
		String address = spf.getString("address", "0");
		String device = spf.getString("devicename", "0");
		if (address.equals("0")) {
			shebei.setText("");
			sensorTV.setText(getResources().getString(R.string.device_not_bind));
			battery_view.setVisibility(View.GONE);
		} else {
			shebei.setText(device);
			sensorTV.setText(getResources().getString(R.string.device_binded));
		}
		firmware_upgrade_view = findViewById(R.id.firmwareupgrade_lay);
		firmware_upgrade_view.setOnClickListener(this);
		config_imate_view = findViewById(R.id.config_imate_lay);
		config_imate_view.setOnClickListener(this);
		numCotainLay = (LinearLayout) findViewById(R.id.bottom_lay);
		accuracyLay = (LinearLayout) findViewById(R.id.accuracy_lay);
		buyStationLay =(LinearLayout) findViewById(R.id.buy_station_lay);
		buyStationLay.setVisibility(View.GONE);
		buyStationLay.setOnClickListener(this);
		accuracyLay.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);
		numCancelBtn = (Button) findViewById(R.id.repeat_cancel);
		numConfirmBtn = (Button) findViewById(R.id.repeat_confirm);
		soundTxt = (TextView) findViewById(R.id.sound_txt);

		timeoutWarnTxt = (TextView) findViewById(R.id.timeout_warn_txt);
		warnTemperatureTxt = (TextView) findViewById(R.id.warn_temperature_txt);
		warnTemperatureTxt_s = (TextView) findViewById(R.id.temp_lay);
		Log.i("test1", "I am here");
		// Battery 0 hides the row. Values 1 to 10 are drawn red and anything higher in rgb(99,
		// 207, 207); the text is the number plus "%", for example 8 shows as a red "8%".
		int battery = spf.getInt("battery", 0);
		if (battery == 0) {
			battery_view.setVisibility(View.GONE);

		} else {
			Log.i("test1", "the battery is:" + battery);
			if (battery <= 10) {
				BatteryPowerTxt.setTextColor(Color.RED);
			} else {
				BatteryPowerTxt.setTextColor(Color.rgb(99, 207, 207));
			}
			battery_view.setVisibility(View.VISIBLE);
			BatteryPowerTxt.setText(Integer.toString(battery) + "%");
		}

		isWifiBtn = (com.misarex.widget.ToggleButton) findViewById(R.id.iswifi_btn);

		// The Wi-Fi toggle shows the inverse of "iswifi", matching its listener, which stores the
		// inverse of isOn.
		boolean iswifi = SharedPrefsUtil.getBoolean(this, "iswifi");
		isWifiBtn.setToggleState(!iswifi);

		isSoundBtn = (com.misarex.widget.ToggleButton) findViewById(R.id.issound_btn);
		isYuntongbuBtn = (com.misarex.widget.ToggleButton)findViewById(R.id.isyuntongbu_btn);
		isVibrateBtn = (com.misarex.widget.ToggleButton) findViewById(R.id.isvibrate_btn);
		isSheshiBtn = (ToggleButton) findViewById(R.id.temperature_toggle);
		// setChecked runs before the change listener is attached below, so restoring the stored
		// unit here does not rebuild the lists or write preferences.
		isSheshiBtn.setChecked(spf.getBoolean("issheshi", true));
		isdiaoxian = (com.misarex.widget.ToggleButton) findViewById(R.id.isdiaoxian_btn);
		userNameTxt = (TextView) findViewById(R.id.username);
		tongzhidianhua_tv = (TextView) findViewById(R.id.tongzhidianhua_tv);

		accuracyTV = (TextView) findViewById(R.id.temperature_accuracy_txt);
		SharedPreferences spf2 = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);
		String accuracyStr_ = spf2.getString("accuracyStr", "0.1");
		accuracyTV.setText(accuracyStr_);

		numCancelBtn.setOnClickListener(this);
		numConfirmBtn.setOnClickListener(this);
		// isOn maps to "isdiaoxian" false in both the preferences and myapp. Each change is
		// committed at once.
		isdiaoxian.setOnToggleStateChangeListener(new OnToggleStateChangeListener() {

			@Override
			public void onToggleStateChange(boolean isOn) {
				System.out.println(isOn);
				if (isOn) {
					Log.i("shiqun", "isdiaoxiao is set to false");
					
					editor.putBoolean("isdiaoxian", false);
					myapp.setIsdiaoxian(false);
				} else {
					editor.putBoolean("isdiaoxian", true);
					Log.i("shiqun", "isdiaoxiao is set to true");
					myapp.setIsdiaoxian(true);
				}
				editor.commit();

			}
		});

		// The unit switch rebuilds both temperature lists in the new unit but keeps the selected
		// indices, so the same temperature is shown again in the other unit. For example, index 35
		// changes from about 38.5 °C to 101.3 °F.
		isSheshiBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// 如果选中，显示背景图片
					isSheshiBtn.setBackgroundResource(R.drawable.c);
					editor.putBoolean("issheshi", true);
					iniSheShiTemperatureData();
					isHua = false;

				} else {
					// 否则显示为初始图片
					isSheshiBtn.setBackgroundResource(R.drawable.f);
					editor.putBoolean("issheshi", false);
					iniHuaShiTemperatureData();
					isHua = true;
				}

				// The strings staged here are the rows at the current indices, already in the new
				// unit. myapp gets the alarm value and the isHua flag.
				String warn = warnTemperatureData.get(warnTemperatureSelectIndex).getContent();
				Log.i("0427", "warn_s:" + warnTemperatureSelectIndex_s);
				String warn_s = warnTemperatureData_second.get(warnTemperatureSelectIndex_s).getContent();
				editor.putString("warntemperature", warn);
				editor.putString("update_temperatureghanwarnTemperature", warn_s);

				editor.putBoolean("isHua", isHua);
				editor.commit();
				
				myapp.setTemperatur(warn);
				myapp.setHua(isHua);
				
				// isSheshi is reread only after the commit so it holds the value just written, and
				// both labels then get the matching unit sign.
				isSheshi = SettingActivity.this.spf.getBoolean("issheshi", true);
				warnTemperatureTxt.setText(warn + (isSheshi ? "℃" : "℉"));
				warnTemperatureTxt_s.setText(warn_s + (!isSheshi ? "℉" : "℃"));
				

			}
		});

		isWifiBtn.setOnToggleStateChangeListener(new OnToggleStateChangeListener() {

			@Override
			public void onToggleStateChange(boolean isOn) {
				// Same inverted mapping as the other toggles, but stored through SharedPrefsUtil
				// instead of the shared editor.
				if (isOn) {
					SharedPrefsUtil.putBoolean(SettingActivity.this, "iswifi", false);
				} else {
					SharedPrefsUtil.putBoolean(SettingActivity.this, "iswifi", true);
				}

			}
		});


		// Cloud sync is stored inverted as well, under "isyuntongbu", through SharedPrefsUtil.
		isYuntongbuBtn.setOnToggleStateChangeListener(new OnToggleStateChangeListener() {

			@Override
			public void onToggleStateChange(boolean isOn) {
				Log.i("0127", "state:" + isOn);
				if (isOn) {
					SharedPrefsUtil.putBoolean(SettingActivity.this, "isyuntongbu", false);
				} else {
					SharedPrefsUtil.putBoolean(SettingActivity.this, "isyuntongbu", true);
				}

			}
		});

		isSoundBtn.setOnToggleStateChangeListener(new OnToggleStateChangeListener() {

			@Override
			public void onToggleStateChange(boolean isOn) {
				// Only switching sound off sends the SoundReceiver broadcast, with isStop true.
				// Switching it on just stores true and sets myapp's flag.
				if (isOn) {
					editor.putBoolean("issound", false);
					myapp.setHasMusic(false);
					//当setting中点击音乐时需要同时对之前有的进行停止操作
					Intent intent1 = new Intent();
					intent1.putExtra("isOver", false);
					intent1.putExtra("isStop", true);
					intent1.setAction("com.misarex.activity.receiver.action.SoundReceiver");
					sendBroadcast(intent1);
				} else {
					editor.putBoolean("issound", true);
					myapp.setHasMusic(true);
				}
				editor.commit();
			}
		});

		isVibrateBtn.setOnToggleStateChangeListener(new OnToggleStateChangeListener() {

			@Override
			public void onToggleStateChange(boolean isOn) {
				// Mirrors the sound switch: off stores false, updates myapp and broadcasts to the
				// VibrateReceiver action; on only stores true.
				if (isOn) {
					editor.putBoolean("isvibrate", false);
					myapp.setHasShake(false);
					//同音乐
					Intent intent2 = new Intent();
					intent2.putExtra("isOver", false);
					intent2.putExtra("isStop", true);
					intent2.setAction("com.misarex.activity.receiver.action.VibrateReceiver");
					sendBroadcast(intent2);
				} else {
					editor.putBoolean("isvibrate", true);
					myapp.setHasShake(true);
				}

				editor.commit();
			}
		});
	}

	

	/**
	 * Back cancels any pending prediction round before finishing with the slide-out animation.
	 * Every key returns true, not just Back, so this screen consumes all key events it receives.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK : {
					if (ycTimer != null) {
						ycTimer.cancel();
						ycTimer = null;
					}
					if (ycTask != null) {
						ycTask.cancel();
						ycTask = null;
					}
					finish();
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					return true;
			}

		}
		return true;
	}

		
	@Override
	protected int getLayoutId() {

		return R.layout.activity_setting;
	}

	@Override
	protected int getTitleLayout() {
		return 0;
	}

	@Override
	protected int getTitleType() {
		return 1;
	}

	/**
	 * Six fixed tones, with the first one checked. Rows are appended without clearing, so this is
	 * meant to run once.
	 */
	public void initWarnMusicData() {
		for (int i = 0; i < 6; i++) {
			DialogSelectBean bean = new DialogSelectBean();
			switch (i) {
				case 0 :
					bean.setContent(getResources().getString(R.string.mountain_spring));
					bean.setIschecked(true);
					break;
				case 1 :
					bean.setContent(getResources().getString(R.string.bibibi));
					bean.setIschecked(false);
					break;
				case 2 :
					bean.setContent(getResources().getString(R.string.huisheng));
					bean.setIschecked(false);
					break;
				case 3 :
					bean.setContent(getResources().getString(R.string.jinji));
					bean.setIschecked(false);
					break;
				case 4 :
					bean.setContent(getResources().getString(R.string.kehuan));
					bean.setIschecked(false);
					break;
				case 5 :
					bean.setContent(getResources().getString(R.string.niaoming));
					bean.setIschecked(false);
					break;
			}
			soundData.add(bean);
		}
	}

	/**
	 * Celsius lists: 61 alarm rows from 35.0 up to about 41.0 in steps of 0.1, and 26 second rows
	 * from 10.0 to 35.0 in whole degrees. The row at each stored index is checked. Both lists are
	 * cleared first so that a unit change replaces their rows.
	 */
	public void iniSheShiTemperatureData() {
		warnTemperatureData.clear();
		warnTemperatureData_second.clear();

		for (int i = 0; i <= 60; i++) {
			DialogSelectBean bean = new DialogSelectBean();
			float content = 35 + i * 0.1f;
			bean.setContent(String.valueOf(content));
			if (i == warnTemperatureSelectIndex) {
				bean.setIschecked(true);
			} else {
				bean.setIschecked(false);
			}
			warnTemperatureData.add(bean);
		}

		for (int i = 0; i < 26; i++) {
			DialogSelectBean bean = new DialogSelectBean();
			float content = 10 + i * 1.0f;
			bean.setContent(String.valueOf(content));
			if (i == warnTemperatureSelectIndex_s) {
				bean.setIschecked(true);
			} else {
				bean.setIschecked(false);
			}
			warnTemperatureData_second.add(bean);
		}
	}

	/**
	 * Fills shebeiData from the BLE manager's device list and checks the connected entries. The
	 * label ends up showing the last connected entry's name, shows the not-connected text when the
	 * list is empty, and is left as it was when no entry is connected.
	 */
	public void iniShebeiData() {
		List<BleDeviceInfo> deviceInfoList = BLEManager.sharedBleManage().getDeviceInfoList();
		shebeiData.clear();
		int size = deviceInfoList.size();
		for (int i = 0; i < size; i++) {
			BleDeviceInfo deviceInfo = deviceInfoList.get(i);
			DialogSelectBean bean = new DialogSelectBean();
			String devName = deviceInfo.getBluetoothDevice().getName();

			// The first five characters of the Bluetooth name are replaced with "iCcur", so a name
			// "ABCDE-12" shows as "iCcur-12". A name shorter than five characters makes substring
			// throw.
			String shebeiName = "iCcur" + devName.substring(5, devName.length());
			bean.setContent(shebeiName);
			bean.setIschecked(deviceInfo.isConnect());
			shebeiData.add(bean);
			if (bean.isIschecked()) {

				shebei.setText(bean.getContent());

			}
		}
		if (shebeiData.size() == 0) {
			shebei.setText(getResources().getString(R.string.not_connect_device));
		}
	}

	/**
	 * Fahrenheit lists with the same 61 and 26 rows and the same index checks as the Celsius
	 * builder, so a stored index means the same temperature in either unit.
	 */
	public void iniHuaShiTemperatureData() {
		warnTemperatureData.clear();
		warnTemperatureData_second.clear();
		for (int i = 0; i <= 60; i++) {
			// Each row converts 35 + i × 0.1 °C to Fahrenheit, rounded to one decimal. i = 0
			// gives 95.0, and i = 60 gives 41.0 °C = 105.8.
			float content = MyUtil.formatToNumberDouble(((35f + i * 0.1f) * 1.8f + 32), 1);
			DialogSelectBean bean = new DialogSelectBean();
			bean.setContent(String.valueOf(content));
			if (i == warnTemperatureSelectIndex) {
				bean.setIschecked(true);

			} else {
				bean.setIschecked(false);
			}
			warnTemperatureData.add(bean);
		}
		for (int i = 0; i < 26; i++) {
			// Each row converts 10 + i °C, as the Celsius list counts. i = 0 gives 50.0, and i = 25
			// gives 35 °C = 95.0.
			float content = MyUtil.formatToNumberDouble(((10 + i * 1.0f) * 1.8f + 32), 1);
			DialogSelectBean bean = new DialogSelectBean();
			bean.setContent(String.valueOf(content));
			if (i == warnTemperatureSelectIndex_s) {
				bean.setIschecked(true);
			} else {
				bean.setIschecked(false);
			}
			warnTemperatureData_second.add(bean);
		}
	}

	/**
	 * 14 timeout rows: i = 0 is 5 minutes, i = 1 to 12 are 10 to 120 in steps of 10, and i = 13 is
	 * "never". A row is checked when its label equals timeout_warn, so that field must be loaded
	 * first; a saved label matching no row leaves every row unchecked.
	 */
	public void iniTimeoutWarnData() {
		for (int i = 0; i < 14; i++) {
			int time = 0;
			if(i==0){
				time = 5;
			}else{
				
				time =i*10;
			}
			
			boolean checked = timeout_warn.equals( String.valueOf(time) + getResources().getString(R.string.minutes_2)) ;
			DialogSelectBean bean = new DialogSelectBean();
			String content = "";
			if (i == 13 ) {
				content = getResources().getString(R.string.never);
				
				if(timeout_warn.equals(getResources().getString(R.string.never))){
					checked = true;
				}
			} else {
				content = time + getResources().getString(R.string.minutes_2);
			}
			bean.setContent(content);
			bean.setIschecked(checked);
			timeoutWarnData.add(bean);
		}
	}

	/**
	 * Branches on resultCode, not requestCode. Code 100 reloads the user name from the
	 * preferences, and 101 takes "tel" from the result intent, shows it and commits it. Other
	 * codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case 100 :
				String uname = SharedPrefsUtil.getString(mActivity, "uname");
				userNameTxt.setText(uname);
				break;

			case 101 :
				// A 101 result must carry an intent, because data is dereferenced without a null
				// check.
				String tel_number = data.getStringExtra("tel");
				tongzhidianhua_tv.setText(tel_number);
				spf.edit().putString("tel", tel_number).commit();

				break;

		}
	}

	/**
	 * Registers receivers for the two actions that the sound and vibrate switches broadcast when
	 * they are turned off.
	 */
	public void registReceiver() {
		vibrateReceiver = new VibrateReceiver();
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.misarex.activity.receiver.action.VibrateReceiver");
		registerReceiver(vibrateReceiver, intentFilter1);

		soundRecevier = new SoundReceiver();
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.misarex.activity.receiver.action.SoundReceiver");
		registerReceiver(soundRecevier, intentFilter2);
	}

	/**
	 * OAD service found by the last checkOad call, or null.
	 */
	private BluetoothGattService mOadService = null;
	private BluetoothGattService mConnControlService = null;
	private List<BluetoothGattService> mServiceList = null;
	/**
	 * Rereads the GATT service list from BluetoothLeService on every call. A null list leaves
	 * mOadService null; otherwise the loop stops at the first service whose UUID equals the OAD
	 * service UUID.
	 */
	private void checkOad(){
		Log.i("oad", "in function checkOad");
		mOadService = null;
		mConnControlService = null;
		mServiceList = BluetoothLeService.getInstance().getSupportedGattServices();

		Log.i("oad", "in function checkOad1 :" + mServiceList);
		if(mServiceList == null){
			return;
		}
		for(int i = 0; i < mServiceList.size() && ((mOadService == null) || (mConnControlService) == null ); i++) {
			BluetoothGattService srv = mServiceList.get(i);
			Log.i("oad", "the service is " + srv);
			if(srv.getUuid().equals(UUIDConfig.getUUID(UUIDConfig.OAD_SERVICE_UUID))) {
				mOadService = srv;
				break;
			}
		}
	}
	/**
	 * Depends on checkOad's result: it opens FwUpdateActivity only when an OAD service was found,
	 * and otherwise shows the not-available toast. This is also how the delayed call from the
	 * firmware row reports a link that did not come up in time.
	 */
	private void startOadActivity(){
		Intent i;
		checkOad();
		Log.i("oad", "the oadservice is: " + mOadService);
		if(mOadService != null)
		{
			Log.i("oad", "the 0");
			i = new Intent(mActivity, FwUpdateActivity.class);
			Log.i("oad", "the 1 :" + i);
			startActivity(i);
			Log.i("oad", "the 2");
		}else{
			Toast.makeText(this, "OAD not available on this BLE device", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns the service found by the last checkOad, or null when none was found.
	 */
	BluetoothGattService getOadService(){
		return mOadService;
	}

	/**
	 * Returns the instance stored in onCreate, or null if no instance has been created yet.
	 */
	public static SettingActivity getInstance(){
		return mActivity;
	}
}
