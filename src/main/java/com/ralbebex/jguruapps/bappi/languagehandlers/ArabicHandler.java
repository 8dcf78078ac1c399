package com.ralbebex.jguruapps.bappi.languagehandlers;

/** Arabic text: shaped by Android itself, passed unchanged. */
public class ArabicHandler extends StringHandler {
}
