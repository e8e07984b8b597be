/*
 * Creates the directory widget fragment. Its loading, title and list all come from
 * WidgetBaseFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Directory widget ("directory").
 */
public class WidgetDirectoryFragment extends WidgetBaseFragment {
    /**
     * Puts both assets into the arguments, where onCreate and the widget loader read them back.
     */
    public static WidgetDirectoryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                      @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        return setArguments(new WidgetDirectoryFragment(), navigationItemAsset, dashboardWidgetAsset);
    }
}
