package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Navigation group screen ("navigation_group") listing the group with the given resource id.
 */
public class NavigationFragment extends PlainFragment {
    public static NavigationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int resourceId) {
        return withArguments(new NavigationFragment(), navigationItemAsset, resourceId);
    }
}
