/*
 * Robolectric tests that drive DictionaryActivity's four tabs as a user would: search and results
 * on tab 0, favourites on 1, history on 2, settings on 3, plus the drawer, back, speech, and share
 * and copy. Helpers take each tab's top screen from its TabRootManager animator and flatten its
 * TextViews into newline-separated text, so assertions compare what is on screen. Started-activity
 * queues are read through forResult and shadowOf, and each read consumes entries. Back is
 * simulated through finish(), which the app overrides to pop a screen before closing.
 */
package com.ralbebex.jguruapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ralbebex.jguruapps.Activity.DictionaryActivity;
import com.ralbebex.jguruapps.Activity.SplashActivity;
import com.ralbebex.jguruapps.bappi.viewcontroller.TabRootManager;
import com.ralbebex.jguruapps.utils.CopyScannerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The four tabs: search, word details, favorites, history, settings, the drawer and back.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Starts with the default intent and the first-run dialog already answered, and returns once
     * the tabs are built.
     */
    private static DictionaryActivity start() {
        return TestSupport.startDictionary().get();
    }

    /** The screen on top of the tab. */
    private static View top(DictionaryActivity a, int tab) {
        // Each tab keeps its own stack of screens in its manager's animator; the current view is
        // the top of that stack, so after opening details it is the details screen, not the list.
        return ((TabRootManager) a.tabRootManagers.get(tab)).viewAnimator.getCurrentView();
    }

    /** Every text shown in the view, one a line. */
    private static String texts(View v) {
        // Walks the tree depth first; EditText and CheckBox extend TextView, so their text counts
        // too. Empty text adds no line, so "water", "" and "noun" give "water\nnoun\n".
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            return text.length() > 0 ? text + "\n" : "";
        }
        StringBuilder sb = new StringBuilder();
        // Leaf views that are not TextViews add nothing.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Copies the adapter's items in position order so they can be compared with a List by equals.
     */
    private static List<Object> items(ListAdapter adapter) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /** Types the word into the home search and presses the keyboard's search key. */
    private static void search(DictionaryActivity a, String word) {
        // Switching to tab 0 first makes sure the home search box is on screen before it is found
        // and used.
        a.setCurrentTab(0);
        EditText et = a.findViewById(R.id.et_search);
        et.setText(word);
        // Sends the search key's editor action straight to the field, which runs the same listener
        // a keyboard press would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Robolectric's Activity.onBackPressed marks the activity finished itself; on a device it
     * calls finish(), which the app overrides to go back a screen first.
     */
    private static void back(DictionaryActivity a) {
        a.finish();
    }

    /** The next activity started for a result with the action, skipping others. */
    private static ShadowActivity.IntentForResult forResult(DictionaryActivity a, String action) {
        // Pulls entries off the queue of activities started for a result and drops those with
        // other actions; it returns null once the queue is empty. Dropped entries are gone for
        // later calls.
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(a).getNextStartedActivityForResult();
        } while (next != null && !action.equals(next.intent.getAction()));
        return next;
    }

    private static ListView list(DictionaryActivity a, int tab) {
        a.setCurrentTab(tab);
        // The cast holds only while the tab's list is on top; after an item is opened, back() must
        // pop the details first.
        return (ListView) top(a, tab);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Picks an item of the latest single-choice dialog. */
    private static void choose(int index) {
        // Clicks the item by index, then idle() delivers what the click posted.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        TestSupport.idle();
    }

    @Test
    public void typingShowsSuggestionsAndChosenWordShowsMeaningsByPartOfSpeech() {
        DictionaryActivity a = start();
        ((EditText) a.findViewById(R.id.et_search)).setText("w");
        ListView suggestions = a.findViewById(R.id.lv_suggestions);
        // The "w" prefix gives its matches in alphabetical order.
        assertEquals(Arrays.asList("water", "write"), items(suggestions.getAdapter()));
        ((EditText) a.findViewById(R.id.et_search)).setText("b");
        assertEquals(Arrays.asList("bad", "beautiful", "big", "bird", "book"), items(suggestions.getAdapter()));
        // Caps suggestions at 2, which applies to the next text change.
        a.setNumberOfWordsInSuggestion(2);
        ((EditText) a.findViewById(R.id.et_search)).setText("bi");
        // With the cap, "bi" still gives both of its matches.
        assertEquals(Arrays.asList("big", "bird"), items(suggestions.getAdapter()));
        ((EditText) a.findViewById(R.id.et_search)).setText("b");
        // "b" now gives only the first two of the five words it listed before.
        assertEquals(Arrays.asList("bad", "beautiful"), items(suggestions.getAdapter()));
        ((EditText) a.findViewById(R.id.et_search)).setText("জ");
        // Bangla prefixes are suggested from the Bangla side of the dictionary.
        assertEquals(Arrays.asList("জল", "জল দেওয়া"), items(suggestions.getAdapter()));

        ((EditText) a.findViewById(R.id.et_search)).setText("wa");
        // Position 0 is the first suggestion for "wa". The details text then follows the pattern
        // of word, then each part of speech followed by its meanings joined by ", ".
        suggestions.performItemClick(null, 0, 0);
        // startsWith is used because the details screen shows more text after these lines.
        assertTrue(texts(top(a, 0)).startsWith("water\nnoun\nপানি, জল\nverb\nজল দেওয়া\n"));
    }

    @Test
    public void unknownWordSaysNothingFoundAndBanglaTextIsLookedUpInReverse() {
        DictionaryActivity a = start();
        search(a, "qwerty");
        // The not-found message is the nothing_found string formatted with the query.
        assertTrue(texts(top(a, 0)).contains(a.getString(R.string.nothing_found, "qwerty")));
        search(a, "জল");
        // A Bangla search lists the English words under their parts of speech, the reverse of an
        // English search.
        assertTrue(texts(top(a, 0)).startsWith("জল\nnoun\nwater\n"));
    }

    @Test
    public void sharedTextOpensHomeTabWithItsMeaning() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictionaryActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "book");
        // The plain-text share comes in as ACTION_SEND with EXTRA_TEXT; false skips the first-run
        // dialog.
        DictionaryActivity a = TestSupport.startDictionary(intent, false).get();
        assertEquals(0, a.getCurrentTab());
        // The shared word is placed into the home search box as well as looked up.
        assertEquals("book", ((EditText) a.findViewById(R.id.et_search)).getText().toString());
        assertTrue(texts(top(a, 0)).contains("বই, পুস্তক"));
    }

    @Test
    public void favouriteMarkedInDetailsShowsInFavoritesTabAndUnmarkingRemovesIt() {
        DictionaryActivity a = start();
        // A new database starts with an empty favourites list.
        assertEquals(0, list(a, 1).getCount());
        search(a, "apple");
        // Ticks the star on the details screen that search(a, "apple") pushed onto tab 0.
        click(top(a, 0), R.id.cb_favorite);

        ListView favorites = list(a, 1);
        assertEquals(Arrays.asList("apple"), items(favorites.getAdapter()));
        // Opening a favourite pushes a details screen onto tab 1's own stack, so top(a, 1) becomes
        // that screen.
        favorites.performItemClick(null, 0, 0);
        View details = top(a, 1);
        assertTrue(texts(details).contains("আপেল"));
        CheckBox star = details.findViewById(R.id.cb_favorite);
        assertTrue(star.isChecked());
        star.performClick();
        // Unticking the star removed the word; back pops the details so list(a, 1) is a ListView
        // again, now empty.
        back(a);
        assertEquals(0, list(a, 1).getCount());
    }

    @Test
    public void historyTabListsLookedUpWordsNewestFirst() {
        DictionaryActivity a = start();
        search(a, "sun");
        search(a, "moon");
        // History lists words newest first.
        assertEquals(Arrays.asList("moon", "sun"), items(list(a, 2).getAdapter()));
        // Looking up "sun" again moves it to the front, so [moon, sun] becomes [sun, moon] with no
        // duplicate.
        search(a, "sun");
        ListView history = list(a, 2);
        assertEquals(Arrays.asList("sun", "moon"), items(history.getAdapter()));
        // Position 1 is now "moon"; its details open on tab 2's stack.
        history.performItemClick(null, 1, 0);
        assertTrue(texts(top(a, 2)).contains("চাঁদ, চন্দ্র"));
    }

    @Test
    public void backGoesFromDetailsToSearchThenClosesTheApp() {
        DictionaryActivity a = start();
        search(a, "tree");
        // The first back pops the details and leaves the search screen on top without finishing
        // the activity.
        back(a);
        assertNotNull(top(a, 0).findViewById(R.id.et_search));
        assertFalse(a.isFinishing());
        // At the root of the tab, back closes the activity.
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void drawerSwitchesTabs() {
        DictionaryActivity a = start();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        NavigationView nav = a.findViewById(R.id.nav_view);
        // The menu items are ordered so that item i selects tab (i + 1) % 4: i = 0 gives 1, 1
        // gives 2, 2 gives 3 and 3 gives 0, ending back at home.
        int[] items = {R.id.nav_favorite, R.id.nav_history, R.id.nav_settings, R.id.nav_home};
        for (int i = 0; i < items.length; i++) {
            // Opened without animation so the drawer is open at once, before the menu action runs.
            drawer.openDrawer(GravityCompat.START, false);
            // Performs the menu item as a tap would, through the navigation view's listener.
            nav.getMenu().performIdentifierAction(items[i], 0);
            int tab = (i + 1) % 4;
            assertEquals(tab, a.getCurrentTab());
            // The tab content animator's child index equals the tab number, and the title comes
            // from TITLE_IDS for that tab.
            assertEquals(tab, ((ViewAnimator) a.findViewById(R.id.tab_content)).getDisplayedChild());
            assertEquals(a.getString(DictionaryActivity.TITLE_IDS[tab]), a.getTitle());
        }
    }

    @Test
    public void speakReachesTextToSpeechWithTheWord() {
        DictionaryActivity a = start();
        // The start asks for ACTION_CHECK_TTS_DATA for a result; answering that request with
        // CHECK_VOICE_DATA_PASS is what lets speech go on.
        ShadowActivity.IntentForResult check = forResult(a, TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // Makes the shadow engine report Locale.US as available for the language check.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        shadowOf(a).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        // Robolectric binds no engine: the test reports it ready.
        shadowOf(a.getTextToSpeech()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        search(a, "water");
        // The speak button sits on the details screen that search(a, "water") opened.
        click(top(a, 0), R.id.ib_speak);
        TestSupport.idle();
        // The shadow records the last text passed to speak().
        assertEquals("water", shadowOf(a.getTextToSpeech()).getLastSpokenText());
    }

    @Test
    public void shareAndCopyDoWhatTheirRowsSay() {
        DictionaryActivity a = start();
        search(a, "book");
        click(top(a, 0), R.id.ib_share);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Six rows: share, then copy, each of "word:meaning", the meaning alone and the word
        // alone. Index 1 shares the meaning and index 5 copies the word.
        assertEquals(Arrays.asList("Share: book:বই, পুস্তক", "Share: বই, পুস্তক", "Share: book",
                "Copy: book:বই, পুস্তক", "Copy: বই, পুস্তক", "Copy: book"), items(dialog.getListView().getAdapter()));
        // Sharing starts a chooser whose EXTRA_INTENT holds the send intent that carries the text.
        shadowOf(dialog).clickOnItem(1);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("বই, পুস্তক", shared.getStringExtra(Intent.EXTRA_TEXT));

        // The dialog is opened again so that a copy row can be picked.
        click(top(a, 0), R.id.ib_share);
        choose(5);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("book", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void eachSettingsItemChangesWhatItNames() {
        DictionaryActivity a = start();
        // Reads the same SharedPreferences the activity writes its settings to.
        SharedPreferences sp = a.getSharedPreferences();
        a.setCurrentTab(3);
        View settings = top(a, 3);

        // Each first click turns a setting from on to off. The assertions read with a default of
        // true, so false proves a value was written.
        click(settings, R.id.cb_copy_to_search);
        assertFalse(sp.getBoolean("COPY_SCANNER_ON_OFF", true));
        // Turning copy-to-search off stops CopyScannerService.
        assertEquals(CopyScannerService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        // Turning it back on starts the service; the loop skips other started services and would
        // fail with a null intent if this one were never started.
        click(settings, R.id.cb_copy_to_search);
        Intent service;
        do {
            service = shadowOf(a).getNextStartedService();
        } while (!CopyScannerService.class.getName().equals(service.getComponent().getClassName()));
        click(settings, R.id.cb_popup_on_copy);
        assertFalse(sp.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true));
        click(settings, R.id.cb_keep_screen_on);
        assertFalse(sp.getBoolean("KEY_KEEP_SCREEN_ON", true));
        // Keep-screen-on off clears FLAG_KEEP_SCREEN_ON from the window.
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        click(settings, R.id.cb_camera_search);
        assertFalse(sp.getBoolean("KEY_ENABLE_OCR", true));
        // Turning camera search off hides the OCR button.
        assertEquals(View.GONE, a.findViewById(R.id.ib_ocr).getVisibility());

        click(settings, R.id.btn_icons);
        // The icons button opens a dialog that holds the word-of-the-day checkbox.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.check_box_notify_word_of_the_day));

        click(settings, R.id.btn_words_in_suggestion);
        // Choice 0 stores 5 words in suggestion and choice 1 gives 10.
        choose(0);
        assertEquals(5, sp.getInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", 0));
        click(settings, R.id.btn_words_in_suggestion);
        choose(1);
        assertEquals(10, a.getNumberOfWordsInSuggestion());

        click(settings, R.id.btn_history_entries);
        choose(0);
        // Choice 0 of history entries gives a maximum of 100.
        assertEquals(100, a.getMaximimNumberOfHistoryEntries());

        click(settings, R.id.btn_background);
        choose(2);
        // Index 2 is stored as 2 and shows drawable bg3, so list index i maps to bg(i + 1).
        assertEquals(2, sp.getInt("KEY_BACKGROUND_INDEX_NEW", 0));
        assertEquals(R.drawable.bg3, shadowOf(a.mainViewAnimator.getBackground()).getCreatedFromResId());

        // Sizes are read before the change because the assertions below are relative to them.
        float english = a.getEnglishFontSize();
        float other = a.getOtherFontSize();
        click(settings, R.id.btn_english_size);
        choose(4);
        // Choice 4 doubles the English size: if it was 16 before, it is 32 now.
        assertEquals(english * 2, a.getEnglishFontSize(), 0.01);
        click(settings, R.id.btn_other_size);
        choose(0);
        // Choice 0 scales the other language's size by 0.75 relative to the size read before.
        assertEquals(other * 0.75f, a.getOtherFontSize(), 0.01);

        // This first consumes the check request made at start, so the next one found can only come
        // from the tts button.
        assertNotNull(forResult(a, TextToSpeech.Engine.ACTION_CHECK_TTS_DATA));
        click(settings, R.id.btn_tts);
        assertNotNull(forResult(a, TextToSpeech.Engine.ACTION_CHECK_TTS_DATA));
    }

    @Test
    public void resetEmptiesUserDataAndAppFontRestarts() {
        DictionaryActivity a = start();
        search(a, "milk");
        click(top(a, 0), R.id.cb_favorite);
        ListView favorites = list(a, 1);
        ListView history = list(a, 2);
        // One favourite and one history entry exist before the reset.
        assertEquals(1, favorites.getCount());
        assertEquals(1, history.getCount());
        a.setCurrentTab(3);
        View settings = top(a, 3);
        click(settings, R.id.btn_reset);
        // Confirms the reset dialog; idle runs the work the confirmation posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The same ListView objects now count 0, so the existing lists were refreshed in place.
        assertEquals(0, favorites.getCount());
        assertEquals(0, history.getCount());

        click(settings, R.id.btn_app_font);
        choose(0);
        // The default of 2 in getInt makes 0 a value that was really written.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(a).getInt("KEY_APP_FONT", 2));
        // Changing the app font finishes the activity and restarts from SplashActivity.
        assertTrue(a.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedBackgroundImageIsKeptForTheNextStart() throws Exception {
        DictionaryActivity a = start();
        a.setCurrentTab(3);
        click(top(a, 3), R.id.btn_background);
        // The index just past the named backgrounds is the entry after them, which asks for an
        // image through ACTION_GET_CONTENT.
        choose(DictionaryActivity.BACKGROUND_NAMES.length);
        ShadowActivity.IntentForResult pick = forResult(a, Intent.ACTION_GET_CONTENT);
        assertEquals("image/*", pick.intent.getType());

        // A 37×23 PNG in a temp file has a size no built-in background would have, so it can be
        // recognised later.
        File image = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker result is delivered with the file's Uri, as a content picker would return it.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Ending this activity means the next one must load the background from what was saved.
        a.forceFinish();

        DictionaryActivity next = start();
        Bitmap background = ((BitmapDrawable) next.mainViewAnimator.getBackground()).getBitmap();
        // The new start shows a bitmap with the picked image's size.
        assertEquals(37, background.getWidth());
        assertEquals(23, background.getHeight());
    }
}
