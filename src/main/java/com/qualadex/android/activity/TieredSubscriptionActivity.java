/*
 * Shows subscription tiers as swipeable pages, with one page per purchase order returned by a
 * loader. onCreate starts the loader and wires the close button. onLoadFinished builds a
 * ViewPager2 backed by TieredSubscriptionPagerAdapter and, when there are two or more orders, adds
 * tabs with a custom layout. The tabs are recoloured by updateTab as they are selected or
 * unselected. The adapter passes each page its own order together with the order whose purchase
 * receipt is currently active.
 */
package com.qualadex.android.activity;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.TieredSubscriptionFragment;
import com.qualadex.android.loader.TieredSubscriptionPurchaseOrderLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.ArrayList;

public class TieredSubscriptionActivity extends ViewActivity implements LoaderManager.LoaderCallbacks<ArrayList<PurchaseOrderAsset>> {

    @Override
    public int getContentView() {
        return R.layout.activity_tiered_subscription;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Initialize the loader
        mLoaderManager.initLoader(0, null, this);

        // Close button finishes the activity
        View backView = findViewById(R.id.close);
        backView.setOnClickListener(view -> {
            finish();
        });
    }

    @Override
    @NonNull
    public Loader<ArrayList<PurchaseOrderAsset>> onCreateLoader(int id, Bundle args) {
        Debug.v();
        // The loader id and arguments are ignored; only the context is passed in.
        return new TieredSubscriptionPurchaseOrderLoader(mContext);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<PurchaseOrderAsset>> loader, ArrayList<PurchaseOrderAsset> purchaseOrderAssets) {
        Debug.v();
        TabLayout tabs = findViewById(R.id.tabs);

        // Set up fragment for tiered subscription
        ViewPager2 viewPager = findViewById(R.id.view_pager);
        // Keeps one page on each side of the current one alive, so switching between neighbouring
        // tiers does not recreate their fragments.
        viewPager.setOffscreenPageLimit(1);
        // The activity context is cast to FragmentActivity because the adapter's fragments are
        // hosted by this activity.
        viewPager.setAdapter(new TieredSubscriptionPagerAdapter((FragmentActivity)mContext, mNavigationItemAsset, purchaseOrderAssets));

        // Only set up tabs if 2+ sku's
        if (purchaseOrderAssets.size() > 1) {
            tabs.setVisibility(View.VISIBLE);

            // Set up tabs
            new TabLayoutMediator(tabs, viewPager,
                    (tab, position) -> {
                        Debug.v("position: %d", position);
                        tab.setCustomView(LayoutInflater.from(mContext).inflate(R.layout.tiered_subscription_tab, null));
                        tab.setText(purchaseOrderAssets.get(position).getName());
                    }
            ).attach();

            // Handle selection event to style the tabs
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Debug.v(tab.getText());
                    updateTab(tab, true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    Debug.v(tab.getText());
                    updateTab(tab, false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    Debug.v();
                    updateTab(tab, true);
                }
            });

            // Default tab is the last one
            TabLayout.Tab tab = tabs.getTabAt(purchaseOrderAssets.size() - 1);
            if (tab != null) {
                tab.select();
            }
        } else {
            tabs.setVisibility(View.GONE);
        }
    }

    private void updateTab(@NonNull TabLayout.Tab tab, boolean selected) {
        Debug.v();

        View tabView = tab.getCustomView();
        if (tabView != null) {
            // A selected tab hides its three shadow views and uses the orange color; an unselected
            // tab shows the shadows and uses the tertiary text color.
            int shadowVisibility = selected ? View.GONE : View.VISIBLE;
            int tabColor = ContextCompat.getColor(mContext, selected ? R.color.mastery_orange : R.color.text_tertiary_70_transparent);

            // Setup shadow
            tabView.findViewById(R.id.shadow_left).setVisibility(shadowVisibility);
            tabView.findViewById(R.id.shadow_right).setVisibility(shadowVisibility);
            tabView.findViewById(R.id.shadow_bottom).setVisibility(shadowVisibility);

            // Set the tab color
            View tabBackground = tabView.findViewById(R.id.tab_bg);
            // The background is expected to be a layer list. Only its tab_indicator layer is
            // tinted, so other layers keep their colors.
            LayerDrawable layerDrawable = (LayerDrawable)tabBackground.getBackground();
            if (layerDrawable != null) {
                Drawable tabDrawable = layerDrawable.findDrawableByLayerId(R.id.tab_indicator);
                if (tabDrawable != null) {
                    tabDrawable.setTint(tabColor);
                }
            }

            // Set the text color
            TextView textView = tabView.findViewById(android.R.id.text1);
            if (textView != null) {
                textView.setTextColor(tabColor);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<PurchaseOrderAsset>> loader) {
        // Only logs; the pager keeps the list it was given.
        Debug.v("loader: %d", loader.getId());
    }

    @Override
    protected void onPause() {
        super.onPause();

        Debug.v();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Debug.v();
    }

    /**
     * Holds the list from the loader and creates one fragment per entry, so the page count always
     * matches the list size.
     */
    public static class TieredSubscriptionPagerAdapter extends FragmentStateAdapter {

        private NavigationItemAsset mNavigationItemAsset;
        private ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets;

        public TieredSubscriptionPagerAdapter(@NonNull FragmentActivity fragmentActivity, @NonNull NavigationItemAsset navigationItemAsset, @NonNull ArrayList<PurchaseOrderAsset> purchaseOrderAssets) {
            super(fragmentActivity);
            mNavigationItemAsset = navigationItemAsset;
            mPurchaseOrderAssets = purchaseOrderAssets;
        }

        // Create a Fragment to be displayed at a specific position.
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // The active order is worked out again for every fragment created, using the current
            // time.
            return TieredSubscriptionFragment.newInstance(mNavigationItemAsset, mPurchaseOrderAssets.get(position), getActivePurchaseOrder());
        }

        @Nullable
        private PurchaseOrderAsset getActivePurchaseOrder() {
            Debug.v();
            PurchaseOrderAsset activePurchaseOrderAsset = null;
            for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                PurchaseReceiptAsset purchaseReceiptAsset = purchaseOrderAsset.getPurchaseReceipt();
                if (purchaseReceiptAsset != null && purchaseReceiptAsset.getId() > 0 && UserHelper.isPurchaseReceiptActive(purchaseReceiptAsset, System.currentTimeMillis())) {
                    activePurchaseOrderAsset = purchaseOrderAsset;
                    break;
                }
            }
            return activePurchaseOrderAsset;
        }

        @Override
        public int getItemCount() {
            // Must stay consistent with the list indexes used in createFragment and in the tab
            // titles.
            return mPurchaseOrderAssets.size();
        }

    }

}
