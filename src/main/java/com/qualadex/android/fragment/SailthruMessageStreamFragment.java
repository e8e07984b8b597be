/*
 * Screen whose factory only stores the navigation item in its arguments through withArguments; all
 * other behaviour comes from PlainFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Message stream screen ("messages").
 */
public class SailthruMessageStreamFragment extends PlainFragment {
    public static SailthruMessageStreamFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new SailthruMessageStreamFragment(), navigationItemAsset);
    }
}
