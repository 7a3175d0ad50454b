/*
 * Stand-in for the OneSignal push SDK (not served by any registry): it only records what the
 * app sets, in static fields; no notifications are received.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum LOG_LEVEL {
        NONE, VERBOSE
    }

    public static LOG_LEVEL logLevel;
    public static LOG_LEVEL visualLogLevel;
    public static Context context;
    public static String appId;

    public static void setLogLevel(LOG_LEVEL level, LOG_LEVEL visualLevel) {
        logLevel = level;
        visualLogLevel = visualLevel;
    }

    public static void initWithContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void setAppId(String id) {
        appId = id;
    }
}
