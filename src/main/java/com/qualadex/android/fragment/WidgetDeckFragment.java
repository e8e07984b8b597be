package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Deck widget ("block" and "showcase"). Shown in its plain form: the widget's name.
 */
public class WidgetDeckFragment extends WidgetBaseFragment {
    public static WidgetDeckFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                 @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        final WidgetDeckFragment fragment = new WidgetDeckFragment();
        WidgetDeckFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_plain, container, false);
        // One fragment serves both "block" and "showcase", so the type comes from the widget.
        setupView(mDashboardWidgetAsset.getWidgetType());
        return mView;
    }
}
