package com.ralbebex.jguruapps.utils;

import android.content.Context;

import com.ralbebex.jguruapps.BuildConfig;
import com.ralbebex.jguruapps.bappi.utils.Utils;

/**
 * Store links for the options menu.
 */
public class Mob {
    /**
     * The maker's page of apps on the store (the id is a placeholder).
     */
    public static String acc_link = "https://play.google.com/store/apps/developer?id=" + BuildConfig.APPLICATION_ID;

    public static boolean isOnline(Context context) {
        return Utils.isDeviceOnline(context);
    }
}
