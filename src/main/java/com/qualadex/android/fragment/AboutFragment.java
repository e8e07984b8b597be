/*
 * Creates the about screen, putting its navigation item and a resource id into the fragment's
 * arguments through withArguments.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * About screen ("about") for the given resource id.
 */
public class AboutFragment extends PlainFragment {
    public static AboutFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int resourceId) {
        return withArguments(new AboutFragment(), navigationItemAsset, resourceId);
    }
}
