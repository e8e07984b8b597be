/*
 * Builds the custom quiz builder screen through withArguments with its navigation item;
 * PlainFragment supplies the view and ignores updates.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Custom quiz builder screen ("internal_user_quiz_builder").
 */
public class CustomQuizBuilderFragment extends PlainFragment {
    public static CustomQuizBuilderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new CustomQuizBuilderFragment(), navigationItemAsset);
    }
}
