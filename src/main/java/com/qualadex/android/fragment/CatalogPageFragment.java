/*
 * newInstance passes a new CatalogPageFragment and the navigation item to withArguments;
 * everything else comes from PlainFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Catalog page screen ("catalog_page").
 */
public class CatalogPageFragment extends PlainFragment {
    public static CatalogPageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new CatalogPageFragment(), navigationItemAsset);
    }
}
