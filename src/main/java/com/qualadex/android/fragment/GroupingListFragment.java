/*
 * Shows a vertical list of groupings for one navigation item. onCreate builds the adapter and
 * starts a loader, passing it the fragment arguments that hold the navigation item. When the load
 * finishes, its list replaces the adapter's data, and onViewCreated attaches the adapter to the
 * RecyclerView.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.GroupingAdapter;
import com.qualadex.android.loader.GroupingLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class GroupingListFragment extends BaseFragment {
    /**
     * This id marks the grouping load; results from any other id go to the base fragment.
     */
    private static final int LOADER_GROUPS = 100;

    private GroupingAdapter mGroupingAdapter;

    public GroupingListFragment() {
    }

    /**
     * Creates a new instance of the fragment and caches bundle arguments.
     */
    public static GroupingListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        GroupingListFragment fragment = new GroupingListFragment();

        // Cache bundle arguments.
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The adapter is made before the loader starts, so a finished load always has an adapter
        // to receive its data.
        mGroupingAdapter = new GroupingAdapter(mContext, mNavigationItemAsset);

        // The arguments bundle from newInstance, which holds the navigation item, is passed on to
        // the loader.
        mLoaderManager.initLoader(LOADER_GROUPS, getArguments(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        return mView;
    }

    @Override
    public void onClick(View view) {
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();
        if (id == LOADER_GROUPS) {
            return new GroupingLoader(mContext, args);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v();
        if (loader.getId() == LOADER_GROUPS ) {
            // This is an unchecked cast, so the grouping loader's result must be an ArrayList.
            ArrayList groupAssets = (ArrayList) data;
            mGroupingAdapter.updateData(groupAssets);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
    }

    /**
     * Initialize the UI views since this is called immediately
     * after the fragment's view has been instantiated.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Initialize the list view and the data.
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter may already hold loaded data, and attaching it here shows that data without
        // another load.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mGroupingAdapter);
    }

    @Override
    public void updateView(int change) {
        // nothing to do here
    }
}
