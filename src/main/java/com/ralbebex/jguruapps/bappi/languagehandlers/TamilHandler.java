package com.ralbebex.jguruapps.bappi.languagehandlers;

/** Tamil text: shaped by Android itself, passed unchanged. */
public class TamilHandler extends StringHandler {
}
