/*
 * Builds the 3-D anatomy screen through withArguments; PlainFragment supplies the view and ignores
 * updates.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * 3-D anatomy screen ("internal_humankit").
 */
public class HKFragment extends PlainFragment {
    public static HKFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new HKFragment(), navigationItemAsset);
    }
}
