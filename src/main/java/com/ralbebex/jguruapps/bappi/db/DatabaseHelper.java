package com.ralbebex.jguruapps.bappi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralbebex.jguruapps.utils.DictionaryApp;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the database file from the bundled SQL script and handles the files of earlier versions.
 * Each version has its own file, so an old one can still be read after the current one is made.
 */
public class DatabaseHelper {
    public static final int DATABASE_VERSION = 230;
    static final String WORDS_FILE = "words.txt";
    static final String HISTORY_FILE = "backup.txt";
    private static final Pattern FILE_NAME = Pattern.compile("dictionary_(\\d+)\\.db");

    public static String getDatabaseFileName(int version) {
        return "dictionary_" + version + ".db";
    }

    static File getFile(Context context, String name) {
        return context.getApplicationContext().getDatabasePath(name);
    }

    /**
     * The newest version whose file is in the database folder, 0 when there is none.
     */
    public static int getExistingDatabaseFileVersion(Context context) {
        int version = 0;
        String[] names = getFile(context, getDatabaseFileName(DATABASE_VERSION)).getParentFile().list();
        if (names != null) {
            for (String name : names) {
                Matcher m = FILE_NAME.matcher(name);
                if (m.matches()) {
                    version = Math.max(version, Integer.parseInt(m.group(1)));
                }
            }
        }
        return version;
    }

    /**
     * Creates the current file from assets/dictionary.sql when it is missing.
     */
    public static void manageDatabase(Context context, boolean onSdCard) {
        try {
            ((DictionaryApp) context.getApplicationContext()).setOnSdCard(onSdCard);
            File file = getFile(context, getDatabaseFileName(DATABASE_VERSION));
            if (file.exists()) {
                return;
            }
            file.getParentFile().mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            Scanner scanner = new Scanner(context.getAssets().open("dictionary.sql"), "UTF-8").useDelimiter(";\\s*\\n");
            db.beginTransaction();
            while (scanner.hasNext()) {
                db.execSQL(scanner.next());
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            scanner.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the favourites of the given version's file to words.txt and its history to
     * backup.txt, oldest first, then deletes that file.
     */
    public static void backupInFile(Context context, int version) {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(getFile(context, getDatabaseFileName(version)).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            write(getFile(context, WORDS_FILE), DatabaseAccessor.list(db, "SELECT word FROM favourites ORDER BY id"));
            write(getFile(context, HISTORY_FILE), DatabaseAccessor.list(db, "SELECT word FROM history ORDER BY id"));
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        deleteDatabaseFile(context, version);
    }

    private static void write(File file, List<String> lines) throws Exception {
        PrintWriter writer = new PrintWriter(file, "UTF-8");
        for (String line : lines) {
            writer.println(line);
        }
        writer.close();
    }

    public static void deleteDatabaseFile(Context context, int version) {
        SQLiteDatabase.deleteDatabase(getFile(context, getDatabaseFileName(version)));
    }

    public static void deleteDatabaseFile(Context context) {
        deleteDatabaseFile(context, DATABASE_VERSION);
    }
}
