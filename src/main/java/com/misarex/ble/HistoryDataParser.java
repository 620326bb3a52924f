/*
 * Turns a text dump of stored readings into a HistoryDataObject. parseString splits the dump on "
 * EL " into blocks. The first block must be "BF <version>", read by getVersionString; after it
 * come runs of a BT line (start time and interval), data lines decoded by parseDataString, and an
 * ET line. Samples are buffered in a local list and copied into the result only at ET. Any
 * malformed block makes the whole call return null, and the blocks already parsed are discarded.
 */
package com.misarex.ble;

import android.util.Log;

import com.misarex.bean.DataObject;
import com.misarex.ble.javabean.ParsingXls;
import com.misarex.util.DateUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryDataParser {
    /**
     * @param historyDataStr
     * @return HistoryDataObject, or null if error
     */
    public static HistoryDataObject parseString(String historyDataStr) {
        /*
        1.检验文本格式
        2.将文本数据转换为DataObject
        3.将DataObject添加到HistoryDataObject中
        4.返回HistoryDataObject
         */
        Log.i("HistoryDataParser", "Parse history data: \n" + historyDataStr);
        String bf = "BF ";
        // This check runs before trimming, so a dump with leading whitespace is rejected.
        if (!historyDataStr.startsWith(bf)) {
            Log.i("HistoryDataParser", "history data not startsWith: " + bf);
            return null;
        }
        String trimHistoryDataStr = historyDataStr.trim();
        String efel = "EF EL";
        // A missing "EF EL" tail is only logged, and parsing goes on.
        if (!trimHistoryDataStr.endsWith(efel)) {
            Log.i("HistoryDataParser", "history data not end with " + efel);
        }

        HistoryDataObject history = new HistoryDataObject();

        String el = " EL ";
        // Example: "BF 1 EL BT 202001011200 5 EL <data> EL ET 202001011205 EL EF EL" splits into
        // five blocks, the last being "EF EL".
        String[] block = trimHistoryDataStr.split(el);
        if(block.length<=0) {
            return null;
        }

        //用于解析每一块的数据时临时存储变量
        List<DataObject> blockData = new ArrayList<>();
        Date blockBdate = null;
        int interval = 0;

        for (int i=0;i<block.length;i++) {
            //1.解析版本号
            //2.解析每一块数据
            //3.返回解析好的数据对象
            String bt = "BT ";
            String et = "ET ";
            String str = block[i];
            Log.i("shiqun","the num is now: "+i+" and the string is: "+str);
            if(i == 0) {
                //0.版本号
                String version = getVersionString(str);
                if(version==null) {
                    return null;
                }
                history.setVersion(version);
                Log.i("HistoryDataParser", "history data version " + version);
            } else if(block.length-1 == i) {
                Log.i("HistoryDataParser", "history data parse success! "+history);
                return history;
            }
            else if(str.startsWith(bt)) {
                //1.开始时间
                if(blockData.size()!=0) {
                    Log.e("HistoryDataParser", "begin time error:" + str);
                    return null;
                }
                // replaceAll takes a regex and removes every "BT " in the line, not just the
                // leading one.
                String bstr = str.replaceAll(bt, "");
                // Expects "date interval" with one space between them. Without the space, or
                // with a non-numeric interval, the dump is malformed and gives null.
                int spaceIndex = bstr.indexOf(" ");
                if (spaceIndex < 0) {
                    Log.e("HistoryDataParser", "begin time error:" + str);
                    return null;
                }
                // Example: "BT 202001011230 5" gives the date "202001011230" and an interval of 5.
                String datestr = bstr.substring(0, spaceIndex);
                String intervalstr = bstr.substring(spaceIndex + 1);
                blockBdate = DateUtils.parseDate(datestr, "yyyyMMddHHmm");
                try {
                    interval = Integer.valueOf(intervalstr);
                } catch (NumberFormatException e) {
                    Log.e("HistoryDataParser", "begin time error:" + str);
                    return null;
                }
            } else if(str.startsWith(et)) {
                //2.末尾时间

                //end time

                if (blockBdate == null || blockData.size() <= 0 || interval <= 0 ) {
                    // An ET line is rejected unless a BT line set a start date and a positive
                    // interval and at least one sample was buffered.
                    Log.e("HistoryDataParser", "end time error:" + str);
                    Log.e("HistoryDataParser", "begin time:%@" + blockBdate);
                    Log.e("HistoryDataParser", "end time:%@" + null);
                    Log.e("HistoryDataParser", String.format("block data num:%d", blockData.size()));
                    return null;
                }
                String estr = str.replaceAll(et, "");
                DateUtils.parseDate(estr, "yyyyMMddHHmm");

                if(blockData.size()>0) {
                    for(DataObject o:blockData) {
                        history.addObject(o);
                    }
                    // Samples enter history only at ET. Resetting here lets the next BT pass its
                    // check.
                    blockData.clear();
                    blockBdate = null;
                    interval = 0;
                }
            }
            else {
                //中间有用的数据段
                final List<Double> dataArray = parseDataString(str);
                Log.i("shiqun","I am coming to here");
                if(dataArray == null) {
                    Log.i("shiqun","parse block data error:" + str);
                    return null;
                }
                else{
                    Log.i("shiqun","dataArray is: "+dataArray);
                    // j restarts at 0 for each data line, so a second data line in the same block
                    // is timed from the block start again.
                    int j = 0;
                    Calendar calendar = null;
                    calendar = Calendar.getInstance();
                    Log.i("shiqun","dataArray 0");
                    for (double d : dataArray) {
                        DataObject dataObject = new DataObject();
                        Log.i("shiqun","dataArray 1");
                        if (calendar != null) {
                            Log.i("shiqun","dataArray blockBeginDate is: "+blockBdate);
                            if (blockBdate != null) {
                                // The calendar is reset to the block start for every sample, so
                                // the offset is not cumulative. For a start of 12:30:00 with
                                // interval 5, the sample at j=2 is stamped 12:30:10.
                                calendar.setTime(blockBdate);
                            }
                            Log.i("shiqun","dataArray 1.5");
                            calendar.add(Calendar.SECOND, j*interval);
                            // interval like 5(sec)
                            Log.i("shiqun","dataArray 2");
                        }
                        Log.i("shiqun","dataArray 3");
                        Date d_time = calendar.getTime();
                        Log.i("shiqun","dataArray 4");

                        dataObject.setTime(d_time);
                        Log.i("shiqun","dataArray 5");
                        dataObject.setValue((float)d);
                        Log.i("shiqun","dataArray 6");
                        // Both formats are zero-padded and fixed-width, so comparing dateTime
                        // strings orders them by time.
                        String dateOfTime = new SimpleDateFormat("yyyy-MM-dd").format(d_time);
                        dataObject.setDateString(dateOfTime);
                        Log.i("shiqun","dataArray 7");
                        dateOfTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(d_time);
                        dataObject.setDateTime(dateOfTime);
                        Log.i("shiqun","dataArray 8");
                        blockData.add(dataObject);
                        Log.i("shiqun","dataArray 9");
                        j++;
                        Log.i("shiqun","the j is:"+j);
                    }
                    Log.i("shiqun","finish analysis dataArray");
                }
            }
        }
        // Reached only when the dump has a single block, the version block, because with more
        // blocks the last index always returns.
        Log.e("HistoryDataParser", "history data format error, " + trimHistoryDataStr);
        return null;
    }

    public static String getVersionString(String str) {
        /*BF version**/
        String bf = "BF ";
        if (str != null && str.startsWith(bf)) {
            // replace works literally and removes every "BF ". For example, "BF 1.2" gives "1.2".
            // A null or unprefixed string gives null, which makes parseString return null.
            return str.replace(bf, "");
        }
        return null;
    }


    //Parse the data string (ISO-8859-1 bytes, two per value) to DataArray (List<Double>)
    public static List<Double> parseDataString(String dataStr) {
        List<Double> dataArray = new ArrayList<>();
        byte [] bArray = null;

        try {
            // ISO-8859-1 turns each char up to U+00FF into exactly one raw byte. Chars above that
            // are replaced by '?'.
            bArray = dataStr.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (bArray != null) {
            // A trailing odd byte is ignored, and an empty string gives an empty list that adds no
            // samples.
            for (int i = 0; i < (bArray.length/2); i++) {
                // The value is built big-endian, and the masks undo Java's sign extension of
                // bytes. For example, bytes 0x0E and 0x10 give 0x0E10 = 3600, which is passed to
                // ParsingXls.getTemper.
                int bArrInt = ((bArray[2*i]<<8)&0xFF00) + (bArray[2*i+1]&0xFF);
                double value = ParsingXls.getTemper(bArrInt);
                dataArray.add(value);
            }
        }
        return dataArray;
    }
}
