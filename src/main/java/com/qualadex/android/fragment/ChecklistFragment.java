/*
 * Builds the checklist screen through withArguments with its navigation item; PlainFragment
 * supplies the view and ignores updates.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Checklist screen ("internal_checklist").
 */
public class ChecklistFragment extends PlainFragment {
    public static ChecklistFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new ChecklistFragment(), navigationItemAsset);
    }
}
