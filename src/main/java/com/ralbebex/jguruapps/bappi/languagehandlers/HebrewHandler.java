package com.ralbebex.jguruapps.bappi.languagehandlers;

/** Hebrew text: shaped by Android itself, passed unchanged. */
public class HebrewHandler extends StringHandler {
}
