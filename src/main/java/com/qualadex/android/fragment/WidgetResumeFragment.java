/*
 * Creates the resume widget fragment. Its loading, title and list all come from
 * WidgetBaseFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Resume widget ("resume").
 */
public class WidgetResumeFragment extends WidgetBaseFragment {
    /**
     * Puts both assets into the arguments, which onCreate reads back when the fragment starts.
     */
    public static WidgetResumeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                   @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        return setArguments(new WidgetResumeFragment(), navigationItemAsset, dashboardWidgetAsset);
    }
}
