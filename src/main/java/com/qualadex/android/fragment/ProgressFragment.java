/*
 * Progress screen that stores the navigation item through withArguments, adds the optional
 * category to the same arguments, and builds its view from the navigation item's name alone, so
 * updateView has nothing to refresh.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Progress screen ("progress"), for all categories or the given one. Shown in its plain form: the
 * navigation item's name.
 */
public class ProgressFragment extends BaseProgressFragment {
    public static ProgressFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable CategoryAsset categoryAsset) {
        Debug.v("navigationItemAsset: %s; categoryAsset: %s", navigationItemAsset, categoryAsset);

        final ProgressFragment fragment = withArguments(new ProgressFragment(), navigationItemAsset);
        // requireArguments throws if no arguments bundle is set; a null category is stored as an
        // explicit null entry under the key.
        fragment.requireArguments().putParcelable("key_category_asset", categoryAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = createNavigationItemNameView();
        return mView;
    }

    /**
     * Nothing to update, since the view only shows the name.
     */
    @Override
    public void updateView(int change) {
        Debug.v();
        // Do nothing
    }
}
