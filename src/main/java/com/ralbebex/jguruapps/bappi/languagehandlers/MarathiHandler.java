package com.ralbebex.jguruapps.bappi.languagehandlers;

/** Marathi text: shaped by Android itself, passed unchanged. */
public class MarathiHandler extends StringHandler {
}
