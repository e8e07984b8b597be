/*
 * Offers the first purchase order of a catalog page as a one-time store purchase. The page comes
 * from the arguments, and onCreate loads its orders into the base's list. The view shows the
 * title, description and price, and the start button buys through the base. Because the store's
 * details arrive asynchronously, onPurchaseInfoReady redraws the screen so that the price appears
 * once it is known.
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
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * Upgrade screen of a catalog page (an add-on): it offers the page's first purchase order.
 */
public class CatalogPricingFragment extends BaseUpgradeFragment {

    /**
     * Null when the argument is missing; then no orders are loaded, the title is empty and the
     * start button is hidden.
     */
    @Nullable
    private CatalogPageAsset mCatalogPageAsset;

    public static CatalogPricingFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                     @Nullable CatalogPageAsset catalogPageAsset) {
        Debug.v();
        final CatalogPricingFragment fragment = new CatalogPricingFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        // The key must match the one onCreate reads.
        arguments.putParcelable("args_catalog_page", catalogPageAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCatalogPageAsset = getArguments().getParcelable("args_catalog_page");
        }
        if (mCatalogPageAsset != null) {
            // Filled after super.onCreate starts the connection; the setup callback is posted to
            // the main thread, so it can't read the list before this line runs.
            mPurchaseOrderAssets.addAll(AssetHelper.loadPurchaseOrdersForCatalogPage(mContext, mCatalogPageAsset.getId()));
        }
    }

    @Nullable
    private PurchaseOrderAsset getPurchaseOrder() {
        // Only the first order is offered; with two orders, the second is never shown.
        return mPurchaseOrderAssets.isEmpty() ? null : mPurchaseOrderAssets.get(0);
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
        // Visibility is set once here; updateView does not change it.
        view.findViewById(R.id.start_btn).setVisibility(getPurchaseOrder() == null ? View.GONE : View.VISIBLE);
        updateView(0);
        // If setup finished before the view existed, the base's query ran but its hook was skipped
        // for lack of a view, so the details are asked for again now.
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
        if (view.getId() == R.id.start_btn) {
            // With no current paid order this is never a subscription change.
            onBuyButtonClick(getPurchaseOrder(), null);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void updateView(int change) {
        if (mView == null) {
            return;
        }
        ((TextView) mView.findViewById(R.id.title)).setText(mCatalogPageAsset != null ? mCatalogPageAsset.getTitle() : null);
        final PurchaseOrderAsset po = getPurchaseOrder();
        final TextView description = mView.findViewById(R.id.description);
        if (po == null) {
            description.setText(R.string.catalog_no_options);
        } else if (!TextUtils.isEmpty(po.getDescriptionHtml())) {
            description.setText(Html.fromHtml(po.getDescriptionHtml(), Html.FROM_HTML_MODE_COMPACT));
        }
        final SkuDetails skuDetails = po == null ? null : po.getSkuDetails();
        final TextView price = mView.findViewById(R.id.price);
        price.setText(skuDetails == null ? null : skuDetails.getPrice());
        // Hidden until the store's details are attached or while their price is empty.
        price.setVisibility(skuDetails == null || TextUtils.isEmpty(skuDetails.getPrice()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        // Not "Subscription", so the base queries and buys the product as INAPP.
        return "Catalog";
    }
}
