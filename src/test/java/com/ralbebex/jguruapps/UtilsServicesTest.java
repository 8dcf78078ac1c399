/*
 * Robolectric tests of clipboard lookups and the features around them: the first-run dialog, the
 * three clipboard services, the floating icon, the popup, the word-of-the-day alarm and
 * notification, and runtime permission prompts. Helpers put text on the shared clipboard, set
 * ActivityManager's running-service list, and read the application's queues of started activities
 * and of started or stopped services. Reading a queue consumes its entries, so later assertions
 * see only what happened after. Preferences such as LAST_COPY_TIME and
 * SHOW_MEANING_AS_POPUP_ON_COPY are written directly to set the state the services read.
 */
package com.ralbebex.jguruapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralbebex.jguruapps.Activity.DictionaryActivity;
import com.ralbebex.jguruapps.Activity.PopupActivity;
import com.ralbebex.jguruapps.bappi.db.DatabaseAccessor;
import com.ralbebex.jguruapps.utils.CopyScannerService;
import com.ralbebex.jguruapps.utils.FloatingViewAndClipboardService;
import com.ralbebex.jguruapps.utils.NotificationAndClipboardService;
import com.ralbebex.jguruapps.utils.ScheduledReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The first-run choices, copy to search through each clipboard service, the floating icon, the
 * popup, the word of the day and the permission requests.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsServicesTest {
    /**
     * The application whose start and stop queues assertOpened and drain read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences, the same store the first-run dialog and the services read and
     * write.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        // Clipboard listeners react to the change; idle runs what they posted so any screen they
        // open is queued.
        TestSupport.idle();
    }

    /** Makes ActivityManager list the given services as running. */
    private void running(Class<?>... services) {
        // Each entry carries only its component; the shadow ActivityManager reports exactly this
        // list as the running services.
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Asserts the next started activity is the given one with the text (null: none started). */
    private Intent assertOpened(Class<?> activity, String text) {
        // Takes the next started activity off the application's queue. A null activity means none
        // may have been started.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (activity == null) {
            assertNull(next);
            return null;
        }
        assertEquals(activity.getName(), next.getComponent().getClassName());
        // The text is null for intents started without EXTRA_TEXT.
        assertEquals(text, next.getStringExtra(Intent.EXTRA_TEXT));
        return next;
    }

    /**
     * Empties the stopped or started service queue and returns the class names in order, so the
     * queue is clear for later checks.
     */
    private List<String> drain(boolean stopped) {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /** Starts the dictionary for the first time and answers the first-run dialog. */
    private ActivityController<DictionaryActivity> firstRun(boolean notificationBarIcon) {
        // true leaves the first-run dialog unanswered so that it shows.
        ActivityController<DictionaryActivity> controller = TestSupport.startDictionary(
                new Intent(app, DictionaryActivity.class), true);
        // Denies the overlay permission, so choosing the floating icon leads to its settings
        // screen.
        ShadowSettings.setCanDrawOverlays(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.check_box_show_icon_on_notification_bar)).setChecked(notificationBarIcon);
        // Confirms the dialog; idle runs the work the answer posted.
        dialog.findViewById(R.id.button_positive).performClick();
        TestSupport.idle();
        return controller;
    }

    @Test
    public void firstRunChoicesAreSavedAndActedOn() {
        firstRun(false);
        assertFalse(prefs.getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", true));
        assertTrue(prefs.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", false));
        assertTrue(prefs.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", false));
        // The start showed the icon (on until answered); the answer took it away.
        assertTrue(drain(false).contains(NotificationAndClipboardService.class.getName()));
        assertTrue(drain(true).contains(NotificationAndClipboardService.class.getName()));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Word of the day on schedules a daily repeating alarm whose PendingIntent targets
        // ScheduledReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(ScheduledReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The floating icon was chosen without the overlay permission: its settings screen opens.
        Intent overlay = shadowOf(app).getNextStartedActivity();
        // Skips other started activities until the overlay settings screen; if none is queued,
        // overlay becomes null and the test fails.
        while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(overlay.getAction())) {
            overlay = shadowOf(app).getNextStartedActivity();
        }
    }

    @Test
    public void notificationServiceShowsIconAndLooksUpCopies() {
        // create() then startCommand with flags 0 and start id 1, the order the system calls them
        // in.
        NotificationAndClipboardService service = Robolectric.buildService(NotificationAndClipboardService.class)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The service runs in the foreground under notification id 131 and is marked ongoing.
        assertEquals(131, shadowOf(service).getLastForegroundNotificationId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // A copy well after the app's own last copy is the user's.
        prefs.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis() - 5000).commit();
        // With LAST_COPY_TIME 5 seconds in the past, this copy counts as the user's.
        copy("apple");
        // The default opens PopupActivity with ACTION_SEND; the next check makes sure only one
        // screen was started.
        assertEquals(Intent.ACTION_SEND, assertOpened(PopupActivity.class, "apple").getAction());
        assertOpened(null, null);

        // With the popup setting off, a copy opens the dictionary instead.
        prefs.edit().putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false).commit();
        copy("book");
        assertOpened(DictionaryActivity.class, "book");

        prefs.edit().putBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", false).commit();
        // With the icon setting off, a new start command makes the service stop itself.
        service.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void copyScannerLooksUpCopiesOnlyWhileNoOtherServiceListens() {
        // Only CopyScannerService is listening here, so it opens the screens for these copies.
        Robolectric.buildService(CopyScannerService.class).create();
        copy("apple");
        assertOpened(PopupActivity.class, "apple");
        prefs.edit().putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false).commit();
        copy("book");
        assertOpened(DictionaryActivity.class, "book");

        // With every clipboard service listening, one copy still opens one screen.
        Robolectric.buildService(NotificationAndClipboardService.class).create().startCommand(0, 1);
        // Both services now show as running, which the services can read to decide which one
        // handles a copy.
        running(CopyScannerService.class, NotificationAndClipboardService.class);
        copy("sun");
        // One copy opens exactly one dictionary, not one per listener.
        assertOpened(DictionaryActivity.class, "sun");
        assertOpened(null, null);
        Robolectric.buildService(FloatingViewAndClipboardService.class).create();
        // With all three listed as running, a copy still opens exactly one screen.
        running(CopyScannerService.class, NotificationAndClipboardService.class, FloatingViewAndClipboardService.class);
        copy("moon");
        assertOpened(DictionaryActivity.class, "moon");
        assertOpened(null, null);
    }

    @Test
    public void floatingIconFollowsDictionaryAndOpensPopupOrDictionary() {
        // Icon on and no overlay permission: the start opens the permission screen once.
        ShadowSettings.setCanDrawOverlays(false);
        // The icon setting is on by default, so this start leads to the overlay screen because the
        // permission is denied.
        ActivityController<DictionaryActivity> controller = TestSupport.startDictionary();
        int overlayScreens = 0;
        Intent started;
        // Reads every started activity and counts the overlay settings screens among them.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            overlayScreens += Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(started.getAction()) ? 1 : 0;
        }
        assertEquals(1, overlayScreens);
        // Clears started services so the next check sees only the one started on pause.
        drain(false);
        ShadowSettings.setCanDrawOverlays(true);
        // With the permission now granted, leaving the dictionary starts the floating icon
        // service.
        controller.pause();
        assertEquals(FloatingViewAndClipboardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The service is marked running before resume, because resuming stops it only once it
        // shows as running.
        running(FloatingViewAndClipboardService.class);
        controller.resume();
        assertEquals(FloatingViewAndClipboardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        copy("tree");
        // Clears whatever the copy opened so the checks below see only the icon's own start.
        shadowOf(app).clearNextStartedActivities();
        FloatingViewAndClipboardService service = Robolectric.buildService(FloatingViewAndClipboardService.class).create().get();
        View icon = service.mFloatingView.findViewById(R.id.root_container);
        // Down at (10, 10) and up at (12, 11) moves only 2 and 1 pixels, and the popup it opens
        // shows this counts as a tap.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 11, 0));
        // The tap opens the popup without EXTRA_TEXT; the popup reads "tree" from the clipboard
        // itself.
        Intent tap = assertOpened(PopupActivity.class, null);
        TestSupport.runTasksInPlace();
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, tap).setup().get();
        TestSupport.idle();
        assertEquals("tree", ((TextView) popup.findViewById(R.id.et_word)).getText().toString());
        // The disable-scanning button is hidden in the popup opened from the icon.
        assertEquals(View.GONE, popup.findViewById(R.id.button_disable_copy_scanning).getVisibility());
        shadowOf(app).clearNextStartedActivities();

        // A direct onActionUp call with these arguments opens the dictionary with the
        // clipboard_popup action instead of the popup.
        service.onActionUp(0, 0, 800);
        assertEquals("com.ralbebex.jguruapps.action.clipboard_popup", assertOpened(DictionaryActivity.class, null).getAction());
        // The close button on the floating view stops the service.
        service.mFloatingView.findViewById(R.id.buttonClose).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void popupShowsMeaningCopiesOpensDetailsAndDisablesCopyScanning() {
        TestSupport.startDictionary();
        // Starts the notification service, then clears the activity and service queues so later
        // drains see only what the popup causes.
        Robolectric.buildService(NotificationAndClipboardService.class).create().startCommand(0, 1);
        shadowOf(app).clearNextStartedActivities();
        drain(false);
        // The popup's lookup then runs at once, so tv_meaning is filled after idle.
        TestSupport.runTasksInPlace();
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "book")).setup().get();
        TestSupport.idle();
        assertEquals("বই, পুস্তক", ((TextView) popup.findViewById(R.id.tv_meaning)).getText().toString());
        shadowOf(popup).clearNextStartedActivities();

        // The app's own copy opens no second popup.
        popup.findViewById(R.id.button_copy).performClick();
        // A copy puts "word : meaning" on the clipboard.
        assertEquals("book : বই, পুস্তক", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertOpened(null, null);
        // An edited word is looked up, copied and opened in place of the shared one.
        ((TextView) popup.findViewById(R.id.et_word)).setText("apple");
        // The edited word is looked up again and its meaning copied, as the clipboard text shows.
        popup.findViewById(R.id.button_copy).performClick();
        assertEquals("apple : আপেল", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        popup.findViewById(R.id.button_disable_copy_scanning).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming turns copy scanning off, stops CopyScannerService and starts
        // NotificationAndClipboardService again, as the drains below show.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(prefs.getBoolean("COPY_SCANNER_ON_OFF", true));
        assertTrue(drain(true).contains(CopyScannerService.class.getName()));
        assertTrue(drain(false).contains(NotificationAndClipboardService.class.getName()));
        // LAST_COPY_TIME 0 keeps this copy from being treated as the app's own, so no screen
        // opening is due to scanning being off.
        prefs.edit().putLong("LAST_COPY_TIME", 0).commit();
        copy("sun");
        assertOpened(null, null);

        popup.findViewById(R.id.button_details).performClick();
        // Details opens the dictionary with ACTION_SEND for the edited word "apple", not the
        // shared "book", and closes the popup.
        assertEquals(Intent.ACTION_SEND, assertOpened(DictionaryActivity.class, "apple").getAction());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void wordOfTheDayNotificationOpensItsWord() throws Exception {
        ActivityController<DictionaryActivity> controller = firstRun(true);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // Firing the alarm's PendingIntent and idling delivers the broadcast to ScheduledReceiver.
        alarm.operation.send();
        TestSupport.idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(111);
        // On Android 8 and later a notification shows only on an existing channel, so that channel
        // must have been created.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // A separate accessor reads the day's word and is closed afterwards.
        DatabaseAccessor db = new DatabaseAccessor(app);
        String word = db.getWordOfTheDay();
        db.closeDB();
        // The notification text shows the word in single quotes.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("'" + word + "'"));

        // newIntent hands the content intent to the running activity, as a tap on the notification
        // would.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        TestSupport.idle();
        assertEquals(word, ((TextView) controller.get().findViewById(R.id.tv_word)).getText().toString());
        // Opening the word cancels notification 111.
        assertNull(shadowOf(manager).getNotification(111));
    }

    @Test
    public void storageIsAskedAtStartAndDictionaryStillOpens() {
        DictionaryActivity dictionary = TestSupport.startDictionary().get();
        ShadowActivity.PermissionsRequest storage = shadowOf(dictionary).getLastRequestedPermission();
        // The start asks for write then read external storage in one request.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, storage.requestedPermissions[1]);
        // The dictionary still finishes loading while the request is unanswered.
        assertEquals(1, dictionary.mainViewAnimator.getDisplayedChild());
    }

    @Test
    public void cameraDeclinedBeforeIsExplainedFirst() {
        // Storage granted: no start-up request is left waiting for an answer.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DictionaryActivity dictionary = TestSupport.startDictionary().get();
        // Marks camera as declined before, so tapping OCR shows the explanation first.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        dictionary.findViewById(R.id.ib_ocr).performClick();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permissions), shadowOf(rationale).getTitle().toString());
        // The message starts with the accessing_camera text; startsWith allows more text to
        // follow.
        assertTrue(shadowOf(rationale).getMessage().toString().startsWith(app.getString(R.string.accessing_camera)));
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // Declining makes no request; with storage granted, nothing else was requested, so the
        // last request is null.
        assertNull(shadowOf(dictionary).getLastRequestedPermission());

        dictionary.findViewById(R.id.ib_ocr).performClick();
        // Accepting the explanation requests CAMERA with REQUEST_ID_CAMERA_PERMISSIONS.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        ShadowActivity.PermissionsRequest camera = shadowOf(dictionary).getLastRequestedPermission();
        assertEquals(DictionaryActivity.REQUEST_ID_CAMERA_PERMISSIONS, camera.requestCode);
        assertEquals(Manifest.permission.CAMERA, camera.requestedPermissions[0]);
        // The explanation dialog is no longer showing after the request.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
