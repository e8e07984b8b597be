/*
 * Screen whose factory only stores the navigation item in its arguments through withArguments; all
 * other behaviour comes from PlainFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Transition message screen ("internal_transitions_message").
 */
public class TransitionMessageFragment extends PlainFragment {
    public static TransitionMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new TransitionMessageFragment(), navigationItemAsset);
    }
}
