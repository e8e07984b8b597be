/*
 * Loads the navigation items of one navigation group for a dashboard widget, leaving out hidden
 * items, and reports whether the list changed since the last load. A single Data object is reused
 * across loads, so each result is compared with the previous one, and refreshViews tells the
 * caller whether to rebuild its views.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class WidgetLoader extends AsyncTaskLoader<WidgetLoader.Data> {

    /**
     * Data object to hold data and status
     */
    public static class Data {
        /**
         * True when the latest load produced a list that differs from the one held before; always
         * true on the first load, because the previous list is null.
         */
        public boolean refreshViews;
        public ArrayList<NavigationItemAsset> navigationItemAssets;
    }

    /**
     * Package-private so subclasses can fill the same Data, copy dashboard extras from this
     * item and set the counts.
     */
    NavigationItemAsset mNavigationItemAsset;
    Data mData;
    boolean mIncludeNavItemCounts;

    /**
     * Group whose items are loaded; set once in the constructor.
     */
    private int mNavigationGroupAssetId;

    public WidgetLoader(@NonNull Context context,
                        @NonNull NavigationItemAsset navigationItemAsset,
                        int navigationGroupAssetId,
                        boolean includeNavItemCounts) {
        super(context);

        mNavigationItemAsset = navigationItemAsset;
        mNavigationGroupAssetId = navigationGroupAssetId;
        mIncludeNavItemCounts = includeNavItemCounts;

        // Created once and returned from every load, so the previous navigationItemAssets survives
        // for the change check.
        mData = new Data();
    }

    @Override
    protected void onStartLoading() {
        // Every start reloads; change detection happens inside the load rather than by skipping
        // it.
        forceLoad();
    }

    @Nullable
    @Override
    public Data loadInBackground() {
        final Context context = getContext();

        List<Integer> hiddenNavigationItemsIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
        List<Integer> hiddenNavigationItemsIdsForTieredUsers = Utils.getHiddenNavItemIdsTieredUsers(context);

        // combine the hidden navigation items with those hidden for tiered users
        hiddenNavigationItemsIds.addAll(hiddenNavigationItemsIdsForTieredUsers);
        final ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, mNavigationGroupAssetId, hiddenNavigationItemsIds);

        for (final NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            // Each loaded item receives the dashboard name extra from the widget's own navigation
            // item, so items from this loader carry the same dashboard context.
            Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, navigationItemAsset);
            if (mIncludeNavItemCounts) {
                // set the nav items count bundle extras
                AssetHelper.setNavItemCounts(context, navigationItemAsset);
            }
        }

        // Uses List.equals, so the result depends on the items' equals and their order. The stored
        // list is replaced only when it changed.
        mData.refreshViews = !navigationItemAssets.equals(mData.navigationItemAssets);
        if (mData.refreshViews) {
            mData.navigationItemAssets = navigationItemAssets;
        }
        return mData;
    }

}
