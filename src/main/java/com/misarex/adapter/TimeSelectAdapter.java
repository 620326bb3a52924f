/*
 * Adapts time-span entries into rows whose text and background drawable come from each
 * TimeSelectBean. Instead of relying on list item clicks, each row carries its own click listener,
 * which forwards the row view and position to the ViewClickCallback set through
 * setViewClickListener. The data list is held by reference.
 */
package com.misarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misarex.activity.R;
import com.misarex.bean.TimeSelectBean;

import java.util.ArrayList;

/**
 * Rows of the chart's time-range popup; a tap is handed to the ViewClickCallback.
 */
public class TimeSelectAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TimeSelectBean> mDatas;
    /**
     * May stay null, in which case taps are ignored.
     */
    private ViewClickCallback viewClickCallback;

    public TimeSelectAdapter(Context context, ArrayList<TimeSelectBean> datas) {
        this.context = context;
        this.mDatas = datas;
    }

    public void setViewClickListener(ViewClickCallback callback) {
        this.viewClickCallback = callback;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A recycled row skips inflation, but its text, background and listener are all reset
            // below, so nothing from its previous position remains.
            view = LayoutInflater.from(context).inflate(R.layout.item_time_select, viewGroup, false);
        }
        TimeSelectBean bean = mDatas.get(position);
        TextView nameTxt = (TextView) view.findViewById(R.id.time_name);
        nameTxt.setText(bean.getName());
        nameTxt.setBackgroundResource(bean.getResouceId());
        // A new listener is set on every bind and captures this call's position, replacing the one
        // a recycled row had for its old position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewClickCallback != null) {
                    viewClickCallback.click(v, position);
                }
            }
        });
        return view;
    }

    public interface ViewClickCallback {
        /**
         * parentView is the tapped row, and position is its index in the data list.
         */
        void click(View parentView, int position);
    }
}
