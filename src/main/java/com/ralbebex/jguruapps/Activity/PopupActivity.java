/*
 * Shows a small popup that looks up one word in the local dictionary database and lists up to 19
 * meanings, with buttons to copy, speak, open full details or turn off copy scanning. onCreate
 * wires the buttons and then opens the DatabaseAccessor on a background thread. Only when that
 * finishes does it read the word from the launching intent, either shared text or the clipboard,
 * and pass it through setText into showMeanings. It then asks for a text-to-speech data check,
 * whose result creates the TextToSpeech engine. showMeanings sets isEnglishMode, which setToLocale
 * later reads to pick the speaking language. onPause and onResume start and stop the floating
 * clipboard service, so its icon is absent only while the popup is in front.
 */
package com.ralbebex.jguruapps.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbebex.jguruapps.R;
import com.ralbebex.jguruapps.bappi.db.DatabaseAccessor;
import com.ralbebex.jguruapps.bappi.ui.ClearableEditText;
import com.ralbebex.jguruapps.bappi.utils.Constants;
import com.ralbebex.jguruapps.bappi.utils.LogUtils;
import com.ralbebex.jguruapps.bappi.utils.Utils;
import com.ralbebex.jguruapps.bappi.viewcontroller.WordDetailsViewController;
import com.ralbebex.jguruapps.utils.FloatingViewAndClipboardService;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;

public class PopupActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    /**
     * Intent extra that controls the disable-copy-scanner button; when the extra is absent it
     * defaults to true and the button is shown.
     */
    public static final String KEY_FROM_COPY_SCANNER_SERVICE = "KEY_FROM_COPY_SCANNER_SERVICE";
    public static final String KEY_POPUP_ACTIVITY_REQUEST_TIME = "KEY_POPUP_ACTIVITY_REQUEST_TIME";
    /**
     * Preference flag that onCreate resets to false as soon as the popup is created.
     */
    public static final String KEY_IS_POPUP_ACTIVITY_PENDING = "KEY_IS_POPUP_ACTIVITY_PENDING";
    public static final String KEY_POPUP_WINDOW_ALERT_COUNT = "KEY_POPUP_WINDOW_ALERT_COUNT";
    /**
     * Request code for the text-to-speech data check; onActivityResult matches on it.
     */
    private static final int CHECK_TTS = 3125;
    private DatabaseAccessor databaseAccessor;
    private ClearableEditText etWord;
    private TextView tvMeaning;
    private View buttonDisableCopyScanner;
    private View buttonSpeak;
    private View buttonCopy;
    /**
     * Last dot-separated segment of the package name; for a package ending in ".ne" it is "ne".
     */
    private String languageCode;
    /**
     * Rewritten by every showMeanings call; picks the lookup table that answered and, in
     * setToLocale, whether to speak English.
     */
    private boolean isEnglishMode;
    /**
     * True when the package name ends with any entry of Constants.ENGLISH_LIKE_CHAR_SET;
     * showMeanings then tries the English lookup first instead of testing the text against a
     * pattern.
     */
    private boolean isCharsetSimilarToEnglish;
    private String packageName;
    /**
     * Current word, kept in step with the edit field; the details and copy buttons use it.
     */
    public String word;
    /**
     * Joined meanings from the last lookup, or null when nothing was found, in which case the copy
     * button does nothing.
     */
    private String meaning;
    private SharedPreferences sharedPreferences;
    /**
     * Stays null until the data check passes in onActivityResult; speaking also needs
     * isTTSSuccess, which only a successful onInit sets.
     */
    private TextToSpeech sTts = null;
    private boolean isTTSSuccess;
    /**
     * Cached speaking locale; ttsLangCode records the language it was chosen for, so setToLocale
     * can skip rescanning the locales.
     */
    public Locale toLocale;
    private String ttsLangCode;
    /**
     * Re-runs the lookup on every edit and keeps word in step with the field, so copy and details
     * use the edited word. On the first setText the watcher is attached only after
     * the text is filled, so that fill does not trigger a second lookup.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {

                word = etWord.getText().toString();
                showMeanings(word);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is logged under "DREG", and the popup keeps whatever had been
        // set up by then.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.popup_activity);
            isTTSSuccess = false;
            meaning = null;
            packageName = getPackageName();
            languageCode = packageName.substring(packageName.lastIndexOf(".") + 1);
            isCharsetSimilarToEnglish = false;
            // Stops at the first suffix that matches.
            for (int i = 0; i < Constants.ENGLISH_LIKE_CHAR_SET.length; i++) {
                if (packageName.endsWith(Constants.ENGLISH_LIKE_CHAR_SET[i])) {
                    isCharsetSimilarToEnglish = true;
                    break;
                }
            }

            etWord = findViewById(R.id.et_word);
            tvMeaning = findViewById(R.id.tv_meaning);
            buttonSpeak = findViewById(R.id.button_text_to_speech);
            buttonCopy = findViewById(R.id.button_copy);
            buttonDisableCopyScanner = findViewById(R.id.button_disable_copy_scanning);

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.edit().putBoolean(KEY_IS_POPUP_ACTIVITY_PENDING, false).apply();

            // Tapping the background around the card closes the popup, as the close button does.
            findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            findViewById(R.id.button_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the current word to DictionaryActivity as ACTION_SEND text, the same
                    // shape getText accepts, then closes the popup.
                    Intent intent = new Intent(PopupActivity.this, DictionaryActivity.class);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, word);
                    startActivity(intent);
                    finish();
                }
            });

            // Only the "yes" answer turns the "COPY_SCANNER_ON_OFF" preference off and lets
            // Utils.manageClipboardAndNotificationbar apply it; "no" does nothing.
            buttonDisableCopyScanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showAlertMessage(PopupActivity.this, getString(R.string.confirmation_disable_copy_scanning), getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        sharedPreferences.edit().putBoolean("COPY_SCANNER_ON_OFF", false).apply();
                                        Utils.manageClipboardAndNotificationbar(PopupActivity.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }
            });

            buttonSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Guards both stages: the engine exists only after the data check passes,
                        // and it can speak only after onInit reports success.
                        if (sTts == null || !isTTSSuccess) {
                            Toast.makeText(PopupActivity.this, R.string.message_configure_text_to_speech_engine_properly, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Picks the locale from the isEnglishMode value left by the last lookup,
                        // so an English word is spoken in English.
                        setToLocale();
                        if (toLocale != null) {

                            sTts.setLanguage(toLocale);

                            final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            final int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                            final int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            // Raises the music stream to half its maximum if it is lower and never
                            // lowers it; for example, with a maximum of 15 the target is 7 by
                            // integer division, so a level of 5 becomes 7 and a level of 10 stays.
                            if (currentVolume < (maxVolume / 2)) {
                                audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
                            }
                            // From Lollipop on, the Bundle form of speak is used to send speech to
                            // the music stream; older devices use the older form with no
                            // parameters. QUEUE_FLUSH cuts off anything still being spoken.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Bundle bundle = new Bundle();
                                bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                                sTts.speak(etWord.getText().toString(), TextToSpeech.QUEUE_FLUSH, bundle, null);
                            } else {
                                sTts.speak(etWord.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                            }

                        } else {
                            // Names "en" in English mode, otherwise the package-derived language
                            // code.
                            Toast.makeText(PopupActivity.this, String.format(getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device), isEnglishMode ? "en" : languageCode), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            buttonCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Copies "word : meaning" only when the last lookup found something.
                        if (meaning != null) {
                            copyText(word + " : " + meaning);
                            Toast.makeText(PopupActivity.this, R.string.copied, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Opens the database off the main thread. Everything that needs it starts from
            // onPostExecute on the main thread, because showMeanings uses databaseAccessor without
            // a null check.
            new AsyncTask<String, String, String>() {

                @Override
                protected String doInBackground(String... params) {
                    try {
                        // If this throws, databaseAccessor stays null and each later lookup fails
                        // inside the catch in showMeanings.
                        databaseAccessor = new DatabaseAccessor(PopupActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(String result) {
                    try {
                        // A popup closed while the database was opening found nothing to close in
                        // onDestroy, so the accessor opened since is closed here.
                        if (isDestroyed()) {
                            if (databaseAccessor != null) {
                                databaseAccessor.closeDB();
                                databaseAccessor = null;
                            }
                            return;
                        }
                        final Intent intent = getIntent();
                        showSharedText(intent);
                        // The popup shows the disable button unless the launcher passed false.
                        buttonDisableCopyScanner.setVisibility(intent.getBooleanExtra(KEY_FROM_COPY_SCANNER_SERVICE, true) ? View.VISIBLE : View.GONE);

                        // Asks the installed engine whether its voice data is present; the answer
                        // comes to onActivityResult under CHECK_TTS.
                        Intent checkIntent = new Intent();
                        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                        startActivityForResult(checkIntent, CHECK_TTS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }
    }

    /**
     * When the floating icon is enabled, no overlay permission is still to be requested, and the
     * service is not running, starts it so the icon returns once the popup leaves the foreground.
     */
    @Override
    public void onPause() {
        try {
            if (sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS) && !Utils.shouldStartOverlayPermissionActivity(this) &&
                    !Utils.isServiceRunning(this, FloatingViewAndClipboardService.class)) {
                startService(new Intent(this, FloatingViewAndClipboardService.class));
            }
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Under the same preference and permission conditions, stops the running floating service
     * while the popup is in front.
     */
    @Override
    public void onResume() {
        try {
            if (sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS) && !Utils.shouldStartOverlayPermissionActivity(this) &&
                    Utils.isServiceRunning(this, FloatingViewAndClipboardService.class)) {
                stopService(new Intent(this, FloatingViewAndClipboardService.class));
            }
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A popup that is already open takes the new intent's text and looks it up again.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        showSharedText(newIntent);
    }

    /**
     * The database and the engine are released in separate try blocks, so a failure closing the
     * database still lets the engine shut down.
     */
    @Override
    public void onDestroy() {
        try {
            if (databaseAccessor != null) {
                databaseAccessor.closeDB();
                databaseAccessor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sTts != null) {
                sTts.shutdown();
                sTts = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Picks the lookup table, queries it with the history limit from preferences (default 1000),
     * and shows the joined meanings. For English-like charsets the English lookup runs first, and
     * a result longer than one entry counts as a hit; otherwise the other-language lookup is used.
     * For other charsets the WordDetailsViewController.pEng pattern alone decides. A result with a
     * length of 1 or less counts as no meaning.
     */
    public void showMeanings(String text) {
        try {

            int maxNumberOfHistoryEntry = sharedPreferences.getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", 1000);

            JSONArray jsonArray = null;
            if (isCharsetSimilarToEnglish) {
                jsonArray = databaseAccessor.getDataFromWordForPopup(text, maxNumberOfHistoryEntry);
                if (jsonArray.length() > 1) {
                    isEnglishMode = true;
                } else {
                    isEnglishMode = false;
                    jsonArray = databaseAccessor.getDataFromOtherWordForPopup(text, maxNumberOfHistoryEntry);
                }
            } else {
                isEnglishMode = WordDetailsViewController.pEng.matcher(text).find();
                if (isEnglishMode) {
                    jsonArray = databaseAccessor.getDataFromWordForPopup(text, maxNumberOfHistoryEntry);
                } else {
                    jsonArray = databaseAccessor.getDataFromOtherWordForPopup(text, maxNumberOfHistoryEntry);
                }
            }

            // Cleared before each lookup so that an earlier meaning is never shown or copied for a
            // new word.
            meaning = null;
            // Index 0 is skipped; meanings start at index 1, at most 19 of them
            if (jsonArray != null && jsonArray.length() > 1) {
                // For example, a result of length 25 yields entries 1 to 19 joined by ", ", and a
                // result of length 3 yields entries 1 and 2.
                for (int i = 1; i < Math.min(jsonArray.length(), 20); i++) {
                    if (meaning == null) {
                        meaning = jsonArray.getString(i);
                    } else {
                        meaning += ", " + jsonArray.getString(i);
                    }
                }


            }
            // Shows an empty field when nothing was found.
            tvMeaning.setText(meaning == null ? "" : meaning);
        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }

    }

    /**
     * Allows up to 20 retries.
     */
    public void showSharedText(Intent intent) {
        showSText(intent, 20);
    }

    /**
     * Retries every 50 ms while getText returns null, so 20 tries wait about one second; after the
     * last try the field is cleared with an empty string. A null comes from an unrecognized
     * action, a send intent without text, or a clipboard read that gives null.
     */
    public void showSText(final Intent intent, final int maxTry) {
        try {

            String text = getText(intent);
            if (text != null) {
                setText(text);
            } else {
                if (maxTry > 0) {
                    // Posting through the edit field runs each retry on the main thread.
                    etWord.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSText(intent, maxTry - 1);
                        }
                    }, 50);
                } else {
                    setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets word, fills the field, moves the cursor to the end, runs the lookup, and only then
     * attaches the watcher.
     */
    private void setText(String text) {
        try {
            word = text;
            etWord.setText(text);
            etWord.setSelection(etWord.length());
            showMeanings(word);

            etWord.addTextChangedListener(textWatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns EXTRA_TEXT for ACTION_SEND, the clipboard text for the app's clipboard-popup action,
     * and null for any other action. It also returns null when an exception is caught, such as a
     * send intent with no extras at all, where info is null.
     */
    private String getText(Intent intent) {
        try {
            Bundle info = intent.getExtras();
            String text = null;

            String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action)) {
                if (info.containsKey(Intent.EXTRA_TEXT))
                    text = info.getString(Intent.EXTRA_TEXT);
            }
            else if ("com.ralbebex.jguruapps.action.clipboard_popup".equals(action)) {
                text = Utils.getClipboardText(this, sharedPreferences);
            } else {
                return null;
            }
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores "LAST_COPY_TIME" with commit, which writes synchronously, before the clip changes;
     * the clip has an empty label.
     */
    public void copyText(String text) throws Exception {
        sharedPreferences.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis()).commit();

        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip =
                ClipData.newPlainText("",
                        text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Resolves database files through the Application context, so the popup uses the same path as
     * the rest of the app.
     */
    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

    /**
     * Chooses a device locale for speaking: "en" in English mode, otherwise the package language,
     * with "ne" spoken as "hi". A locale with full country and variant support overrides an
     * earlier partial match, and the scan stops early when that locale is also the device default.
     * Partial matches are kept only if nothing was chosen yet. If nothing matches, toLocale stays
     * null and the speak button shows the "not found" message.
     */
    public void setToLocale() {
        try {
            String ttsLang = isEnglishMode ? "en"
                    : ("ne".equals(languageCode) ? "hi" : languageCode);
            if (ttsLang.equals(ttsLangCode) && toLocale != null) {
                return;
            }
            final Locale defaultLocale = Locale.getDefault();
            Locale[] availableLocales = Locale.getAvailableLocales();
            // Cleared before the scan so that a failed scan does not leave a locale from another
            // language.
            toLocale = null;
            for (int i = 0; i < availableLocales.length; i++) {
                if (ttsLang.equalsIgnoreCase(availableLocales[i].getLanguage())) {
                    final int result = sTts.isLanguageAvailable(availableLocales[i]);
                    if (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                        toLocale = availableLocales[i];
                        ttsLangCode = ttsLang;
                        if (defaultLocale.equals(availableLocales[i])) {
                            break;
                        }
                    } else if (result == TextToSpeech.LANG_AVAILABLE ||
                            result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                        if (toLocale == null) {
                            toLocale = availableLocales[i];
                            ttsLangCode = ttsLang;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a successful start shows the speak button and allows speaking; on failure nothing
     * changes.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            isTTSSuccess = true;
            buttonSpeak.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the engine only when the data check passed, with this activity as both its context
     * and its init listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHECK_TTS && resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            try {
                sTts = new TextToSpeech(this, this);
            } catch (Exception e) {
                LogUtils.log(PopupActivity.this, e);
            }
        }
    }

}
