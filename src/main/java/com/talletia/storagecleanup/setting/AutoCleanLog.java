/*
 * Keeps the auto-clean history and the time auto clean has been switched on. An instance loads the
 * cleanup rows from ClearDBHelper, adds up their sizes into one summary Log and pushes the static
 * lastCleanTime back to the oldest row. The static helpers insert or wipe rows, and keep an open
 * timestamp and an accumulated open duration in the CLEAR_INFO preferences. Log holds one row's
 * timestamp and byte size and splits the formatted size into a number and a unit for display.
 */
package com.talletia.storagecleanup.setting;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateFormat;

import com.talletia.storagecleanup.MainApp;
import com.talletia.storagecleanup.engineadapter.ClearSettingUtils;
import com.talletia.storagecleanup.provider.clear.ClearDBHelper;
import com.talletia.storagecleanup.tempcommon.StringUtils;
import com.talletia.storagecleanup.utils.SettingUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AutoCleanLog {
    public static final String AUTO_CLEAN_OPEN_TIMES = "auto_clean_open_times";
    public static final String LAST_OPEN_AUTO_CLEAN_TIME = "last_open_auto_clean_time";
    public final static String KEY_SIZE = "size";
    public static final String KEY_CRT_TIME = "create_time";
    private static final String TAG = "AutoCleanLog";
    /**
     * Starts at class-load time and only moves earlier, to the oldest log timestamp seen by any
     * constructor; getAutoCleanOpenedTime uses it as a lower bound on the open start.
     */
    private static long lastCleanTime = System.currentTimeMillis();
    private Log allCleanLog;
    private List<Log> logs;

    public AutoCleanLog() {
        logs = ClearDBHelper.getAutoCleanLogs();
        long sum = 0;
        for (Log cleanLog : logs) {
            sum+= cleanLog.size;
            if (lastCleanTime > cleanLog.timeStamp) {
                lastCleanTime = cleanLog.timeStamp;
            }
        }
        // Timestamp 0 marks the summary entry; its size is the total of all loaded rows.
        allCleanLog = new Log(0l, sum);
    }

    public List<Log> getAutoCleanLogs() {
        return logs;
    }

    public Log getAllCleanLog() {
        return allCleanLog;
    }

    public static void record(long size) {
        ClearDBHelper.insertCleanLog(size);
    }

    public static void clearLog() {
        ClearDBHelper.clearAutoCleanLogs();
    }

    public static boolean isEmpty(Log log) {
        if (null == log || log.size == 0l) {
            return true;
        }
        return false;
    }

    public static void setLastAutoCleanOpenTime(long autoCleanOpenTimes) {
        SharedPreferences settings = SettingUtils.getSharedPreferences(ClearSettingFragment.CLEAR_INFO);
        SettingUtils.putLongSetting(settings, LAST_OPEN_AUTO_CLEAN_TIME, autoCleanOpenTimes);
    }

    public static void saveAutoCleanOpenedTime() {
        SharedPreferences settings = SettingUtils.getSharedPreferences(ClearSettingFragment.CLEAR_INFO);

        // Both values default to 0 when unset, so with no stored open time the added span equals
        // the current epoch milliseconds.
        long autoCleanOpenTimes = SettingUtils.getLongSetting(settings, AUTO_CLEAN_OPEN_TIMES, 0l);
        long lastOpenAutoCleanTime = SettingUtils.getLongSetting(settings, LAST_OPEN_AUTO_CLEAN_TIME, 0l);
        long currTime = System.currentTimeMillis();
        //如果时间不对，本次不累计
        SettingUtils.putLongSetting(settings, AUTO_CLEAN_OPEN_TIMES,
                autoCleanOpenTimes + (currTime > lastOpenAutoCleanTime ? currTime - lastOpenAutoCleanTime : 0l));
    }

    public static long getAutoCleanOpenedTime() {
        SharedPreferences settings = SettingUtils.getSharedPreferences(ClearSettingFragment.CLEAR_INFO);
        long autoCleanOpenTimes = SettingUtils.getLongSetting(settings, AUTO_CLEAN_OPEN_TIMES, 0l);
        android.util.Log.d(TAG, "times,="+autoCleanOpenTimes+",autoClearOpen="+ClearSettingUtils.autoClearOpen());
        // While auto clean is on, the stored total is replaced, not added to, by the span since
        // the earlier of the open timestamp and the oldest logged clean. For example, opened 10
        // days ago with the oldest log 12 days ago gives 12 days; with no stored open time the
        // default is now, so the span comes from lastCleanTime alone.
        if(ClearSettingUtils.autoClearOpen()) {
            long currTime = System.currentTimeMillis();
            long lastOpenAutoCleanTime = SettingUtils.getLongSetting(settings, LAST_OPEN_AUTO_CLEAN_TIME, currTime);
            lastOpenAutoCleanTime = Math.min(lastOpenAutoCleanTime,lastCleanTime);
            //如果时间不对，记为0
            autoCleanOpenTimes = currTime > lastOpenAutoCleanTime ? currTime - lastOpenAutoCleanTime : 0l;
            android.util.Log.d(TAG, "lastOpenAutoCleanTime,=" + lastOpenAutoCleanTime + ",currTime=" + currTime);
        }
        android.util.Log.d(TAG, "times="+autoCleanOpenTimes);
        return autoCleanOpenTimes;
    }

    public static long getAutoCleanOpenedDays() {
        long time = getAutoCleanOpenedTime();

        // Whole days are floored and then raised to at least 1: 0 ms and 36 hours both give 1, and
        // 3.5 days gives 3.
        return Math.max(TimeUnit.MILLISECONDS.toDays(time), 1);
    }

    /**
     * Ordered by timestamp ascending; formatValue and formatUnit stay empty until
     * generateFormatSizeAndValue fills them.
     */
    public static class Log implements Comparable<Log>{
        long timeStamp;
        long size;
        String formatValue = "";
        String formatUnit = "";

        /**
         * B is checked last because a string containing KB, MB and so on also contains B.
         */
        String[] units = new String[]{"KB", "MB" , "GB", "TB", "PB", "B"};

        public Log(long timeStamp, long size) {
            this.timeStamp = timeStamp;
            this.size = size;
        }

        public void clear(){
            this.timeStamp = 0l;
            this.size = 0l;
            this.formatValue = "";
            this.formatUnit = "";
        }

        public int compareTo(Log value){
            long timeStamp = this.timeStamp;
            long valueTimeStamp = value.timeStamp;
            return timeStamp == valueTimeStamp ? 0 : (timeStamp > valueTimeStamp ? 1 : -1);
        }

        public String formatDate(){
            return DateFormat.format("MM/dd", this.timeStamp).toString();
        }

        public String formatSize(){
            return StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, MainApp.getDefault(),this.size);
        }

        public Log generateFormatSizeAndValue() {
            // Both fields empty means not yet formatted, so later calls reuse the first result;
            // clear() empties them so the next call formats again.
            if ("".equals(formatValue) && "".equals(formatUnit)) {
                String vs = formatSize();

                for (String u : units) {
                    int index = vs.indexOf(u);
                    // The first unit found after position 0 wins, so "12.5 MB" splits into value
                    // "12.5" and unit "MB" because KB is absent; a unit at index 0, with no number
                    // before it, does not count.
                    if (index > 0) {
                        this.formatValue = vs.substring(0, index).trim();
                        this.formatUnit = u.trim();
                        return this;
                    }
                }
                this.formatValue = "0";
                this.formatUnit = "B";
            }

            return this;
        }

        public String getFormatUnit() {
            return formatUnit;
        }

        public String getFormatValue() {
            return formatValue;
        }
    }
}
