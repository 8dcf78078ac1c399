package com.ralbebex.jguruapps.utils;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The application. Database files (and the files kept beside them) live in the internal
 * databases folder, or in the external files folder while onSdCard is set.
 */
public class DictionaryApp extends Application {
    private boolean onSdCard = false;

    public void setOnSdCard(boolean onSdCard) {
        this.onSdCard = onSdCard;
    }

    @Override
    public File getDatabasePath(String name) {
        return onSdCard ? new File(getExternalFilesDir(null), name) : super.getDatabasePath(name);
    }

    /**
     * Moves each database file left in the external files folder into the internal one.
     */
    public void managePreviousDatabaseFile() {
        try {
            File[] files = getExternalFilesDir(null).listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (!file.getName().endsWith(".db")) {
                    continue;
                }
                File target = super.getDatabasePath(file.getName());
                target.getParentFile().mkdirs();
                InputStream in = new FileInputStream(file);
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
