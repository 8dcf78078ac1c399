package com.ralbebex.jguruapps.bappi.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ralbebex.jguruapps.R;

/**
 * Six rows in the order DictionaryActivity.showShareOrCopyOption reads them: share
 * "first:second", second and first, then copy the same three.
 */
public class ShareCopyAdapter extends ArrayAdapter<String> {

    public ShareCopyAdapter(Context context, String first, String second) {
        super(context, android.R.layout.simple_list_item_1);
        String[] texts = {first + ":" + second, second, first};
        for (int i = 0; i < 6; i++) {
            add(context.getString(i < 3 ? R.string.share_row : R.string.copy_row, texts[i % 3]));
        }
    }
}
