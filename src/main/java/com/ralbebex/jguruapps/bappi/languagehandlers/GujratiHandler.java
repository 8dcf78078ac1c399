package com.ralbebex.jguruapps.bappi.languagehandlers;

/** Gujarati text: shaped by Android itself, passed unchanged. */
public class GujratiHandler extends StringHandler {
}
