/*
 * Robolectric tests that check the dictionary database through the screens and receiver that read
 * it: building the file on first start, English and Bangla lookups, the history limit, the word of
 * the day per local date, importing from a version 229 file, and rebuilding the part-of-speech
 * table. Each test starts the dictionary through TestSupport so the database work has finished
 * before any assertion runs. The popup and wordOfTheDay helpers drive PopupActivity and
 * ScheduledReceiver and read back what they show. startWithOldFile builds a current file, fills
 * it, renames it to the older version's name and then answers the import dialog.
 */
package com.ralbebex.jguruapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.widget.TextView;

import com.ralbebex.jguruapps.Activity.DictionaryActivity;
import com.ralbebex.jguruapps.Activity.PopupActivity;
import com.ralbebex.jguruapps.bappi.db.DatabaseAccessor;
import com.ralbebex.jguruapps.bappi.db.DatabaseHelper;
import com.ralbebex.jguruapps.utils.ScheduledReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * The database as the dictionary, the popup and the word-of-the-day receiver use it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Every database file of this run lives in this application's database directory, so file()
     * paths and the activities' accessors point at the same files.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resolves where the file for a given schema version lives, using DatabaseHelper's own naming,
     * so tests can check that a file exists or rename it from one version to another.
     */
    private File file(int version) {
        return app.getDatabasePath(DatabaseHelper.getDatabaseFileName(version));
    }

    /** Starts the popup on shared text and returns the meaning it shows. */
    private String popup(String text) {
        // Any AsyncTask the popup starts runs at once, and idle() then delivers what it posted, so
        // tv_meaning holds the lookup result rather than the text shown before loading.
        TestSupport.runTasksInPlace();
        Intent intent = new Intent(app, PopupActivity.class).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text);
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
        TestSupport.idle();
        return ((TextView) popup.findViewById(R.id.tv_meaning)).getText().toString();
    }

    @Test
    public void firstStartBuildsTheDatabaseAndLooksUpSharedWord() {
        // No version 230 file exists before the start, so the file the next assertion finds was
        // created by this start.
        assertFalse(file(230).exists());
        Intent intent = new Intent(app, DictionaryActivity.class).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "apple");
        DictionaryActivity activity = TestSupport.startDictionary(intent, false).get();
        assertTrue(file(230).exists());
        // Mapping "noun" to its id and back only returns "noun" if the pos table was filled when
        // the database was built.
        assertEquals("noun", activity.getForwordMappingValue(activity.getReverseMappingValue("noun")));
        // The query is capitalised while the shared word was lower case; the assertions below show
        // that the noun meaning is still found.
        SparseArray<List<String>> meanings = activity.getDatabaseAccessor().getMeaningsByType("Apple", true);
        assertEquals("noun", activity.getForwordMappingValue(meanings.keyAt(0)));
        assertEquals(Collections.singletonList("আপেল"), meanings.valueAt(0));
        // Sharing "apple" at start both looks it up and records it once in history; getHistory(10)
        // asks for more entries than exist.
        assertEquals(Collections.singletonList("apple"), activity.getDatabaseAccessor().getHistory(10));
    }

    @Test
    public void banglaWordFindsItsEnglishWord() {
        TestSupport.startDictionary();
        // Bangla input shows the English word as its meaning, so the popup's lookup also works
        // from Bangla to English.
        assertEquals("book", popup("বই"));
    }

    @Test
    public void unknownWordFindsNothingAndStaysOutOfHistory() {
        DictionaryActivity activity = TestSupport.startDictionary().get();
        // A word with no entry leaves the meaning empty and adds nothing to history.
        assertEquals("", popup("xyzzy"));
        assertTrue(activity.getDatabaseAccessor().getHistory(10).isEmpty());
    }

    @Test
    public void historyKeepsNewestEntriesUpToTheMaximum() {
        // commit() writes synchronously, so the cap of 2 is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", 2).commit();
        DictionaryActivity activity = TestSupport.startDictionary().get();
        // Traced newest first with a cap of 2: apple gives [apple], book gives [book, apple],
        // apple again gives [apple, book], water gives [water, apple]. A repeat moves the word to
        // the front instead of duplicating it.
        for (String word : new String[]{"apple", "book", "apple", "water"}) {
            popup(word);
        }
        assertEquals(Arrays.asList("water", "apple"), activity.getDatabaseAccessor().getHistory(10));
    }

    /** Runs the daily alarm's receiver and returns the word its notification opens. */
    private String wordOfTheDay() {
        // Calls onReceive directly, which is what the daily alarm would trigger, without waiting
        // for AlarmManager.
        new ScheduledReceiver().onReceive(app, new Intent(app, ScheduledReceiver.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The word is read from the EXTRA_TEXT of the intent saved in notification 111's content
        // PendingIntent.
        return shadowOf(shadowOf(manager).getNotification(111).contentIntent).getSavedIntent().getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void wordOfTheDayStaysTheSameWithinADay() {
        TestSupport.startDictionary();
        // The default time zone is JVM-wide, so it is saved here and restored in finally to keep
        // it from leaking into later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Kiritimati (+14) is a day ahead of Honolulu (-10) at any moment.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
            // Two calls in the same zone, a moment apart, must pick the same word.
            String word = wordOfTheDay();
            assertEquals(word, wordOfTheDay());
            // Only the zone changes, not the instant, so a different word shows that the choice
            // follows the local calendar date.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            assertNotEquals(word, wordOfTheDay());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Leaves a version 229 file with a favourite and two history entries, then starts. */
    private DictionaryActivity startWithOldFile(int button) {
        // After this call the version 230 file exists on disk; the rename below depends on that.
        DatabaseHelper.manageDatabase(app, false);
        DatabaseAccessor old = new DatabaseAccessor(app);
        old.createTablesAndPorcess();
        old.setFavorite("book", true);
        // History is written water then apple, so newest first it reads apple, water, as the
        // import test expects.
        old.addHistory("water", 10);
        old.addHistory("apple", 10);
        // The connection is closed before the file is renamed so that no open handle refers to it.
        old.closeDB();
        // Renaming the current file to version 229's name makes the start see an older database;
        // the assert fails the test if the rename did not happen.
        assertTrue(file(230).renameTo(file(229)));
        DictionaryActivity activity = TestSupport.startDictionary().get();
        // The dialog that start shows for the old file is answered with the given button; idle
        // then runs what that answer posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestSupport.idle();
        // The old file is gone whichever button was pressed.
        assertFalse(file(229).exists());
        return activity;
    }

    @Test
    public void importYesCarriesFavouritesAndHistoryIntoNewDatabase() {
        DatabaseAccessor accessor = startWithOldFile(DialogInterface.BUTTON_POSITIVE).getDatabaseAccessor();
        assertEquals(Collections.singletonList("book"), accessor.getFavorites());
        // The imported history keeps the old order: apple, added last, comes first.
        assertEquals(Arrays.asList("apple", "water"), accessor.getHistory(10));
    }

    @Test
    public void importNoDeletesOldFile() {
        DatabaseAccessor accessor = startWithOldFile(DialogInterface.BUTTON_NEGATIVE).getDatabaseAccessor();
        // Declining the import leaves the new database with no favourites and no history.
        assertTrue(accessor.getFavorites().isEmpty());
        assertTrue(accessor.getHistory(10).isEmpty());
    }

    @Test
    public void emptyPartOfSpeechTableIsRebuiltByReset() {
        DatabaseHelper.manageDatabase(app, false);
        // Opening the file directly with SQLiteDatabase empties pos without going through the app,
        // so the next start finds the table empty.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file(230).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM pos");
        db.close();
        DictionaryActivity activity = TestSupport.startDictionary().get();
        // After the start rebuilds it, id 1 maps back to noun and verb maps to id 2.
        assertEquals("noun", activity.getForwordMappingValue(1));
        assertEquals(2, activity.getReverseMappingValue("verb"));
    }
}
