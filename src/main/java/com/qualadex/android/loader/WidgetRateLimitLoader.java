package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.WidgetRateLimitConfig;

/**
 * Loads the settings of a rate-limit widget. Widget settings are not stored in this form of the
 * app yet, so the result is null, which keeps the widget hidden.
 */
public class WidgetRateLimitLoader extends AsyncTaskLoader<WidgetRateLimitConfig> {

    private final DashboardWidgetAsset mDashboardWidgetAsset;

    public WidgetRateLimitLoader(@NonNull Context context, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        super(context);
        mDashboardWidgetAsset = dashboardWidgetAsset;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Nullable
    @Override
    public WidgetRateLimitConfig loadInBackground() {
        Debug.v("widget id: %d", mDashboardWidgetAsset.getId());
        return null;
    }
}
