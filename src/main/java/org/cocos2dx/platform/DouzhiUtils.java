/*
 * Writes debug messages to Logcat under one shared tag, which the tests filter on.
 */
package org.cocos2dx.platform;

import android.util.Log;

public class DouzhiUtils {
    public static final String TAG = "Douzhi";

    public static void DebugLog(String msg) {
        Log.d(TAG, msg);
    }
}
