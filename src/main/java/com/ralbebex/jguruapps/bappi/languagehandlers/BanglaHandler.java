package com.ralbebex.jguruapps.bappi.languagehandlers;

/** Bangla text: shaped by Android itself, passed unchanged. */
public class BanglaHandler extends StringHandler {
}
