/*
 * Creates the countdown widget fragment. Its loading, title and list all come from
 * WidgetBaseFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Countdown widget ("countdown").
 */
public class WidgetCountdownFragment extends WidgetBaseFragment {
    /**
     * Puts both assets into the arguments, where onCreate and the widget loader read them back.
     */
    public static WidgetCountdownFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                      @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        return setArguments(new WidgetCountdownFragment(), navigationItemAsset, dashboardWidgetAsset);
    }
}
