/*
 * Reads a navigation item from the loader args and loads, through AssetHelper, the navigation
 * items of the group its resource id names. The list is kept, so the lookup runs once per loader.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Loads the groups (interactive case studies, grouping categories) of the navigation item in the
 * args: the items of the navigation group that its resource id names.
 */
public class GroupingLoader extends AsyncTaskLoader<ArrayList<NavigationItemAsset>> {

    @Nullable
    private final NavigationItemAsset mNavigationItemAsset;
    private ArrayList<NavigationItemAsset> mGroupNavigationItemAssets;

    public GroupingLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        // A missing bundle or a missing item leaves this null, and then an empty list is
        // delivered.
        mNavigationItemAsset = args == null ? null : args.getParcelable("key_navigation_item_asset");
    }

    @Override
    protected void onStartLoading() {
        // Skips the lookup once a list has been kept.
        if (mGroupNavigationItemAssets == null) {
            forceLoad();
        }
    }

    @NonNull
    @Override
    public ArrayList<NavigationItemAsset> loadInBackground() {
        Debug.v(mNavigationItemAsset);
        // The helper receives a new empty list as its last argument, and its result is stored and
        // returned in one step.
        return mGroupNavigationItemAssets = mNavigationItemAsset == null ? new ArrayList<>()
                : AssetHelper.loadNavigationItemsByGroupIdWithOwnership(getContext(), mNavigationItemAsset.getResourceId(), new ArrayList<>());
    }
}
