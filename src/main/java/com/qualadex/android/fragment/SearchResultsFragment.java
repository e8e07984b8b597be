/*
 * Shows one search tab as a vertical list whose rows come from an adapter built from the tab's
 * navigation item. The adapter is created in onCreate and attached to the RecyclerView in
 * onCreateView. On every resume the fragment logs a tab-selected event, logs a screen event for
 * the "topics", "bookmarks" and "topic_categories" destinations, and rebinds every row. It uses no
 * loader, so updateView and onClick do nothing.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.SearchResultsFragmentAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.HashMap;

public class SearchResultsFragment extends BaseFragment {

    private SearchResultsFragmentAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Puts the navigation item into the arguments under "key_navigation_item_asset".
     */
    public static SearchResultsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {

        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new SearchResultsFragmentAdapter(mContext, mNavigationItemAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.plain_recycler_view, container, false);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // The divider is told to ignore views with the suggest_topic_holder id; every other row
        // keeps the default behaviour.
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext) {
            @Override
            protected boolean isIgnoreViewId(int viewId) {
                return viewId == R.id.suggest_topic_holder;
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent_one_10_transparent));
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_title), mNavigationItemAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_selected_search_tab, properties);

        // Other destinations log only the tab-selected event above.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "topics":
                Analytics.getInstance().trackEvent(R.string.event_viewed_topics_screen);
                break;
            case "bookmarks":
                Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarks_screen);
                break;
            case "topic_categories":
                Analytics.getInstance().trackEvent(R.string.event_viewed_topic_category_screen);
                break;
        }


        // Forces every row to rebind on each resume, so the list is redrawn whenever the tab comes
        // back into view.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateView(int loaderId) {

    }
}
