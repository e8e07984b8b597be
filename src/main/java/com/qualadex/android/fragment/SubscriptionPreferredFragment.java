/*
 * Upgrade screen built around one optional purchase order, which the factory stores in the
 * arguments and onCreate reads back and adds to the inherited mPurchaseOrderAssets list.
 * updateView binds the order's name, HTML description and price. It runs once the view is set up
 * and again from onPurchaseInfoReady, so the price can appear after product info arrives. The
 * start button is enabled only with an order and calls onBuyButtonClick with the user's current
 * subscription. The see-all-options link opens a new navigation item pointed at the options
 * destination, carrying the same order.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * Upgrade screen that offers the user's preferred subscription, with a way to all the options.
 */
public class SubscriptionPreferredFragment extends BaseUpgradeFragment {

    /**
     * Null when no order was passed; the start button then stays disabled and updateView returns
     * without binding anything.
     */
    @Nullable
    private PurchaseOrderAsset mPurchaseOrderAsset;

    public static SubscriptionPreferredFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                            @Nullable PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();
        final SubscriptionPreferredFragment fragment = new SubscriptionPreferredFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putParcelable("args_purchase_order", purchaseOrderAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPurchaseOrderAsset = getArguments().getParcelable("args_purchase_order");
        }
        if (mPurchaseOrderAsset != null) {
            // Only a non-null order is added, so no null entry enters the inherited list.
            mPurchaseOrderAssets.add(mPurchaseOrderAsset);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_upgrade_plan, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.start_btn).setOnClickListener(this);
        // Without an order there is nothing to buy, so the start button stays disabled.
        view.findViewById(R.id.start_btn).setEnabled(mPurchaseOrderAsset != null);
        final View seeAllOptions = view.findViewById(R.id.see_all_options);
        seeAllOptions.setVisibility(View.VISIBLE);
        seeAllOptions.setOnClickListener(this);

        setupLegalViews();
        // Fills the name and description at once; the price stays hidden until SkuDetails with a
        // price are present.
        updateView(0);

        // Product info is requested here only when the billing client is already ready.
        if (mBillingClient.isReady()) {
            getProductInfos();
        }
    }

    @Override
    protected void onPurchaseInfoReady() {
        updateView(0);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.start_btn) {
            onBuyButtonClick(mPurchaseOrderAsset, SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext));
        } else if (id == R.id.see_all_options) {
            // A new NavigationItemAsset is built from the current one and then given the options
            // destination and the order, which may be null, under the factory's extra key.
            final NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
            navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_subs_options");
            navigationItemAsset.getExtraBundle().putParcelable(FragmentFactory.KEY_EXTRA_BUNDLE_ASSET, mPurchaseOrderAsset);
            setFragment(navigationItemAsset);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void updateView(int change) {
        // Returns before the view exists or when there is no order, so the method can be called at
        // any point in the lifecycle.
        if (mView == null || mPurchaseOrderAsset == null) {
            return;
        }
        ((TextView) mView.findViewById(R.id.title)).setText(mPurchaseOrderAsset.getName());
        final String descriptionHtml = mPurchaseOrderAsset.getDescriptionHtml();
        ((TextView) mView.findViewById(R.id.description)).setText(TextUtils.isEmpty(descriptionHtml)
                ? null : Html.fromHtml(descriptionHtml, Html.FROM_HTML_MODE_COMPACT));

        final SkuDetails skuDetails = mPurchaseOrderAsset.getSkuDetails();
        final TextView price = mView.findViewById(R.id.price);
        // The price row shows only when SkuDetails exist and carry a non-empty price; the shown
        // text is the helper's subscription-period text, not the raw price.
        if (skuDetails != null && !TextUtils.isEmpty(skuDetails.getPrice())) {
            price.setText(SubscriptionHelper.getSubscriptionPeriodText(mContext, skuDetails));
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        return "Subscription";
    }
}
