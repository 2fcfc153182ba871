/*
 * Static logging front end over android.util.Log. Each level method checks the configured minimum
 * level, splits long messages into 4056-character pieces so logcat does not cut them, and logs
 * every piece under the given tag. Callers read the public flags isLoggable and isDebug to skip
 * hex formatting or to enable debug output.
 */
package com.cynovia.api.bluetooth;

import android.annotation.SuppressLint;
import android.util.Log;

@SuppressLint("SdCardPath")
public class ADLog {

    /// 最低輸出的記錄等級
    private static int logLevel=Log.VERBOSE;
    public static boolean isLoggable=true;
    public static boolean isDebug = false;

    /**
     * Levels below DEBUG are raised to DEBUG, so after any call VERBOSE output from v stays off;
     * only the initial default allows it.
     */
    public static void setLogLevel(int level) {
        if (level < Log.DEBUG) {
            logLevel = Log.DEBUG;
        }else{
            logLevel=level;
        }

    }

    /**
     * A message passes when logLevel is at or below this method's level: with logLevel DEBUG, i
     * prints but v is dropped. msg must be non-null because splitMessage reads its length.
     */
    public static void i(String TAG, String msg) {
        if (logLevel <= Log.INFO) {
            for (String s : ADLog.splitMessage(msg)) {
                Log.i(TAG, s);
            }
            ADLog.writeFile(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (logLevel <= Log.ERROR) {
            for (String s : ADLog.splitMessage(msg)) {
                Log.e(TAG, s);
            }
            ADLog.writeFile(TAG, msg);
        }
    }

    public static void d(String TAG, String msg) {
        if (logLevel <= Log.DEBUG) {
            for (String s : ADLog.splitMessage(msg)) {
                Log.d(TAG, s);
            }
            ADLog.writeFile(TAG, msg);
        }
    }

    public static void v(String TAG, String msg) {
        if (logLevel <= Log.VERBOSE) {
            for (String s : ADLog.splitMessage(msg)) {
                Log.v(TAG, s);
            }
            ADLog.writeFile(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (logLevel <= Log.WARN) {
            for (String s : ADLog.splitMessage(msg)) {
                Log.w(TAG, s);
            }
            ADLog.writeFile(TAG, msg);
        }
    }

    private static void writeFile(final String tag, final String message) {
        if (isDebug) {
        }
    }

    /**
     * 將訊息依照一定的長度做分割，讓不會被android autio切掉
     *
     * @param s 要分割的訊息
     * @return 以陣列的方式回傳分割的訊息
     */
    private static String[] splitMessage(String s) {
        // Example: 9000 characters give partCount 2+1=3, the loop fills [0,4056) and [4056,8112),
        // and the tail is [8112,9000). Exactly 8112 characters give 2 parts, with remaining set to
        // a full 4056.
        int MAX_LENGTH = 4056;
        //字數
        int length = s.length();

        int partCount = length / MAX_LENGTH;
        if (length % MAX_LENGTH != 0) {
            partCount++;
        }

        String[] messageParts = new String[partCount];
        // An empty message yields an empty array, so nothing is logged.
        if (partCount == 0) {
            return messageParts;
        }

        int partIndex = 0;
        int count = partCount - 1;

        int beginIndex = 0;
        int endIndex = 0;

        while (partIndex < count) {
            beginIndex = partIndex * MAX_LENGTH;
            endIndex = (partIndex + 1) * MAX_LENGTH;
            if (endIndex <= length) {
                messageParts[partIndex++] = s.substring(beginIndex, endIndex);
            } else {
                messageParts[partIndex++] = s.substring(beginIndex, beginIndex
                        + (length - beginIndex));
                break;
            }
        }

        int remaining = length % MAX_LENGTH;
        if (remaining == 0) {
            remaining = MAX_LENGTH;
        }
        messageParts[count] = s.substring(length - remaining, length);

        return messageParts;
    }
    /**
     * Logs at VERBOSE whenever isDebug is set, regardless of logLevel.
     */
    public static void debug(String TAG,String msg) {
        if(isDebug) {
            Log.v(TAG, msg);
        }
    }
}
