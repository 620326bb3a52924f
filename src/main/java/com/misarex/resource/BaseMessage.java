/*
 * Keeps process-wide app state in public static fields: user profile values, posture and walking
 * statistics, Bluetooth device settings and mode flags, plus key-name constants for the profile
 * fields. Any class can read or overwrite a field directly, and every reader in the same process
 * sees the latest write. Nothing here synchronizes access or saves values, so each field starts
 * from the default shown when the class is loaded. Numeric values come in mixed forms: step
 * counts, volume and battery as Strings, posture and walking times as ints.
 */
package com.misarex.resource;

import android.net.Uri;

/**
 * Only the thirteen fields marked final are constants; every other field is a plain mutable
 * static. Because all defaults are set by static initializers, the first access to any field sets
 * all of them at once. Related values can differ in type: PostureSumTimeLocal is an int count of
 * seconds, while WearSumTime is a String.
 */
public class BaseMessage {
    /**
     * Text form of zero, the same value WalkSumNum and BlueToothElectricity start with.
     */
    public static final String ZeroString = "0";
    /**
     * Each key is its constant's name without the Preferences prefix and with a lower-case first
     * letter, so PreferencesTargetWalkNum is targetWalkNum. The matching fields below use a User
     * prefix instead, as in UserTargetWalkNum.
     */
    public static final String PreferencesNikeName = "nikeName";
    public static final String PreferencesUserName = "userName";
    public static final String PreferencesUserCode = "userCode";
    public static final String PreferencesPassWord = "passWord";
    public static final String PreferencesUserSex = "userSex";
    public static final String PreferencesUserDateOfbirth = "userDateOfbirth";
    public static final String PreferencesUserHeight = "userHeight";
    public static final String PreferencesUserWeight = "userWeight";
    public static final String PreferencesUserWaistLength = "userWaistLength";
    public static final String PreferencesTargetWearTime = "targetWearTime";
    public static final String PreferencesTargetWalkNum = "targetWalkNum";
    public static final String PreferencesCreateTime = "createTime";


    /**
     * 是否开启了闹铃提醒功能
     */
    public static boolean WhetherStartLoop = true;

    /**
     * 健康姿势分数
     */
    public static String PostureScore = "";
    /**
     * 姿势总时长
     */
    public static String WearSumTime = "";

    /**
     * 左倾正常姿势总时长
     */
    public static String WearRightTime = "";
    /**
     * 左倾错误姿势总时长
     */
    public static String WearWrongTime = "";

    /**
     * 走路总步数
     */
    public static String WalkSumNum = "0";

    /**
     * 走路总时长
     */
    public static int WalkTime = 0;

    /**
     * 姿势总时长（本地统计 单位：秒）
     */
    public static int PostureSumTimeLocal = 0;
    /**
     * 左倾正常姿势总时长（本地统计 单位：秒）
     */
    public static int PostureRightTimeLocal = 0;
    /**
     * 左倾错误姿势总时长（本地统计 单位：秒）
     */
    public static int PostureWrongTimeLocal = 0;

    /**
     * 正常姿势状态（true：1为正常姿势）（false：2为错误姿势）
     */
    public static boolean WhetherPostureTrue = false;

    /**
     * 正常姿势默认次数
     */
    public static int PostureRightNum = 0;
    /**
     * 错误姿势默认次数
     */
    public static int PostureWrongNum = 0;

    /**
     * 近距离阀值次数
     */
    public static int BlueToothNoticeAngleCount = 0;
    /**
     * 正常姿势次数
     */
    public static int BlueToothNoticeAngleCountRight = 0;
    /**
     * 错误姿势次数
     */
    public static int BlueToothNoticeAngleCountWrong = 0;


    /**
     * 蓝牙连接状态
     */
    public static boolean BlueToothConnect = false;


    /**
     * 正常姿势频率
     */
    public static String PostureRightFrequency = "";

    /**
     * 错误姿势频率
     */
    public static String PostureWrongFrequency = "";

    /**
     * 上次保存的模式
     */
    public static String LastCheckedModeValue = "";

    /**
     * K蓝牙的mac地址
     */
    public static String BlueToothMAC = "";

    /**
     * K蓝牙的名称
     */
    public static String BlueToothName = "";
    /**
     * K蓝牙电量
     */
    public static String BlueToothElectricity = "0";
    /**
     * 默认提醒角度 30度
     */
    public static int BlueToothNoticeAngle = 30;
    /**
     * k自学习灵敏度
     */
    public static String BlueToothSensitivity = "10";
    /**
     * k蓝牙音量
     */
    public static String BlueToothVolume = "50";
    /**
     * 提示音
     */
    public static String BlueToothSelectMusic = "智能美声";
    /**
     * k蓝牙震动时间
     */
    public static String BlueToothVibratorTime = "振动关闭";

    /**
     * 是否是第一次发送数据到K蓝牙
     */
    public static boolean isTwiceSendBleData = false;





    /**
     * 是否开启步数历史记录 : true 开启 false 关闭
     */
    public static boolean WhetherStartInstantaneousMode = false;


    /**
     * 是否点击确定了模式提醒
     */
    public static boolean WhetherClickModeSure = false;


    /**
     * 用户编号
     */
    public static String UserCode = "";


    /**
     * 佩戴时常
     */
    public static String UserTargetWearTime = "2";
    /**
     * 走路步数
     */
    public static String UserTargetWalkNum = "10000";


    /**
     * 是否更改了目标佩戴时长
     */
    public static boolean ChangedUserTargetWearTime = false;


    /**
     * Kept as a String, so a leading zero in a phone number is not lost.
     */
    public static String UserPhone = "00000000000";
    /**
     * 用户密码
     */
    public static String UserPassWord = "";
    /**
     * 用户头像
     */
    public static String haveUserHeadImageURL = "";

    /**
     * 临时拍照截图暂存
     */
    public static Uri haveUserHeadImageURI;

    /**
     * 用户生日（获取为服务器时间戳）
     */
    public static String UserDateOfbirth = "2000-01-01";

    /**
     * 用户性别
     */
    public static String UserSex = "男";

    /**
     * 用户昵称
     */
    public static String UserNikeName = "小主";

    /**
     * 用户身高
     */
    public static String UserHeight = "140";

    /**
     * 用户体重
     */
    public static String UserWeight = "20";

    /**
     * 用户腰围
     */
    public static String UserWaistLength = "80";

    /**
     * 用户创建时间（获取为服务器时间戳）
     */
    public static String UserCreateTime = "2017-10-08 00:00:00";


    /**
     * 是否在运动模式(主界面)
     */
    public static boolean WhetherMainStartSportMode = false;
    /**
     * 是否在运动模式(运动界面)
     */
    public static boolean WhetherStartSportMode = false;

    /**
     * 蓝牙设备号(SN)
     */
    public static String IotBleSn = "";

    /**
     * 蓝牙连接的唯一标识
     */
    public static String IotBleUUID = "";

    /**
     * 蓝牙连接的型号--声明
     */
    public static String IotBleModel = "ICCURPERFFUN_WEAR_PEDOMETER_WBT_8";

    /**
     * 走路分数
     */
    public static String WalkScroe = "";

    /**
     * 目标完成比
     */
    public static String CompleteRatio = "";

    /**
     * 消耗卡路里
     */
    public static String CaloriesConsumeNum = "";

    /**
     * 距离
     */
    public static String DistanceNum = "";

    /**
     * 是否要单独拉取一周的数据
     */
    public static boolean WhetherAloneData_Week=false;
    /**
     * 是否要单独拉取一个月的数据
     */
    public static boolean WhetherAloneData_Month=false;
    /**
     * 是否要单独拉取一天的数据
     */
    public static boolean WhetherAloneData_Day=false;
}
