/*
 * Builds the media library screen through withArguments with its navigation item; PlainFragment
 * supplies the view and ignores updates.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Media library screen ("library").
 */
public class LibraryFragment extends PlainFragment {
    public static LibraryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new LibraryFragment(), navigationItemAsset);
    }
}
