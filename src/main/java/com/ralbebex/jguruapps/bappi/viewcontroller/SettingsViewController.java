/*
 * Shows the settings screen of one tab and writes each change straight to the activity's shared
 * preferences. It then pushes the change into the running DictionaryActivity so it takes effect at
 * once; the app font is the exception and restarts the app. Check boxes are handled by
 * onCheckedChanged and buttons by onClick. The list-style settings all go through choose, which
 * opens a single-choice dialog and hands the picked index to a lambda that indexes the same
 * constant array the labels were built from. Picking a custom background leaves the screen, and
 * the image comes back through onActivityResult.
 */
package com.ralbebex.jguruapps.bappi.viewcontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ralbebex.jguruapps.Activity.DictionaryActivity;
import com.ralbebex.jguruapps.R;
import com.ralbebex.jguruapps.bappi.utils.Utils;
import com.ralbebex.jguruapps.tab.AbstractViewController;

import java.io.InputStream;
import java.util.Arrays;

/**
 * The settings tab. Each item writes what DictionaryActivity reads and applies it at once.
 */
public class SettingsViewController extends AbstractViewController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for the image picker; the activity routes a result with this code back to this
     * controller's onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 3101;
    /**
     * A dialog item's index is also the index into its array here, so the labels and the values
     * written stay in step.
     */
    private static final int[] SUGGESTION_COUNTS = {5, 10, 15, 20};
    private static final int[] HISTORY_SIZES = {100, 500, 1000, 5000};
    /**
     * Kept in ascending order because chooseFontFactor finds the stored value with
     * Arrays.binarySearch, which needs a sorted array.
     */
    private static final float[] FONT_FACTORS = {0.75f, 1f, 1.25f, 1.5f, 2f};

    private final DictionaryActivity activity;

    public SettingsViewController(TabRootManager manager) {
        activity = manager.activity;
        // Inflated without attaching; the tab root manager adds the view to its ViewAnimator when
        // this controller is pushed.
        view = manager.inflater.inflate(R.layout.vc_settings, manager.viewAnimator, false);
        SharedPreferences sp = activity.getSharedPreferences();
        // The two clipboard settings count as on when never stored; the other two boxes take the
        // activity's current state.
        initCheckBox(R.id.cb_copy_to_search, sp.getBoolean("COPY_SCANNER_ON_OFF", true));
        initCheckBox(R.id.cb_popup_on_copy, sp.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true));
        initCheckBox(R.id.cb_keep_screen_on, activity.isKeepScreenOn());
        initCheckBox(R.id.cb_camera_search, activity.isOCREnabled());
        // Every button shares this controller as its click listener, and onClick tells them apart
        // by id.
        int[] buttons = {R.id.btn_icons, R.id.btn_words_in_suggestion, R.id.btn_history_entries, R.id.btn_background,
                R.id.btn_app_font, R.id.btn_english_size, R.id.btn_other_size, R.id.btn_tts, R.id.btn_reset};
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    private void initCheckBox(int id, boolean checked) {
        CheckBox cb = view.findViewById(id);
        // The box is checked before the listener is attached, so setting the initial state does
        // not run onCheckedChanged and write the value back.
        cb.setChecked(checked);
        cb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            // Each case stores the new value with apply and then updates the live activity; any
            // exception is printed, and the box stays as the user left it.
            SharedPreferences.Editor editor = activity.getSharedPreferences().edit();
            switch (buttonView.getId()) {
                case R.id.cb_copy_to_search:
                    editor.putBoolean("COPY_SCANNER_ON_OFF", isChecked).apply();
                    // The preference is written first, and then the activity's clipboard and
                    // notification handling is run again.
                    Utils.manageClipboardAndNotificationbar(activity);
                    break;
                case R.id.cb_popup_on_copy:
                    editor.putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", isChecked).apply();
                    break;
                case R.id.cb_keep_screen_on:
                    editor.putBoolean("KEY_KEEP_SCREEN_ON", isChecked).apply();
                    activity.setKeepScreenOn(isChecked);
                    activity.keepScreenOn(isChecked);
                    break;
                case R.id.cb_camera_search:
                    editor.putBoolean("KEY_ENABLE_OCR", isChecked).apply();
                    activity.setOCREnabled(isChecked);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        final SharedPreferences sp = activity.getSharedPreferences();
        switch (v.getId()) {
            case R.id.btn_icons:
                activity.showInitialMessage(true);
                break;
            case R.id.btn_words_in_suggestion:
                // The current count's position is checked; a count outside 5, 10, 15 and 20 makes
                // indexOf return -1, and no item starts checked.
                choose(R.string.words_in_suggestion_setting, labels(SUGGESTION_COUNTS),
                        indexOf(SUGGESTION_COUNTS, activity.getNumberOfWordsInSuggestion()), (d, i) -> {
                            sp.edit().putInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", SUGGESTION_COUNTS[i]).apply();
                            activity.setNumberOfWordsInSuggestion(SUGGESTION_COUNTS[i]);
                        });
                break;
            case R.id.btn_history_entries:
                choose(R.string.history_entries_setting, labels(HISTORY_SIZES),
                        indexOf(HISTORY_SIZES, activity.getMaximimNumberOfHistoryEntries()),
                        (d, i) -> activity.setMaximimNumberOfHistoryEntries(HISTORY_SIZES[i]));
                break;
            case R.id.btn_background:
                // These are the built-in background names plus one extra last entry for picking an
                // image. With four built-in names, indexes 0 to 3 set a built-in background and
                // index 4 opens the picker.
                String[] names = Arrays.copyOf(DictionaryActivity.BACKGROUND_NAMES, DictionaryActivity.BACKGROUND_NAMES.length + 1);
                names[names.length - 1] = activity.getString(R.string.pick_image);
                choose(R.string.background_setting, names,
                        sp.getInt("KEY_BACKGROUND_TYPE", 0) == 0 ? activity.getBackgroundIndex() : names.length - 1, (d, i) -> {
                            if (i < DictionaryActivity.BACKGROUND_NAMES.length) {
                                activity.setBackgroundIndex(i, true);
                            } else {
                                // Passing this controller with the request code makes the picked
                                // image arrive later in this controller's onActivityResult.
                                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                                        REQUEST_PICK_IMAGE, this);
                            }
                        });
                break;
            case R.id.btn_app_font:
                choose(R.string.app_font_setting, activity.getResources().getStringArray(R.array.app_fonts),
                        sp.getInt("KEY_APP_FONT", 2), (d, i) -> {
                            // commit writes synchronously, so the new font is stored before
                            // restartApp runs; an apply could still be pending at that point.
                            sp.edit().putInt("KEY_APP_FONT", i).commit();
                            activity.restartApp();
                        });
                break;
            case R.id.btn_english_size:
                // Both size buttons share chooseFontFactor and differ only in the preference key.
                chooseFontFactor(R.string.english_size_setting, "KEY_FONT_FACTOR_ENGLISH");
                break;
            case R.id.btn_other_size:
                chooseFontFactor(R.string.other_size_setting, "KEY_FONT_FACTOR_BENGALI");
                break;
            case R.id.btn_tts:
                activity.checkTTSEngine();
                break;
            case R.id.btn_reset:
                // The user is asked first; only Yes resets the database, and No passes no
                // listener.
                Utils.showAlertMessage(activity, activity.getString(R.string.reset_confirm), activity.getString(R.string.yes),
                        (d, i) -> activity.resetDatabase(), activity.getString(R.string.no), null);
                break;
        }
    }

    private void chooseFontFactor(int title, final String key) {
        String[] labels = new String[FONT_FACTORS.length];
        for (int i = 0; i < labels.length; i++) {
            // Labels are percentages: 0.75 times 100 rounds to 75 and gives "75%", and 1.25 gives
            // "125%".
            labels[i] = Math.round(FONT_FACTORS[i] * 100) + "%";
        }
        // A key never stored counts as 1, the "100%" item at index 1.
        float factor = activity.getSharedPreferences().getFloat(key, 1f);
        // The stored factor is found by exact float match, so a stored 1.5 checks index 3. After a
        // choice, both font sizes are set up again whichever key changed.
        choose(title, labels, Arrays.binarySearch(FONT_FACTORS, factor), (d, i) -> {
            activity.getSharedPreferences().edit().putFloat(key, FONT_FACTORS[i]).apply();
            activity.initEngFontSize();
            activity.initOtherFontSize();
        });
    }

    /**
     * A single-choice list; a choice closes it and is handed to the listener.
     */
    private void choose(int title, String[] items, int checked, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setTitle(title).setSingleChoiceItems(items, checked, (d, i) -> {
            // The dialog closes before the listener runs, so a listener that opens another screen
            // or restarts the app does not leave it showing.
            d.dismiss();
            listener.onClick(d, i);
        }).show();
    }

    /**
     * Turns each number into its decimal text, so {5, 10} becomes "5" and "10".
     */
    private static String[] labels(int[] values) {
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = String.valueOf(values[i]);
        }
        return labels;
    }

    /**
     * A linear search for the first equal value, returning -1 when the value is absent; the dialog
     * then starts with no item checked.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The picked image becomes the background.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this controller's picker request with an OK result and returned data is handled; a
        // cancel or another request code is ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // The content URI from the picker is read through the content resolver and decoded
                // into the background bitmap; any failure is printed, and the background stays as
                // it was.
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                activity.setBackgroundImage(BitmapFactory.decodeStream(in));
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
