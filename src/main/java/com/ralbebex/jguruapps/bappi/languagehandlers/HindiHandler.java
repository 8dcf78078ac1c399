package com.ralbebex.jguruapps.bappi.languagehandlers;

/** Hindi text: shaped by Android itself, passed unchanged. */
public class HindiHandler extends StringHandler {
}
