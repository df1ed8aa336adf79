/*
 * Logs at debug level under the tag news unless another tag is given. A null message is logged as
 * the text null.
 */
package com.renlaza.news.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "news";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
