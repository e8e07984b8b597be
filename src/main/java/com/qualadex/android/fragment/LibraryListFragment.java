/*
 * Builds the media library list screen through withArguments with its navigation item;
 * PlainFragment supplies the view and ignores updates.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Media library list screen ("internal_library_list").
 */
public class LibraryListFragment extends PlainFragment {
    public static LibraryListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new LibraryListFragment(), navigationItemAsset);
    }
}
