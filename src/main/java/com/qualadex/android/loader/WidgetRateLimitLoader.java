/*
 * Parses the widget's stored JSON config into a WidgetRateLimitConfig on a background thread. It
 * then turns the two ids the config carries into a loaded background attachment and purchase
 * order. onStartLoading always forces a load, so each start reads the config and both assets
 * again.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.WidgetRateLimitConfig;

/**
 * Loads the settings of a rate-limit widget from the widget's JSON config, with its background
 * attachment and purchase order; null (widget hidden) without a config.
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
        // A null config skips both lookups below and is returned as it is, which hides the widget.
        final WidgetRateLimitConfig config = AssetFactory.createAssetFromResponse(WidgetRateLimitConfig.class, mDashboardWidgetAsset.getConfig());
        if (config != null) {
            // The config from JSON holds only the ids; the asset fields are filled here so the
            // widget gets the loaded assets together with its settings.
            config.backgroundAttachmentAsset = AssetHelper.loadAttachment(getContext(), config.background_attachment_id);
            config.purchaseOrderAsset = AssetHelper.loadPurchaseOrder(getContext().getContentResolver(), config.purchase_order_id);
        }
        return config;
    }
}
