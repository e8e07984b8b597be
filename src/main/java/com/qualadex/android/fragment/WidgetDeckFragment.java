/*
 * Creates the deck widget fragment. Its loading, title and list all come from WidgetBaseFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Deck widget ("block" and "showcase").
 */
public class WidgetDeckFragment extends WidgetBaseFragment {
    /**
     * Puts both assets into the arguments, which onCreate reads back when the fragment starts.
     */
    public static WidgetDeckFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                 @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        return setArguments(new WidgetDeckFragment(), navigationItemAsset, dashboardWidgetAsset);
    }
}
