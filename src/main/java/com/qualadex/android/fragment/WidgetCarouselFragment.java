/*
 * Creates the carousel widget fragment. Its loading, title and list all come from
 * WidgetBaseFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Carousel widget ("carousel").
 */
public class WidgetCarouselFragment extends WidgetBaseFragment {
    /**
     * Puts both assets into the arguments, where onCreate and the widget loader read them back.
     */
    public static WidgetCarouselFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                     @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        return setArguments(new WidgetCarouselFragment(), navigationItemAsset, dashboardWidgetAsset);
    }
}
