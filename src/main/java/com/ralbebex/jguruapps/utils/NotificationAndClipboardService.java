/*
 * Keeps a foreground service with an ongoing notification and a clipboard listener while a
 * preference allows it. Each onStartCommand reads default SharedPreferences and stops the service
 * if the notification-icon option is off. Otherwise the first successful start builds a channel, a
 * pending intent to DictionaryActivity and an SDK-specific notification, and then calls
 * startForeground. It registers one clipboard listener, which skips copies while
 * FloatingViewAndClipboardService runs and otherwise opens PopupActivity or DictionaryActivity
 * with the copied text. onDestroy unregisters that listener.
 */
package com.ralbebex.jguruapps.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ralbebex.jguruapps.Activity.DictionaryActivity;
import com.ralbebex.jguruapps.Activity.PopupActivity;
import com.ralbebex.jguruapps.R;
import com.ralbebex.jguruapps.bappi.utils.Utils;

import java.io.File;
import java.util.Locale;

public class NotificationAndClipboardService extends Service {
    /**
     * Set only after startForeground succeeds, so repeated starts skip rebuilding the
     * notification, and a failed attempt is tried again on the next start.
     */
    private boolean isForgrounded = false;
    /**
     * Created once in onStartCommand and reused, so later start commands do not add more
     * listeners.
     */
    private ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        try {

            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            // The preference counts as on when unset; when it is off, the service stops itself and
            // sets nothing else up in this call.
            if (!(defaultSharedPreferences.getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", true)))
                stopSelf();
            else {

                if (!isForgrounded) {
                    try {

                        final Intent openMainActivityIntent = new Intent(NotificationAndClipboardService.this, DictionaryActivity.class);
                        openMainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // On API levels above P, the notification tap carries the clipboard_popup
                        // action; on older ones it carries the main action.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            openMainActivityIntent.setAction("com.ralbebex.jguruapps.clipboard_popup");
                        } else {
                            openMainActivityIntent.setAction("com.ralbebex.jguruapps.action.main");
                        }
                        // Request code 131 and FLAG_UPDATE_CURRENT make a rebuilt pending intent
                        // replace the extras of an existing one for the same intent.
                        final PendingIntent contentIntent = PendingIntent.getActivity(NotificationAndClipboardService.this, 131,
                                openMainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // Inserts the quoted app name into the tap_to_open format string;
                        // Locale.ENGLISH fixes the formatting rules whatever the device locale.
                        final String notificationTitle = String.format(Locale.ENGLISH, getString(R.string.tap_to_open), "'" + getString(R.string.app_name) + "'");


                        // The channel id is built from the package name, so it is fixed for the
                        // app.
                        final String notificationChannelId = "c_"+getPackageName();
                        final String channelName = getString(R.string.app_name);
                          final Uri soundUri =                       RingtoneManager
                                  .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        // Must run before the notification is built on API 26+, because the
                        // builder there refers to this channel id.
                        createNotificationChannel(notificationChannelId, channelName);

                        final String notifContentText = getString(R.string.instruction_to_remove);
                        // API 26+ uses the platform builder with the channel; older levels use
                        // NotificationCompat.
                        final Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getNotification(notificationChannelId, notificationTitle, notifContentText, contentIntent, soundUri) : getNotificationBelowOrio(notificationChannelId, notificationTitle, notifContentText, contentIntent, soundUri);

                        // 131 is the notification id that keeps the service in the foreground; the
                        // pending intent's request code is the same number.
                        startForeground(131, notification);
                        isForgrounded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }



                try {
                    if (onPrimaryClipChangedListener == null) {


                        final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.addPrimaryClipChangedListener(onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                            @Override
                            public void onPrimaryClipChanged() {
                                try {
                                    // While the floating service runs it handles clipboard changes
                                    // with its own listener, so this check lets each copy open
                                    // only one activity.
                                    if (!Utils.isServiceRunning(NotificationAndClipboardService.this, FloatingViewAndClipboardService.class)) {
                                        if (defaultSharedPreferences.getBoolean("COPY_SCANNER_ON_OFF", true)) {
                                            final String clipboardText = Utils.getClipboardText(clipboardManager, NotificationAndClipboardService.this, defaultSharedPreferences, false);
                                            if (clipboardText != null) {
                                                final long currentTimeMillis = System.currentTimeMillis();

                                                // commit writes synchronously, so the pending flag
                                                // and timestamps are stored before the activity
                                                // starts.
                                                defaultSharedPreferences.edit()
                                                        .putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                                                        .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", currentTimeMillis)
                                                        .putLong("LAST_COPY_SCANNER_START_TIME", currentTimeMillis)
                                                        .commit();
                                                if (defaultSharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true)) {

                                                    // Only the popup path stamps KEY_FINISH_MAIN_APP;
                                                    // the DictionaryActivity path leaves it unchanged.
                                                    defaultSharedPreferences.edit().putLong("KEY_FINISH_MAIN_APP", System.currentTimeMillis()).commit();

                                                    Intent popupActivityIntent = new Intent(NotificationAndClipboardService.this, PopupActivity.class);
                                                    popupActivityIntent.setAction(Intent.ACTION_SEND);
                                                    popupActivityIntent.putExtra(Intent.EXTRA_TEXT, clipboardText);
                                                    popupActivityIntent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", true);
                                                    popupActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(popupActivityIntent);

                                                } else {

                                                    Intent mainActivityIntent = new Intent(NotificationAndClipboardService.this, DictionaryActivity.class);
                                                    mainActivityIntent.setAction(Intent.ACTION_SEND);
                                                    mainActivityIntent.putExtra(Intent.EXTRA_TEXT, clipboardText);
                                                    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(mainActivityIntent);

                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                    // Logs the text from Utils.getException under the DREG tag in
                                    // addition to the stack trace.
                                    Log.i("DREG", Utils.getException(e));
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY asks the system to recreate the service after it is killed; the incoming
        // intent is never read, so a null intent on restart is harmless.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

    @Override
    public void onDestroy() {

        try {
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(onPrimaryClipChangedListener);
        }catch (Exception e){
            e.printStackTrace();
        }


        super.onDestroy();
    }


    /**
     * Builds an IMPORTANCE_HIGH channel with its sound set to null, so notifications on it play no
     * sound. Calling this on every first start with the same id is allowed. Below API 26 it does
     * nothing.
     */
    private void createNotificationChannel(String channelId, String channelName) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setSound(null, null);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Pre-API-26 builder; the channel id is ignored there, and PRIORITY_MAX controls ranking.
     * Ongoing and not auto-cancelled, so the user cannot swipe it away. Returns null if building
     * fails.
     */
    private Notification getNotificationBelowOrio(String channelId, String contentTitle, String contentText, PendingIntent contentIntent, Uri soundUri) {

        try {
            return new NotificationCompat.Builder(NotificationAndClipboardService.this, channelId)
                    .setSmallIcon(Utils.getNotificationIcon())
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentIntent(contentIntent)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * API 26+ builder bound to the channel; on these versions ranking comes from the channel's
     * importance, not from the priority set here. Returns null if building fails.
     */
    private Notification getNotification(String channelId, String contentTitle, String contentText, PendingIntent contentIntent, Uri soundUri) {

        try {
            return new Notification.Builder(NotificationAndClipboardService.this, channelId).setSmallIcon(Utils.getNotificationIcon())
                    .setContentTitle(contentTitle)
                    .setContentText(contentText).setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentIntent(contentIntent).build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
