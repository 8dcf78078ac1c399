package com.ralbebex.jguruapps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ralbebex.jguruapps.Activity.DictionaryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app's screens under Robolectric as Android would, with the background tasks run at once.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs AsyncTasks in place, so each task's result is posted as soon as it is started. */
    public static void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what is posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts DictionaryActivity with the intent, the first-run dialog already answered unless
     * firstRun, and returns once the database task has built the tabs.
     */
    public static ActivityController<DictionaryActivity> startDictionary(Intent intent, boolean firstRun) {
        runTasksInPlace();
        if (!firstRun) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 5).commit();
        }
        ActivityController<DictionaryActivity> controller =
                Robolectric.buildActivity(DictionaryActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static ActivityController<DictionaryActivity> startDictionary() {
        return startDictionary(new Intent(RuntimeEnvironment.getApplication(), DictionaryActivity.class), false);
    }
}
