/*
 * Creates the custom quiz widget fragment. Its loading, title and list all come from
 * WidgetBaseFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Custom quiz widget ("custom_quiz").
 */
public class WidgetCustomQuizFragment extends WidgetBaseFragment {
    /**
     * Puts both assets into the arguments, where onCreate and the widget loader read them back.
     */
    public static WidgetCustomQuizFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                       @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        return setArguments(new WidgetCustomQuizFragment(), navigationItemAsset, dashboardWidgetAsset);
    }
}
