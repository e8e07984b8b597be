/*
 * Builds the discussions list screen through withArguments with its navigation item; PlainFragment
 * supplies the view and ignores updates.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Discussions list screen ("discussions").
 */
public class DiscussionsListFragment extends PlainFragment {
    public static DiscussionsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new DiscussionsListFragment(), navigationItemAsset);
    }
}
