/*
 * Creates the social proof widget fragment. Its loading, title and list all come from
 * WidgetBaseFragment.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Social proof widget ("social_proof").
 */
public class WidgetSocialProofFragment extends WidgetBaseFragment {
    /**
     * Puts both assets into the arguments, where onCreate and the widget loader read them back
     * when it starts.
     */
    public static WidgetSocialProofFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                        @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        return setArguments(new WidgetSocialProofFragment(), navigationItemAsset, dashboardWidgetAsset);
    }
}
