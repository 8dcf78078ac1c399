package com.ralbebex.jguruapps.bappi.languagehandlers;

/** Farsi and Urdu text: shaped by Android itself, passed unchanged. */
public class ArabicFarsiUrduGlyphUtils extends StringHandler {
}
