package com.ralbebex.jguruapps.bappi.languagehandlers;

/**
 * Shapes text of a script for display and input. On the API levels this app supports Android
 * shapes every script itself, so the text passes unchanged; the subclasses only name the language.
 */
public class StringHandler {
    public String formatToDisplay(String str) {
        return str;
    }

    public String formatInput(String str) {
        return str;
    }

    public String reversreInput(String str) {
        return str;
    }
}
