package com.ralbebex.jguruapps.tab;

import android.content.Intent;
import android.content.SharedPreferences;

import com.ralbebex.jguruapps.Activity.BaseActivity;

/**
 * An activity whose tabs are run by tab root managers.
 */
public abstract class AbstractTabActivity extends BaseActivity {

    public abstract SharedPreferences getSharedPreferences();

    /**
     * Hands the key and message to every tab root manager.
     */
    public abstract void sendBroadcastMessage(String key, String message);

    /**
     * Starts the activity and routes its result to the given view controller.
     */
    public abstract void startActivityForResult(Intent intent, int requestCode, AbstractViewController avc);
}
