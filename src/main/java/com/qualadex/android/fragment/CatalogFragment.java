/*
 * newInstance passes a new CatalogFragment and the navigation item to withArguments; everything
 * else comes from PlainFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Catalog screen ("catalog").
 */
public class CatalogFragment extends PlainFragment {
    public static CatalogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new CatalogFragment(), navigationItemAsset);
    }
}
