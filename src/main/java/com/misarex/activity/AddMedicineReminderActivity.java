/*
 * Lists the logged-in user's medicine reminders from the local table mReminderTable and builds one
 * row view in code for each reminder. Every row gets three ids from View.generateViewId: the row,
 * its delete icon and its on/off switch. These ids are stored in a MedicineLayoutItemInfo together
 * with the reminder, so dealWithClick can match a click back to its reminder. A tap on a row opens
 * MedicineReminderSettingActivity to edit it, the delete icon removes both the view and the
 * database record, and the switch flips Status between "1" and "0". The "add" button opens the
 * same settings screen for a new reminder. When that screen returns with request code 0, the rows
 * are removed and loaded again from the database.
 */
package com.misarex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarex.bean.MedicineReminderInfo;
import com.misarex.dao.SQLHandle;
import com.misarex.finals.Constants;
import com.misarex.model.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药提醒设置界面
 */
public class AddMedicineReminderActivity extends BaseActivity implements View.OnClickListener{

    TextView addText;
    ImageView leftBtn;

    SQLHandle sqlHandle;
    SharedPreferences spf;
    String uid;

    LinearLayout.LayoutParams LP_FW;

    /**
     * Filled from the database by getReminderInfoList; initialmedicineItemLay builds one row for
     * each entry in this list.
     */
    List<MedicineReminderInfo> reminderItemList = new ArrayList<>();
    /**
     * Links each row's generated view ids to its reminder; initialmedicineItemLay adds entries and
     * a delete removes them.
     */
    List<MedicineLayoutItemInfo> layoutItemInfoList = new ArrayList<>();

    private LinearLayout lin;
    WindowManager wm;
    /**
     * Screen width in pixels; half of it is the fixed width of the medicine-name and clock texts
     * in each row.
     */
    private int phoneWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spf = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);
        // An empty uid counts as not logged in: the add button then shows a login toast instead of
        // opening the settings screen.
        uid = spf.getString("uid", "");
        wm = getWindowManager();
        phoneWidth = wm.getDefaultDisplay().getWidth();//获取手机屏幕的宽度  用来做布局分配
        setContentView(R.layout.activity_addmedicine_reminder);
        addText = (TextView) findViewById(R.id.add);
        addText.setOnClickListener(this);
        findViewById(R.id.left_btn).setOnClickListener(this);
        lin = (LinearLayout) findViewById(R.id.list_Lin);
        // Every reminder row is added to the list container at full width and wrap-content height.
        LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        sqlHandle = new SQLHandle(this);

        // The reminders must be loaded before the rows are built, because initialmedicineItemLay
        // reads reminderItemList.
        getReminderInfoList(uid);

        initialmedicineItemLay();
    }

    private void getReminderInfoList(String uid){
        try {
            // Each matching row is appended to reminderItemList, so callers must clear the list
            // before loading again, as onActivityResult does; an SQLException is caught and
            // ignored, leaving whatever rows were already added.
            String sql = "select * from mReminderTable where Uid='" + uid + "'";
            Cursor cursor = sqlHandle.findQuery(sql);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MedicineReminderInfo mReminderInfo = new MedicineReminderInfo();
                    mReminderInfo.setId(cursor.getString(cursor.getColumnIndex("Id")));
                    // Uid is taken from the argument rather than read from the cursor; it matches
                    // the column because the query filters on it.
                    mReminderInfo.setUid(uid);
                    mReminderInfo.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    mReminderInfo.setMedicineName(cursor.getString(cursor.getColumnIndex("MedicineName")));
                    mReminderInfo.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
                    mReminderInfo.setEndDate(cursor.getString(cursor.getColumnIndex("EndDate")));
                    mReminderInfo.setAmount(cursor.getString(cursor.getColumnIndex("Amount")));
                    mReminderInfo.setClockStr(cursor.getString(cursor.getColumnIndex("ClockStr")));
                    mReminderInfo.setStatus(cursor.getString(cursor.getColumnIndex("Status")));
                    mReminderInfo.setNote(cursor.getString(cursor.getColumnIndex("Note")));

                    reminderItemList.add(mReminderInfo);
                }
            }
        }catch (SQLException ex){

        }
    }

    private void initialmedicineItemLay(){

        for (MedicineReminderInfo reminderInfo : reminderItemList){
            MedicineLayoutItemInfo layItemInfo = new MedicineLayoutItemInfo();

            // generateViewId returns ids that do not collide with resource ids, so these clicks
            // never match the R.id cases in onClick and go to dealWithClick instead.
            int singleLayId = View.generateViewId();
            int delImgId = View.generateViewId();
            int switchImgId = View.generateViewId();

            addmedicineReminder(reminderInfo.getMedicineName(),reminderInfo.getName(),reminderInfo.getClockStr(),reminderInfo.getStatus(),
                    singleLayId,delImgId,switchImgId);

            layItemInfo.layoutId = singleLayId;
            layItemInfo.delImgId = delImgId;
            layItemInfo.switchImgId = switchImgId;
            layItemInfo.reminderInfo = reminderInfo;
            layoutItemInfoList.add(layItemInfo);
        }
    }

    private void addmedicineReminder(String medName, String remindName, String clockStr, String status, int singleLayId, int delImgId, int switchImgId) {

        RelativeLayout lay = new RelativeLayout(this);

        lay = generateSingleLayout(medName,remindName,clockStr,status, singleLayId,delImgId,switchImgId);

        lin.addView(lay, LP_FW);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.add:
                // isParam false tells the settings screen to create a reminder; the edit path
                // sends true plus the reminder. Both use request code 0, which onActivityResult
                // handles.
                if(!"".equals(uid)){
                    Intent intent = new Intent(AddMedicineReminderActivity.this,MedicineReminderSettingActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putBoolean("isParam", false);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else{
                    Toast.makeText(AddMedicineReminderActivity.this,getResources().getString(R.string.login_function),Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.left_btn:
                AddMedicineReminderActivity.this.finish();
                break;
            default:
                // Views built in code have generated ids, so their clicks arrive here.
                dealWithClick(v);
                break;
        }

    }
    private void dealWithClick(View view){
        Log.i("iCcur","I am here");
        if (layoutItemInfoList.size() > 0) {
            // The loop walks a copy because the delete branch removes entries from
            // layoutItemInfoList; removing from the list being iterated would throw
            // ConcurrentModificationException.
            List<MedicineLayoutItemInfo> tempInfoList = new ArrayList<>();
            tempInfoList.addAll(layoutItemInfoList);
            for (MedicineLayoutItemInfo layInfoItem : tempInfoList) {
                if (view.getId() == layInfoItem.switchImgId) {
                    ImageView im = (ImageView) findViewById(layInfoItem.switchImgId);
                    String status="";
                    // Status "1" means on. Example: "1" becomes "0", the offone image is shown,
                    // and the update writes Status='0' for that Id; any other value becomes "1".
                    if(layInfoItem.reminderInfo.getStatus().equals("1")){
                        layInfoItem.reminderInfo.setStatus("0");
                        status="0";
                        im.setImageResource(R.drawable.offone);
                    }else{
                        layInfoItem.reminderInfo.setStatus("1");
                        status="1";
                        im.setImageResource(R.drawable.onone);
                    }
                    String updateSql = "update mReminderTable set Status='" + status +"'"
                            + " where Id='" + layInfoItem.reminderInfo.getId() + "'";
                    sqlHandle.update(updateSql);

                } else if (view.getId() == layInfoItem.layoutId) {
                    Intent intent = new Intent(AddMedicineReminderActivity.this, MedicineReminderSettingActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("reminderInfo", layInfoItem.reminderInfo);
                    bundle.putBoolean("isParam", true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);

                } else if(view.getId() == layInfoItem.delImgId){
                    // Delete removes the row view from the container, removes its id mapping, then
                    // deletes the database record by Id.
                    RelativeLayout singleLay = (RelativeLayout)findViewById(layInfoItem.layoutId);
                    lin.removeView(singleLay);
                    layoutItemInfoList.remove(layInfoItem);

                    String sql = "delete from mReminderTable where Id ='" + layInfoItem.reminderInfo.getId() +"'";
                    sqlHandle.deleteOne(sql);
                }
            }
            tempInfoList.clear();
        }
    }

    /**
     * Builds one row with two lines. The top line holds a dose icon, the medicine name, the
     * reminder name, a weighted spacer and the delete icon. The bottom line holds a clock icon,
     * the clock text and the on/off switch. The row, the delete icon and the switch get the given
     * ids and this activity as click listener.
     */
    private RelativeLayout generateSingleLayout(String medName,String meReName, String clockStr, String status, int singleLayId, int delImgId, int switchImgId){

        RelativeLayout lay = new RelativeLayout(this);
        lay.setId(singleLayId);
        lay.setOnClickListener(this);
        lay.setBackgroundResource(R.drawable.bk);

        LinearLayout topLin = new LinearLayout(this);
        LinearLayout.LayoutParams dozeImgParam = new LinearLayout.LayoutParams(dp2px(20),dp2px(20));
        dozeImgParam.setMargins(dp2px(10),dp2px(10),0,0);
        ImageView dozeImg = new ImageView(this);
        dozeImg.setImageResource(R.drawable.doze);
        dozeImg.setLayoutParams(dozeImgParam);
        topLin.addView(dozeImg);

        LinearLayout.LayoutParams topLPFW = new LinearLayout.LayoutParams(phoneWidth/2, LinearLayout.LayoutParams.WRAP_CONTENT);
        topLPFW.setMargins(dp2px(10),dp2px(10),0,0);

        TextView medNameTextView = new TextView(this);
        medNameTextView.setText(medName);
        medNameTextView.setTextColor(Color.argb(255,0,0,0));
        medNameTextView.setTextSize(14);
        medNameTextView.setLayoutParams(topLPFW);
        topLin.addView(medNameTextView);

        LinearLayout.LayoutParams topLPWW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView lastNameText = new TextView(this);
        topLPWW.setMargins(dp2px(10),dp2px(10),0,0);
        lastNameText.setGravity(Gravity.LEFT);
        lastNameText.setText(meReName);
        lastNameText.setTextColor(Color.argb(255, 0, 0, 0));
        lastNameText.setTextSize(14);
        lastNameText.setLayoutParams(topLPWW);
        lastNameText.setOnClickListener(this);
        topLin.addView(lastNameText);


        LinearLayout.LayoutParams mergeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView noteText = new TextView(this);
        // Width 0 with weight 1 makes the empty spacer take all leftover width, which pushes the
        // delete icon to the right end of the line.
        mergeParams.weight=1.0f;
        noteText.setLayoutParams(mergeParams);
        topLin.addView(noteText);

        LinearLayout.LayoutParams delImgParam = new LinearLayout.LayoutParams(dp2px(20),dp2px(20));
        ImageView delImg = new ImageView(this);
        delImg.setId(delImgId);
        delImg.setImageResource(R.drawable.delete);
        delImg.setLayoutParams(delImgParam);
        delImg.setOnClickListener(this);
        topLin.addView(delImg);

        RelativeLayout.LayoutParams topLinParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lay.addView(topLin,topLinParam);

        LinearLayout bottomLin = new LinearLayout(this);
        RelativeLayout.LayoutParams bottomLinParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomLinParam.addRule(RelativeLayout.BELOW, 1);
        // The 35dp top margin sets how far down the row the bottom line starts.
        bottomLinParam.setMargins(0,dp2px(35),0,dp2px(10));



        LinearLayout.LayoutParams clockTextP = new LinearLayout.LayoutParams(dp2px(20),dp2px(20));
        clockTextP.setMargins(dp2px(10),dp2px(10),0,0);
        ImageView clockImage = new ImageView(this);
        clockImage.setImageResource(R.drawable.clock);
        clockImage.setLayoutParams(clockTextP);
        bottomLin.addView(clockImage);

        LinearLayout.LayoutParams clockP = new LinearLayout.LayoutParams(phoneWidth/2, LinearLayout.LayoutParams.WRAP_CONTENT);
        clockP.setMargins(dp2px(10), dp2px(15), 0, dp2px(10));
        TextView clockText = new TextView(this);
        clockText.setText(clockStr);
        clockText.setTextColor(Color.argb(255, 0, 0, 0));
        clockText.setTextSize(10);
        clockText.setLayoutParams(clockP);
        bottomLin.addView(clockText);

        LinearLayout.LayoutParams switchTextP = new LinearLayout.LayoutParams(dp2px(60),dp2px(30));
        switchTextP.setMargins(dp2px(10), dp2px(5), dp2px(10), dp2px(10));
        ImageView switchImg = new ImageView(this);
        switchImg.setId(switchImgId);
        // Only "1" shows the on image; "0" or any other value shows the off image.
        if(status.equals("1")){	//开启状态
            switchImg.setImageResource(R.drawable.onone);
        }
        else{  //关闭状态
            switchImg.setImageResource(R.drawable.offone);
        }
        switchImg.setOnClickListener(this);
        switchImg.setLayoutParams(switchTextP);
        bottomLin.addView(switchImg);

        lay.addView(bottomLin,bottomLinParam);
        return lay;
    }


    public int dp2px(float dpVal)
    {
        // Multiplies by screen density, then adds 0.5 before truncating to round. Example: 20dp at
        // density 1.5 gives 30 + 0.5 = 30.5, truncated to 30 px.
        return (int) (dpVal * getBaseContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public int px2dp(float pxVal)
    {
        // Inverse of dp2px with the same rounding. Example: 60px at density 2.0 gives 30 + 0.5 =
        // 30.5, truncated to 30 dp.
        return (int) (pxVal / getBaseContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for both add and edit, whatever the result code, so even a cancelled edit rebuilds
        // the list. The views and reminderItemList are cleared first so that reloading does not
        // add duplicate rows.
        switch(requestCode){
            case 0:
                lin.removeAllViews();
                reminderItemList.clear();
                getReminderInfoList(uid);
                initialmedicineItemLay();
                break;
        }
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected int getTitleType() {
        return 1;
    }

    @Override
    protected int getTitleLayout() {
        return 0;
    }
}
