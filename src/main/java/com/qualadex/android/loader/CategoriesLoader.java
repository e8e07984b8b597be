/*
 * Builds a CategoryInfoHolder for one category id on a background thread. The id comes from the
 * category given to the constructor, or else from the navigation item's extra int. The category is
 * added when AssetHelper finds it, and when asked, the subcategories for the same id follow it.
 * The finished holder is kept in a field, so later starts do not query again.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Loads a category, first in the holder's list, and optionally its subcategories after it. The
 * category is the given one or, when that is null, the one whose id is the navigation item's
 * extra int.
 */
public class CategoriesLoader extends AsyncTaskLoader<CategoryInfoHolder> {

    private final NavigationItemAsset mNavigationItemAsset;
    @Nullable
    private final CategoryAsset mCategoryAsset;
    private final boolean mIncludeSubcategories;
    /**
     * Set at the end of loadInBackground. While it is non-null, onStartLoading does not load
     * again.
     */
    private CategoryInfoHolder mCategoryInfoHolder;

    public CategoriesLoader(@NonNull Context context,
                            @NonNull NavigationItemAsset navigationItemAsset,
                            @Nullable CategoryAsset categoryAsset,
                            boolean includeSubcategories) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
        mCategoryAsset = categoryAsset;
        mIncludeSubcategories = includeSubcategories;
    }

    @Override
    protected void onStartLoading() {
        if (mCategoryInfoHolder == null) {
            forceLoad();
        }
    }

    @NonNull
    @Override
    public CategoryInfoHolder loadInBackground() {
        final ContentResolver contentResolver = getContext().getContentResolver();
        // A given category takes priority: with category id 12 and extra int 7, the loader uses id
        // 12.
        final int categoryId = mCategoryAsset != null ? mCategoryAsset.getId() : mNavigationItemAsset.getExtraInt();
        Debug.v("categoryId: %d", categoryId);

        final CategoryInfoHolder categoryInfoHolder = new CategoryInfoHolder();
        final CategoryAsset categoryAsset = AssetHelper.loadCategory(contentResolver, categoryId, false, false);
        // A missing category is left out, but subcategories are still looked up by the same id, so
        // the list can then begin with a subcategory.
        if (categoryAsset != null) {
            categoryInfoHolder.categoryInfoList.add(categoryAsset);
        }
        if (mIncludeSubcategories) {
            // The subcategories are appended after the category, in the order the helper returns
            // them.
            categoryInfoHolder.categoryInfoList.addAll(AssetHelper.loadCategorySubcategoriesRecursive(contentResolver, categoryId));
        }
        // Storing and returning in one step makes the kept value the same object that was
        // delivered.
        return mCategoryInfoHolder = categoryInfoHolder;
    }
}
