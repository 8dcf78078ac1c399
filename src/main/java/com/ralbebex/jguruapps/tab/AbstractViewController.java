package com.ralbebex.jguruapps.tab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

/**
 * One screen of a tab. The tab root manager hands its callbacks on to it.
 */
public abstract class AbstractViewController {

    protected View view;

    public View getView() {
        return view;
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    public void broadcastMessageReceived(String key, String message) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
