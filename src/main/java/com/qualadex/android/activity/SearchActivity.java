/*
 * Builds one navigation item per search tab and gives each to a SearchResultsFragment through a
 * ViewPager2 adapter. Each item starts as a copy of the incoming item, or as an empty one, and
 * then gets its own destination and name. The tab strip reads its labels from the same list
 * through TabLayoutMediator, so list index, pager position and tab position always refer to the
 * same tab. The starting tab is forced only on a fresh start.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.SearchResultsFragment;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Search tabs: topics, topic categories and bookmarks, one SearchResultsFragment each. The tab of
 * the navigation item's destination is selected first; "search" opens the first tab.
 */
public class SearchActivity extends BaseActivity {

    /**
     * TAB_DESTINATIONS and TAB_NAMES are parallel arrays: index i pairs a destination with its
     * label, so both must keep the same length and order.
     */
    private static final String[] TAB_DESTINATIONS = {"topics", "topic_categories", "bookmarks"};
    private static final int[] TAB_NAMES = {R.string.search_tab_topics, R.string.search_tab_topic_categories, R.string.search_tab_bookmarks};

    @Override
    public int getContentView() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        final ArrayList<NavigationItemAsset> tabNavigationItemAssets = new ArrayList<>();
        int selectedTab = 0;
        for (int i = 0; i < TAB_DESTINATIONS.length; i++) {
            // Each tab gets its own item rather than the shared mNavigationItemAsset, so setting a
            // destination and name changes only that tab's item.
            final NavigationItemAsset tabNavigationItemAsset = mNavigationItemAsset == null
                    ? new NavigationItemAsset() : new NavigationItemAsset(mNavigationItemAsset);
            tabNavigationItemAsset.setNavigationDestination(TAB_DESTINATIONS[i]);
            tabNavigationItemAsset.setName(getString(TAB_NAMES[i]));
            tabNavigationItemAssets.add(tabNavigationItemAsset);

            // If the incoming destination is "bookmarks", i = 2 matches and that tab is selected.
            // A destination that matches none of the three, such as "search", leaves selectedTab
            // at 0.
            if (mNavigationItemAsset != null && TAB_DESTINATIONS[i].equals(mNavigationItemAsset.getNavigationDestination())) {
                selectedTab = i;
            }
        }

        final ViewPager2 pager = findViewById(R.id.view_pager);
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return SearchResultsFragment.newInstance(tabNavigationItemAssets.get(position));
            }

            @Override
            public int getItemCount() {
                return tabNavigationItemAssets.size();
            }
        });

        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        // attach() links tab positions to pager positions. The label for position p is the name
        // set on item p in the loop above.
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> tab.setText(tabNavigationItemAssets.get(position).getName())).attach();

        // On recreation the pager restores the tab the user was on.
        if (savedInstanceState == null) {
            // The false argument jumps straight to the tab without a scroll animation.
            pager.setCurrentItem(selectedTab, false);
        }
    }
}
