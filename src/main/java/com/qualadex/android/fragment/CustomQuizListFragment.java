/*
 * Builds the custom quiz list screen through withArguments with its navigation item; PlainFragment
 * supplies the view and ignores updates.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Custom quiz list screen ("custom_quiz").
 */
public class CustomQuizListFragment extends PlainFragment {
    public static CustomQuizListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new CustomQuizListFragment(), navigationItemAsset);
    }
}
