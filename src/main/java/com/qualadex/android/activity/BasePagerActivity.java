/*
 * Base for activities that page through adapter-supplied screens in a ViewPager2 with a TabLayout
 * bound to it. onCreate restores the selected position, sets up the pager and a page-change
 * callback that records the position and calls the subclass hook, then installs the subclass
 * adapter and the tabs. Each tab uses a custom view from the adapter, restyled by updateTabView on
 * every selection change. The position is saved in the instance state, so a recreated activity
 * keeps the same index.
 */
package com.qualadex.android.activity;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Base class for activities that display a {@link BasePagerAdapter} in a pager with tabs.
 *
 * This class maintains the state of the active position.
 */
public abstract class BasePagerActivity extends BaseActivity {

    /**
     * Bundle key for mCurrentIndex, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_CURRENT_INDEX = "key_current_index";

    /**
     * Pages kept alive on each side of the visible one, unless a subclass overrides
     * getOffscreenPageLimit.
     */
    private static final int DEFAULT_OFFSCREEN_PAGES = 1;

    /**
     * Opacity for active tabs and for icons of upgrade-type tabs; inactive tabs fade to 0.4.
     */
    public static final float TAB_SELECTED_ALPHA = 1.0f;
    public static final float TAB_UNSELECTED_ALPHA = 0.4f;

    /**
     * Last selected page position, updated by the pager callback and used by setTabIcons to choose
     * the tab to select. It stays 0 when nothing is restored.
     */
    protected int mCurrentIndex;

    protected BasePagerAdapter mAdapter;

    protected ViewPager2 mPager;
    protected TabLayout mTabLayout;

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Method to return adapter instance.
     */
    public abstract BasePagerAdapter setupAdapter();

    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        Debug.v();

        // The restored position is kept only in the field; the pager itself is not moved to it
        // here.
        if (instanceState != null) {
            mCurrentIndex = instanceState.getInt(KEY_CURRENT_INDEX);
        }

        mPager = findViewById(R.id.view_pager);
        mPager.setOffscreenPageLimit(getOffscreenPageLimit());
        mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                Debug.v(position);

                // The index is updated before the hook runs, so onPageSelectedBehavior and
                // getCurrentIndex agree.
                mCurrentIndex = position;
                onPageSelectedBehavior(position);
            }
        });

        // The subclass supplies the adapter during onCreate, after the page-change callback is
        // registered and before the tabs are bound.
        mAdapter = setupAdapter();
        mPager.setAdapter(mAdapter);

        mTabLayout = findViewById(R.id.tab_layout);
        // setupTabLayout does nothing when the layout has no tab_layout view.
        setupTabLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Debug.v();

        outState.putInt(KEY_CURRENT_INDEX, mCurrentIndex);

        super.onSaveInstanceState(outState);
    }

    /**
     * Set all tab icons within the TabLayout.
     */
    protected void setTabIcons() {
        Debug.v();

        int tabCount = mTabLayout.getTabCount();
        Debug.v("tabs: %d", tabCount);
        // Walks every tab, selects only the one at mCurrentIndex, and restyles each tab as active
        // or inactive. Null tabs are skipped.
        for (int index = 0; index < tabCount; index++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(index);
            if (tab != null) {
                // Select current item.
                boolean active = mCurrentIndex == index;
                if (active) {
                    tab.select();
                }

                updateTabView(tab, active);
            }
        }
    }

    /**
     * Setup the TabLayout.
     */
    protected void setupTabLayout() {
        Debug.v();

        // The mediator creates one tab per adapter page with an empty configuration, so a tab's
        // look comes entirely from updateTabView.
        if (mTabLayout != null) {
            // Bind tabs to the pager.
            new TabLayoutMediator(mTabLayout, mPager, (tab, position) -> {
            }).attach();

            // Listener for user selecting tab.
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    Debug.v();
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Debug.v();
                    updateTabView(tab, true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    Debug.v();
                    updateTabView(tab, false);
                }
            });
        }
    }

    /**
     * Activities should override this method to perform any setup required after a page is
     * selected such as notifying children fragments.
     */
    protected void onPageSelectedBehavior(int position) {
    }

    void updateTabView(@Nullable TabLayout.Tab tab, boolean active) {
        Debug.v();

        // Tabs at or beyond the adapter's item count are left untouched. The custom view is
        // created once per tab and then reused.
        if (tab != null) {
            int position = tab.getPosition();
            if (position >= mAdapter.getItemCount()) {
                return;
            }
            Debug.v("position: %d, active: %b", position, active);

            if (tab.getCustomView() == null) {
                tab.setCustomView(mAdapter.getTabCustomView());
            }

            View tabView = tab.getCustomView();
            if (tabView != null) {
                int colorResId = getTabColorResourceId();
                float alpha = active ? TAB_SELECTED_ALPHA : TAB_UNSELECTED_ALPHA;
                // An upgrade, upgrade_subscription or cross_sells destination forces the accent
                // color and full icon opacity whatever the active state, while the title's alpha
                // still follows active.
                NavigationItemAsset navigationItemAsset = (NavigationItemAsset) tab.getTag();
                if (navigationItemAsset != null) {
                    switch (navigationItemAsset.getNavigationDestination()) {
                        case "upgrade":
                        case "upgrade_subscription":
                        case "cross_sells":
                            colorResId = R.color.accent_four;
                            alpha = TAB_SELECTED_ALPHA;
                            break;
                    }
                }
                int tabColor = ContextCompat.getColor(mContext, colorResId);
                String title = mAdapter.getTabTitle(position, active);
                TextView tabTextView = tabView.findViewById(R.id.title);
                ImageView tabImageView = tabView.findViewById(R.id.icon);

                if (tabTextView != null) {
                    if (active) {
                        tabTextView.setTypeface(null, Typeface.BOLD);
                        // The "1" or "0" content description exposes the title's selection state.
                        tabTextView.setContentDescription("1");
                        tabTextView.setAlpha(TAB_SELECTED_ALPHA);
                    } else {
                        tabTextView.setTypeface(null, Typeface.NORMAL);
                        tabTextView.setContentDescription("0");
                        tabTextView.setAlpha(TAB_UNSELECTED_ALPHA);
                    }

                    tabTextView.setText(title);
                    tabTextView.setTextColor(tabColor);
                    tabTextView.setVisibility(View.VISIBLE);
                }

                if (tabImageView != null) {
                    Drawable drawable = mAdapter.getTabDrawable(position, active);
                    if (drawable != null) {
                        // mutate keeps the color filter on this drawable instance rather than on
                        // state shared with other drawables from the same resource.
                        drawable.mutate();
                        drawable.setColorFilter(new PorterDuffColorFilter(tabColor, PorterDuff.Mode.SRC_ATOP));

                        tabImageView.setBackground(drawable);
                        tabImageView.setAlpha(alpha);
                    }
                }

                // For example, a tab titled Home gets the description tab(Home).
                tabView.setContentDescription("tab(" + title + ")");
            }
        }
    }

    /**
     * Method to return number of offscreen page to keep alive.
     */
    protected int getOffscreenPageLimit() {
        return DEFAULT_OFFSCREEN_PAGES;
    }

    /**
     * Get text color for tabs.
     *
     * @return int color.
     */
    protected int getTabColorResourceId() {
        return R.color.text_primary;
    }
}
