/*
 * Stateless static helpers for phone and character checks, hex and character-code conversion,
 * size-styled labels, and score formulas for posture and step data. The phone checks run regexes
 * over the raw string, and isPhoneNumber reuses getStringOfNumber to require at least one digit.
 * Each label method wraps its input in a new SpannableStringBuilder and resizes index ranges found
 * by searching for marker characters, so the input must contain those markers in the expected
 * order. The score methods parse numeric strings, substitute defaults for empty ones, and format
 * with NumberFormat; getWalkQuanguo rescales a getWalkStars result to a percentage.
 */
package com.misarex.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringSplitUtils {

    /**
     * 判断手机号不为空、含数字并且为11位
     */
    public static boolean isPhoneNumber(String phoneNo) {
        // Length is checked on the raw string, not on the digits, so "138-0000-00" (11 characters,
        // some of them digits) returns true.
        if (TextNullUtils.isEmpty(phoneNo) || TextNullUtils.isEmpty(StringSplitUtils.getStringOfNumber(phoneNo))) {
            return false;
        }else if (phoneNo.length() == 11) {
            return true;
        }
        return false;
    }
    /***
     * 手机号校验，当前始终返回true
     */
    public static boolean isPhoneLegal(String phone){
        return true;
    }

    /**
     * True when any character lies in U+4E00–U+9FA5, because find() searches rather than matching
     * the whole string; "abc中" returns true.
     */
    public static boolean isChinese(String str) {
        String regEx = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    public static boolean isChinese(Character c) {
        if (isChinese(String.valueOf(c))) {
            return true;
        }
        return false;
    }

    /**
     * 验证中国手机号码
     */
    public static boolean isChinaPhoneLegal(String phone)
    {
        // Eleven digits in all: a three-digit prefix, then eight more. The 15 block skips 154, the
        // 17 block skips 179, and the 14 block allows only 147.
        String regExp = "^((13[0-9])|(15[0-35-9])|(16[0-9])|(18[0-9])|(17[0-8])|(19[0-9])|(147))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phone);

        return m.matches();
    }
    /**
     * 香港手机号码8位数，5|6|8|9开头+7位任意数
     */
    public static boolean isHKPhoneLegal(String phone)
    {
            // matches() needs the whole string to fit, so "51234567" passes and "512345678" fails.
            String regExp = "^(5|6|8|9)\\d{7}$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(phone);

            return m.matches();
    }

    /**
     * 返回带人民圆符号的字符串
     */

    public static SpannableStringBuilder getMyTextPrice(String str){
        // The "￥" sign at index 0 is always shrunk to 70%. With a decimal point, the digits after
        // the first point shrink too, while the point keeps full size. For example, "12.50"
        // becomes "￥12.50"; data[0] is "￥12" (length 3), so the span runs from 4 to 6 over "50".
        String s = "￥"+str;
        SpannableStringBuilder style = new SpannableStringBuilder(s);
        if (s.indexOf(".")>=0) {
            String[] data = s.split("\\.");
            style.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new RelativeSizeSpan(0.7f), data[0].length() + 1, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            style.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }


    /**
     * 显示不同字体大小
     *
     * @param min 数字大，单位小
     */
    public static SpannableStringBuilder showDifferentTextSize(String s, int min) {
        float f = 3.0f;
        SpannableStringBuilder style = new SpannableStringBuilder(s);
        // Everything except the last min characters is drawn at 3x, so "120分钟" with min 2 enlarges
        // "120". If min is larger than the length, the end is negative and setSpan throws.
        style.setSpan(new RelativeSizeSpan(f), 0, style.length() - min, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return style;
    }

    public static SpannableStringBuilder showDifferentTextSize(String s, int min, float f) {
        SpannableStringBuilder style = new SpannableStringBuilder(s);
        // Same split as the overload above, with the enlargement factor supplied by the caller.
        style.setSpan(new RelativeSizeSpan(f), 0, style.length() - min, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * 显示1122时2222分
     */
    public static SpannableStringBuilder showTimeDifferentTextSize(String s) {
        float f = 3.0f;
        SpannableStringBuilder style = new SpannableStringBuilder(s);
        // Span bounds come from "小" and "分", and the last span stops one character short of the
        // end, so the text is expected to read like "1小时22分5秒": "1", "22" and "5" are enlarged and
        // the unit characters keep normal size. The first branch tests for "时" but measures from
        // "小", and +2 skips both characters of "小时". The "分" branch handles "22分5秒", and the last
        // branch enlarges all but the final character, e.g. "5" in "5秒".
        if (s.contains("时")) {
            style.setSpan(new RelativeSizeSpan(f), 0, s.indexOf("小"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new RelativeSizeSpan(f), s.indexOf("小") + 2, s.indexOf("分"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new RelativeSizeSpan(f), s.indexOf("分") + 1, s.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (s.contains("分")) {
            style.setSpan(new RelativeSizeSpan(f), 0, s.indexOf("分"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new RelativeSizeSpan(f), s.indexOf("分") + 1, s.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            style.setSpan(new RelativeSizeSpan(f), 0, s.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return style;
    }

    /**
     * 显示1小时22分
     */
    public static SpannableStringBuilder showTimeDifferentTextSize(String s, float f) {
        SpannableStringBuilder style = new SpannableStringBuilder(s);
        // Same layout rules as the overload above, with the factor passed in.
        if (s.contains("时")) {
            style.setSpan(new RelativeSizeSpan(f), 0, s.indexOf("小"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new RelativeSizeSpan(f), s.indexOf("小") + 2, s.indexOf("分"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new RelativeSizeSpan(f), s.indexOf("分") + 1, s.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (s.contains("分")) {
            style.setSpan(new RelativeSizeSpan(f), 0, s.indexOf("分"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new RelativeSizeSpan(f), s.indexOf("分") + 1, s.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            style.setSpan(new RelativeSizeSpan(f), 0, s.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return style;
    }


    /**
     * 显示公里
     */
    public static SpannableStringBuilder showMileage(String s) {
        SpannableStringBuilder style = new SpannableStringBuilder(s);
        // Only the part before the first "." is enlarged 1.8x, so "12.34" enlarges "12"; text
        // without a point is returned unstyled.
        if (s.contains(".")) {
            style.setSpan(new RelativeSizeSpan(1.8f), 0, s.indexOf("."), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    public static SpannableStringBuilder getTimeZH(String s) {
        // No spans are added; the text is only wrapped.
        return new SpannableStringBuilder(s);
    }

    /**
     * 如果返回数组里面有 / 或空格或*，返回数组拆分
     */
    public static List<String> getCommaSting(String s, String split) {
        List<String> list = new ArrayList<String>();
        // Empty input yields a one-element list holding "".
        if (TextNullUtils.isEmpty(s)) {
            list.add("");

        } else if (s.indexOf(split)>=0) {
            // indexOf tests split as literal text, while String.split reads it as a regular
            // expression and drops trailing empty pieces, so "a/b/" with "/" gives [a, b].
            String [] data = s.split(split);
            for (String str:data){
                list.add(str);
            }
        } else {
            list.add(s);
        }
        return list;
    }
    /**
     * 获取一段字符串中的纯汉字字符串
     */
    public static String getOnlyChinese(String s) {
        String regex = "[^\u4e00-\u9fa5]";
        // Removes every character outside U+4E00–U+9FA5, so "a中b文1" gives "中文".
        return s.replaceAll(regex, "");
    }

    /**
     * 截取数字
     */
    public static String getStringOfNumber(String number) {
        // Keeps only the ASCII digits 0–9 and drops signs, points and separators: "+86 138-00"
        // gives "8613800".
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(number);
        return m.replaceAll("").trim();
    }

    /**
     * 将16进制string转byte，返回第一个byte
     */
    public static Byte toFirstByte(String content) {
        // Reads two characters per byte as hex, so the length must be even; an odd length indexes
        // past the char array and throws. An empty string throws at byteArr[0]. Every pair is
        // parsed even though only the first byte is returned, so an invalid pair anywhere throws
        // NumberFormatException. "0AFF" returns 10.
        char[] charArry = content.toCharArray();
        byte[] byteArr = new byte[content.length() / 2];

        int i = 0;
        int length = content.length();
        while (i < length) {
            String two = "" + charArry[i] + charArry[i + 1];
            int num = Integer.parseInt(two, 16);
            int byteNum = num & 0xff;
            byteArr[i / 2] = new Integer(byteNum).byteValue();
            i = i + 2;
        }
        return byteArr[0];
    }

    public static String getFormatPerffunBleName(String s) {
        // A name starting with "iCcur" loses those five characters; any other name loses its last
        // five, so it must be at least five characters long. "iCcurAB" gives "AB".
        if (s.indexOf("iCcur")==0) {
            return s.substring(5, s.length());
        }
        return s.substring(0, s.length()-5);
    }

    /**
     * 获取转成为byte之后的16进制string
     */
    public static String getBytesToHexString(byte [] bytes){
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null, not "".
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns negative bytes into 0–255, and single-digit values get a
            // leading zero, so {0x0A, (byte)0xFF} gives "0aff" in lower case.
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 将16进制string专10进制
     */
    public static int get16HexStringto10Hex(String content) {
        // The first two characters, such as a "0x" prefix, are dropped and the rest is parsed as
        // hex. intValue keeps the low 32 bits, so "0x1A" gives 26 and "0xFFFFFFFF" gives -1. Input
        // shorter than two characters throws.
        return  Long.valueOf(Long.parseLong(content.substring(2),16)).intValue();

    }
    /**
     * 去除string 字符串中所有空格符号
     */
    public static String getStandardText(String content) {
        // "\\s*" removes every whitespace run, including tabs and line breaks, so " a b\tc " gives
        // "abc".
        return content.trim().replaceAll(" ", "").replaceAll("\\s*","");


    }
    /**
     * 将string Ascll码之后再用‘,’分割
     */
    public static String stringToAscii(String content) {
        StringBuffer sbu = new StringBuffer();
        char[] chars = content.toCharArray();
        // Each char's UTF-16 code is written in decimal, separated by commas with no trailing
        // comma: "AB" gives "65,66", and empty input gives "".
        for (int i = 0; i < chars.length; i++) {
            if (i != chars.length - 1) {
                sbu.append((int) chars[i]).append(",");
            } else {
                sbu.append((int) chars[i]);
            }
        }
        return sbu.toString();
    }

    /**
     * 将list中的数字转为20位byte数组，首位为指定值
     */
    public static byte[] getListToByte(List<String> list, int firstValue) {
        // Always 20 bytes: firstValue first, then the list entries in order, with unused slots
        // left 0. More than 19 entries throws. Each entry keeps only its low 8 bits, e.g. "300"
        // becomes 44.
        byte[] bytes=new byte[20];
        for (int i = 0; i < list.size()+1; i++) {
           if (i==0){
               bytes[0] = new Integer(firstValue).byteValue();
           }else {
               bytes[i] = new Integer(Integer.parseInt(list.get(i-1))).byteValue();
           }
            LogUtil.e("当前时间==A==" + bytes[i]);
        }
        return bytes;
    }

    /**
     * 将string Ascll码之后再用‘,’分割
     */
    public static String stringToAsciiWithByte(String content) {
        StringBuffer sbu = new StringBuffer();
        char[] chars = content.toCharArray();
        // Produces the same output as stringToAscii.
        for (int i = 0; i < chars.length; i++) {
            if (i != chars.length - 1) {
                sbu.append((int) chars[i]).append(",");
            } else {
                sbu.append((int) chars[i]);
            }
        }
        return sbu.toString();
    }

    /**
     * 计算字符串长度，汉字按2计
     */
    public static int getStringTrueLenth(String s) {
        int length = 0;
        // Each char in U+4E00–U+9FA5 counts 2 and any other char counts 1, so "ab中" gives 4.
        for (int i = 0; i < s.length(); i++) {
            if (s.substring(i, i + 1).matches("[\u4e00-\u9fa5]")) {
                length += 2;
            } else {
                length++;
            }
        }
        return length;
    }

    public static String getPercentage(String numerator, String denominator) {
        NumberFormat numberFormat=NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);//保留小数点后两位
        numberFormat.setGroupingUsed(false);//不使用分组分隔符

        // denominator "0" gives an infinite or NaN ratio; non-numeric text throws. The format
        // follows the default locale. "1" and "3" give "33.33".
        return numberFormat.format(Float.parseFloat(numerator)/Float.parseFloat(denominator)*100);
    }

    /**
     * 高精度除法，保留bit位小数，四舍五入
     */
    public static double divide(double double1, double double2, int bit) {
        if (bit < 0) {
            throw new IllegalArgumentException("error");
        }
        // Double.toString keeps the short decimal form, so 0.1 is exactly 0.1. A zero divisor
        // throws ArithmeticException. divide(2, 3, 2) returns 0.67.
        BigDecimal b1 = new BigDecimal(Double.toString(double1));
        BigDecimal b2 = new BigDecimal(Double.toString(double2));
        return b1.divide(b2, bit, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 姿势星数算法
     *
     * @param pose_stars 姿势累加值
     * @param pose_day   姿势天数
     * @param alarm 报警次数
     */
    public static String getPostureStars(String pose_stars, String pose_day, String alarm) {
        // Empty inputs default to 0 stars, 6 days and 0 alarms. A day count of "0" also becomes 6,
        // which keeps the divisions below away from zero.
        if (TextNullUtils.isEmpty(pose_stars)) {
            pose_stars = "0";
        }
        if (TextNullUtils.isEmpty(pose_day) || pose_day.equals("0")) {
            pose_day = "6";
        }
        if (TextNullUtils.isEmpty(alarm)) {
            alarm = "0";
        }
        double post_star = Double.parseDouble(pose_stars);//获取总星数
        // Days are scaled by 3600, and 60% of that scaled value is the threshold between the
        // formulas below.
        double post_day = Double.parseDouble(pose_day) * 3600;//标准坐姿
        double post_alarm = Double.parseDouble(alarm);//报警次数
        double beyond60 = 0;
        double total = 0;
        double beyond50 = 0;
        if (post_star < 0.1) {
            return "0";
        } else if (post_star < post_day * 0.6) {
            total = post_star / post_day;
            LogUtil.e("分数==awdwa222=Done=1=" + total);
        } else {
            // At or above the threshold, the excess over 60% is divided by the star total and
            // weighted 1.5 when alarms are under half the star total, otherwise 0.5. For example,
            // 21600 stars, 6 days and 0 alarms give an excess of 8640; 8640/21600*1.5 is 0.6, the
            // total is 1.2, and the result is "120".
            beyond50 = post_alarm / post_star * 100;//报警次数占比
            LogUtil.e("分数==awdwa222=Done=9="+post_alarm+"==="+post_star+"===");
            if (beyond50 < 50) {
                beyond60 = post_star - post_day * 0.6;
                total = (beyond60 / post_star) * 1.5;
                total = (0.6 + (total));
                LogUtil.e("分数==awdwa222=Done=2=" + total);
            } else {
                beyond60 = post_star - post_day * 0.6;
                total = (beyond60 / post_star) * 0.5;
                total = (0.6 + (total));
                LogUtil.e("分数==awdwa222=Done=3=" + total+"==="+post_star+"==="+post_day);
            }
        }
        total = total * 100;
        // The score is held to 0..120, then shown with at most one decimal and no grouping, so
        // 50.0 prints as "50".
        if (total > 120) {
            total = 120;
        } else if (total < 0) {
            total = 0;
        }
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);//保留小数点后一位
        numberFormat.setGroupingUsed(false);//不使用分组分隔符
        LogUtil.e("分数==awdwa222=Done=4=" + total);
        return numberFormat.format(total);
    }


    /**
     * 测试算法
     *
     * @param pose_stars 姿势累加值
     * @param pose_day   姿势天数
     * @param alarm 报警次数（仅校验格式）
     */
    public static String getPostureStars2(String pose_stars, String pose_day, String alarm) {
        if (TextNullUtils.isEmpty(pose_stars)) {
            pose_stars = "0";
        }
        // Unlike getPostureStars, days are not scaled by 3600, "0" days is not replaced, and the
        // result is not clamped.
        if (TextNullUtils.isEmpty(pose_day)) {
            pose_day = "6";
        }
        if (TextNullUtils.isEmpty(alarm)) {
            alarm = "0";
        }

        double post_star = Double.parseDouble(pose_stars);//获取总星数
        double post_day = Double.parseDouble(pose_day);
        Double.parseDouble(alarm);
        double beyond60 = 0;
        double total = 0;
        double beyond50 = 0;
        if (post_star < 0.1) {
            return "0";
        } else if (post_star < post_day * 0.6) {
            total = post_star / post_day;
        } else {
            // For example, 9 stars over 10 days leaves an excess of 3; 3/10*1.5 is 0.45, the total
            // is 1.05, and the result is "105".
            beyond50 = post_star / post_day * 100;//累加值与天数的百分比
            if (beyond50 < 50) {
                beyond60 = post_star - post_day * 0.6;
                total = (beyond60 / post_day) * 0.5;
                total = (0.6 + (total));
            } else {
                beyond60 = post_star - post_day * 0.6;
                total = (beyond60 / post_day) * 1.5;
                total = (0.6 + (total));
            }
        }
        total = total * 100;
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);//保留小数点后一位
        numberFormat.setGroupingUsed(false);//不使用分组分隔符
        LogUtil.e("分数==awdwa222=Done==" + total);
        return numberFormat.format(total);
    }

    /**
     * 步数星数算法
     *
     * @param walk_stars 步数累加值
     * @param walk_day   步数天数
     */
    public static int getWalkStars(String walk_stars, String walk_day) {
        if (TextNullUtils.isEmpty(walk_stars)) {
            return 0;
        }
        if (TextNullUtils.isEmpty(walk_day)) {
            return 0;
        }

        // Empty inputs have already returned 0, so both parses see non-empty text.
        double x = Double.parseDouble(walk_stars);//标准步数
        double x_star = Double.parseDouble(walk_day);//标准分数
        double total = 0;
        // walk_day is the divisor here; "0" gives infinity, which the 120 cap below then limits.
        double current_percent = x / x_star * 100;//百分比


        // The base rises with steps in connected pieces: 500 gives 15, 1000 gives 30, 2000 gives
        // 50, and 10000 or more gives 80. Under 500 the base is 0.
        if (x >= 10000) {
            total = 80;
        } else if (x >= 2000 && x < 10000) {
            total = (x / 800 * 3 + 42.5);
        } else if (x >= 1000 && x < 2000) {
            total = (x / 50 + 10);
        } else if (x >= 500 && x < 1000) {
            total = (x / 100 * 3);
        } else if (x < 500) {
            total = 0;
        }
        // 5000 steps over a day value of 10000: 61.25 plus 50*0.4 is 81.25, returned as 81. The
        // cast truncates.
        total = total + current_percent * 0.4;
        if (total > 120f) {
            total = 120;
        }
        return (int) total;
    }

    /**
     * 步数星数算法
     *
     * @param walk_stars 步数累加值
     * @param walk_day   步数天数
     */
    public static int getWalkStars2(String walk_stars, String walk_day) {
        if (TextNullUtils.isEmpty(walk_stars)) {
            return 0;
        }
        if (TextNullUtils.isEmpty(walk_day)) {
            return 0;
        }

        double x = Double.parseDouble(walk_stars);//标准步数
        double x_star = Double.parseDouble(walk_day);//标准分数
        double total = 0;
        double current_percent = x / x_star * 100;//百分比
        // From 1000 steps upward the knots and formulas agree with getWalkStars. Between 500 and
        // 999 the base starts at 0 instead of 15, so 800 steps give 18 here against 24 there.
        if (x >= 10000) {
            total = 80;
        } else if (x >= 2000 && x < 10000) {
            total = (x - 2000) * 0.00375 + 50;
        } else if (x >= 1000 && x < 2000) {
            total = (x - 1000) * 0.02 + 30;
        } else if (x >= 500 && x < 1000) {
            total = (x - 500) * 0.06;
        } else if (x < 500) {
            total = 0;
        }
        total = total + current_percent * 0.4;
        if (total > 120f) {
            total = 120;
        }
        return (int) total;
    }

    /**
     * 步数全国排名
     *
     * @param walk_stars 步数星数
     */
    public static String getWalkQuanguo(int walk_stars) {
        // Maps a 0–120 star score to a percentage capped at 99.9: 60 gives "50" and 120 gives
        // "99.9".
        double total = walk_stars * 100.0 / 120.0;
        if (total >= 100.0) {
            total = 99.9;
        }

        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);//保留小数点后一位
        numberFormat.setGroupingUsed(false);//不使用分组分隔符
        return numberFormat.format(total);
    }

}
