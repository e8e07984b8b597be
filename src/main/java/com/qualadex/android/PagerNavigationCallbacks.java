package com.qualadex.android;

import androidx.annotation.Nullable;

import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Calls from the pages of a pager activity to the activity. The index is the page's position in
 * the pager.
 */
public interface PagerNavigationCallbacks {

    void disableSwiping();

    void enableSwiping();

    /**
     * The card at index was tagged with the FlashcardStatus id.
     */
    void flashcardColor(int index, int flashcardStatusId);

    /**
     * The card at index was answered and turned to its back.
     */
    void flashcardFlip(int index, @Nullable FlashcardAsset flashcardAsset, @Nullable CategoryAsset categoryAsset);

    void flashcardReviewed(CategoryAsset categoryAsset);

    void modelNext();

    void modelPrevious();
}
