/*
 * Runs a form for creating or editing a medicine reminder: person, medicine name, note, start and
 * end dates, a pill amount picked from a slide-up list, and any number of reminder times shown as
 * generated rows. onCreate picks edit mode when the launching extras set isParam and fills the
 * form from a MedicineReminderInfo; otherwise it fills in defaults. Every tap goes through
 * onClick, which opens pickers, toggles the amount panel, adds or deletes time rows, and on save
 * writes the reminder to mReminderTable through SQLHandle, updating a row in edit mode and
 * inserting one otherwise. Two lists are kept in step, the clock strings and the row beans that
 * hold each row's view ids. A row must be built with addmedicineReminderLay before its bean is
 * made, because building it sets the id fields the bean copies.
 */
package com.misarex.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.misarex.adapter.mDialogSelectAdapter;
import com.misarex.bean.DialogSelectBean;
import com.misarex.bean.MedicineReminderInfo;
import com.misarex.bean.ReminderItemBean;
import com.misarex.dao.SQLHandle;
import com.misarex.finals.Constants;
import com.misarex.model.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MedicineReminderSettingActivity extends BaseActivity implements View.OnClickListener{

    ImageView medicineAlarmAddBtn,medicineAlarmItemDel;
    TextView medicineStartDateText,medicineEndDateText,cancelBtn,confirmBtn,medicineAmountText,saveBtn,
            medicineNameEdit,medicineNoteEdit,medicineAlarmItemNum;
    EditText personNameEdit;
    LinearLayout medicineStartDateLay,medicineEndDateLay,medicineAmountLay,numCotainLay,
            medicineAlarmItemLay,medicineAlarmItemContainerLay;
    /**
     * Shared by every generated time row: full width, wrap height, and a 40dp left margin set in
     * initUI.
     */
    LinearLayout.LayoutParams medicineAlarmItemContainerParam;
    MedicineReminderSettingActivity mActivity;
    List<DialogSelectBean> medicineAmountData = new ArrayList<>();
    List<DialogSelectBean> medicineReminderClockData = new ArrayList<>();
    List<String> medicineReminderClockList = new ArrayList<>();  //医药提醒时间集合列表
    List<ReminderItemBean> medicineReminderClockItemList = new ArrayList<>();  //选择的用药时间 对象集合列表
    private ListView mListView;
    private MedicineReminderInfo reminderInfo;
    //当用户点击开始或者结束日期时，要区分具体点击的是哪个日期选择，所以用pickerType作为标识符
    public int pickerType=1;
    ImageView leftBtn;
    /**
     * Tracks whether the amount panel is showing, so the amount row toggles it; confirm and cancel
     * reset it to false so the next tap opens it again.
     */
    boolean isShowRepeatLay = false;
    /**
     * reminderAmountIndex is a position in medicineAmountData, so 1 means the entry "2 ".
     */
    public int reminderClockSelIndex=8,reminderAmountIndex=1;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    mDialogSelectAdapter medicineReminderAdapter = null,medicineAmountAdapter = null;
    private int hourOfDay, minute;
    private String reminderAmountStr;
    /**
     * The counter is the number of the next row minus one; the three id fields hold the ids of the
     * row built last and are read just after each build.
     */
    private int medicineReminderClockIndex = 1,medicineReminderItemLayId,medicineReminderItemIndexTextId,
            medicineReminderItemRecycleImgId;
    SharedPreferences spf;
    SharedPreferences.Editor editor;
    /**
     * True when editing an existing reminder; it decides between update and insert on save.
     */
    private boolean isParam = false;
    Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view fields are read right after super.onCreate, so they must already be bound by
        // initUI at this point.
        mActivity = this;
        // The "misarex" preferences supply uname and uid here and receive the date-picker values.
        spf = mActivity.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = spf.edit();

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras; isParam true selects edit mode.
        isParam = bundle.getBoolean("isParam");
        if (isParam) {
            // Edit mode drops the row from the XML layout, because every stored time gets its own
            // generated row.
            medicineAlarmItemContainerLay.removeView(medicineAlarmItemLay);

            reminderInfo = (MedicineReminderInfo) bundle.getSerializable("reminderInfo");
            personNameEdit.setText(reminderInfo.getName());
            medicineNameEdit.setText(reminderInfo.getMedicineName());
            medicineNoteEdit.setText(reminderInfo.getNote());
            medicineStartDateText.setText(reminderInfo.getStartDate());
            medicineEndDateText.setText(reminderInfo.getEndDate());
            medicineAmountText.setText(reminderInfo.getAmount() + getResources().getString(R.string.medicine_pc));
            medicineReminderClockIndex = 0;
            // Stored times are one string separated by spaces, as built on save, for example
            // "08:00 12:30" gives two rows numbered 1 and 2. An empty ClockStr splits into one
            // empty string, which gives one row with no time.
            String[] clockStrArr = reminderInfo.getClockStr().split(" ");
            for (String clockStr : clockStrArr) {
                medicineReminderClockIndex++;
                medicineReminderClockList.add(clockStr);
                // Must run before the bean is created, since it sets the three id fields the bean
                // copies.
                addmedicineReminderLay(medicineReminderClockIndex,clockStr);
                medicineReminderClockItemList.add(new ReminderItemBean(medicineReminderItemLayId,
                        medicineReminderItemIndexTextId, clockStr, medicineReminderItemRecycleImgId));
            }
        } else {
            // New mode keeps the XML row as the first reminder at 08:00 and records its resource
            // ids, so its delete icon is matched in onClick's default branch like a generated one.
            medicineReminderClockList.add("08:00");
            medicineReminderClockItemList.add(new ReminderItemBean(R.id.medicineAlarmItemLay,R.id.medicineAlarmItemNum,
                    "08:00",R.id.medicineAlarmItemDel));
            // The person defaults to the stored uname; both dates default to today, so saving at
            // once passes the date order check.
            personNameEdit.setText(spf.getString("uname", ""));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String nowDate = sdf.format(new Date());
            medicineStartDateText.setText(nowDate);
            medicineEndDateText.setText(nowDate);
        }

        initmedicineAmountData();
        initmedicineReminderClockData();
    }


    /**
     * Builds the choices "1 " to "8 ", each with a trailing space that is kept when the amount is
     * saved.
     */
    private void initmedicineAmountData() {
        for(int i=1;i<=8;i++){
            DialogSelectBean data = new DialogSelectBean();
            data.setContent(String.valueOf(i) + " ");
            medicineAmountData.add(data);
        }
    }

    /**
     * Builds 24 hour labels, from "1:00" to "24:00".
     */
    private void initmedicineReminderClockData(){
        for (int i = 1; i <= 24; i++) {
            DialogSelectBean data = new DialogSelectBean();
            data.setContent(String.valueOf(i) + ":00");
            medicineReminderClockData.add(data);
        }
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private String escapeSql(String value) {
        return value.replace("'", "''");
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.left_btn:
                finish();
                break;
            // The date rows set pickerType to 1 or 2 and the amount row sets it to 3; only 3 is
            // tested, on confirm.
            case R.id.medicineStartDateLay:
                pickerType = 1;
                datePickerShow(medicineStartDateText);
                break;
            case R.id.medicineEndDateLay:
                pickerType = 2;
                datePickerShow(medicineEndDateText);
                break;
            case R.id.medicineAmountLay:
                pickerType = 3;
                // The first tap slides the panel in and the second slides it out; the list is
                // filled on both.
                if(isShowRepeatLay == false){
                    numCotainLay.setVisibility(View.VISIBLE);
                    numCotainLay.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_window_in));
                    isShowRepeatLay = true;
                }else{
                    numCotainLay.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_window_out));
                    numCotainLay.setVisibility(View.GONE);
                    isShowRepeatLay = false;
                }
                // The adapter is made once and reused on each later tap.
                if (medicineAmountAdapter == null) {
                    medicineAmountAdapter = new mDialogSelectAdapter(this, medicineAmountData, 0);
                }
                mListView.setAdapter(medicineAmountAdapter);
                medicineAmountAdapter.notifyDataSetChanged();
                mListView.setSelection(reminderAmountIndex);
                break;
            case R.id.saveBtn:
                // Medicine name and note may be empty. The others must be filled and at least one
                // time must remain.
                if(medicineStartDateText.getText().toString().equals("") || medicineEndDateText.getText().toString().equals("")
                        || medicineAmountText.getText().toString().equals("") || personNameEdit.getText().toString().equals("")
                        || medicineReminderClockList.size() < 1){
                    Toast.makeText(this,
                            getResources().getString(R.string.complete_medicine_info), Toast.LENGTH_SHORT).show();
                }else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        String startDate = medicineStartDateText.getText().toString();
                        String endDate = medicineEndDateText.getText().toString();
                        // Dates from the picker have no zero padding, such as "2024-3-5". The
                        // lenient parse still reads them, so they compare by value.
                        Date start_Date = sdf.parse(startDate);
                        Date end_Date = sdf.parse(endDate);
                        // Equal dates pass; only an end strictly before the start is refused.
                        if(end_Date.getTime() < start_Date.getTime()){
                            Toast.makeText(mActivity, getResources().getString(R.string.endbeforestart),Toast.LENGTH_LONG).show();
                            break;
                        }else{
                            // Removing the medicine_pc suffix from "2 " plus medicine_pc leaves "2
                            // ", trailing space included, and edit mode appends the suffix again
                            // when loading.
                            String amount = medicineAmountText.getText().toString().replace(
                                    getResources().getString(R.string.medicine_pc), "");
                            String name = personNameEdit.getText().toString();
                            String medicineName = medicineNameEdit.getText().toString();
                            if(medicineName.equals("")){
                                // An empty medicine name is stored as the default string resource.
                                medicineName = getResources().getString(R.string.ganmaoyao);
                            }
                            // The list string "[08:00, 12:30]" becomes "08:00 12:30" once the
                            // brackets and commas are removed, which is the format onCreate splits
                            // on spaces.
                            String clockSum = medicineReminderClockList.toString().replace("[", "");
                            clockSum = clockSum.replace("]", "");
                            clockSum = clockSum.replace(",", "");

                            String note = medicineNoteEdit.getText().toString();
                            SQLHandle sqlHandle = new SQLHandle(MedicineReminderSettingActivity.this);
                            if(isParam){
                                sqlHandle.update("update mReminderTable set Name='" + escapeSql(name) + "', MedicineName='" + escapeSql(medicineName) +
                                        "', Note='" + escapeSql(note) + "', StartDate='" + escapeSql(startDate) + "', EndDate='" + escapeSql(endDate) +
                                        "', Amount='" + escapeSql(amount) + "', ClockStr='" + escapeSql(clockSum) + "' where Id='" + reminderInfo.getId() + "'");
                            }else{
                                // The uid comes from preferences, with "nouid" when it is missing.
                                reminderInfo = new MedicineReminderInfo(spf.getString("uid","nouid"), name, medicineName, startDate,
                                        endDate, amount, clockSum,"1", note);
                                sqlHandle.insert("mReminderTable", reminderInfo);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // finish runs on every path past the empty-field check but the end-before-start
                    // toast, which leaves the form open to correct the date; a caught exception
                    // still finishes.
                    finish();
                }
                break;
            case R.id.repeat_confirm:
                // pickerType 3 marks the panel as opened from the amount row. reminderAmountIndex is 1
                // by default, so this shows "2 " followed by medicine_pc.
                if(pickerType==3){
                    reminderAmountStr = medicineAmountData.get(reminderAmountIndex).getContent();
                    medicineAmountText.setText(reminderAmountStr + getResources().getString(R.string.medicine_pc));
                }
                numCotainLay.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_window_out));
                numCotainLay.setVisibility(View.GONE);
                isShowRepeatLay = false;
                break;
            case R.id.repeat_cancel:
                numCotainLay.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_window_out));
                numCotainLay.setVisibility(View.GONE);
                isShowRepeatLay = false;
                break;
            case R.id.medicineAlarmAddBtn:
                // The picker opens at the current time, read as "HH:mm" and split into hour and
                // minute, and shows a 24-hour clock.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String nowTime = sdf.format(new Date());
                hourOfDay = Integer.parseInt(nowTime.split(":")[0]);
                minute = Integer.parseInt(nowTime.split(":")[1]);
                TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // The listener's minute parameter hides the field of the same name.
                        medicineReminderClockIndex++;
                        // Pads hour and minute to two digits, so hour 7 and minute 5 give "07:05"
                        // and 14, 30 give "14:30".
                        String hourNum = hour < 10 ? "0" + hour : hour + "";
                        String clockStr = minute < 10 ? hourNum + ":0" + minute : hourNum + ":" + minute;
                        // The row is built before the bean so that the bean reads this row's new
                        // ids.
                        addmedicineReminderLay(medicineReminderClockIndex,clockStr);
                        medicineReminderClockList.add(clockStr);
                        medicineReminderClockItemList.add(new ReminderItemBean(medicineReminderItemLayId,
                                medicineReminderItemIndexTextId, clockStr, medicineReminderItemRecycleImgId));
                    }
                }, hourOfDay, minute, true);
                dialog.setTitle(getResources().getString(R.string.set_reminder_time));
                dialog.show();
                break;
            default:
                // Any other id is treated as a delete icon and matched against the icons of the
                // row beans.
                boolean removed = false;
                for (ReminderItemBean itemBean : medicineReminderClockItemList) {
                    if (itemBean.getRecycleImgId() == v.getId()) {
                        LinearLayout itemLay = (LinearLayout) findViewById(itemBean.getReminderClockItemLayId());
                        medicineAlarmItemContainerLay.removeView(itemLay);
                        // Removes the first equal string; if two rows share a time, the strings
                        // are identical, so the remaining times are unchanged.
                        medicineReminderClockList.remove(itemBean.getClockStr());
                        medicineReminderClockItemList.remove(itemBean);
                        medicineReminderClockIndex--;
                        removed = true;
                        // Leaving the loop at once is needed, since continuing a for-each after
                        // removing from its list would throw ConcurrentModificationException.
                        break;
                    }
                }

                if (removed) {
                    resortReminderItemLay();
                }
                break;
        }
    }

    /**
     * Renumbers the remaining rows by list order: deleting the second of three rows relabels the
     * third as the second.
     */
    private void resortReminderItemLay() {
        if(medicineReminderClockItemList.size() > 0) {
            int i = 1;
            for (ReminderItemBean bean : medicineReminderClockItemList) {
                int textId = bean.getReminderTextId();
                // Each bean's text id finds the label, whether that is the XML one or a generated
                // one.
                TextView itemIndexText = (TextView) findViewById(textId);
                itemIndexText.setText(getResources().getString(R.string.di) + i + getResources().getString(R.string.ci));
                i = i + 1;
            }
        }
    }

    private void addmedicineReminderLay(int index,String clockStr){
        LinearLayout itemLay = generatemedicineReminderItemLayout(index,clockStr);
        medicineAlarmItemContainerLay.addView(itemLay,medicineAlarmItemContainerParam);
    }

    /**
     * Builds one row: number label, time text and delete icon, weighted 2:2:1 across the width.
     * View.generateViewId gives ids that do not collide with R.id values, so the delete click and
     * later lookups find the right views.
     */
    private LinearLayout generatemedicineReminderItemLayout(int index,String clockStr){
        LinearLayout itemLay = new LinearLayout(this);
        medicineReminderItemLayId = itemLay.generateViewId();
        itemLay.setId(medicineReminderItemLayId);

        LinearLayout.LayoutParams numParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        numParam.weight = 2;
        medicineAlarmItemNum = new TextView(this);
        medicineReminderItemIndexTextId = medicineAlarmItemNum.generateViewId();
        medicineAlarmItemNum.setId(medicineReminderItemIndexTextId);
        medicineAlarmItemNum.setText(getResources().getString(R.string.di)+index+getResources().getString(R.string.ci));
        medicineAlarmItemNum.setTextSize(14.0f);
        medicineAlarmItemNum.setLayoutParams(numParam);
        itemLay.addView(medicineAlarmItemNum);

        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView timeText = new TextView(this);
        textParam.weight = 2;
        timeText.setText(clockStr);
        timeText.setTextSize(14.0f);
        timeText.setLayoutParams(textParam);
        itemLay.addView(timeText);

        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(
                dp2px(20.0f), dp2px(20.0f));
        imgParam.setMargins(0, 0, 0, dp2px(5.0f));
        imgParam.weight = 1;
        // The field is reassigned to the newest row's icon; its listener is this activity, so a
        // tap reaches the default branch of onClick.
        medicineAlarmItemDel = new ImageView(this);
        medicineAlarmItemDel.setImageResource(R.drawable.recycle);
        medicineReminderItemRecycleImgId = medicineAlarmItemDel.generateViewId();
        medicineAlarmItemDel.setId(medicineReminderItemRecycleImgId);
        medicineAlarmItemDel.setOnClickListener(this);
        medicineAlarmItemDel.setLayoutParams(imgParam);
        itemLay.addView(medicineAlarmItemDel);

        return itemLay;
    }

    /**
     * Seeds the picker with today's date and writes the result into the given text view. The month
     * from the picker is zero-based, so 5 March 2024 arrives as month 2 and shows "2024-3-5".
     */
    private void datePickerShow(final TextView tv){
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerView datePicker = new DatePickerView(MedicineReminderSettingActivity.this,
                new DatePickerView.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
                        tv.setText(pickedYear + "-" + (pickedMonth + 1) + "-" + pickedDay);
                        // Also stores the picked year, the display string, and the month and day
                        // of the day the picker opened into the shared preferences.
                        SharedPreferences.Editor edit = spf.edit();
                        edit.putInt("year", pickedYear);
                        edit.putInt("month", month);
                        edit.putInt("day", day);
                        edit.putString("wheelMainTime", pickedYear + "-" + (pickedMonth + 1) + "-" + pickedDay);
                        edit.commit();
                        String tmp_month = "";
                        if (pickedMonth < 8) {
                            tmp_month = "0" + (pickedMonth + 1);
                        } else {
                            tmp_month = "" + (pickedMonth + 1);
                        }
                    }
                }, currentYear, month, day);
        datePicker.myShow();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.medicine_reminder_setting;
    }

    @Override
    protected int getTitleType() {
        return 1;
    }

    @Override
    protected int getTitleLayout() {
        return 0;
    }

    @Override
    protected void initUI() {

        cancelBtn = (TextView) findViewById(R.id.repeat_cancel);
        confirmBtn = (TextView) findViewById(R.id.repeat_confirm);
        medicineNameEdit = (EditText) findViewById(R.id.medicineNameEdit);
        medicineNoteEdit = (EditText) findViewById(R.id.medicineNoteEdit);
        medicineNameEdit.setOnClickListener(this);
        medicineNoteEdit.setOnClickListener(this);
        personNameEdit = (EditText) findViewById(R.id.personNameEdit);
        personNameEdit.setOnClickListener(this);
        medicineStartDateLay = (LinearLayout) findViewById(R.id.medicineStartDateLay);
        medicineEndDateLay = (LinearLayout) findViewById(R.id.medicineEndDateLay);
        medicineAmountLay = (LinearLayout) findViewById(R.id.medicineAmountLay);
        medicineStartDateLay.setOnClickListener(this);
        medicineEndDateLay.setOnClickListener(this);
        medicineAmountLay.setOnClickListener(this);
        medicineAmountText = (TextView) findViewById(R.id.medicineAmountText);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        medicineStartDateText = (TextView) findViewById(R.id.medicineStartDateText);
        medicineEndDateText = (TextView) findViewById(R.id.medicineEndDateText);
        medicineAlarmItemNum = (TextView) findViewById(R.id.medicineAlarmItemNum);
        medicineAlarmItemLay = (LinearLayout) findViewById(R.id.medicineAlarmItemLay);
        medicineAlarmAddBtn = (ImageView) findViewById(R.id.medicineAlarmAddBtn);
        medicineAlarmAddBtn.setOnClickListener(this);
        // The XML row's delete icon shares the listener, so in new mode the default row can be
        // deleted like a generated one.
        medicineAlarmItemDel = (ImageView) findViewById(R.id.medicineAlarmItemDel);
        medicineAlarmItemDel.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        leftBtn = (ImageView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(this);
        saveBtn = (TextView) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        medicineAlarmItemContainerLay = (LinearLayout) findViewById(R.id.medicineAlarmItemContainerLay);
        numCotainLay = (LinearLayout) findViewById(R.id.bottom_lay);
        medicineAlarmItemContainerParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        medicineAlarmItemContainerParam.setMargins(dp2px(40.0f), 0, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the push_up animation; true is returned for every key, so all keys
        // are reported as handled here.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
        return true;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 5dp is 13.75 plus 0.5, giving 14.
     */
    public int dp2px(float dpValue) {
        final float scale = getBaseContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The same rounding the other way: 40px at density 2.75 is about 14.55 plus 0.5, giving 15.
     */
    public int px2dp(float pxValue) {
        final float scale = getBaseContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
