package com.ralbebex.jguruapps.bappi.utils;

/**
 * Package-suffix tables and defaults shared by the activities.
 */
public class Constants {
    /**
     * Package suffixes of languages written in a Latin script, looked up in the English table first.
     */
    public static final String[] ENGLISH_LIKE_CHAR_SET = {".fr", ".de", ".es", ".it", ".pt", ".id", ".ms", ".tr"};
    /**
     * Package suffixes of languages that come with their own on-screen keyboard.
     */
    public static final String[] BUILT_IN_KEYBOARD = {".bn", ".hi", ".ar", ".fa"};
    public static final boolean DEFAULT_SHOW_ICON_ON_OTHER_APPS = true;
}
