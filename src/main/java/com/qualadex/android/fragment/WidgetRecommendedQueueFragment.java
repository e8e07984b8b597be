/*
 * Dashboard widget listing recommended items in a snapping list, with its title addressed to the
 * current user by first name. The loader built in onCreateLoader takes the navigation item, the
 * widget's question id and includeNavItemCounts(); once the base class handles the result, the
 * widget hides itself when no navigation items came back.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.loader.WidgetRecommendedQueueLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.StartSnapHelper;

import java.util.regex.Matcher;

public class WidgetRecommendedQueueFragment extends WidgetBaseFragment {
    public static WidgetRecommendedQueueFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                             @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        final WidgetRecommendedQueueFragment fragment = new WidgetRecommendedQueueFragment();
        WidgetRecommendedQueueFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        // The id is not checked, so every loader this fragment creates is a
        // WidgetRecommendedQueueLoader.
        return new WidgetRecommendedQueueLoader(mContext, mNavigationItemAsset, mDashboardWidgetAsset.getQuestionId(), includeNavItemCounts());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_recommend_queue, container, false);

        final UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        if (userAsset != null && !TextUtils.isEmpty(userAsset.getFirstName())) {
            // Replaces the first word "You", in any case, with the user's first name, e.g.
            // "Recommended for you" becomes "Recommended for Sam". The asset is changed in place
            // before setupView runs.
            mDashboardWidgetAsset.setName(mDashboardWidgetAsset.getName().replaceFirst("(?i)\\bYou\\b", Matcher.quoteReplacement(userAsset.getFirstName())));
        }

        // Setup appearance for this fragment.
        setupView("recommended_queue");

        final StartSnapHelper startSnapHelper = new StartSnapHelper();
        startSnapHelper.attachToRecyclerView(mRecyclerView);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The base class handles the result first; then an empty item list hides the widget and
        // any items show it, while a null result leaves visibility unchanged.
        super.onLoadFinished(loader, data);

        if (data != null) {
            final WidgetLoader.Data widgetLoaderData = (WidgetLoader.Data) data;
            mView.setVisibility(widgetLoaderData.navigationItemAssets.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
