package com.ralbebex.jguruapps.bappi.utils;

import android.content.Context;
import android.util.Log;

public class LogUtils {
    /**
     * Logs the exception's stack trace under the calling component's name.
     */
    public static void log(Context context, Exception e) {
        Log.e(context.getClass().getSimpleName(), Utils.getException(e));
    }
}
