/*
 * Creates the catalog widget fragment. All of its behaviour comes from WidgetBaseFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Catalog widget ("catalog").
 */
public class WidgetCatalogFragment extends WidgetBaseFragment {
    /**
     * Puts both assets into the arguments, which onCreate reads back when the fragment starts.
     */
    public static WidgetCatalogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                    @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        return setArguments(new WidgetCatalogFragment(), navigationItemAsset, dashboardWidgetAsset);
    }
}
