package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Flashcard, term and quiz categories screen ("flashcard_categories", "term_categories", "quiz_categories", "quizzes").
 */
public class CategoriesHeaderFragment extends PlainFragment {
    public static CategoriesHeaderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new CategoriesHeaderFragment(), navigationItemAsset);
    }
}
