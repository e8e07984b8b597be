/*
 * Sends a widget's resume request to a screen. With no flashcards it opens the navigation item on
 * its own; otherwise it opens the item with the cards and a new progress meter built from their
 * count.
 */
package com.qualadex.android.appwidget;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;

import java.util.ArrayList;

/**
 * Resumes study that a home-screen widget points at.
 */
public final class AppWidgetResumeHelper {

    /**
     * Private so the class, which has only a static helper, is never instantiated.
     */
    private AppWidgetResumeHelper() {
    }

    /**
     * Opens the category's cards in the pager, or the category screen when it has none.
     */
    public static void startFlashcardCategories(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem,
                                               @NonNull CategoryAsset category, @NonNull ArrayList<FlashcardAsset> flashcards) {
        Debug.v("categoryId: %d, flashcards: %d", category.getId(), flashcards.size());

        // An empty card list falls back to the plain screen for the navigation item, which is
        // opened without cards or a meter.
        if (flashcards.size() == 0) {
            FragmentFactory.setFragment(activity, navigationItem);
        } else {
            // The meter gets the card count, zeros for the remaining numeric arguments, false, and
            // the unanswered status from FlashcardStatus.
            FragmentFactory.setFragment(activity, navigationItem, flashcards, new ProgressMeterData(activity, flashcards.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered, null));
        }
    }
}
