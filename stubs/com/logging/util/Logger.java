package com.logging.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the logging facade the code calls (not served by any registry):
 * every call is written through {@link android.util.Log}.
 */
public final class Logger {
    private static String appTag = "Logger";

    private Logger() {
    }

    /** Remembers the application's package as the tag of exception logs. */
    public static void init(Context context) {
        appTag = context.getPackageName();
    }

    public static void log(int level, String tag, String message) {
        Log.println(level, tag, String.valueOf(message));
    }

    public static void log(Exception exception) {
        Log.e(appTag, String.valueOf(exception.getMessage()), exception);
    }
}
