/*
 * Creates the media library widget fragment. Its loading, title and list all come from
 * WidgetBaseFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Media library widget ("media_library").
 */
public class WidgetLibraryFragment extends WidgetBaseFragment {
    /**
     * Puts both assets into the arguments, where onCreate and the widget loader read them back.
     */
    public static WidgetLibraryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                    @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        return setArguments(new WidgetLibraryFragment(), navigationItemAsset, dashboardWidgetAsset);
    }
}
