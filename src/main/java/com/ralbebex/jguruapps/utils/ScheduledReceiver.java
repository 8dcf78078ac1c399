/*
 * Posts a notification showing a word read from the app database when it receives a broadcast, if
 * the KEY_SHOW_WORD_OF_THE_DAY preference is on (default true). It reads the word through
 * DatabaseAccessor, closes it, and builds a DictionaryActivity intent with ACTION_SEND carrying
 * the word and the notification id 111. Then it builds the notification for the device SDK: the
 * platform builder with a channel on API 26+, the plain builder from Jelly Bean, or the legacy
 * constructor with setLatestEventInfo found by reflection on older releases. Finally it posts
 * under id 111.
 */
package com.ralbebex.jguruapps.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralbebex.jguruapps.Activity.DictionaryActivity;
import com.ralbebex.jguruapps.R;
import com.ralbebex.jguruapps.bappi.db.DatabaseAccessor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScheduledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedPreferences.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true)) {

                String contentTitle = context.getString(R.string.word_of_the_day_title);
                // The accessor is closed right after the single read, before any notification
                // work.
                DatabaseAccessor databaseAccessor = new DatabaseAccessor(context);
                String wordOfTheDay = databaseAccessor.getWordOfTheDay();
                databaseAccessor.closeDB();

                Intent mainActivityIntent = new Intent(context, DictionaryActivity.class);

                int notificationId = 111;
                mainActivityIntent.setAction(Intent.ACTION_SEND);
                mainActivityIntent.putExtra(Intent.EXTRA_TEXT, wordOfTheDay);
                // The same id 111 is used for the extra, the pending-intent request code and
                // notify, so the activity receives the id the notification was posted under.
                mainActivityIntent.putExtra("KEY_WORD_OF_THE_DAY_NOTIFICATION_ID", notificationId);
                // Example: the word apple yields the word_of_the_day string with 'apple', in
                // quotes, inserted.
                String contentText = String.format(context.getString(R.string.word_of_the_day), "'" + wordOfTheDay + "'");
                // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so a tap
                // always opens the latest word.
                PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification;

                // The channel is named with the title string and uses default importance; creating
                // it again with the same id is allowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("word_of_the_day", contentTitle, NotificationManager.IMPORTANCE_DEFAULT));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Auto-cancel removes the notification when it is tapped, and it is not
                    // ongoing, so the user can dismiss it.
                    notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "word_of_the_day") : new Notification.Builder(context))
                            .setContentTitle(contentTitle)
                            .setContentText(contentText)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .setOngoing(false)
                            .build();
                } else {
                    // Below Jelly Bean the legacy constructor is used, and setLatestEventInfo is
                    // looked up and called at runtime through reflection.
                    notification = new Notification(R.mipmap.ic_launcher, contentTitle, System.currentTimeMillis());
                    try {
                        Method deprecatedMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                        deprecatedMethod.invoke(notification, context, contentTitle, contentText, contentIntent);
                    } catch (NoSuchMethodException e) {
                        Log.i("DREG", "Method not found", e);
                        notification.contentIntent = contentIntent;
                        NotificationManager notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notificationId, notification);
                    } catch (IllegalAccessException e) {
                        Log.i("DREG", "Method not found", e);
                        notification.contentIntent = contentIntent;
                        NotificationManager notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notificationId, notification);
                    } catch (IllegalArgumentException e) {
                        Log.i("DREG", "Method not found", e);
                        notification.contentIntent = contentIntent;
                        NotificationManager notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notificationId, notification);
                    } catch (InvocationTargetException e) {
                        Log.i("DREG", "Method not found", e);
                        notification.contentIntent = contentIntent;
                        NotificationManager notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notificationId, notification);
                    }
                    // Sets the tap target directly as well, whatever the reflection call did.
                    notification.contentIntent = contentIntent;

                }
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Posting with id 111 replaces any earlier notification posted with that id.
                notificationManager.notify(notificationId, notification);
            }
        }catch (Exception e){
            // Failures, such as a database error, are printed, and no notification is posted.
            e.printStackTrace();
        }
    }
}
