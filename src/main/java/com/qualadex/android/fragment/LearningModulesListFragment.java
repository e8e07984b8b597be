/*
 * Builds the learning modules list screen through withArguments; PlainFragment supplies the view
 * and ignores updates.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Learning modules list screen ("learning_modules").
 */
public class LearningModulesListFragment extends PlainFragment {
    public static LearningModulesListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new LearningModulesListFragment(), navigationItemAsset);
    }
}
