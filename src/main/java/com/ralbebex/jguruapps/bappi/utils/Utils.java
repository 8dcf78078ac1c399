/*
 * Static helpers shared by the activities and services: alert dialogs, clipboard reading, service
 * and alarm control, the launcher shortcut, dialog and view building, and small device checks.
 * Clipboard reading works with a LAST_COPY_TIME preference holding the moment of the app's own
 * copy, and the service and shortcut helpers read the default shared preferences by fixed key
 * strings. Many helpers catch every exception, print it and return a neutral value such as null,
 * false or nothing, so callers get no error to handle.
 */
package com.ralbebex.jguruapps.bappi.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.google.android.gms.vision.text.TextRecognizer;
import com.ralbebex.jguruapps.R;
import com.ralbebex.jguruapps.utils.CopyScannerService;
import com.ralbebex.jguruapps.utils.NotificationAndClipboardService;
import com.ralbebex.jguruapps.utils.ScheduledReceiver;

import java.util.Calendar;
import java.util.Locale;

public class Utils {
    /**
     * A clip changing within this time after the app's own copy (LAST_COPY_TIME) is that copy.
     */
    private static final long OWN_COPY_WINDOW_MILLIS = 2000;

    /**
     * The one-button form: a titled message whose OK button just closes the dialog.
     */
    public static void showAlertMessage(Context context, String title, String message) {
        showAlertMessage(context, title, message, context.getString(R.string.ok), null, null, null);
    }

    public static void showAlertMessage(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
        showAlertMessage(context, null, message, positiveText, positiveListener, null, null);
    }

    public static void showAlertMessage(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                                        String negativeText, DialogInterface.OnClickListener negativeListener) {
        showAlertMessage(context, null, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    /**
     * Every overload ends here. A null title or negative text leaves that part out of the dialog,
     * and a null listener makes its button only dismiss it.
     */
    public static void showAlertMessage(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                                        String negativeText, DialogInterface.OnClickListener negativeListener) {
        // show() throws when the context's window is gone, as with a finished activity; the catch
        // drops the dialog instead of crashing the caller.
        try {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveText, positiveListener)
                    .setNegativeButton(negativeText, negativeListener)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The clip's text, or null when it holds no text. Unless acceptOwnCopy, a clip set right after
     * the app's own copy (LAST_COPY_TIME) also gives null, so that copy opens no popup.
     */
    public static String getClipboardText(ClipboardManager clipboardManager, Context context, SharedPreferences sharedPreferences, boolean acceptOwnCopy) {
        try {
            // Example: with LAST_COPY_TIME at t, a read at t+1500 ms returns null because 1500 <
            // 2000, while a read at t+2500 ms goes on. With no copy recorded, the default 0 makes
            // the difference huge, so the check passes.
            if (!acceptOwnCopy && System.currentTimeMillis() - sharedPreferences.getLong("LAST_COPY_TIME", 0) < OWN_COPY_WINDOW_MILLIS) {
                return null;
            }
            ClipData clip = clipboardManager.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) {
                return null;
            }
            // Only the first item is read; coerceToText turns a URI or intent item into text where
            // it can, so a clip without plain text may still yield some.
            CharSequence text = clip.getItemAt(0).coerceToText(context);
            // A blank clip counts as no text, and the text returned is already trimmed for
            // callers.
            if (text == null || text.toString().trim().isEmpty()) {
                return null;
            }
            return text.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The clipboard's text for an explicit request (the floating icon's tap), own copies included.
     */
    public static String getClipboardText(Context context, SharedPreferences sharedPreferences) {
        return getClipboardText((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE), context, sharedPreferences, true);
    }

    /**
     * Compares fully qualified class names with the services the activity manager reports as
     * running; any exception reads as not running.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The overlay permission exists only from Android 6.0 (M); below that this returns false, so
     * no permission screen is needed.
     */
    public static boolean shouldStartOverlayPermissionActivity(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }

    /**
     * The default from Constants applies until the setting has been saved.
     */
    public static boolean isFloatingIconEnabled(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
    }

    public static void showNotification(Context context) {
        context.startService(new Intent(context, NotificationAndClipboardService.class));
    }

    public static void cancelNotification(Context context) {
        context.stopService(new Intent(context, NotificationAndClipboardService.class));
    }

    /**
     * Starts or stops the notification-bar service and the icon-less copy scanner as the settings
     * say. The scanner counts as off until turned on, as at the dictionary's start.
     */
    public static void manageClipboardAndNotificationbar(Context context) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The notification bar defaults to on when this setting was never saved.
            if (sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", true)) {
                showNotification(context);
            } else {
                cancelNotification(context);
            }
            Intent copyScannerIntent = new Intent(context, CopyScannerService.class);
            // Defaults to false, which is why the scanner stays off until the user turns it on.
            if (sharedPreferences.getBoolean("COPY_SCANNER_ON_OFF", false)) {
                context.startService(copyScannerIntent);
            } else {
                context.stopService(copyScannerIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A daily alarm to ScheduledReceiver from the next 10 o'clock; scheduling again replaces it.
     */
    public static void scheduleWordOfTheDay(Context context, SharedPreferences sharedPreferences) {
        try {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 112,
                    new Intent(context, ScheduledReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            // Example: at 09:30 today's 10:00:00 is still ahead, so the first alarm is today; at
            // 10:00:00 or later the <= test moves it to tomorrow. The repeat is inexact, so it may
            // fire some time after the hour.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the launcher once for a shortcut to the given activity.
     */
    public static void createShortCut(Context context, Class<?> activityClass) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The flag is written only after requestPinShortcut returns without an exception, so a
            // failure leaves it unset and the next call asks again.
            if (sharedPreferences.getBoolean("KEY_IS_SHORTCUT_CREATED", false)) {
                return;
            }
            // The activity's class name is the shortcut id, so there is one shortcut per activity
            // class.
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, activityClass.getName())
                    .setShortLabel(context.getString(R.string.app_name))
                    .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
                    .setIntent(new Intent(context, activityClass).setAction(Intent.ACTION_MAIN))
                    .build();
            ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
            sharedPreferences.edit().putBoolean("KEY_IS_SHORTCUT_CREATED", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static View getView(Context context, int layout) {
        // With a null parent, the root's layout_ attributes are not applied; the caller decides
        // the size, as a dialog does.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public static Dialog getTransparentDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The transparent window background lets the view's own shape and corners show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The decor view's token belongs to the whole window, so the keyboard closes whichever
            // view has focus.
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDeviceOnline(Context context) {
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // No active network gives null and reads as offline; a network that is present but not
            // yet connected also counts as offline.
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Whether the device has a locale of the language, so it can show the language's script.
     */
    public static boolean isLanguageSupportedByDevice(String languageCode) {
        // Only the language part is compared, ignoring case, so a code such as "bn" matches any
        // country variant of that language.
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getLanguage().equalsIgnoreCase(languageCode)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTextRecognizerOperational(Context context) {
        // Builds a fresh recognizer on each call; the result is false when its detector is not
        // ready to run on the device.
        return new TextRecognizer.Builder(context).build().isOperational();
    }

    public static int getNotificationIcon() {
        return R.mipmap.ic_launcher;
    }

    public static String getException(Exception e) {
        // The full stack trace, causes included, as one string.
        return Log.getStackTraceString(e);
    }
}
