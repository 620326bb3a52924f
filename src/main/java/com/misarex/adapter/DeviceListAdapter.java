/*
 * Adapts a list of scanned BLE devices into rows showing each device's name and address. The list
 * is held by reference rather than copied, so the owner's additions show after the adapter is
 * notified. Rows are recycled, and a ViewHolder stored in each row's tag saves looking the text
 * views up again.
 */
package com.misarex.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misarex.activity.R;
import com.misarex.ble.BleDeviceInfo;
import com.misarex.model.ViewHolder;

import java.util.List;

/**
 * Rows of the scan dialog: name and address of each device found.
 */
public class DeviceListAdapter extends BaseAdapter {
    private Context context;
    private List<BleDeviceInfo> mDatas;

    public DeviceListAdapter(Context context, List<BleDeviceInfo> datas) {
        this.context = context;
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its views looked up. A recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_device_list, viewGroup, false);
            holder = new ViewHolder();
            holder.text1 = (TextView) view.findViewById(R.id.device_name);
            holder.text2 = (TextView) view.findViewById(R.id.device_address);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BluetoothDevice device = mDatas.get(position).getBluetoothDevice();
        // getName can be null for a device that advertised no name; the row then shows empty text.
        holder.text1.setText(device.getName());
        holder.text2.setText(device.getAddress());
        return view;
    }
}
