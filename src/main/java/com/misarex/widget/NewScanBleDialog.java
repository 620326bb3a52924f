/*
 * Shows a dialog listing scanned BLE devices and hands a tapped row to the shared BLEManager. The
 * constructor binds a list view to the manager's device list once. show() refreshes that list and
 * starts a scan on the manager. Whoever owns the dialog calls notifyDataSetChanged when the device
 * list changes and showTimeOutTip when a scan times out. A row tap first calls the creator's
 * ScanCallbak, then passes the row position to the manager. The cancel button only dismisses the
 * dialog.
 */
package com.misarex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.misarex.activity.R;
import com.misarex.adapter.DeviceListAdapter;
import com.misarex.ble.BLEManager;
import com.misarex.ble.BleDeviceInfo;

import java.util.List;

public class NewScanBleDialog extends Dialog {
    private Button mCancelButton;
    private TextView mScanTimeOutTip;

    private Context mContext = null;
    private DeviceListAdapter mDeviceAdapter = null;
    private List<BleDeviceInfo> mDeviceList;
    private ListView mDeviceListView = null;
    private ScanCallbak mScanCallbak;

    public NewScanBleDialog(Context context, ScanCallbak scanCallbak) {
        super(context);
        mContext = context;
        mScanCallbak = scanCallbak;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bluetooth);

        mScanTimeOutTip = (TextView) findViewById(R.id.scan_timeout_tip);
        mCancelButton = (Button) findViewById(R.id.negBtn);

        mDeviceListView = (ListView) findViewById(R.id.list_device);
        if (mDeviceListView != null) {
            mDeviceListView.setCacheColorHint(Color.TRANSPARENT);
            mDeviceListView.setAlwaysDrawnWithCacheEnabled(true);
        }

        // The adapter is built once over the list returned here; later updates reach the screen
        // through notifyDataSetChanged, not by fetching the list again.
        mDeviceList = BLEManager.sharedBleManage().getDeviceInfoList();
        mDeviceAdapter = new DeviceListAdapter(mContext, mDeviceList);
        mDeviceListView.setAdapter(mDeviceAdapter);

        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The creator's callback runs before the manager is told the selection; the
                // position is the row index in the adapter's list.
                mScanCallbak.startConnect();
                Log.i("shiqun", "connect to No.: " + position);

                BLEManager.sharedBleManage().onItemSelect(position);
            }
        });

        setBtnListener();
        deviceCount = 0;
    }

    @Override
    public void show() {
        super.show();
        // Refreshing before the scan starts also hides any timeout tip left from an earlier
        // showing.
        notifyDataSetChanged();

        BLEManager.sharedBleManage().startScan();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 初始化按钮监听
     */
    private void setBtnListener() {
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    int deviceCount = 0;

    /**
     * Any list update also hides the timeout tip, so a device that turns up after a timeout clears
     * the message.
     */
    public void notifyDataSetChanged() {
        mDeviceAdapter.notifyDataSetChanged();
        hideTimeOutTip();
    }

    /**
     * The visibility check makes repeated calls no-ops, and a layout without the tip view is
     * skipped.
     */
    public void showTimeOutTip() {
        if (mScanTimeOutTip != null
                && mScanTimeOutTip.getVisibility() != View.VISIBLE) {
            mScanTimeOutTip.setVisibility(View.VISIBLE);
        }
    }

    public void hideTimeOutTip() {
        if (mScanTimeOutTip != null
                && mScanTimeOutTip.getVisibility() != View.GONE) {
            mScanTimeOutTip.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the dialog's creator and called on each row tap, before the selection reaches
     * BLEManager.
     */
    public interface ScanCallbak {
        public void startConnect();
    }
}
