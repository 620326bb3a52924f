/*
 * Single-choice list adapter like the settings one, but with no unit suffix and a white background
 * on every row, so only the check mark shows the selection. A click moves the checked flag to the
 * clicked bean and redraws the list. When activityNum is 0, the click also writes the position
 * into a MedicineReminderSettingActivity field chosen by pickerType. The beans' ischecked flags
 * are the state shared with the caller.
 */
package com.misarex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misarex.activity.MedicineReminderSettingActivity;
import com.misarex.activity.R;
import com.misarex.bean.DialogSelectBean;
import com.misarex.finals.Constants;
import com.misarex.model.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class mDialogSelectAdapter extends BaseAdapter {
    Context context;
    public List<DialogSelectBean> mDatas = new ArrayList<DialogSelectBean>();
    public DialogSelectBean selectBean;
    private String fuhao="";//单位符号
    private int clickIndex=0;
    private int activityNum;

    private SharedPreferences spf;

    /**
     * An activityNum of 0 requires the context to be a MedicineReminderSettingActivity, because
     * the click handler casts it. Any other value only changes the checked row.
     */
    public mDialogSelectAdapter(Context context, List<DialogSelectBean> datas,int activityNum) {
        // The caller's list is kept itself, so ischecked changes made by clicks are visible to the
        // caller.
        this.mDatas = datas;
        this.activityNum=activityNum;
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


        // fuhao is never assigned here, so it stays empty and the content shows unchanged.
        holder.text1.setText(mDatas.get(position).getContent()+fuhao);
        if(mDatas.get(position).isIschecked()){
            clickIndex = position;
            view.setBackgroundResource(R.color.white);
            // Checked rows show the check mark. Other rows hide it with INVISIBLE, so the text
            // alignment stays the same.
            holder.text2.setVisibility(View.VISIBLE);
        }else{
            view.setBackgroundResource(R.color.white);
            holder.text2.setVisibility(View.INVISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickIndex=position;
                // Clearing every flag before setting the clicked one keeps at most one bean
                // checked. notifyDataSetChanged then rebinds all rows so the check mark moves.
                for(int i=0;i<mDatas.size();i++){
                    if(mDatas.get(i).isIschecked()){
                        mDatas.get(i).setIschecked(false);
                    }
                }
                mDatas.get(position).setIschecked(true);
                notifyDataSetChanged();

                if(activityNum==0){
                    // pickerType 2 and 4 both write reminderClockSelIndex, and 3 writes
                    // reminderAmountIndex. Any other pickerType only changes the checked row.
                    if (((MedicineReminderSettingActivity) context).pickerType==2){
                        ((MedicineReminderSettingActivity) context).reminderClockSelIndex=position;

                    }else if (((MedicineReminderSettingActivity) context).pickerType==3){
                        ((MedicineReminderSettingActivity) context).reminderAmountIndex=position;

                    }else if (((MedicineReminderSettingActivity) context).pickerType==4){
                        ((MedicineReminderSettingActivity) context).reminderClockSelIndex=position;

                    }
                }

            }
        });
        return view;
    }
}
