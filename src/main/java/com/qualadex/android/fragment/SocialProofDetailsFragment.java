/*
 * Screen whose factory only stores the navigation item in its arguments through withArguments; all
 * other behaviour comes from PlainFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Social proof details screen ("internal_social_proof_details").
 */
public class SocialProofDetailsFragment extends PlainFragment {
    public static SocialProofDetailsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new SocialProofDetailsFragment(), navigationItemAsset);
    }
}
