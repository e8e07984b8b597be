/*
 * Drives a dashboard widget from its fragment arguments to its on-screen list. setArguments packs
 * the navigation item and the widget into a Bundle. onCreate reads the widget back and starts the
 * widget loader with those same arguments, and onCreateLoader builds a WidgetLoader from the
 * widget's navigation group id and includeNavItemCounts(). onLoadFinished hands the loaded items
 * to the inner adapter, which setupView attaches to whatever RecyclerView the inflated layout has.
 * mDashboardWidgetAsset is read by the loader and the view, so onCreate sets it before it calls
 * initLoader.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetType;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the dashboard widgets. It reads the widget from the arguments, shows its title and, for
 * list widgets, the navigation items of the widget's group, which its default loader (id 505)
 * loads.
 */
public abstract class WidgetBaseFragment extends BaseFragment {

    /**
     * Key under which setArguments stores the widget and onCreate reads it back, so the two always
     * agree.
     */
    private static final String KEY_DASHBOARD_WIDGET_ASSET = "key_dashboard_widget_asset";
    /**
     * Id of the loader started in onCreate. onCreateLoader builds a WidgetLoader only for this id
     * and passes any other id to BaseFragment.
     */
    static final int LOADER_WIDGET = 505;

    /**
     * Read from the arguments in onCreate and stays null when there are none. onCreateView,
     * setupView and onCreateLoader all read it.
     */
    protected DashboardWidgetAsset mDashboardWidgetAsset;
    /**
     * Set by setupView from the inflated layout. It is null before a view exists or when the
     * layout has no recycler_view.
     */
    @Nullable
    protected RecyclerView mRecyclerView;

    /**
     * One adapter for the whole life of the fragment. Loaded rows survive a new view because
     * setupView attaches the same adapter again.
     */
    private final NavigationItemsAdapter mAdapter = new NavigationItemsAdapter();

    /**
     * Returns the same fragment it was given, typed as the subclass, so each newInstance can build
     * and return in one expression. Both parcelables go into one new Bundle that replaces any
     * earlier arguments.
     */
    static <T extends WidgetBaseFragment> T setArguments(@NonNull T fragment,
                                                         @NonNull NavigationItemAsset navigationItemAsset,
                                                         @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        final Bundle arguments = new Bundle();
        arguments.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        arguments.putParcelable(KEY_DASHBOARD_WIDGET_ASSET, dashboardWidgetAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the widget stays null.
        if (getArguments() != null) {
            mDashboardWidgetAsset = getArguments().getParcelable(KEY_DASHBOARD_WIDGET_ASSET);
        }
        // The arguments also become the loader args. initLoader reuses a loader that already has
        // this id instead of calling onCreateLoader again.
        mLoaderManager.initLoader(LOADER_WIDGET, getArguments(), this);
    }

    /**
     * The plain form of a widget: its name. Widgets with a view of their own override this.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        mView = inflater.inflate(R.layout.fragment_widget_plain, container, false);
        // Must come after the inflate, since setupView returns early while mView is null.
        setupView(mDashboardWidgetAsset.getWidgetType());
        return mView;
    }

    /**
     * Whether the list items carry their counts.
     */
    protected boolean includeNavItemCounts() {
        // The value is read only when onCreateLoader builds the WidgetLoader, so an override
        // changes what the loader fetches, not the rows already shown.
        return false;
    }

    /**
     * Shows the widget's title and sets up its list, where the layout has them. Call after mView
     * is set.
     */
    protected void setupView(@WidgetType String widgetType) {
        Debug.v("widgetType: %s", widgetType);
        // Returns without work when no view has been inflated yet.
        if (mView == null) {
            return;
        }

        final TextView title = mView.findViewById(R.id.title);
        // Either part may be missing. A layout without a title view, or a fragment without a
        // widget, leaves the text untouched.
        if (title != null && mDashboardWidgetAsset != null) {
            title.setText(mDashboardWidgetAsset.getName());
        }

        mRecyclerView = mView.findViewById(R.id.recycler_view);
        if (mRecyclerView != null) {
            // Only the recommended queue scrolls sideways. Every other type gets a vertical list,
            // and so does null, since equals on the constant returns false for it.
            final boolean horizontal = WidgetType.RECOMMENDED_QUEUE.equals(widgetType);
            // Set before setAdapter so that rows created from now on get the fixed width in
            // onCreateViewHolder.
            mAdapter.mHorizontal = horizontal;
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                    horizontal ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false));
            // The list does no nested scrolling of its own, so it does not scroll separately from
            // the screen around it.
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, @Nullable Bundle args) {
        if (id == LOADER_WIDGET) {
            // Combines the navigation item held by BaseFragment with the widget's navigation group
            // id and the count flag.
            return new WidgetLoader(mContext, mNavigationItemAsset, mDashboardWidgetAsset.getNavigationGroupId(), includeNavItemCounts());
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Results are told apart by type, not by loader id. A WidgetLoader.Data updates the list,
        // and anything else goes to BaseFragment.
        if (data instanceof WidgetLoader.Data) {
            final WidgetLoader.Data widgetData = (WidgetLoader.Data) data;
            // When refreshViews is false the result is dropped and the list keeps its current
            // rows.
            if (widgetData.refreshViews) {
                mAdapter.update(widgetData.navigationItemAssets);
            }
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    /**
     * Left empty for widgets, because the list changes only through onLoadFinished.
     */
    @Override
    public void updateView(int change) {
    }

    /**
     * One row per navigation item; a tap opens it.
     */
    private class NavigationItemsAdapter extends RecyclerView.Adapter<NavigationItemsAdapter.ItemHolder> {

        /**
         * The adapter keeps its own copy, so later changes to the loader's list do not show until
         * update is called.
         */
        private final ArrayList<NavigationItemAsset> mItems = new ArrayList<>();
        /**
         * Read only when a row is created, so rows that already exist keep the width they were
         * given.
         */
        private boolean mHorizontal;

        /**
         * Replaces every row, and null empties the list. notifyDataSetChanged rebinds all rows
         * with no per-item animation.
         */
        void update(@Nullable List<NavigationItemAsset> items) {
            mItems.clear();
            if (items != null) {
                mItems.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating against parent without attaching gives the view RecyclerView layout
            // params, so getLayoutParams below is not null.
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_widget_navigation_item, parent, false);
            if (mHorizontal) {
                // Converts 160 dp to pixels: density 2.0 gives 320 px and 1.5 gives 240 px. With
                // density 1.33 the product is 212.8, which Math.round makes 213.
                itemView.getLayoutParams().width = Math.round(160 * parent.getResources().getDisplayMetrics().density);
            }
            return new ItemHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            final NavigationItemAsset item = mItems.get(position);
            holder.title.setText(item.getName());
            // The listener captures this position's item, so a recycled holder gets a fresh
            // listener each time it is bound.
            holder.itemView.setOnClickListener(view -> {
                final Activity activity = getActivity();
                // A tap is ignored once the fragment is no longer attached to an activity.
                if (activity != null) {
                    FragmentFactory.setFragment(activity, item);
                }
            });
        }

        /**
         * Looks up the title view once per row rather than on every bind.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            final TextView title;

            ItemHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
            }
        }
    }
}
