/*
 * Listens to the clipboard while the service runs and opens copied text in PopupActivity or
 * DictionaryActivity. The listener is registered in onCreate and kept in a field, so onDestroy can
 * remove the same instance. Each clipboard change first checks the two other clipboard services
 * and then the text. Only after that does it read the popup preference, so a change to that
 * preference takes effect on the next copy.
 */
package com.ralbebex.jguruapps.utils;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.ralbebex.jguruapps.Activity.DictionaryActivity;
import com.ralbebex.jguruapps.Activity.PopupActivity;
import com.ralbebex.jguruapps.bappi.utils.Utils;

/**
 * Copy to search without an icon: looks copied text up in the popup (or the dictionary when
 * SHOW_MEANING_AS_POPUP_ON_COPY is off). While the floating or the notification service runs,
 * that service handles the copy, so one copy opens one popup.
 */
public class CopyScannerService extends Service {
    /**
     * The registered listener, kept so that it can be unregistered.
     */
    private ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.addPrimaryClipChangedListener(onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    try {
                        // If either of the other services is running, it handles this copy, and
                        // this one does nothing.
                        if (Utils.isServiceRunning(CopyScannerService.this, FloatingViewAndClipboardService.class)
                                || Utils.isServiceRunning(CopyScannerService.this, NotificationAndClipboardService.class)) {
                            return;
                        }
                        // A null text means there is nothing to look up, and no screen is opened.
                        String clipboardText = Utils.getClipboardText(clipboardManager, CopyScannerService.this, sharedPreferences, false);
                        if (clipboardText == null) {
                            return;
                        }
                        boolean popup = sharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true);
                        Intent intent = new Intent(CopyScannerService.this, popup ? PopupActivity.class : DictionaryActivity.class);
                        // The text is sent as ACTION_SEND with EXTRA_TEXT, the same form the
                        // camera search uses to open the dictionary.
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, clipboardText);
                        // A service has no task of its own, so starting an activity from it needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        // Errors are only printed, so the listener stays registered for later
                        // copies.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(onPrimaryClipChangedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
