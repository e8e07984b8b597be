/*
 * Builds the cross-sell screen through withArguments with its navigation item; PlainFragment
 * supplies the view and ignores updates.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Cross-sell screen ("cross_sells").
 */
public class CrossSellFragment extends PlainFragment {
    public static CrossSellFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new CrossSellFragment(), navigationItemAsset);
    }
}
