package com.ralbebex.jguruapps.bappi.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontsOverride {
    /**
     * Replaces one of Typeface's static families (e.g. "MONOSPACE") by reflection, so every view
     * whose theme asks for that family (android:typeface="monospace") gets the given typeface.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, Typeface newTypeface) {
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, newTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
