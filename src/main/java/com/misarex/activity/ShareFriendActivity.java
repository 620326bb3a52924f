/*
 * Lists the phone's contact numbers, sorted by display name, and acts on a tapped row in one of
 * two modes chosen by the "type" extra. Contacts load only once the contacts permission check
 * passes, either at once in initUI or later in onRequestPermissionsResult. The query's cursor
 * backs the list and is closed in onDestroy. In pick mode a tap returns the number to the caller.
 * Otherwise the tap needs SMS permission and sends the invitation through SmsMessageSend, whose
 * outcome comes back through smsSendResult as a toast.
 */
package com.misarex.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.misarex.adapter.SmsMessageSend;
import com.misarex.adapter.SmsMsgInterface;
import com.misarex.model.BaseActivity;
import com.misarex.resource.PermissionResource;
import com.misarex.util.PermissionsUtil;

/**
 * The phone's contacts. With extra "type" 1 a tap returns the number ("tel", result 101);
 * otherwise a tap sends that contact an SMS invitation.
 */
public class ShareFriendActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
		SmsMsgInterface {

	/**
	 * Request code passed when the SEND_SMS permission is checked on a tap.
	 */
	private static final int SMS_REQUEST_CODE = 6;

	ListView mListView;
	/**
	 * Backs the list adapter and is read by onItemClick; this activity closes it in onDestroy.
	 */
	Cursor mCursor;
	int type;
	SmsMessageSend smsSend = new SmsMessageSend();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_share_friend;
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
	protected void initUI() {
		type = getIntent().getIntExtra("type", 0);
		findViewById(R.id.left_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(type == 1 ? R.string.share_friend_pick_heading
				: R.string.share_friend_heading);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setEmptyView(findViewById(R.id.empty));
		mListView.setOnItemClickListener(this);
		// When this returns false the list stays empty until onRequestPermissionsResult finds the
		// permission granted.
		if (PermissionsUtil.checkAndRequestPermission(this, PermissionResource.permissionContacts_requestCode,
				PermissionResource.permissionContacts_request)) {
			loadContacts();
		}
	}

	private void loadContacts() {
		// The columns are _ID, name and number, in that order. SimpleCursorAdapter requires the
		// _ID column, and onItemClick reads the number by its index 2.
		mCursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		if (mCursor != null) {
			mListView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, mCursor,
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER },
					new int[] { android.R.id.text1, android.R.id.text2 }, 0));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Checks the permission again instead of reading grantResults, so contacts load only when
		// the permission is actually held.
		if (requestCode == PermissionResource.permissionContacts_requestCode
				&& PermissionsUtil.checkPermissions(this, PermissionResource.permissionContacts_request)) {
			loadContacts();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adapter rows follow cursor order, so the row position is also the cursor position.
		mCursor.moveToPosition(position);
		String tel = mCursor.getString(2);
		if (type == 1) {
			Intent data = new Intent();
			data.putExtra("tel", tel);
			// The caller receives result code 101, with the number in the "tel" extra.
			setResult(101, data);
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
		} else if (PermissionsUtil.checkAndRequestPermission(this, SMS_REQUEST_CODE, Manifest.permission.SEND_SMS)) {
			smsSend.opSmsSendMsg(this, tel, getString(R.string.share_friend_invite_text), this);
		}
	}

	@Override
	public void smsSendResult(String phoneNum, String content, SMS_SEND_RESULT sendResult) {
		// Any result other than SMS_SEND_SUCCESSFUL is shown as a failure.
		Toast.makeText(this, sendResult == SMS_SEND_RESULT.SMS_SEND_SUCCESSFUL ? R.string.share_friend_sms_sent
				: R.string.share_friend_sms_failed, Toast.LENGTH_SHORT).show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		// All keys are consumed, and only back has an effect.
		return true;
	}

	@Override
	protected void onDestroy() {
		// Null when contacts were never loaded or the query returned no cursor.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}
}
