/*
 * Builds the content source screen through withArguments with its navigation item; PlainFragment
 * supplies the view and ignores updates.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Content source screen ("internal_content_source").
 */
public class ContentSourceFragment extends PlainFragment {
    public static ContentSourceFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new ContentSourceFragment(), navigationItemAsset);
    }
}
