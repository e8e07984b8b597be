/*
 * Creates the upgrade dashboard widget, a WidgetBaseFragment built from both a navigation item and
 * a dashboard widget, which are handed together to the base class's static setArguments helper.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Upgrade widget ("upgrade").
 */
public class WidgetUpgradeFragment extends WidgetBaseFragment {
    public static WidgetUpgradeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                    @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        return setArguments(new WidgetUpgradeFragment(), navigationItemAsset, dashboardWidgetAsset);
    }
}
