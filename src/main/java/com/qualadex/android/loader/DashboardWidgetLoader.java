package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the widgets of the dashboard whose id is the navigation item's resource id, in display
 * order. Id 0 (home opened without a dashboard) stands for the first stored dashboard. The result
 * is delivered once: DashboardWidgetFragment adds a widget for every item it gets.
 */
public class DashboardWidgetLoader extends AsyncTaskLoader<List<DashboardWidgetAsset>> {

    private final int mDashboardId;
    private List<DashboardWidgetAsset> mDashboardWidgetAssets;

    public DashboardWidgetLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);

        final NavigationItemAsset navigationItemAsset = args == null ? null : args.getParcelable("key_navigation_item_asset");
        mDashboardId = navigationItemAsset == null ? 0 : navigationItemAsset.getResourceId();
    }

    @Override
    protected void onStartLoading() {
        if (mDashboardWidgetAssets == null) {
            forceLoad();
        }
    }

    @NonNull
    @Override
    public List<DashboardWidgetAsset> loadInBackground() {
        Debug.v("dashboardId: %d", mDashboardId);

        final List<DashboardWidgetAsset> dashboardWidgetAssets = new ArrayList<>();
        final String selection = mDashboardId == 0 ? null : "dashboard_id=?";
        final String[] selectionArgs = mDashboardId == 0 ? null : new String[]{String.valueOf(mDashboardId)};
        try (Cursor cursor = getContext().getContentResolver().query(DatabaseContract.DashboardWidgets.CONTENT_URI,
                DashboardWidgetAsset.PROJECTION, selection, selectionArgs, "dashboard_id, position")) {
            while (cursor != null && cursor.moveToNext()) {
                final DashboardWidgetAsset dashboardWidgetAsset = new DashboardWidgetAsset(cursor);
                // Sorted by dashboard, so the first dashboard ends where another one starts.
                if (!dashboardWidgetAssets.isEmpty() && dashboardWidgetAsset.getDashboardId() != dashboardWidgetAssets.get(0).getDashboardId()) {
                    break;
                }
                dashboardWidgetAssets.add(dashboardWidgetAsset);
            }
        }
        return mDashboardWidgetAssets = dashboardWidgetAssets;
    }
}
