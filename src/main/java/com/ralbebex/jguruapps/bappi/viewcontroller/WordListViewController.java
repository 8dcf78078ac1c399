/*
 * Lists a tab's favourite or history words in a plain ListView that is itself the controller's
 * view. The list is reloaded from the database accessor whenever its data may have changed. A tap
 * hands the word to the tab root manager, which shows its details on top of this list.
 */
package com.ralbebex.jguruapps.bappi.viewcontroller;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralbebex.jguruapps.Activity.DictionaryActivity;
import com.ralbebex.jguruapps.tab.AbstractViewController;

import java.util.List;

/**
 * The favorites or the history tab: the words, newest first; a tap shows a word's details.
 */
public class WordListViewController extends AbstractViewController {

    private final DictionaryActivity activity;
    private final boolean favorites;
    private final ListView listView;

    public WordListViewController(final TabRootManager manager, boolean favorites) {
        this.activity = manager.activity;
        this.favorites = favorites;
        listView = new ListView(activity);
        view = listView;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter holds strings, so the item is the word itself.
                manager.showWordDetails((String) parent.getItemAtPosition(position));
            }
        });
        reload();
    }

    private void reload() {
        try {
            // The history is read up to the activity's current maximum number of entries.
            List<String> words = favorites ? activity.getDatabaseAccessor().getFavorites()
                    : activity.getDatabaseAccessor().getHistory(activity.getMaximimNumberOfHistoryEntries());
            // A fresh adapter replaces the old one on each reload; if loading fails, the previous
            // list stays.
            listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, words));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Favorites reload on every resume; the history only after a lookup changed it.
     */
    @Override
    public void onResume() {
        if (favorites) {
            reload();
        } else if (activity.isHistoryChanged()) {
            // The flag is cleared before reloading, so one change causes only one reload.
            activity.setHistoryChanged(false);
            reload();
        }
    }

    @Override
    public void broadcastMessageReceived(String key, String message) {
        // This broadcast key reloads the list whether it shows favourites or history.
        if ("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME".equals(key)) {
            reload();
        }
    }
}
