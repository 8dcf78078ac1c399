/*
 * Runs the home tab: typed text fills a list of suggestions from the database, and a search key
 * press, a suggestion tap or a search broadcast hands a trimmed word to the manager to show its
 * details. The camera button goes to the activity's camera permission check, and the constructor
 * registers that button with the activity before calling showOCR. Everything it uses comes through
 * the TabRootManager given at construction: its inflater, view animator and activity.
 */
package com.ralbebex.jguruapps.bappi.viewcontroller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbebex.jguruapps.R;
import com.ralbebex.jguruapps.bappi.ui.ClearableEditText;
import com.ralbebex.jguruapps.bappi.utils.Utils;
import com.ralbebex.jguruapps.tab.AbstractViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: a search field with suggestions and the camera search button.
 */
public class HomeViewController extends AbstractViewController {

    private final TabRootManager manager;
    private final ClearableEditText etSearch;
    private final ListView lvSuggestions;

    public HomeViewController(final TabRootManager manager) {
        this.manager = manager;
        // Inflated against the view animator for its layout params but not attached here (false).
        view = manager.inflater.inflate(R.layout.vc_home, manager.viewAnimator, false);
        etSearch = view.findViewById(R.id.et_search);
        lvSuggestions = view.findViewById(R.id.lv_suggestions);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including text set by code, so a broadcast's setText also
                // refreshes the suggestions.
                showSuggestions(s.toString().trim());
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for any other action lets
                // the editor's default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(etSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });
        lvSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter holds Strings, so the item at the tapped position is the suggested
                // word itself.
                search((String) parent.getItemAtPosition(position));
            }
        });
        View ocrButton = view.findViewById(R.id.ib_ocr);
        ocrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.activity.checkAndRequestCameraPermission();
            }
        });
        // The button is handed over first so the activity already holds it when showOCR runs.
        manager.activity.setOcrButton(ocrButton);
        manager.activity.showOCR();
    }

    private void showSuggestions(String text) {
        List<String> words = new ArrayList<>();
        try {
            // Empty text skips the query and leaves the list empty, which clears the suggestions.
            if (text.length() > 0) {
                // Whether pEng finds a match in the text chooses the query: a match searches
                // English words, no match searches meanings; the row limit comes from the
                // activity.
                words = manager.activity.getDatabaseAccessor().getSuggestions(text,
                        WordDetailsViewController.pEng.matcher(text).find(),
                        manager.activity.getNumberOfWordsInSuggestion());
            }
        } catch (Exception e) {
            // A failed query leaves the empty list, so the old rows are cleared rather than left
            // showing.
            e.printStackTrace();
        }
        // A new adapter replaces the old one on each change.
        lvSuggestions.setAdapter(new ArrayAdapter<>(manager.activity, android.R.layout.simple_list_item_1, words));
    }

    private void search(String text) {
        text = text.trim();
        // Blank input after trimming does nothing: the keyboard stays and no details open.
        if (text.length() > 0) {
            Utils.hideKeyboard(manager.activity);
            manager.showWordDetails(text);
        }
    }

    /**
     * A search broadcast (shared text, word of the day) fills the field and shows the text's
     * details.
     */
    @Override
    public void broadcastMessageReceived(String key, String message) {
        // Other keys and a null message are ignored.
        if ("BROADCAST_SEARCH_KEY".equals(key) && message != null) {
            etSearch.setText(message);
            search(message);
        }
    }
}
