/*
 * Date and time helpers for formatting and parsing strings, working out differences from the
 * current moment, and building calendar week and day tables. Each formatting or parsing call
 * builds its own SimpleDateFormat or Calendar, so no formatter state is shared between calls and
 * none needs to be. Parse failures are handled in three ways: most methods print the stack trace
 * and return null, 0 or a default; some wrap the ParseException in CustomException; and a few
 * declare ParseException to their caller. Several methods call one another, such as the week-table
 * builders that use dayForWeek, getWeekForMonth and getWeekOfMonthWithSum, and the range checks
 * that use parseDate.
 */
package com.misarex.util;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Pattern strings used by the format and parse helpers below; the patterns with Chinese
     * separators only match text that has those exact characters between the fields.
     */
    public static final String DATE_FORMAT_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String DATE_MINUTE = "HH:mm";
    public static final String DATE_FORMAT_MINUTE_NO_SEP = "yyyyMMddHHmm";
    public static final String DATE_FORMAT_HOUR = "yyyy-MM-dd HH";
    public static final String DATE_FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_CHINESE = "yyyy年MM月dd日";
    public static final String DATE_FORMAT_MINUTE_CHINESE = "yyyy年MM月dd日HH时mm分";
    public static final String DATE_FORMAT_Second_CHINESE = "yyyy年MM月dd日HH时mm分ss秒";
    public static final String DATE_FORMAT_SPRIT = "yyyy/MM/dd";
    public static final String DATE_FORMAT_MILLISECOND = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String DATE_FORMAT_BAR = "yyyy-MM-dd";
    public static final String DATE_FORMAT_MONTH = "yyyy-MM";
    /**
     * Starts with a space so that appending it to a "yyyy-MM-dd" string gives the shape of
     * DATE_FORMAT_SECOND, for example "2020-05-01 00:00:00".
     */
    public static final String TIME_ON_WORK = " 00:00:00";
    /**
     * Also starts with a space for appending to a "yyyy-MM-dd" date; hour 24 is outside the usual
     * 0–23 range of the HH field.
     */
    public static final String TIME_OFF_WORK = " 24:00:00";

    /**
     * 获取当前时间
     * @return
     */
    public static long getCurrentDateTime() {
        return new Date().getTime();
    }

    /**
     * Same moment as getCurrentDateTime, returned as a Date built through Calendar instead of as
     * epoch milliseconds.
     */
    public static Date getNewCurrentDateTime() {
        return Calendar.getInstance().getTime();
    }

    public static Date getCurrentDate() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Parses a date in the 年/月/日 form, for example "2020年05月01日", and returns local midnight of
     * that day as epoch milliseconds.
     */
    public static Long getDateToLong(String IssuedTime){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Date d = null;
        try {
            d = sdf.parse(IssuedTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }

    /**
     * Formats only the date part of the timestamp as yyyy-MM-dd; the time of day and nanoseconds
     * are dropped.
     */
    public static String formatTimestamp(Timestamp ts) {
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_BAR);
        return df.format(ts);
    }
    /**
     * Keeps only the hour and minute of the timestamp, for example 08:05.
     */
    public static String formatTimesMinute(Timestamp ts) {
        SimpleDateFormat df = new SimpleDateFormat(DATE_MINUTE);
        return df.format(ts);
    }

    public static String formatDateOfSecond() {
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_SECOND);
        return df.format(new Date());
    }

    public static String formatDateForChinese() {
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_MINUTE_CHINESE);
        return df.format(new Date());
    }

    /**
     * Current time down to the millisecond, for example "2020-05-01 08:05:09.123".
     */
    public static String formatDateAndMillisecond() {
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_MILLISECOND);
        return df.format(new Date());
    }

    /**
     * 将格式化日期
     *
     * @return
     */
    public static String formatDate() {
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_BAR);
        return df.format(new Date());
    }

    /**
     * 将格式化日期
     *
     * @return
     */
    public static String formatDate(long date) {
        // Treats date as epoch milliseconds and formats the local calendar day it falls on.
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_BAR);
        return df.format(new Date(date));
    }

    /**
     * 将格式化日期
     *
     * @return
     */
    public static String formatDate(Date date) {
        // Returns an empty string for null instead of throwing, unlike the long overload.
        if (null == date) return "";
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_BAR);
        return df.format(date);
    }

    /**
     * 将格式化日期
     *
     * @return
     */
    public static String formatDate(Date date, String dateFomate) {
        // The caller supplies the pattern; null date gives an empty string.
        if (null == date)
            return "";
        SimpleDateFormat df = new SimpleDateFormat(dateFomate);
        return df.format(date);
    }

    /**
     * 将格式化日期
     *
     * @return
     */
    public static String formatDateTime(long date) {
        // Despite the name, it keeps only the hour, for example "2020-05-01 08".
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_HOUR);
        return df.format(new Date(date));
    }

    public static String formatDateMinute(long date) {
        SimpleDateFormat df = new SimpleDateFormat(DATE_MINUTE);
        return df.format(new Date(date));
    }

    public static String formatDateTimeminute(long date) {
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_MINUTE);
        return df.format(new Date(date));
    }

    public static String formatDateTimesecond(long date) {
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_SECOND);
        return df.format(new Date(date));
    }

    /**
     * 将格式化日期
     *
     * @return
     */
    public static String formatDateTimesecond(Date date) {
        // Null-safe variant; null gives an empty string rather than an exception.
        if (null == date)
            return "";
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_SECOND);
        return df.format(date);
    }

    /**
     * 将格式化日期
     *
     * @return
     */
    public static String formatDateTimesecond(Date date, String dateFomate) {
        if (null == date)
            return "";
        SimpleDateFormat df = new SimpleDateFormat(dateFomate);
        return df.format(date);
    }

    /**
     * 将 yyyy年MM月dd日 格式转化为 yyyy-MM-dd
     *
     * @param year
     * @return
     */
    public static String formatDate(String year) {
        // Converts between two text forms by parsing with the 年月日 pattern and formatting the
        // result with yyyy-MM-dd, for example "2020年05月01日" to "2020-05-01"; returns null when the
        // input does not parse.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_CHINESE);
        Date date = null;
        try {
            date = sdf.parse(year);
            sdf = new SimpleDateFormat(DATE_FORMAT_BAR);
            return sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将 yyyy年MM月dd日 将字符串转化存对象
     *
     * @param year
     * @return
     */
    public static Date formatDateByString(String year) {
        // Parses the 年月日 form into a Date at local midnight of that day, or returns null on
        // failure.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_CHINESE);
        try {
            return sdf.parse(year);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats now as yyyy-MM and parses it back, which drops the day and time: the result is local
     * midnight on the first day of the current month.
     */
    public static Date parseMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_MONTH);
        try {
            return sdf.parse(sdf.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a yyyy-MM string into midnight on the first of that month, for example "2020-05" to
     * May 1 2020 00:00; null on parse failure.
     */
    public static Date parseMonth(String str) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_MONTH);
        try {
            return format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects yyyy-MM-dd HH:mm:ss; returns null when the text does not parse.
     */
    public static Date parseDateTime(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_SECOND);
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null input short-circuits to null; unparseable text also yields null after the stack trace
     * is printed.
     */
    public static Date parseDate(String dateStr) {
        if (dateStr == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_BAR);
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Round trip through yyyy-MM-dd truncates the given Date to local midnight of the same day.
     */
    public static Date parseDate(Date dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_BAR);
        try {
            return sdf.parse(sdf.format(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the minute-precision Chinese form, for example "2020年05月01日08时05分".
     */
    public static Date formatDateFromSecond(String sdate) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_MINUTE_CHINESE);
        try {
            return format.parse(sdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 格式化日期
     *
     * @param dateStr
     * @param dateFormatStr
     * @return
     */
    public static Date parseDate(String dateStr, String dateFormatStr) {
        // Returns null if either argument is null, so callers must handle null both for missing
        // input and for parse failures.
        if (dateStr == null || dateFormatStr == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatStr);
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 格式化时间
     *
     * @return
     */
    public static String formatTime() {
        // Current local clock time with seconds, for example "08:05:09".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 格式化时间
     *
     * @return
     */
    public static String formatTime(Date time) {
        // Hour and minute only of the given Date.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(time);
    }

    /**
     * 获取图片毫秒精度的名称
     *
     * @return
     */
    public static String picMillisecondName() {
        // Seventeen-digit timestamp string with milliseconds, for example "20200501080509123"; two
        // calls within the same millisecond give the same value.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return sdf.format(new Date());
    }

    /**
     * 获取图片秒精度的名称
     *
     * @return
     */
    public static String picSecondName() {
        // Fourteen-digit timestamp string to the second, so calls within the same second repeat a
        // value.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date());
    }

    // 计算时间差天数 时间字符窜格式必须"yyyy-MM-dd HH:mm:ss"
    public static int calDays(String dateTime) {
        // Whole days from dateTime to now: the millisecond difference is divided down and
        // truncated, so 47 hours ago gives 1, and a future time gives 0 or a negative count. Parse
        // failure returns 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long longDay = 0;
        try {
            Date date = format.parse(dateTime);
            Date nowDate = new Date();
            long timeDiff = nowDate.getTime() - date.getTime();
            longDay = timeDiff / 1000 / 60 / 60 / 24;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int) longDay;
    }

    /**
     * 用来判断选中的时候是否大于当前时间
     */
    public static int compareToDate(String date) {
        // The input is reparsed and reformatted so that both sides share the zero-padded 年月日
        // layout; with four-digit years, string order then matches date order. A negative result
        // means before today, 0 means today, positive means after. Null or empty input returns 1.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        String dateStr = null;
        if (date != null) {
            try {
                if (date.equals("")) {
                    return 1;
                }
                dateStr = format.format(format.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return dateStr.compareTo(format.format(new Date()));
        }
        return 1;
    }

    /**
     * 用来判断开始日期是否大于结束日期
     */
    public static int compareToDate(String startDate, String endDate) {
        // Both dates are normalized to the same fixed-width 年月日 text and compared as strings; a
        // negative result means startDate is before endDate. A null or empty start, or a null or
        // empty end, returns 1.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        String startDateStr = null;
        String endDateStr = null;
        if (startDate != null) {
            try {
                if (startDate.equals("")) {
                    return 1;
                }
                startDateStr = format.format(format.parse(startDate));
                if (endDate == null || endDate.equals("")) {
                    return 1;
                }
                endDateStr = format.format(format.parse(endDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return startDateStr.compareTo(endDateStr);
        }
        return 1;
    }

    /**
     * 用来判断选中的时候是否大于当前时间
     */
    public static int compareToDate(Long date) {
        // Compares the calendar day of the epoch-millisecond value with today as yyyy-MM-dd
        // strings, so 0 means the same local day whatever the time; null returns 1.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (date != null && !date.equals("")) {
            return format.format(new Date(date)).compareTo(format.format(new Date()));
        }
        return 1;
    }

    /**
     * before and after are strict, so both endpoints count as inside the range.
     */
    public static boolean betweenScope(Timestamp value, Timestamp start,
                                       Timestamp end) {
        if (value.before(start)) {
            return false;
        }
        if (value.after(end)) {
            return false;
        }
        return true;
    }

    // value >= start && value <= end
    public static boolean betweenScope(Date value, Date start, Date end) {
        if (value.before(start)) {
            return false;
        }
        if (value.after(end)) {
            return false;
        }
        return true;
    }

    // value >= start && value <= end
    public static boolean betweenScope(Date value, String start, String end) {
        // The bounds are parsed as yyyy-MM-dd, so they stand for midnight at the start of each
        // day; a value later on the end day falls outside the range.
        if (value.before(parseDate(start))) {
            return false;
        }
        if (value.after(parseDate(end))) {
            return false;
        }
        return true;
    }

    // value >= start && value <= end
    public static boolean betweenScope(String value, String start, String end) {
        // value is also parsed as yyyy-MM-dd before the check.
        return betweenScope(parseDate(value), start, end);
    }

    // startDate <= endDate
    public static boolean compareDate(Date startDate, Date endDate) {
        // Equal dates count as in order and give true.
        if (startDate.after(endDate)) {
            return false;
        }
        return true;
    }

    // startDate <= endDate
    public static boolean compareDate(String startDate, Date endDate) {
        // Empty or null start gives false; otherwise start is parsed as yyyy-MM-dd and compared
        // with the inclusive rule above.
        if ("".equals(startDate) || startDate == null) {
            return false;
        }
        return compareDate(parseDate(startDate), endDate);
    }

    public static Timestamp dateToTimestamp(Date date) {
        return new Timestamp(date.getTime());
    }

    public static Timestamp stringToTimestamp(String dateStr) {
        // Timestamp.valueOf requires the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...] and
        // throws IllegalArgumentException for other text.
        return Timestamp.valueOf(dateStr);
    }

    public static String timestampToString(Timestamp timestamp, String format) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(format);

        return dateFormat.format(timestamp);
    }

    /**
     * 格式化日期到年月日时分
     *
     * @param sdate
     * @return
     */
    public static Date formatDateToMinuteByString(String sdate) {
        // Parses the 年月日时分 form; null when the text does not match.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_MINUTE_CHINESE);
        try {
            return format.parse(sdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 格式化日期到年月日
     *
     * @param sdate
     * @return
     */
    public static Date formatDateToDayByString(String sdate) {
        // Parses the 年月日 form; null when the text does not match.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_CHINESE);
        try {
            return format.parse(sdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 格式化日期到 年 月 日 时 分
     *
     * @param time
     * @return
     */
    public static String formatDateToMinute(Date time) {
        // Null gives an empty string; otherwise, for example, "2020年05月01日08时05分".
        if (null == time)
            return "";
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_MINUTE_CHINESE);
        return format.format(time);
    }

    public static boolean isDateStringValid(String date) {

        // The formatter is lenient by default, so out-of-range fields roll over instead of
        // failing: "2020-13-01" parses as 2021-01-01 and counts as valid. parse(String) may also
        // stop before the end of the text, so trailing characters do not make it fail.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        try {

            formatter.parse(date);

            return true;

        } catch (ParseException e) {

            return false;

        }

    }

    /**
     * Moves dat by n days (negative goes back) and returns the new day with a four-digit and a
     * two-digit year; for 2020-12-31 and n = 1 the result is ["2021-01-01", "21-01-01"].
     */
    public static String[] changeDate(Date dat, int n) {
        Calendar cl = Calendar.getInstance();
        cl.setTime(dat);
        cl.add(Calendar.DATE, n);//增加n天
        dat = cl.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format2 = new SimpleDateFormat("yy-MM-dd");
        return new String[]{format.format(dat), format2.format(dat)};
    }

    public static String getDateUtil(long timeMis) {
        return getDateFromat(timeMis, "yyyy-MM-dd");
    }

    public static String getDateMUtil(long timeMis) {
        return getDateFromat(timeMis, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Shared formatter for the two wrappers above: converts epoch milliseconds to a Date and
     * formats it with the given pattern.
     */
    public static String getDateFromat(long timeMis, String pattern) {
        Date d = new Date(timeMis);
        SimpleDateFormat sf = new SimpleDateFormat(pattern);
        return sf.format(d);
    }

    /**
     * Local midnight of a yyyy-MM-dd day in epoch milliseconds; returns 0 when the text does not
     * parse.
     */
    public static long getDate2mis(String time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return df.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String time() {
        // Current year and month with a dot, for example "2020.05".
        return getDateStrFormat("yyyy.MM");
    }

    public static String getDate() {
        return getDateStrFormat("yyyy-MM-dd");
    }

    public static String getDetailedDate() {
        return getDateStrFormat("yyyy-MM-dd HH:mm:ss");
    }

    public static String getYesterdayDate() {
        // Calendar.add handles month and year boundaries, so on January 1 the result is December
        // 31 of the year before.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(calendar.getTime());
    }

    public static String timeDay() {
        return getDateStrFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Common formatter for the current-moment helpers above.
     */
    private static String getDateStrFormat(String pattern) {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }

    public static long getSystemTime() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static long getSystenTimeSecond() {
        // Integer division truncates, so the result is whole seconds since the epoch.
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    public static long getLoginTimeForFabu() {
        // Moves today's time back to 00:00:00 local time; MILLISECOND is left as it was, so the
        // result sits within the first second of today.
        Calendar cd = Calendar.getInstance();
        cd.set(Calendar.HOUR_OF_DAY, 0);
        cd.set(Calendar.MINUTE, 0);
        cd.set(Calendar.SECOND, 0);
        return cd.getTimeInMillis();
    }

    // 得到Date年份
    public static String dateYear(String strDate) {
        // Parses with "yyyy" and formats again; parsing reads only the leading year digits, so
        // "2020-05-01" gives "2020".
        return formatDate(strDate, "yyyy");
    }

    public static String dataUtil(String dateT) {
        // Parses and formats with "yyyy.MM", so for example "2020.05.01" gives "2020.05", as
        // parsing ignores text after the matched part.
        return formatDate(dateT, "yyyy.MM");
    }

    /**
     * Normalizes strDate through one pattern. Null gives an empty string, and a parse failure is
     * rethrown as CustomException instead of returning a default.
     */
    private static String formatDate(String strDate, String pattern) {
        if (strDate == null)
            return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        try {
            Date date = simpleDateFormat.parse(strDate);
            simpleDateFormat.format(date);

            return simpleDateFormat.format(date);
        } catch (ParseException e) {
            throw new CustomException(e);
        }
    }

    /**
     * Reads fixed positions: year from chars 0–3, month from 5–6, and day from 8–9 when the text
     * is longer than nine chars, otherwise day 1. Age is the year difference, minus one if this
     * year's birthday has not come yet; for "2000-06-15" on 2020-06-14 it gives 19. Any exception,
     * or an age of 0, returns an empty string.
     */
    public static String birthdayToAge(String birthday) {
        int age = 0;
        if (birthday == null)
            return "";
        try {
            String year = birthday.substring(0, 4);
            String month = birthday.substring(5, 7);
            String day = "01";
            if (birthday.length() > 9) {
                day = birthday.substring(8, 10);
            }
            Calendar calendar = Calendar.getInstance();
            int curYear = calendar.get(Calendar.YEAR);
            int curMonth = calendar.get(Calendar.MONTH) + 1;// Calendar 从0开始，转换为从1开始
            int curDay = calendar.get(Calendar.DAY_OF_MONTH);// 日期从1开始
            int birtyear = Integer.parseInt(year);
            int birthMonth = Integer.parseInt(month);
            int birthDay = Integer.parseInt(day);
            age = curYear - birtyear;
            // Birthday month still ahead this year means the year difference counts one year too
            // many.
            if (curMonth < birthMonth) {
                age = age - 1;
            } else if (curMonth == birthMonth) {
                if (curDay < birthDay) {
                    age = age - 1;
                }
            }
        } catch (Exception e) {
        }
        if (age == 0) {
            return "";
        } else {
            return String.valueOf(age);
        }
    }

    /**
     * Expects yyyy.MM.dd HH:mm:ss. Null gives "未知" and a parse failure throws CustomException.
     */
    public static String timeToDurction(String time) {
        if (time == null) {
            return "未知";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        try {
            Date d = simpleDateFormat.parse(time);
            long elapsed = System.currentTimeMillis() - d.getTime();
            elapsed = elapsed / 1000;

            // Elapsed seconds pick the unit: under 60 shows seconds, with negative values shown as
            // 0; under 3600 shows whole minutes, for example 150 s to 2分钟前发布; under 82 800 (23
            // hours) shows whole hours; anything older shows the first ten chars, the yyyy.MM.dd
            // date.
            return elapsed < 60                  //小于60秒
                        ? (elapsed < 0 ? 0 : elapsed) + "秒前发布"
                    : elapsed < 3600                //小于60分钟
                        ? elapsed / 60 + "分钟前发布"
                    : elapsed < 3600 * 23          //小于23小时
                        ? elapsed / 60 / 60 + "小时前发布"
                    : time.substring(0, 10);
        } catch (ParseException e) {
            throw new CustomException(e);
        }
    }

    /**
     * Same parse as timeToDurction but with no null check and no seconds band.
     */
    @SuppressLint("SimpleDateFormat")
    public static String transform(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        try {
            Date d = simpleDateFormat.parse(time);
            long elapsed = System.currentTimeMillis() - d.getTime();

            // Works in milliseconds: under one hour shows whole minutes, so 90 s shows 1分钟; under
            // 23 hours shows whole hours; otherwise the date part of the input.
            return elapsed < 1000 * 60 * 60                        //小于1小时
                        ? elapsed / 1000 / 60 + "分钟"
                        : elapsed < 1000 * 60 * 60 * 23           //小于23小时
                            ? elapsed / 1000 / 60 / 60 + "小时"
                            : time.substring(0, 10);
        } catch (ParseException e) {
            throw new CustomException(e);
        }
    }

    /**
     * Same bands as timeToDurction without a seconds case, so anything under a minute shows
     * 0分钟前登录.
     */
    public static String timeLastLoginDurction(String time) {
        if (time == null) {
            return "未知";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy.MM.dd HH:mm:ss");
        try {
            Date d = simpleDateFormat.parse(time);
            long elapsed = System.currentTimeMillis() - d.getTime();
            elapsed = elapsed / 1000;

            return elapsed < 3600                   //小于60分钟
                        ? elapsed / 60 + "分钟前登录"
                    : elapsed < 3600 * 23             //小于23小时
                        ? elapsed / 60 / 60 + "小时前登录"
                    : time.substring(0, 10);
        } catch (ParseException e) {
            throw new CustomException(e);
        }
    }

    /**
     * Inputs use dots; a shorter string such as "2020.05" gets ".01" appended and stands for the
     * first of that month. "至今" as second returns true at once, and a null or empty second stands
     * for now. True when first is on or before second.
     */
    public static boolean checkedIsSmall(String first,String second) throws ParseException{

        if(second != null && second.equals("至今")){
            return true;
        }
        long firstDateTime;
        long secondDateTime;
        if(first.length() < 10){
            first += ".01";
        }
        SimpleDateFormat ss = new SimpleDateFormat("yyyy.MM.dd");
        firstDateTime = ss.parse(first).getTime();
        if(second == null || second.isEmpty()){
            secondDateTime = System.currentTimeMillis();
        }else{
            if(second.length() < 10){
                second += ".01";
            }
            SimpleDateFormat ss1 = new SimpleDateFormat("yyyy.MM.dd");
            secondDateTime = ss1.parse(second).getTime();
        }
        return firstDateTime <= secondDateTime;
    }

    /**
     * True only for a nonblank age of 18 or more; birthdayToAge returns an empty string for null,
     * bad input or age 0, which gives false here.
     */
    public static boolean birthdayChecked(String first){
        String age = birthdayToAge(first);
        return !age.isEmpty() && Integer.parseInt(age) >= 18;
    }

    /**
     * Mirror of checkedIsSmall without the "至今" case: true when first is on or after second, with
     * null or empty second meaning now.
     */
    public static boolean checkedIsLarge(String first,String second) throws ParseException{
        long firstDateTime;
        long secondDateTime;
        if(first.length() < 10){
            first += ".01";
        }
        SimpleDateFormat ss = new SimpleDateFormat("yyyy.MM.dd");
        firstDateTime = ss.parse(first).getTime();
        if(second == null || second.isEmpty()){
            secondDateTime = System.currentTimeMillis();
        }else{
            if(second.length() < 10){
                second += ".01";
            }
            SimpleDateFormat ss1 = new SimpleDateFormat("yyyy.MM.dd");
            secondDateTime = ss1.parse(second).getTime();
        }
        return firstDateTime >= secondDateTime;
    }

    /**
     * date must be dot-separated year, month and day; the month is lowered by one because Calendar
     * months start at 0. DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so index 0 of each name
     * table is an unused blank. style 0 gives 星期 names, any other value gives 周 names.
     */
    public static String getWeekday(String date,int style){
        if(date == null) return "";
        String[] tem = date.split("\\.");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.valueOf(tem[0]),Integer.valueOf(tem[1]) - 1,Integer.valueOf(tem[2]));
        int i=calendar.get(Calendar.DAY_OF_WEEK);
        if(style == 0){
            String[] week = {"","星期日", "星期一", "星期二", "星期三", "星期四","星期五", "星期六"};
            return week[i];
        }else{
            String[] week = {"","周日", "周一", "周二", "周三", "周四","周五", "周六"};
            return week[i];
        }
    }


    /**
     * Whole days from now until midnight of the given yyyy.MM.dd day; division truncates toward
     * zero, so 2.5 days ahead gives 2 and anything less than a day either side gives 0. Null
     * returns -1.
     */
    public static int getEffiveDay(String date) throws ParseException{
        if(date == null) return -1;
        long now = new Date().getTime();
        SimpleDateFormat sps = new SimpleDateFormat("yyyy.MM.dd");
        return (int) ((sps.parse(date).getTime() - now)/(24*60*60*1000));
    }


    /**
     * Builds labels for today and the next six days, each "yyyy.MM.dd,周X". Setting DATE to one
     * past the current day relies on lenient Calendar rolling over, so January 31 becomes February
     * 1.
     */
    public static String[] getRequestDate(){
        String[] time = new String[7];
        DateFormat sdf =new SimpleDateFormat("yyyy.MM.dd");
        Calendar calendar = Calendar.getInstance();
        String[] label = new String[7];
        calendar.add(Calendar.DATE, 0);
        time[0] = sdf.format(calendar.getTime());
        label[0] = time[0] + "," + getWeekday(time[0],1);
        Date date;
        calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)+1);

        date=calendar.getTime();
        time[1]= sdf.format(date);
        label[1] = time[1] + "," + getWeekday(time[1],1);
        calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)+1);

        date=calendar.getTime();
        time[2]= sdf.format(date);
        label[2] = time[2] + "," + getWeekday(time[2],1);
        calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)+1);

        date=calendar.getTime();
        time[3]= sdf.format(date);
        label[3] = time[3] + "," + getWeekday(time[3],1);
        calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)+1);

        date=calendar.getTime();
        time[4]= sdf.format(date);
        label[4] = time[4] + "," + getWeekday(time[4],1);
        calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)+1);

        date=calendar.getTime();
        time[5]= sdf.format(date);
        label[5] = time[5] + "," + getWeekday(time[5],1);
        calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)+1);

        date=calendar.getTime();
        time[6]= sdf.format(date);
        label[6] = time[6] + "," + getWeekday(time[6],1);
        return label;
    }

    /**
     * Minutes since midnight from an "HH:mm" string, for example "08:30" gives 510.
     */
    public static int timeToint(String time){
        String[] tem = time.split(":");
        return Integer.parseInt(tem[0])*60+Integer.parseInt(tem[1]);
    }

    public static String sToString(Long s){
        // Milliseconds past local midnight on the day of s. With s at 10:00 local time, timeOfDay is
        // 36,000,000 and untilMidnight below is 50,400,000, the 14 hours left until the next
        // midnight.
        Long timeOfDay = (s + TimeZone.getDefault().getOffset(s))%(24*60*60*1000);//这一天的时间
        Long elapsed = Calendar.getInstance().getTimeInMillis() - s;//时间距离现在
        String r;
        long untilMidnight = 24*60*60*1000 - timeOfDay;
        // While the elapsed time stays within untilMidnight, s and now fall on the same day and
        // only the clock time is shown. "昨天" is used when the elapsed time is above untilMidnight
        // and below untilMidnight plus one day. Anything older shows the full date.
        if(elapsed <= untilMidnight){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            r = simpleDateFormat.format(new Date(s));
        }else{
           if(elapsed >untilMidnight && elapsed < untilMidnight +24*60*60*1000){
               r = "昨天";
           }else{
               SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
               r = simpleDateFormat.format(new Date(s));
           }
        }
        return r;
    }

    /**
     * Joins two minute-of-day values into a "start~end" range; an exact hour gets "0" appended
     * after the 0 minutes, so 480 and 600 give "8:00~10:00".
     */
    public static String minToTime(int min1, int min2){

        StringBuffer time1 = new StringBuffer();
        int time = min1 % 60;
        if(time == 0){
            time1.append((min1/60)+":"+time + "0");
        }else{
            time1.append((min1/60)+":"+time);
        }
        StringBuffer time2 = new StringBuffer();
        time = min2 % 60;
        if(time == 0){
            time2.append((min2/60)+":"+time + "0");
        }else{
            time2.append((min2/60)+":"+time);
        }
        StringBuffer r = new StringBuffer();
        r.append(time1.toString() + "~" + time2.toString());
        return r.toString();
    }

    /**
     * Age in whole years from a yyyy.MM.dd date: elapsed milliseconds divided by the length of a
     * 365-day year, so leap days are not counted. A parse failure returns 0.
     */
    public static int dateToAge(String date){
        SimpleDateFormat sdf  = new SimpleDateFormat("yyyy.MM.dd");
        int age = 0;
        try {
            long mill = sdf.parse(date).getTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis()-mill);
            age = (int) (calendar.getTimeInMillis()/3600/1000/24/365);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return age;
    }
    /**
     * Joins date and time with a space into "yyyy.MM.dd HH:mm", for example "2020.05.01 08:30",
     * and returns true when that moment is already past. A parse failure throws CustomException.
     */
    public static boolean judgeTime(String date,String time){

        String s = new StringBuffer().append(date+" "+time).toString();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date d;
        try {
            d = simpleDateFormat.parse(s);
        } catch (ParseException e) {
            throw new CustomException(e);
        }

        return d.getTime() < new Date().getTime();
    }



    /**
     * Local midnight of a yyyy-MM-dd day in milliseconds; unlike getDate2mis, failure throws
     * CustomException instead of returning 0.
     */
    public static long getDate2longtime(String time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = df.parse(time);
        } catch (ParseException e) {
            throw new CustomException(e);
        }
        return d.getTime();
    }

    /**
     * Same as getDate2longtime but divided down to whole seconds.
     */
    public static long getDate2longSecondTime(String time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = df.parse(time);
        } catch (ParseException e) {
            throw new CustomException(e);
        }
        return d.getTime()/1000;
    }

    /**
     * Seconds into a fixed "HH小时mm分ss秒" text. For example 3725 gives min 62, hour 1, min 2, second
     * 3725 - 3600 - 120 = 5, so "01小时02分05秒". Zero or negative input gives all zeros, and more
     * than 99 hours is capped at "99小时59分59秒".
     */
    public static String getDateFromat(int duration) {
        String hms = "00小时00分00秒";

        if (duration <= 0) {
            return hms;
        }

        int min = duration / 60;
        if (min < 60) {
            duration = duration % 60;
            hms = "00小时" + unitFormat(min) + "分" + unitFormat(duration)
                    + "秒";
        } else {
            int hour = min / 60;
            if (hour > 99)
                return "99小时59分59秒";
            min = min % 60;
            int second = duration - hour * 3600 - min * 60;
            hms = unitFormatHours(hour) + "小时" + unitFormat(min) + "分"
                    + unitFormat(second) + "秒";
        }
        return hms;
    }

    /**
     * Pads 0–9 with a leading zero; negative or larger values are printed as they are.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    public static String unitFormatHours(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }


    /*
     * 获得当前日期数的星期几
     * 1.星期一 2.星期二 3.星期三 4.星期四 5.星期五 6.星期六 7.星期日
     */
    public static int dayForWeek(String pTime) {
        // Maps Calendar's Sunday-first numbering (Sunday 1 to Saturday 7) to a Monday-first 1–7,
        // with Sunday becoming 7 and Monday 1.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return 7;
        } else {
            return c.get(Calendar.DAY_OF_WEEK) - 1;
        }
    }

    /**
     * 获取该日期在本月的第几周
     */
    public static int getWeekForMonth(String pTime) {

        int week = 0;
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        // The first day of the week is set to Monday, so WEEK_OF_MONTH counts weeks that start on
        // Monday. If parsing fails, the calendar keeps the current time and the result is for
        // today.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        try {
            calendar.setTime(dft.parse(pTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        week = calendar.get(Calendar.WEEK_OF_MONTH);
        LogUtil.e("ONE==222=" + week + "====" + pTime);
        return week;
    }

    /**
     * 获取该日期所在月份
     * */

    public static int getMonthForYear(String time) {
        // Returns the 1-based month; Calendar months start at 0. On a parse failure the month of
        // the current date is returned.
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();

        try {
            Date date = dft.parse(time);
            date.getMonth();

            calendar.setTime(dft.parse(time));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 获取该日期在本年的第几周
     */
    public static int getWeekOfYear(String pTime) {
        Date date = null;
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        // Week of the year counted with Monday as first day of the week; a parse failure leaves
        // the calendar at now.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        try {
            date = dft.parse(pTime);
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /*
     * 获得当前日期属于哪一天 如2013-04-02属于当月第二天，返回2
     */
    public static int dayForMonth(String pTime) {

        // Day of the month of a yyyy-MM-dd string; a parse failure leaves the calendar at now and
        // gives today's day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取某一年的某个月一共有几周
     *
     * @param year
     * @param month
     * @return
     */
    public static int getWeekOfMonthWithSum(int year, int month) {
        // month is 1-based and lowered for Calendar; getActualMaximum of WEEK_OF_MONTH gives how
        // many week rows that month spans under the calendar's default first day of week.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);//month月从0开始
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar
                .getActualMaximum(Calendar.WEEK_OF_MONTH);
    }

    /**
     * 根据某一个月的第几周获取当前周的每一天
     *
     * @param year
     * @param month
     * @return
     */
    public static int[] getWeekOfDay(int year, int month, int week) {
        // Returns the day-of-month numbers for the given 1-based month and week, starting on
        // Monday. When the month's first day is a Sunday, dayForWeek gives 7 and the work is
        // passed to getWeekOfDaySundayIsNo1 with the week shifted back by one; for week 1 the last
        // week of the previous month is used.
        int[] day = new int[7];
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.WEEK_OF_MONTH, week);
        String m = String.valueOf(month);
        if(m.length() == 1){
            m = "0" + m;
        }
        int dd = dayForWeek(year + "-" + m + "-" + "01");
        if(dd == 7){
            if(week == 1){
                return getWeekOfDaySundayIsNo1(year,month - 1,getWeekOfMonthWithSum(year,month - 1));
            }
            return getWeekOfDaySundayIsNo1(year,month,week - 1);
        }
        // g, h and i are computed only to be written to the log; they do not affect the result.
        int g=getWeekForMonth(year + "-" + m + "-" + "01");
        int h=getWeekOfYear("2017-01-01");
        int i= getWeekOfYear("2016-12-31");
        LogUtil.e("天数==A=XINGQI="+g);
        LogUtil.e("天数==A=XINGQI="+h);
        LogUtil.e("天数==A=XINGQI="+i);
        // Moves the calendar to the Monday of the chosen week; the loop then adds one day at a
        // time, so the numbers cross into the next month where needed, for example 29, 30, 31, 1,
        // 2, 3, 4.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
       int dow = calendar.get(Calendar.DAY_OF_WEEK);
        int dom = calendar.get(Calendar.DAY_OF_MONTH);

        LogUtil.e("天数==A=ZHOU="+week+"==="+ dow+"==="+dom);


        for (int i1 = 1; i1 <= 7; i1++) {
            day[i1 - 1] = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.add( Calendar.DAY_OF_MONTH,1);
        }
        LogUtil.e("天数==A=="+day.length);

        for (int i1 = 0; i1 <day.length; i1++) {
            LogUtil.e("天数==B=="+day[i1]);

        }
        return day;
    }

    /**
     * 根据某一个月的第几周获取当前周的每一天
     *
     * @param year
     * @param month
     * @return
     */
    public static int[] getWeekOfDaySundayIsNo1(int year, int month, int week) {
        // Same Monday-start day collection as getWeekOfDay, without the first-day-is-Sunday
        // redirect; month is 1-based here as well.
        int[] day = new int[7];
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.WEEK_OF_MONTH, week);
        String m = String.valueOf(month);
        if(m.length() == 1){
            m = "0" + m;
        }
        int g=getWeekForMonth(year + "-" + m + "-" + "01");
        int h=getWeekOfYear("2017-01-01");
        int i= getWeekOfYear("2016-12-31");
        LogUtil.e("天数==A=getWeekOfDaySundayIsNo1="+g);
        LogUtil.e("天数==A=getWeekOfDaySundayIsNo1="+h);
        LogUtil.e("天数==A=getWeekOfDaySundayIsNo1="+i);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
       int dow = calendar.get(Calendar.DAY_OF_WEEK);
        int dom = calendar.get(Calendar.DAY_OF_MONTH);

        LogUtil.e("天数==A=ZHOU="+week+"==="+ dow+"==="+dom);

        for (int i1 = 1; i1 <= 7; i1++) {
            day[i1 - 1] = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.add( Calendar.DAY_OF_MONTH,1);
        }
        LogUtil.e("天数==A=="+day.length);

        for (int i1 = 0; i1 <day.length; i1++) {
            LogUtil.e("天数==B=="+day[i1]);

        }
        return day;
    }

    /*
    根据一年的第几周获取当前周的每一天
     */
    public static int[] getWeekWithYearOfDay(int year, int week) {
        // Sets the year and week of the year, moves to that week's Monday and collects seven
        // day-of-month numbers, which roll into the next month where the week crosses a month end.
        int[] day = new int[7];
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.WEEK_OF_YEAR, week);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        for (int i = 1; i <= 7; i++) {
            day[i - 1] = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        LogUtil.e("天数=2==="+day.length);

        for (int i = 0; i <day.length; i++) {
            LogUtil.e("天数=2==="+day[i]);

        }
        return day;
    }


    /*
    获取该日期所在月份的天数
     */

    public static int getDayOfMonth(String datetime) throws Exception {
        // Number of days in the month of a yyyy-MM-dd date, for example "2020-02-10" gives 29; a
        // parse failure propagates to the caller.
        SimpleDateFormat   standard = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cd = Calendar.getInstance();
        cd.setTime(standard.parse(datetime));
        return cd.getActualMaximum(Calendar.DATE);
    }
    public static int getWeekOfSame(int year, int monthOfYear) throws Exception{
        return 0;
    }
}
