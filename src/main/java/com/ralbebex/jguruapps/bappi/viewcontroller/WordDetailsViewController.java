/*
 * Builds a word's details screen in one pass in the constructor. It guesses the word's language
 * and fetches its meanings, grouped by part-of-speech key, from the database accessor. It adds a
 * bold header and a meaning line for each group, records the lookup in the history and joins all
 * meanings into one string for the share button. The history flag it sets makes the history list
 * reload on its next resume.
 */
package com.ralbebex.jguruapps.bappi.viewcontroller;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbebex.jguruapps.Activity.DictionaryActivity;
import com.ralbebex.jguruapps.R;
import com.ralbebex.jguruapps.bappi.db.DatabaseAccessor;
import com.ralbebex.jguruapps.tab.AbstractViewController;

import java.util.List;
import java.util.regex.Pattern;

/**
 * A word's meanings, grouped under their part-of-speech names, with favourite, speak and share
 * buttons. Opening it records the word in the history.
 */
public class WordDetailsViewController extends AbstractViewController {

    /**
     * Text with a Latin letter is English; other text is looked up in reverse.
     */
    public static final Pattern pEng = Pattern.compile("[a-zA-Z]");

    private final DictionaryActivity activity;

    public WordDetailsViewController(TabRootManager manager, final String word) {
        activity = manager.activity;
        view = manager.inflater.inflate(R.layout.vc_word_details, manager.viewAnimator, false);
        // A single Latin letter anywhere is enough, so a mixed string counts as English.
        final boolean isEnglish = pEng.matcher(word).find();
        final DatabaseAccessor databaseAccessor = activity.getDatabaseAccessor();
        StringBuilder allMeanings = new StringBuilder();
        try {
            showText(view.findViewById(R.id.tv_word), word, isEnglish);
            LinearLayout container = view.findViewById(R.id.ll_meanings);
            // isEnglish picks the lookup direction; the meanings come back in the other language,
            // hence the !isEnglish when they are shown.
            SparseArray<List<String>> meaningsByType = databaseAccessor.getMeaningsByType(word, isEnglish);
            for (int i = 0; i < meaningsByType.size(); i++) {
                TextView tvType = new TextView(activity);
                tvType.setTypeface(null, Typeface.BOLD);
                tvType.setText(activity.getForwordMappingValue(meaningsByType.keyAt(i)));
                container.addView(tvType);
                // Within a group the meanings are joined with ", ", and allMeanings adds the same
                // separator between groups, so groups ["a", "b"] and ["c"] give "a, b, c".
                String meanings = String.join(", ", meaningsByType.valueAt(i));
                TextView tvMeanings = new TextView(activity);
                showText(tvMeanings, meanings, !isEnglish);
                container.addView(tvMeanings);
                allMeanings.append(allMeanings.length() > 0 ? ", " : "").append(meanings);
            }
            // No group means no entry, so a not-found line naming the word is shown instead; the
            // lookup is still added to the history.
            if (meaningsByType.size() == 0) {
                TextView tvNothing = new TextView(activity);
                tvNothing.setText(activity.getString(R.string.nothing_found, word));
                container.addView(tvNothing);
            }
            // The word is stored together with the current history limit, and the flag tells the
            // history tab to reload.
            databaseAccessor.addHistory(word, activity.getMaximimNumberOfHistoryEntries());
            activity.setHistoryChanged(true);

            final CheckBox cbFavorite = view.findViewById(R.id.cb_favorite);
            cbFavorite.setChecked(databaseAccessor.isFavorite(word));
            cbFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time the click arrives the box has already toggled, so isChecked is
                    // the new favourite state.
                    activity.getDatabaseAccessor().setFavorite(word, cbFavorite.isChecked());
                }
            });
        } catch (Exception e) {
            // A database failure skips the remaining steps but leaves the screen up. The speak and
            // share buttons are wired after the try, so they work either way, with whatever
            // meanings were gathered.
            e.printStackTrace();
        }
        // Captured once, so sharing sends the meanings as they were when the screen was built.
        final String meanings = allMeanings.toString();
        view.findViewById(R.id.ib_speak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spoken in the word's own language, as detected above.
                activity.speak(word, isEnglish);
            }
        });
        view.findViewById(R.id.ib_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showShareOrCopyOption(word, meanings);
            }
        });
    }

    /**
     * English text in the English size; other text formatted, in the other typeface, size and
     * gravity.
     */
    private void showText(TextView tv, String text, boolean english) {
        if (english) {
            tv.setText(text);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getEnglishFontSize());
        } else {
            tv.setText(activity.getFormattedString(text));
            tv.setTypeface(activity.getToTypeface());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getOtherFontSize());
            tv.setGravity(activity.getGravity());
        }
    }
}
