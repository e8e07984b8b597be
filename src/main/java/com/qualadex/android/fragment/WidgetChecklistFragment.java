/*
 * Creates the checklist widget fragment. Its title, loader and list all come from
 * WidgetBaseFragment unchanged.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Onboarding checklist widget ("checklist"), in its own container above the other widgets.
 */
public class WidgetChecklistFragment extends WidgetBaseFragment {
    /**
     * Puts the navigation item and the widget into the arguments so that onCreate can restore the
     * widget and start its loader.
     */
    public static WidgetChecklistFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                      @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        return setArguments(new WidgetChecklistFragment(), navigationItemAsset, dashboardWidgetAsset);
    }
}
