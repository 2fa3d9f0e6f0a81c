/*
 * Wraps android.util.Log so that each message is tagged with the calling class and prefixed with
 * the calling method name and line number, read from a fresh stack trace. Output is gated by the
 * static mDebuggable level or the mIsShowLog flag; setDeBugModel sets the level. Helpers also
 * flatten a Throwable and its direct cause into plain text and format timestamps.
 */
package com.zendalia.ssp.base.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;
    /**
     * When true, logging happens even if the level is LEVEL_NONE.
     */
    public static boolean mIsShowLog = false;

    private static String mTag = "nubia_ad";
    private static int mDebuggable = 0;
    private static final String TEMPLATE1 = "%s(L:%d)  %s";

    /**
     * @param state LEVEL_NONE(0), LEVEL_VERBOSE(1), LEVEL_DEBUG(2),LEVEL_INFO(3), LEVEL_WARN(4), LEVEL_ERROR(5)
     */
    public static void setDeBugModel(int state) {
        // Every output method tests only mDebuggable >= LEVEL_VERBOSE, so any level of 1 or more
        // turns on v, d, i, w and e alike.
        mDebuggable = state;
    }

    /**
     * 将堆栈信息打印成String输出
     */
    public static String getThrowable(Throwable e) {
        StringBuffer sb = new StringBuffer();
        sb.append("\n----------------------------------");
        // 打印 线程id
        sb.append("threadId:" + Thread.currentThread().getId() + "\n");
        // 打印 错误信息
        sb.append("error:" + e.getMessage() + "\n");

        // 打印 堆栈信息
        StackTraceElement[] st = e.getStackTrace();
        for (StackTraceElement aSt : st) {
            sb.append(aSt.toString() + "\n");
        }
        // Prints the cause's message when there is a cause, otherwise repeats the exception's own
        // message; only the direct cause's frames follow, not deeper causes.
        sb.append("\ncauseBy:" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()) + "\n");
        Throwable throwable = e.getCause();
        if (throwable != null) {
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            for (StackTraceElement aStackTrace : stackTrace) {
                sb.append(aStackTrace.toString() + "\n");
            }
        }
        sb.append("\n----------------------------------------");
        return sb.toString();
    }

    public static void v(String log) {
        if (mDebuggable >= LEVEL_VERBOSE || mIsShowLog) {
            // Index 0 of this fresh trace is v itself, so index 1 is the caller whose class
            // becomes the tag; createLog reads the same index for the method name and line.
            StackTraceElement[] stackTraces = new Throwable().getStackTrace();
            Log.v(stackTraces[1].getClassName(), createLog(stackTraces, log));
        }
    }

    public static void d(String log) {
        if (mDebuggable >= LEVEL_VERBOSE || mIsShowLog) {
            StackTraceElement[] stackTraces = new Throwable().getStackTrace();
            Log.d(stackTraces[1].getClassName(), createLog(stackTraces, log));
        }
    }

    public static void i(String log) {
        if (mDebuggable >= LEVEL_VERBOSE || mIsShowLog) {
            StackTraceElement[] stackTraces = new Throwable().getStackTrace();
            Log.i(stackTraces[1].getClassName(), createLog(stackTraces, log));
        }
    }

    public static void w(String log) {
        if (mDebuggable >= LEVEL_VERBOSE || mIsShowLog) {
            StackTraceElement[] stackTraces = new Throwable().getStackTrace();
            Log.w(stackTraces[1].getClassName(), createLog(stackTraces, log));
        }
    }

    public static void w(Throwable e) {
        if (mDebuggable >= LEVEL_VERBOSE || mIsShowLog) {
            // The throwable text is built first, then logged with the caller's location like the
            // string overloads.
            String log = createThrowableInfo(e);
            StackTraceElement[] stackTraces = new Throwable().getStackTrace();
            Log.w(stackTraces[1].getClassName(),
                    createLog(stackTraces, log));
        }
    }

    public static void e(String log) {
        if (mDebuggable >= LEVEL_VERBOSE || mIsShowLog) {
            StackTraceElement[] stackTraces = new Throwable().getStackTrace();
            Log.e(stackTraces[1].getClassName(), createLog(stackTraces, log));
        }
    }

    public static void e(Throwable e) {
        if (mDebuggable >= LEVEL_VERBOSE || mIsShowLog) {
            String log = createThrowableInfo(e);
            StackTraceElement[] stackTraces = new Throwable().getStackTrace();
            Log.e(stackTraces[1].getClassName(),
                    createLog(stackTraces, log));
        }
    }

    private static synchronized String createLog(StackTraceElement[] stackTraces,
                                                 String paramString) {
        StringBuffer stringBuffer = new StringBuffer();

        String log = String.format(TEMPLATE1,
                stackTraces[1].getMethodName(),
                stackTraces[1].getLineNumber(),
                paramString);
        stringBuffer.append(log);
        return stringBuffer.toString();
    }

    private static String createThrowableInfo(Throwable paramThrowable) {
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] st = paramThrowable.getStackTrace();
        for (StackTraceElement aSt : st) {
            sb.append(aSt.toString() + "\n");
        }
        // Unlike getThrowable, the causeBy line here shows the throwable's own message, and no
        // thread id or separator lines are added.
        sb.append("\ncauseBy:" + paramThrowable.getMessage() + "\n");
        Throwable throwable = paramThrowable.getCause();
        if (throwable != null) {
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            for (StackTraceElement aStackTrace : stackTrace) {
                sb.append(aStackTrace.toString() + "\n");
            }
        }
        return sb.toString();
    }

    public static String formatDate(long time) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // the pattern gives a two-digit year, a 24-hour clock and milliseconds in the default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS",
                Locale.getDefault());
        Date date = new Date(time);
        return sdf.format(date);
    }
}
