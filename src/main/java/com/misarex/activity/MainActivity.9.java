package com.misarex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.j256.ormlite.dao.Dao;
import com.misarex.bean.DataObject;
import com.misarex.bean.IotUploadDeviceDataBaseBean;
import com.misarex.bean.IotUploadDeviceDataBody;
import com.misarex.bean.IotUploadDeviceDataConfigBean;
import com.misarex.ble.javabean.ParsingXls;
import com.misarex.dao.HistoryDataDao;
import com.misarex.graph.NewStickChart;
import com.misarex.model.BaseActivity;
import com.misarex.model.MyApplication;
import com.misarex.resource.BaseMessage;
import com.misarex.util.DateUtils;
import com.misarex.util.LogUtil;
import com.misarex.util.OAAlinkLoginAdapterImpl;
import com.misarex.util.SharedPrefsUtil;
import com.misarex.util.TextNullUtils;
import com.misarex.widget.CustomViewPager;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener
{
    /**
     * Set true after an upload reaches its success callback.
     */
    public static boolean isLoginIot = false;

    private Dao<DataObject, Integer> historyDao; // 历史数据表Dao

    public static void setColdWarningStage(int coldWarningStage) {
        MainActivity.coldWarningStage = coldWarningStage;
    }

    /**
     * Values 0, 1 and 2 only. The setter lets other code reset the alarm stage.
     */
    public static int coldWarningStage = 0;             //低温报警阶段，从0,1,2
    private static int timesCold = 0;              //计时秒数,
    private static Timer coldTimer;
    private static TimerTask coldTimerTask;

    /**
     * First step of the chain login → register → bind → upload, with the reading passed along as
     * value. SessionID is set before login is called, so it is in place when login runs.
     */
    private void setAliIotNet(String oaUserId, final String value){
        OAAlinkLoginAdapterImpl.SessionID = oaUserId;
        AlinkLoginBusiness.getInstance().login(this, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                LogUtil.e("登陆成功");
                // The 2 s wait happens on a worker thread so the UI thread is not blocked.
                // Registration itself is then posted back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setIotBle(value);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(int i, String s) {
                LogUtil.e("登录失败"+s);
            }
        });
    }


    private void setIotBle(final String value){
        LogUtil.e("setIotBle");
        SharedPreferences isBleIoT = getSharedPreferences("misarex", MODE_PRIVATE);
        // A missing key yields "0", which is not empty. Only a stored empty device name stops the
        // registration.
        String address = isBleIoT.getString("address","0");
        BaseMessage.BlueToothName = isBleIoT.getString("devicename","0");
        BaseMessage.BlueToothMAC = address;
        if(TextNullUtils.isEmpty(BaseMessage.BlueToothName))return;
        TransitoryRequest mTransitoryRequest = new TransitoryRequest();
        mTransitoryRequest.setMethod("mtop.openalink.app.core.device.register.byuser");
        String UserInfo = SharedPrefsUtil.getString(this, "uname") + "==="
                + SharedPrefsUtil.getString(this, "userId");
        LogUtil.e("用户Session====="+UserInfo);
        mTransitoryRequest.putParam("model",BaseMessage.IotBleModel);
        mTransitoryRequest.putParam("sn","F6A79703B");
        ALinkBusinessEx alinkbusinessEx = new ALinkBusinessEx();
        LogUtil.e("setIotBle2");
        alinkbusinessEx.request(mTransitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse result) {
                LogUtil.e("注册成功");
                MTopResponse mTopResponse= (MTopResponse) result.getOriginResponseObject();
                MTopResponseData dataResult = mTopResponse.data;
                new JSONObject();
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(String.valueOf(dataResult.data));
                String uuid = json.getString("uuid");
                // The uuid is stored before the code is checked, so a non-1000 response still
                // overwrites it. Binding only goes ahead on code "1000".
                BaseMessage.IotBleUUID = uuid;
                if ("1000".equalsIgnoreCase(dataResult.code)) {
                    setIotBindBle(value);
                }
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                LogUtil.e("注册失败");
                String.format(Locale.ENGLISH, "请求失败: code:%d,message:%s",
                        error.getCode(), error.getMsg());
                LogUtil.e("IOT=setIotBle===getMsg==" + error.getMsg() + "==getCode==" +error.getCode()+"==getDomain=="+error.getDomain()+
                        "==getSubDomain=="+error.getSubDomain() + "==getSubMsg=="+error.getSubMsg() + "==getOriginResponseObject==" +error.getOriginResponseObject() + "==getSubCode==" +error.getSubCode());
            }
        });
    }
    private void setIotBindBle(final String value){
        // Binding needs the uuid that registration stored, and it stops here if there is none.
        if(TextNullUtils.isEmpty(BaseMessage.IotBleUUID))return;
        TransitoryRequest mTransitoryRequest = new TransitoryRequest();
        mTransitoryRequest.setMethod("mtop.openalink.app.core.user.binddevice");
        mTransitoryRequest.putParam("uuid",BaseMessage.IotBleUUID);
        ALinkBusinessEx alinkbusinessEx = new ALinkBusinessEx();
        alinkbusinessEx.request(mTransitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse result) {

                MTopResponse mTopResponse= (MTopResponse) result.getOriginResponseObject();
                MTopResponseData dataResult = mTopResponse.data;
                // Upload only follows a bind answered with code "1000". A failed bind ends the
                // chain silently.
                if ("1000".equalsIgnoreCase(dataResult.code)) {
                    uploadIotBleData(value);
                }
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {

            }
        });
    }
    private void uploadIotBleData(final String value){
        TransitoryRequest mTransitoryRequest = new TransitoryRequest();
        IotUploadDeviceDataBaseBean iotUploadDeviceDataBaseBean = new IotUploadDeviceDataBaseBean();
        List<IotUploadDeviceDataBody> mIotUploadDeviceDataBodies = new ArrayList<>();
        IotUploadDeviceDataBody bodyData = new IotUploadDeviceDataBody();
        IotUploadDeviceDataConfigBean bodyTemperature = new IotUploadDeviceDataConfigBean();
        // Both entries carry the same current-second "when" stamp. The time entry's value is also
        // the current time in seconds.
        bodyTemperature.setWhen(String.valueOf(DateUtils.getDate2longSecondTime(DateUtils.getDate())));
        bodyTemperature.setValue(value);
        bodyData.setBodyTemperature(bodyTemperature);
        IotUploadDeviceDataConfigBean dataTime = new IotUploadDeviceDataConfigBean();
        dataTime.setWhen(String.valueOf(DateUtils.getDate2longSecondTime(DateUtils.getDate())));
        dataTime.setValue(String.valueOf(DateUtils.getSystenTimeSecond()));
        bodyData.setDateTime(dataTime);
        mIotUploadDeviceDataBodies.add(bodyData);
        iotUploadDeviceDataBaseBean.setDeviceData(mIotUploadDeviceDataBodies);
        // The request carries the JSON array of bodies as deviceData.
        String iotUploadDeviceDataBaseBeanStr = JSON.toJSONString(mIotUploadDeviceDataBodies);
        mTransitoryRequest.setMethod("mtop.openalink.app.device.data.post");
        mTransitoryRequest.putParam("uuid",BaseMessage.IotBleUUID);
        mTransitoryRequest.putParam("deviceData",iotUploadDeviceDataBaseBeanStr);
        ALinkBusinessEx alinkbusinessEx = new ALinkBusinessEx();
        alinkbusinessEx.request(mTransitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse result) {
                MTopResponse mTopResponse= (MTopResponse) result.getOriginResponseObject();
                MTopResponseData dataResult = mTopResponse.data;
                LogUtil.e("上传成功===="+dataResult.msg+dataResult.code+dataResult.description+dataResult.toString());
                // These run on any success callback, whatever the response code.
                isLoginIot = true;
                SharedPreferences Sharedpreferences = getSharedPreferences("AliIotMessage", MODE_PRIVATE);
                SharedPreferences.Editor editor = Sharedpreferences.edit();
                editor.putString("beforeUploadTime", String.valueOf(DateUtils.getSystenTimeSecond()));
                editor.commit();
                // clear() only drops edits still pending in the editor. The value committed above
                // stays stored.
                editor.clear();

                final boolean success = "1000".equalsIgnoreCase(dataResult.code);
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                LogUtil.e("上传失败===="+error.getMsg());
            }
        });
    }

    /**
     * Low-temperature alarm as a three-stage machine kept in the static coldWarningStage. Stage 0
     * waits for the reading to rise above the threshold. Stage 1 alarms once on the first drop
     * below it. Stage 2 counts time spent below it and repeats the alarm. A reading equal to the
     * threshold advances nothing in stages 0 and 1, but counts as recovered in stage 2.
     */
    private void fanghanWarn(double temperature){
        String eJingbaoxian = spf.getString("update_temperatureghanwarnTemperature", "26.0");//预警温度
        Log.i("0129", "etemp  is:" + temperature);
        Log.i("0129", "eJingbaoxian:" + Float.parseFloat(eJingbaoxian));
        // The stored value is a number followed by the minutes string, so splitting on that string
        // leaves the number. The default gives 30, and 30 minutes becomes 1800 seconds below. A
        // stored value that does not start with an integer makes parseInt throw, as a non-numeric
        // threshold does for parseFloat.
        int Morentime = Integer.parseInt(spf.getString("timeout_warn",
                30 + getResources().getString(R.string.minutes_2)).split(getResources().getString(R.string.minutes_2))[0]);
        switch (coldWarningStage) {
            case 0:
                if (temperature > Float.parseFloat(eJingbaoxian)) {
                    coldWarningStage = 1;
                }
                break;
            case 1:
                if (temperature < Float.parseFloat(eJingbaoxian)) {
                    ParsingXls.setSoundReceiver(getBaseContext(), true, false, false, false, false);
                    ParsingXls.setVibrateReceiver(getBaseContext(), true, false, false, false);
                    Log.i("Tag", "第一次报警");
                    coldWarningStage = 2;
                }
                break;
            case 2:
                // The null check keeps only one timer running. Nothing here cancels it or sets it
                // back to null, so later drops reuse the running count.
                if (temperature < Float.parseFloat(eJingbaoxian) && coldTimer == null) {
                    Log.i("0509", "计时器没有开启,准备开启新计时器");
                    timesCold = 0;
                    coldTimerTask = new TimerTask() {
                        public void run() {
                            // Each tick adds 4 to match the 4000 ms period. The first tick runs at
                            // once, so the count is 4 right after scheduling.
                            timesCold = timesCold + 4;
                            Log.i("0509", "计时秒数：" + timesCold);
                        }
                    };
                    coldTimer = new Timer();
                    coldTimer.schedule(coldTimerTask, 0L, 4000);
                }
                // Recovery only zeroes the count and silences sound and vibration. The stage stays
                // at 2 and the timer keeps ticking.
                if (temperature >= Float.parseFloat(eJingbaoxian)) {
                    timesCold = 0;
                    ParsingXls.setSoundReceiver(getBaseContext(), false, false, false, false, false);
                    ParsingXls.setVibrateReceiver(getBaseContext(), false, false, false, false);
                }
                // With the default 30, the repeat needs more than 1800 counted seconds, which is
                // 451 ticks. The count is then zeroed, so the alarm repeats about every 30 minutes
                // while the reading stays low.
                if (timesCold > Morentime*60) {
                    timesCold =0;
                    ParsingXls.setSoundReceiver(getBaseContext(), true, false, false, false, false);
                    ParsingXls.setVibrateReceiver(getBaseContext(), true, false, false, false);
                }
                break;
        }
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
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    private String startAreaValue = null;   //X坐标值 时间区间起始值
    private String endAreaValue = null;     //X坐标值 时间区间结束值
    private TextView areaValue;

    private ImageView rightImg;
    private SharedPreferences spf;
    private View view;

    private int dayFlag = 0;   //查看历史记录标志， 0：当前天

    private int currentIndex;       //当前显示的天/小时数

    private CustomViewPager viewPager;
    private ArrayList<NewStickChart> pageViews = new ArrayList<NewStickChart>();

    private String dateString = "1900-00-00";

    private NewStickChart.TimeType mTimeType = NewStickChart.TimeType.one_hour;
    private boolean isGetNow = false;//是都是最新的数据这个时刻

    private int pagerIndex = 0;

    public void cleanup() {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * PageAdapter是Chart的适配器类，既有Fragmentpageradapter的某些功能，也不同于fragmentpageradapter
     * 只是为了封装Chart多层view的设计。
     */
    class PageAdapter extends PagerAdapter {
        public void updateViews() {
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            if (pageViews != null) {
                return pageViews.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            int index = super.getItemPosition(object);
            return index;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            // Removal is skipped when only one page exists or the position is beyond the list.
            if (pageViews.size() > 1 && pageViews.size() > arg1) {
                ((ViewPager) arg0).removeView(pageViews.get(arg1));
            }
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return pageViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

    }

    /**
     * 自定义ViewPager的改变监听类
     * **/
    public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        /**
         * 页面滑动时调用
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

            // In one_hour mode a page is one hour, so index 9 shows "09:00 - 10:00". In six_hour
            // mode index 2 shows "12:00 - 18:00". Any other mode shows the whole day.
            currentIndex = arg0;
            Log.i("draw", "onPageScrolled and currentIndex:" + currentIndex+" and offset:"+arg1);
            if (mTimeType == NewStickChart.TimeType.one_hour) {
                if (currentIndex < 10) {
                    startAreaValue = "0" + currentIndex + ":00";
                } else
                    startAreaValue = currentIndex + ":00";

                if (currentIndex + 1 < 10) {
                    endAreaValue = "0" + (currentIndex + 1) + ":00";
                } else
                    endAreaValue = (currentIndex + 1) + ":00";

                // Reaching the page for 23:00–24:00 moves on to the next day: dayFlag goes up and
                // the pages are rebuilt.
                if (currentIndex + 1 >= 24) {
                        isGetNow = false;
                        dayFlag++;
                        turnPage();
                }
            } else if (mTimeType == NewStickChart.TimeType.six_hour) {
                if (currentIndex * 6 < 10) {
                    startAreaValue = "0" + currentIndex * 6 + ":00";
                } else
                    startAreaValue = (currentIndex * 6) + ":00";

                if ((currentIndex + 1) * 6 < 10) {
                    endAreaValue = "0" + (currentIndex + 1) * 6 + ":00";
                } else
                    endAreaValue = ((currentIndex + 1) * 6) + ":00";
            } else {
                startAreaValue = "00:00";
                endAreaValue = "24:00";
            }
            areaValue.setText(startAreaValue + " - " + endAreaValue);
        }

        /**
         * 此方法是页面跳转完毕副调用
         */
        @Override
        public void onPageSelected(int arg0) {
            pagerIndex = arg0;
            Log.i("draw", "in onPageSelect and the arg0:" + arg0);
            // On the current day (dayFlag 0), pages after the current time index are snapped back
            // to it. Swiping is disabled there, and the right arrow shows its pressed look while
            // on the current time.
            if (dayFlag == 0) {
                if (arg0 == getNowTimeIndex()) {
                    viewPager.setTouchEnabled(false);
                } else if (arg0 > getNowTimeIndex()) {
                    viewPager.setTouchEnabled(false);
                    viewPager.setCurrentItem(getNowTimeIndex());
                } else {
                    viewPager.setTouchEnabled(true);
                }
                if (pagerIndex == getNowTimeIndex()) {
                    rightImg.setImageResource(R.drawable.nav_right_arrow_p);
                } else {
                    rightImg.setImageResource(R.drawable.arrow_right_selector);
                }
            } else {
                viewPager.setTouchEnabled(true);
            }
        }
    }

    public class QueryDataThread extends Thread{

        @Override
        public void run() {
            super.run();
            // The database lookup runs off the UI thread. The list reaches the handler as message
            // what=1.
            List<DataObject> dates = HistoryDataDao.findDataByDate(historyDao, dateString);
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = dates;
            handler.sendMessage(msg);
        }
    }

    public class OnePixelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("洗==A==="+(DateUtils.getCurrentDateTime() - MyApplication.switchTime > 1000));
            // Screen events within 1000 of MyApplication.switchTime are ignored.
            if(DateUtils.getCurrentDateTime() - MyApplication.switchTime > 1000){
                if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                    Intent newIntent = new Intent(context,OnePiexlActivity.class);
                    // NEW_TASK is required because a receiver's context is not an Activity.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(newIntent);
                }else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                    // On screen on, the one-pixel page is told to finish through the "finish"
                    // broadcast before returning to the home screen.
                    context.sendBroadcast(new Intent("finish"));
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addCategory(Intent.CATEGORY_HOME);
                    context.startActivity(i);
                }
            }
        }

    }
}
