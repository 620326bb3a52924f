package com.misarex.activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.misarex.adapter.WenduIcion;
import com.misarex.bean.DataObject;
import com.misarex.dao.HistoryDataDao;
import com.misarex.graph.NewStickChart;
import com.misarex.model.BaseActivity;
import com.misarex.model.MyApplication;
import com.misarex.recevier.SoundReceiver;
import com.misarex.recevier.VibrateReceiver;
import com.misarex.util.DateUtils;
import com.misarex.widget.CustomViewPager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        GestureDetector.OnGestureListener {


    private MainActivity mActivity;
    private RelativeLayout mainLay, animationLay, headLay, animationIcon1;
    private ImageView leftImg, rightImg, safeIcon, wenduType, directionIcon, rabbit, fuyaotixing;
    private ImageView inquiryImg;
    private Animation mRotateAnim;//旋转同步动画
    private SoundReceiver soundRecevier;
    private VibrateReceiver vibrateReceiver;
    private TextView areaTitle, areaValue, mTimeSelectBtn, animation_wendu_now_top, yigexiaoshi_temper,
            mSyncTime, mSyncProgress, mBleState, mBleStateIcom, sheshidu, shushidu, yigexiaoshi_time;
    private ImageView animOne;
    private LinearLayout bottomLay, bottomSleepLay, maxTemperature, mSceondView;
    private ImageView mSendMsg, mSettingBtn;
    private Button nowTime;
    private int tType;
    private MyApplication myapp;
    private LinearLayout stickLay;
    private TextView current_toptime, shishi, temperature_msg, yigexiaoshi_temper_danwei;
    private FrameLayout misarexLay;
    private GestureDetector mGestureDetector;
    private ProgressDialog mProgressDialog;
    private int dayFlag = 0;
    private ArrayList<NewStickChart> pageViews = new ArrayList<NewStickChart>();
    private ArrayList<NewStickChart> pageViewOneHour = new ArrayList<NewStickChart>();
    private ArrayList<NewStickChart> pageViewSixHour = new ArrayList<NewStickChart>();
    private ArrayList<NewStickChart> pageViewOneDay = new ArrayList<NewStickChart>();
    private PageAdapter pageAdapter = null;
    private View mWenduji;
    private String dateString = "1900-00-00";
    public Date currentDate = null;
    private TextView guangguangTips;
    int headWidth, headHeight, stickWidth, stickHeight, directionWidth, directionHeight, safeHeight, safeWidth,
            aniIconWidth, aniIconHeight;
    private SharedPreferences spf;
    private WenduIcion wenuIcion;
    private TextView tempeChange;
    public static String uiAction = "mainActivity.up.ui";
    private GuidePageChangeListener pageChangeListenr = null;
    private NewStickChart.TimeType mTimeType = NewStickChart.TimeType.one_hour;
    private CustomViewPager viewPager;
    private int pagerIndex = 0;



    /**
     * Runs the history query off the UI thread and passes the result to handler as message 1, with
     * the List<DataObject> in obj.
     */
    public class QueryDataThread extends Thread{
        @Override
        public void run() {
            super.run();
            // dateString is read when the thread runs, not when it is started, so turnPage sets it
            // before starting the thread; a later change to dateString can make this query use the
            // newer date.
            List<DataObject> result = HistoryDataDao.findDataByDate(historyDao, dateString);
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void initUI() {
        myapp = MyApplication.getApp();

        spf = this.getSharedPreferences("misarex", MODE_PRIVATE);

        guangguangTips = (TextView)findViewById(R.id.guangguang_tip);

        inquiryImg  = (ImageView)findViewById(R.id.online_doctor);


        // 标题栏
        mTimeSelectBtn = (TextView) findViewById(R.id.right_btn);
        mSettingBtn = (ImageView) findViewById(R.id.left_btn);
        mSyncTime = (TextView) findViewById(R.id.sync_time);
        mSyncProgress = (TextView) findViewById(R.id.sync_progress);
        mRotateAnim = AnimationUtils.loadAnimation(this, R.anim.sync_rotate);
        mBleState = (TextView) findViewById(R.id.ble_state);
        mBleStateIcom = (TextView) findViewById(R.id.ble_icon);

        misarexLay = (FrameLayout)findViewById(R.id.misarex_lay);
        stickLay = (LinearLayout)findViewById(R.id.stickchart_lay);
        viewPager = (CustomViewPager)findViewById(R.id.viewpager);
        // INVISIBLE, unlike GONE, keeps the chart's space in the layout.
        stickLay.setVisibility(View.INVISIBLE);
        areaTitle = (TextView)findViewById(R.id.area_title);
        areaValue = (TextView)findViewById(R.id.area_value);
        leftImg = (ImageView)findViewById(R.id.left_icon);
        rightImg = (ImageView)findViewById(R.id.right_icon);
        rightImg.setImageResource(R.drawable.nav_right_arrow_p);

        Log.i("shiqun", "onCreate21");

        yigexiaoshi_temper = (TextView)findViewById(R.id.yigexiaoshi_temper);
        yigexiaoshi_temper_danwei = (TextView)findViewById(R.id.yigexiaoshi_temper_danwei);
        yigexiaoshi_time = (TextView)findViewById(R.id.yigexiaoshi_time);

        safeIcon = (ImageView)findViewById(R.id.safe_icon);
        wenduType = (ImageView)findViewById(R.id.animation_wendu_type);

        // The alarm icon is shown disabled unless isHanMusicActivity() returns true.
        if(!myapp.isHanMusicActivity()){
            safeIcon.setBackgroundResource(R.drawable.alarm_icon_disabled);

        }

        // With no stored choice, the scale defaults to Celsius.
        if(spf.getBoolean("issheshi", true)){
            wenduType.setImageResource(R.drawable.thermometer_scale_c);
        }else{
            wenduType.setImageResource(R.drawable.thermometer_scale_f);
        }


        Log.i("shiqun", "onCreate22");


        mainLay = (RelativeLayout)findViewById(R.id.main_lay);
        animationLay = (RelativeLayout)findViewById(R.id.animation_lay);
        animationIcon1 = (RelativeLayout)findViewById(R.id.animation_icon);

        mSceondView = (LinearLayout)findViewById(R.id.animation_icon_second_layout);
        // The square's side is screenWidth minus 200px, so a width of 1080 gives 880 by 880.
        mSceondView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth-200, screenWidth-200));

        wenuIcion = new WenduIcion(this);

        rabbit = (ImageView)findViewById(R.id.misarex);
        fuyaotixing = (ImageView)findViewById(R.id.fuyaotixing);
        bottomLay = (LinearLayout)findViewById(R.id.bottom);
        bottomSleepLay = (LinearLayout)findViewById(R.id.bottom_sleep);
        temperature_msg =  (TextView)findViewById(R.id.temperature_msg);

        current_toptime = (TextView)findViewById(R.id.animation_time_now_top);
        current_toptime.setTextSize(16);
        shishi = (TextView)findViewById(R.id.shishiwendu);
        shishi.setTextSize(16);
        sheshidu = (TextView)findViewById(R.id.text_c);
        shushidu = (TextView)findViewById(R.id.shushidu);
        shushidu.setTextSize(30);
        shushidu.setText("");
        shushidu.setVisibility(View.GONE);

        animation_wendu_now_top = (TextView)findViewById(R.id.animation_wendu_now_top);

        Log.i("shiqun", "onCreate23");

        animation_wendu_now_top.setTextSize(20);
        Log.i("shiqun", "onCreate231");

        // The default "0" stands for no saved address, which selects the first tip text.
        if(spf.getString("address", "0").equals("0")){

            Log.i("shiqun", "onCreate232");
            animation_wendu_now_top.setText(this.getResources().getString(R.string.circle_tip));
            Log.i("shiqun", "onCreate233");

        }else{

            animation_wendu_now_top.setText(this.getResources().getString(R.string.circle_tips_2));

            Log.i("shiqun", "onCreate234");
        }

        Log.i("0608", "text3");

        Log.i("test", "4");


        animOne = (ImageView)findViewById(R.id.animation_wendu_one);
        nowTime = (Button)findViewById(R.id.now_time);

        mWenduji = (View)findViewById(R.id.wenduji_layout);//温度计layout
        headLay = (RelativeLayout)findViewById(R.id.head);//箭头图标布局
        directionIcon = (ImageView)findViewById(R.id.direction_icon);//箭头图标
        maxTemperature = (LinearLayout)findViewById(R.id.max_temperature);
        tempeChange = (TextView)findViewById(R.id.tempe_change);
        mGestureDetector = new GestureDetector(this);

        Log.i("shiqun", "onCreate24");

        mSendMsg = (ImageView) findViewById(R.id.send_msg);

        // UNSPECIFIED specs measure the views at their natural size before layout, when getWidth
        // and getHeight would still return 0.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);//计算头部布局大小

        safeIcon.measure(w, h);
        animationIcon1.measure(w, h);
        headLay.measure(w, h);
        stickLay.measure(w, h);
        safeHeight = safeIcon.getMeasuredHeight();
        safeWidth = safeIcon.getMeasuredWidth();
        directionHeight = directionIcon.getMeasuredHeight();
        directionWidth = directionIcon.getMeasuredWidth();
        aniIconHeight = animationIcon1.getMeasuredHeight();
        aniIconWidth = animationIcon1.getMeasuredWidth();
        headHeight = headLay.getMeasuredHeight();

        Log.i("shiqun", "onCreate25");

        headWidth = headLay.getMeasuredWidth();
        stickHeight = stickLay.getMeasuredHeight();
        stickWidth = stickLay.getMeasuredWidth();

        directionIcon.setOnClickListener(this);
        animationIcon1.setOnClickListener(this);
        mTimeSelectBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        leftImg.setOnClickListener(this);
        rightImg.setOnClickListener(this);
        rabbit.setOnClickListener(this);
        fuyaotixing.setOnClickListener(this);
        nowTime.setOnClickListener(this);
        maxTemperature.setOnClickListener(this);
        safeIcon.setOnClickListener(this);
        guangguangTips.setOnClickListener(this);
        animation_wendu_now_top.setOnClickListener(this);
        mSendMsg.setOnClickListener(this);

        Log.i("shiqun", "onCreate26");


        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // Touches on the animation area and its icon are delivered to this activity's onTouch.
        animationLay.setOnTouchListener(this);
        animationIcon1.setOnTouchListener(this);

        createAnimation();

        Log.i("shiqun", "onCreate27");

    }



    private void progressShow(String lable) {
        // One dialog is created on first use and then reused; touches outside it do not dismiss
        // it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(lable);
        mProgressDialog.show();
    }

    private void progressHide() {
        // Does nothing if no dialog has been created yet.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Posts the toast to the UI thread so worker threads can call this; toastShow itself must be
     * called on the UI thread.
     */
    private void toastShowRunUiThread(final String text) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void toastShow(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 动态注册接收者
     */
    public void registReceiver(){


        // Each receiver registered here stays registered until unregisterReceiver is called with
        // the same instance. Calling this method twice registers new instances again.
        vibrateReceiver = new VibrateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.misarex.activity.receiver.action.VibrateReceiver");
        this.registerReceiver(vibrateReceiver, intentFilter);

        soundRecevier = new SoundReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.misarex.activity.receiver.action.SoundReceiver");
        this.registerReceiver(soundRecevier, intentFilter2);

        IntentFilter mintent = new IntentFilter();
        mintent.addAction(uiAction);
        // upUi receives broadcasts sent with the uiAction action string.
        this.registerReceiver(upUi, mintent);


        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 画坐标轴温度刻度
     * y轴8个间隔，9个内容
     *
     */
    public void initYKedu()
    {

        ImageView iv  =(ImageView)findViewById(R.id.yasix); // 为ImageView实例化
        // This uses the view's laid-out size, so it must run after layout; Bitmap.createBitmap
        // throws if the width or height is 0.
        Bitmap bmp = Bitmap.createBitmap(iv.getWidth(),iv.getHeight(), Bitmap.Config.ARGB_4444);// 创建一个和ImageView大小一样的位图
        iv.setImageBitmap(bmp); // 将生成的位图在屏幕中显示出来
        Canvas c = new Canvas(bmp); // 画布

        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);
        p.setStrokeWidth(1);
        p.setTextSize(16);

        c.drawBitmap(bmp, 0, 0, p); // //将图片显示在画布上
        String ydu[] = new String[]{"42.00", "41.00", "40.00", "39.00", "38.00", "37.00", "36.00", "35.00", "34.00"};

        //第一个纵坐标刻度头坐标点，到底部的头坐标点需要两者中心点,个数为9，8等分；
        float yy = dip2px(this, 20);
        float xx = dip2px(this, 20);
        // Nine labels span eight equal gaps over the height less 35dp. For example, at density 1
        // and a height of 315px, each gap is 35px and the label baselines sit at 22, 57, and so on
        // up to 302px.
        float hei = (iv.getHeight() - dip2px(this, 35))/8;

        int he;

        float yyy = yy + dip2px(this, 2);
        Log.i("draw", "in initYKedu, num 3");
        float a = dip2px(this, 10);
        float b = dip2px(this, 20);
        String kuohao = "";
        // tType 0 selects the Celsius unit label; any other value selects Fahrenheit.
        if(tType == 0){
            kuohao = "°C";
        }else{
            kuohao = "°F";
        }
        c.drawText(kuohao, b, dip2px(this, 12), p); // 刻度单位
        Log.i("draw", "in initYKedu, num 4");
        for(int i = 0; i < 9; i++){

            c.drawText(ydu[i], a, yyy, p); // 刻度
            yy += hei;
            yyy = yy + dip2px(this, 2);
        }

        //after draw the index, we should draw the line
        Paint mp = new Paint();
        mp.setStyle(Paint.Style.STROKE);
        mp.setColor(Color.rgb(227, 227, 227));
        mp.setAntiAlias(true);
        mp.setStrokeWidth(2);
        Path path = new Path();
        // The axis line runs at x = 30dp, from 20dp below the top to 17dp above the bottom.
        path.moveTo(dip2px(this, 30),  dip2px(this, 20));
        he = (int) (iv.getHeight() - dip2px(this, 17));
        path.lineTo(dip2px(this, 30),  he);
        path.close();
        c.drawPath(path, mp);
    }



    private void initViewpager(){
        SimpleDateFormat sdformat1;

        try {
            // Parsing with only "HH" reads the leading hour digits and ignores the rest, so
            // "07:00:00" gives 07:00 on the epoch date in the default time zone.
            sdformat1 = new SimpleDateFormat("HH");
            for(int c = 0; c < 24; c++){//添加按小时变化的pageradapter
                NewStickChart viewItem = new NewStickChart(this);
                viewItem.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                String format1 = "";
                // Hours below 10 are zero-padded, so c = 7 gives "07:00:00".
                if(c < 10){
                    format1 = "0"+c+":00:00";
                }else{
                    format1 = c+":00:00";
                }
                Date pevDate;
                pevDate = sdformat1.parse(format1);
                viewItem.updateShijianduan(NewStickChart.TimeType.one_hour, pevDate);
                pageViewOneHour.add(viewItem);
            }
            for(int c = 0; c < 4; c++){//添加按六小时变化的pageradapter
                NewStickChart viewItem = new NewStickChart(this);
                viewItem.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                Date pevDate;
                // Pages start at 0, 6, 12 and 18 o'clock. These strings are not padded, which "HH"
                // still parses; c = 1 gives "6:00:00".
                pevDate = sdformat1.parse((6*c)+":00:00");
                viewItem.updateShijianduan(NewStickChart.TimeType.six_hour, pevDate);
                pageViewSixHour.add(viewItem);
            }
            // The one-day mode has a single page, and it gets no start time here.
            NewStickChart viewItem = new NewStickChart(this);
            viewItem.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            pageViewOneDay.add(viewItem);
            // The pager starts in one-hour mode to match the default mTimeType, so pageViews is
            // filled from the hourly pages before the adapter is set.
            pageViews.addAll(pageViewOneHour);
            pageAdapter = new PageAdapter();
            viewPager.setAdapter(pageAdapter);
            pageChangeListenr = new GuidePageChangeListener();
            viewPager.setOnPageChangeListener(pageChangeListenr);
            viewPager.setCurrentItem(getNowTimeIndex());
            dayFlag = 0;
            turnPage();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 切换日期
     */
    private void turnPage(){
        // A positive dayFlag means a day after today, which is not shown. The flag is reset to
        // today, the pager jumps back to the current hour, and no query runs, so dateString and
        // the loaded data stay as they were.
        if(dayFlag > 0){
            dayFlag = 0;
            if(pagerIndex != getNowTimeIndex()){
                viewPager.setCurrentItem(getNowTimeIndex());
            }

            return;
        }
        // Only dayFlag values of 0 or below reach this point. dateArr[0] is the query key, and
        // dateArr[1] is the title used for days before yesterday.
        String[] dateArr = DateUtils.changeDate(currentDate, dayFlag);
        dateString = dateArr[0];
        if(dayFlag == 0){
            areaTitle.setText(this.getResources().getString(R.string.today));
            // On today, the right arrow shows the pressed style at the current hour. A page after
            // the current hour is snapped back to it, so later hours of today cannot be browsed.
            if(pagerIndex == getNowTimeIndex()){
                rightImg.setImageResource(R.drawable.nav_right_arrow_p);
            }else if(pagerIndex < getNowTimeIndex()){
                rightImg.setImageResource(R.drawable.arrow_right_selector);
            }else{
                viewPager.setCurrentItem(getNowTimeIndex());
                rightImg.setImageResource(R.drawable.nav_right_arrow_p);
            }
        }else if(dayFlag == -1){
            areaTitle.setText(this.getResources().getString(R.string.yesterday));
            rightImg.setImageResource(R.drawable.arrow_right_selector);
        }else{
            areaTitle.setText(dateArr[1]);
            rightImg.setImageResource(R.drawable.arrow_right_selector);
        }

        new QueryDataThread().start();
    }


    /**
     * 当查找历史记录的时间长度改变的时候执行
     */
    private void updateTimeMode(){
        Log.i("draw", "in updateTimeMode");
        // pageViews only holds references. The three source lists keep their charts, so switching
        // modes reuses the same views.
        pageViews.clear();
        int childCounts = viewPager.getChildCount();
        if(mTimeType == NewStickChart.TimeType.one_hour){

            pageViews.addAll(pageViewOneHour);

        }else if(mTimeType == NewStickChart.TimeType.six_hour){

            pageViews.addAll(pageViewSixHour);

        }else{

            pageViews.addAll(pageViewOneDay);

        }
        // Detaching all pages and setting the adapter again makes the pager rebuild from the new
        // page list, whose size differs per mode (24, 4 or 1).
        viewPager.removeAllViews();
        viewPager.setAdapter(pageAdapter);
        pageAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(getPopIndex(pagerIndex));
    }
}
