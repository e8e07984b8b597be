/*
 * newInstance passes a new CategoriesFragment and the navigation item to withArguments; everything
 * else comes from PlainFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Attachment and learning module categories screen ("attachment_categories", "learning_module_categories").
 */
public class CategoriesFragment extends PlainFragment {
    public static CategoriesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new CategoriesFragment(), navigationItemAsset);
    }
}
