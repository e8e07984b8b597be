/*
 * Screen whose factory only stores the navigation item in its arguments through withArguments; all
 * other behaviour comes from PlainFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Single message screen, opened from the message stream.
 */
public class SailthruMessageFragment extends PlainFragment {
    public static SailthruMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new SailthruMessageFragment(), navigationItemAsset);
    }
}
