/*
 * Creates the messages marquee widget fragment. Its loading, title and list all come from
 * WidgetBaseFragment unchanged.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Messages marquee widget ("messages_marquee").
 */
public class WidgetMessagesMarqueeFragment extends WidgetBaseFragment {
    /**
     * Puts both assets into the arguments, where onCreate and the widget loader read them back.
     */
    public static WidgetMessagesMarqueeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                            @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        return setArguments(new WidgetMessagesMarqueeFragment(), navigationItemAsset, dashboardWidgetAsset);
    }
}
