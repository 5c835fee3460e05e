// Stand-in for the Facebook SDK 3.x internal Logger: writes to the Android log.
package com.facebook.internal;

import android.util.Log;

import com.facebook.LoggingBehavior;

public class Logger {
    /**
     * Logs every behavior; the SDK logs only behaviors enabled in Settings.
     */
    public static void log(LoggingBehavior behavior, int priority, String tag, String string) {
        Log.println(priority, tag, behavior + ": " + string);
    }
}
