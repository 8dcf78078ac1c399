// Stand-in for the Mobile Vision TextBlock (com.google.android.gms.vision.text.TextBlock): one line of
// text read from a photo.
package com.google.android.gms.vision.text;

public class TextBlock {
    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
