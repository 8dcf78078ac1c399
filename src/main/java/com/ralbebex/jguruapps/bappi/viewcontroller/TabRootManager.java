/*
 * Creates the root screen for one of the four tabs and holds the activity and inflater that its
 * view controllers read when they build their screens. showWordDetails lets a screen in this tab
 * replace whatever is stacked above the root with a word's details.
 */
package com.ralbebex.jguruapps.bappi.viewcontroller;

import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.ralbebex.jguruapps.Activity.DictionaryActivity;
import com.ralbebex.jguruapps.tab.AbstractTabRootManager;

/**
 * Builds a tab's first screen: 0 home search, 1 favorites, 2 history, 3 settings.
 */
public class TabRootManager extends AbstractTabRootManager {

    public final DictionaryActivity activity;
    public final LayoutInflater inflater;

    public TabRootManager(DictionaryActivity activity, LayoutInflater inflater, ViewAnimator viewAnimator, int index) {
        super(viewAnimator);
        this.activity = activity;
        this.inflater = inflater;
        switch (index) {
            case 0:
                push(new HomeViewController(this));
                break;
            case 1:
                push(new WordListViewController(this, true));
                break;
            case 2:
                push(new WordListViewController(this, false));
                break;
            // Any index other than 0, 1 or 2 gives the settings screen.
            default:
                push(new SettingsViewController(this));
                break;
        }
    }

    /**
     * Goes back to the tab's first screen, then shows the word's details on top.
     */
    public void showWordDetails(String word) {
        // pop refuses at a single screen, so this loop stops at the root; each pop also resumes
        // the screen it uncovers.
        while (pop()) {
        }
        push(new WordDetailsViewController(this, word));
    }
}
