/*
 * Backs a single-choice list in the setting dialogs. Each row shows a DialogSelectBean's content,
 * adds a °C or °F suffix for temperature pickers, and marks the checked bean with a highlight and
 * a check mark. A click moves the checked flag to that row, redraws the list and writes the
 * position into the SettingActivity field chosen by pickerType. The activity therefore reads the
 * choice from its own fields rather than from the adapter. The beans' ischecked flags are the
 * state shared between the list and the caller.
 */
package com.misarex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misarex.activity.R;
import com.misarex.activity.SettingActivity;
import com.misarex.bean.DialogSelectBean;
import com.misarex.ble.javabean.ParsingXls;
import com.misarex.finals.Constants;
import com.misarex.model.MyApplication;
import com.misarex.model.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the setting dialogs. The context must be a SettingActivity, because getView and
 * every click cast it to read and write its pickerType and selection fields.
 */
public class DialogSelectAdapter extends BaseAdapter {
    Context context;
    public List<DialogSelectBean> mDatas = new ArrayList<DialogSelectBean>();
    public DialogSelectBean selectBean;
    private String fuhao="";//单位符号，°C 或 °F
    private boolean isSheshi;//设置界面 温度状态
    private int clickIndex=0;

    private SharedPreferences spf;

    /**
     * Keeps the caller's list itself, so changes to ischecked made by clicks are seen by whoever
     * built the list. A null list yields zero rows.
     */
    public DialogSelectAdapter(Context context, List<DialogSelectBean> datas) {
        this.mDatas = datas;
        this.context = context;
        spf=context.getSharedPreferences(Constants.PREFERENCE_NAME,Context.MODE_PRIVATE);

    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas == null ? null : mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null || view.getTag(R.layout.record_repeat_item) == null) {
            view = LayoutInflater.from(context).inflate(R.layout.record_repeat_item, null);
            holder = new ViewHolder();
            holder.text1 = (TextView) view.findViewById(R.id.name_txt);
            holder.text2 = (TextView) view.findViewById(R.id.check_txt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag(R.layout.record_repeat_item);
        }
        // Read on every bind, so a change to the unit preference shows up on the next redraw. A
        // missing key defaults to true, which means Celsius. Example: with pickerType 1, issheshi
        // false and content 38.5, the row text is 38.5°F.
        isSheshi = spf.getBoolean("issheshi", true);

        // 温度类选项才显示单位符号
        if (((SettingActivity) context).pickerType!=0&&((SettingActivity) context).pickerType!=2&&((SettingActivity) context).pickerType!=4){
            if (isSheshi) {

                fuhao = "°C";

            } else {

                fuhao = "°F";

            }
        }
        holder.text1.setText(mDatas.get(position).getContent()+fuhao);
        // INVISIBLE rather than GONE keeps the check mark's space, so the row text stays aligned
        // whether or not the row is checked.
        if(mDatas.get(position).isIschecked()){
            clickIndex = position;
            view.setBackgroundResource(R.drawable.list_bg_selected_1);
            holder.text2.setVisibility(View.VISIBLE);
        }else{
            view.setBackgroundResource(R.drawable.list_bg_normal_1);
            holder.text2.setVisibility(View.INVISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickIndex=position;
                // Clearing every flag before setting the clicked one keeps at most one bean
                // checked. notifyDataSetChanged then rebinds the rows so the highlight moves.
                // Example: with row 1 checked, clicking row 3 leaves only row 3 checked.
                for(int i=0;i<mDatas.size();i++){
                    if(mDatas.get(i).isIschecked()){
                        mDatas.get(i).setIschecked(false);
                    }
                }
                mDatas.get(position).setIschecked(true);
                notifyDataSetChanged();

                // pickerType tells which SettingActivity field receives the chosen position: 0 sound
                // (also applied and previewed at once), 1 warnTemperature, 2 timeoutWarn, 3
                // warnTemperature_s, 4 accuracy.
                if (((SettingActivity) context).pickerType==0){
                    // The chosen sound's content string is stored as the app's music before
                    // ParsingXls.setSoundReceiver is called with this activity.
                    MyApplication.getApp().setMusic(mDatas.get(position).getContent());
                    ((SettingActivity) context).soundSelectIndex=position;
                    ParsingXls.setSoundReceiver(context,true,false,false,true,true);
                    Log.i("0611", "声音4");

                }else if (((SettingActivity) context).pickerType==1){
                    ((SettingActivity) context).warnTemperatureSelectIndex=position;

                }else if (((SettingActivity) context).pickerType==2){
                    ((SettingActivity) context).timeoutWarnSelectIndex=position;

                }else if (((SettingActivity) context).pickerType==3){
                    ((SettingActivity) context).warnTemperatureSelectIndex_s=position;
                }else if (((SettingActivity) context).pickerType==4){
                    ((SettingActivity) context).accuracySelectIndex=position;
                }
            }
        });
        return view;
    }
}
