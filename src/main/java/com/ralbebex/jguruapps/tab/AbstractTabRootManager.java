package com.ralbebex.jguruapps.tab;

import android.content.SharedPreferences;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab's stack of view controllers, shown in the tab's ViewAnimator. The last pushed one is on
 * screen.
 */
public abstract class AbstractTabRootManager {

    public final ViewAnimator viewAnimator;
    private final List<AbstractViewController> controllers = new ArrayList<>();

    public AbstractTabRootManager(ViewAnimator viewAnimator) {
        this.viewAnimator = viewAnimator;
    }

    public void push(AbstractViewController avc) {
        controllers.add(avc);
        viewAnimator.addView(avc.getView());
        viewAnimator.setDisplayedChild(controllers.size() - 1);
    }

    /**
     * Removes the top screen and resumes the one below. False at the first screen.
     */
    public boolean pop() {
        if (controllers.size() < 2) {
            return false;
        }
        AbstractViewController avc = controllers.remove(controllers.size() - 1);
        avc.onDestroy();
        viewAnimator.removeView(avc.getView());
        viewAnimator.setDisplayedChild(controllers.size() - 1);
        onResume();
        return true;
    }

    public void onResume() {
        controllers.get(controllers.size() - 1).onResume();
    }

    public boolean onBackPressed() {
        return pop();
    }

    public void onDestroy() {
        for (AbstractViewController avc : controllers) {
            avc.onDestroy();
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        for (AbstractViewController avc : controllers) {
            avc.onSharedPreferenceChanged(sharedPreferences, key);
        }
    }

    /**
     * A copy is walked, since a controller may push a screen while handling the message.
     */
    public void broadcastMessageReceived(String key, String message) {
        for (AbstractViewController avc : new ArrayList<>(controllers)) {
            avc.broadcastMessageReceived(key, message);
        }
    }
}
