/*
 * Dashboard widget with no loader or click handling of its own: it inflates the reference layout
 * and styles it through setupView with the "reference" type, leaving everything else to
 * WidgetBaseFragment.
 */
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

public class WidgetReferenceFragment extends WidgetBaseFragment {
    /**
     * Builds the fragment with both assets stored as arguments through setArguments, the same way
     * the other widgets do.
     */
    public static WidgetReferenceFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                      @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        final WidgetReferenceFragment fragment = new WidgetReferenceFragment();
        WidgetReferenceFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_reference, container, false);

        // Setup appearance for this fragment.
        setupView("reference");

        return mView;
    }
}
