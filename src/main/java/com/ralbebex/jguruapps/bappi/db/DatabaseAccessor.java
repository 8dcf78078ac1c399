package com.ralbebex.jguruapps.bappi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * Queries on the current database file: the bundled tables pos (id, name), words (id, word) and
 * meanings (word_id, pos_id, meaning), and the user tables history and favourites.
 */
public class DatabaseAccessor {
    private final SQLiteDatabase db;

    public DatabaseAccessor(Context context) {
        db = SQLiteDatabase.openDatabase(DatabaseHelper.getFile(context,
                DatabaseHelper.getDatabaseFileName(DatabaseHelper.DATABASE_VERSION)).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void closeDB() {
        db.close();
    }

    /**
     * The user tables. A word is unique in each, and its row id gives the order, newest last.
     */
    public void createTablesAndPorcess() {
        db.execSQL("CREATE TABLE IF NOT EXISTS history (id INTEGER PRIMARY KEY, word TEXT UNIQUE COLLATE NOCASE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS favourites (id INTEGER PRIMARY KEY, word TEXT UNIQUE COLLATE NOCASE)");
    }

    public void initTypeMapping(SparseArray<String> IDSToPS, Map<String, Integer> PSToIDS, List<String> PS_VALUES, List<Integer> PS_IDS) {
        PS_VALUES.clear();
        PS_IDS.clear();
        Cursor c = db.rawQuery("SELECT id, name FROM pos ORDER BY id", null);
        while (c.moveToNext()) {
            IDSToPS.put(c.getInt(0), c.getString(1));
            PSToIDS.put(c.getString(1), c.getInt(0));
            PS_VALUES.add(c.getString(1));
            PS_IDS.add(c.getInt(0));
        }
        c.close();
    }

    static List<String> list(SQLiteDatabase db, String sql, String... args) {
        List<String> result = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            result.add(c.getString(0));
        }
        c.close();
        return result;
    }

    /**
     * English words beginning with prefix, or, when isEnglish is false, meanings beginning with it.
     */
    public List<String> getSuggestions(String prefix, boolean isEnglish, int limit) {
        return list(db, (isEnglish ? "SELECT word FROM words WHERE word" : "SELECT DISTINCT meaning FROM meanings WHERE meaning")
                + " LIKE ? || '%' ORDER BY 1 LIMIT ?", prefix, String.valueOf(limit));
    }

    /**
     * Part-of-speech id to the meanings of an English word, or to the English words having the
     * given meaning when isEnglish is false.
     */
    public SparseArray<List<String>> getMeaningsByType(String word, boolean isEnglish) {
        SparseArray<List<String>> result = new SparseArray<>();
        Cursor c = db.rawQuery(isEnglish
                ? "SELECT m.pos_id, m.meaning FROM meanings m JOIN words w ON w.id = m.word_id WHERE w.word = ? COLLATE NOCASE ORDER BY m.pos_id, m.rowid"
                : "SELECT m.pos_id, w.word FROM meanings m JOIN words w ON w.id = m.word_id WHERE m.meaning = ? ORDER BY m.pos_id, w.word", new String[]{word.trim()});
        while (c.moveToNext()) {
            if (result.get(c.getInt(0)) == null) {
                result.put(c.getInt(0), new ArrayList<String>());
            }
            result.get(c.getInt(0)).add(c.getString(1));
        }
        c.close();
        return result;
    }

    public JSONArray getDataFromWordForPopup(String text, int maxHistory) {
        return getDataForPopup(text, true, maxHistory);
    }

    public JSONArray getDataFromOtherWordForPopup(String text, int maxHistory) {
        return getDataForPopup(text, false, maxHistory);
    }

    /**
     * [text, meaning...]; a word that is found goes into the history.
     */
    private JSONArray getDataForPopup(String text, boolean isEnglish, int maxHistory) {
        JSONArray result = new JSONArray();
        result.put(text.trim());
        SparseArray<List<String>> meanings = getMeaningsByType(text, isEnglish);
        for (int i = 0; i < meanings.size(); i++) {
            for (String meaning : meanings.valueAt(i)) {
                result.put(meaning);
            }
        }
        if (result.length() > 1) {
            addHistory(text.trim(), maxHistory);
        }
        return result;
    }

    public void addHistory(String word, int maxEntries) {
        db.execSQL("INSERT OR REPLACE INTO history (word) VALUES (?)", new Object[]{word});
        db.execSQL("DELETE FROM history WHERE id NOT IN (SELECT id FROM history ORDER BY id DESC LIMIT ?)", new Object[]{maxEntries});
    }

    public List<String> getHistory(int limit) {
        return list(db, "SELECT word FROM history ORDER BY id DESC LIMIT ?", String.valueOf(limit));
    }

    public boolean isFavorite(String word) {
        return DatabaseUtils.queryNumEntries(db, "favourites", "word = ?", new String[]{word}) > 0;
    }

    public void setFavorite(String word, boolean favorite) {
        if (favorite) {
            db.execSQL("INSERT OR REPLACE INTO favourites (word) VALUES (?)", new Object[]{word});
        } else {
            db.delete("favourites", "word = ?", new String[]{word});
        }
    }

    public List<String> getFavorites() {
        return list(db, "SELECT word FROM favourites ORDER BY id DESC");
    }

    /**
     * The same word all day: the local day number picks it, the next day takes the next word.
     */
    public String getWordOfTheDay() {
        long now = System.currentTimeMillis();
        long day = (now + TimeZone.getDefault().getOffset(now)) / 86400000L;
        long count = DatabaseUtils.queryNumEntries(db, "words");
        return list(db, "SELECT word FROM words ORDER BY id LIMIT 1 OFFSET ?", String.valueOf(day % count)).get(0);
    }

    /**
     * Restores the favourites that DatabaseHelper.backupInFile wrote, then deletes the file.
     */
    public void loadWordFromFile(Context context) {
        restore(DatabaseHelper.getFile(context, DatabaseHelper.WORDS_FILE), "favourites");
    }

    /**
     * Restores the history that DatabaseHelper.backupInFile wrote to file, then deletes it.
     */
    public void restoreFile(Context context, File file) {
        restore(file, "history");
    }

    private void restore(File file, String table) {
        try {
            Scanner scanner = new Scanner(file, "UTF-8");
            while (scanner.hasNextLine()) {
                db.execSQL("INSERT OR REPLACE INTO " + table + " (word) VALUES (?)", new Object[]{scanner.nextLine()});
            }
            scanner.close();
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
