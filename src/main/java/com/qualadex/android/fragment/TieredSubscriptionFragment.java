/*
 * Shows one subscription tier: its description HTML and a buy button whose label and enabled state
 * depend on whether SKU details have arrived, whether they carry a price, and whether this tier is
 * the active subscription. Arguments give the tier and the active tier. onCreate registers the
 * tier with the base class and logs the view, and onCreateView binds the views and requests
 * product info if billing is ready. The base class calls onPurchaseInfoReady, which redraws. The
 * redraw also starts a purchase by itself when the tier's id equals the one from
 * getTieredPricingSinglePurchaseOrderId.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TimePeriod;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.ui.ContentWebView;

import java.util.HashMap;

public class TieredSubscriptionFragment extends BaseUpgradeFragment {

    private ContentWebView         mContentWebView;        // ContentWebView widget used to display content.
    private Button                 mButton;                // Button used to start the buy process.
    private TextView               mPrice;                 // Price string.
    private TextView               mPeriod;                // Period string.
    private TextView               mDetails;               // Details string, including any trial period info.
    @Nullable
    private PurchaseOrderAsset     mPurchaseOrderAsset;    // PurchaseOrderAsset to display info for.
    @Nullable
    private PurchaseOrderAsset     mActivePurchaseOrderAsset; // The PurchaseOrderAsset currently purchased.

    /**
     * Returns a properly initialized TieredSubscriptionFragment.
     */
    public static TieredSubscriptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable PurchaseOrderAsset purchaseOrderAsset, @Nullable PurchaseOrderAsset activePurchaseOrderAsset) {

        Debug.v();

        TieredSubscriptionFragment tieredSubscriptionFragment = new TieredSubscriptionFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable("args_purchase_order", purchaseOrderAsset);
        args.putParcelable("args_active_purchase_order", activePurchaseOrderAsset);
        tieredSubscriptionFragment.setArguments(args);
        return tieredSubscriptionFragment;
    }

    /**
     * Chooses one of three states: loading while SKU details are missing, not available when they
     * have no price, and otherwise a priced state. Each disabled state uses alpha 0.6 and hides
     * price, period and details.
     */
    private void updateViewState() {

        Debug.v();

        if (!isAdded() || mPurchaseOrderAsset == null) {
            return;
        }

        SkuDetails skuDetails = mPurchaseOrderAsset.getSkuDetails();
        if (skuDetails == null) {
            // Show a loading state until the SKU details are set.
            mButton.setText(getString(R.string.loading));
            mButton.setEnabled(false);
            mButton.setAlpha(0.6f);
            mPrice.setVisibility(View.GONE);
            mPeriod.setVisibility(View.GONE);
            mDetails.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(skuDetails.getPrice())) {
            // Mark as not available if the SKU has no price.
            mButton.setText(getString(R.string.not_available));
            mButton.setEnabled(false);
            mButton.setAlpha(0.6f);
            mPrice.setVisibility(View.GONE);
            mPeriod.setVisibility(View.GONE);
            mDetails.setVisibility(View.GONE);
        } else {
            // Compares the two assets by reference, not by id.
            if (mPurchaseOrderAsset == mActivePurchaseOrderAsset) {
                mButton.setText(R.string.current_subscription);
                mButton.setEnabled(false);
                mButton.setAlpha(0.6f);
            } else if (mActivePurchaseOrderAsset != null){
                mButton.setText(mContext.getString(R.string.switch_to_x, mPurchaseOrderAsset.getName()));
                mButton.setEnabled(true);
                mButton.setAlpha(1f);
            } else {
                mButton.setText(R.string.start_your_free_trial);
                mButton.setEnabled(true);
                mButton.setAlpha(1f);
            }

            // Set the price to the SKU if available.
            mPrice.setVisibility(View.VISIBLE);
            mPrice.setText(skuDetails.getPrice());

            // Set the period to the SKU if available.
            int months = TimePeriod.parse(skuDetails.getSubscriptionPeriod()).toTotalMonths();

            mPeriod.setVisibility(View.VISIBLE);
            // One month uses the singular string; any other count uses the plural format, so 3
            // months gives period_months formatted with 3.
            mPeriod.setText(months == 1 ? mContext.getString(R.string.period_month) : mContext.getString(R.string.period_months, months));

            // Set the details if available.
            int trialDays = TimePeriod.parse(skuDetails.getFreeTrialPeriod()).getDays();
            Debug.v("trialDays: %d", trialDays);
            // The trial note shows only for a positive number of days and only when nothing is
            // active yet.
            if (trialDays > 0 && mActivePurchaseOrderAsset == null) {
                mDetails.setVisibility(View.VISIBLE);
                mDetails.setText(mContext.getString(R.string.your_first_x_days_are_free, trialDays));
            } else {
                mDetails.setVisibility(View.GONE);
            }

            // Runs on every priced redraw, including each updateView and onPurchaseInfoReady call.
            if (ApptimizeHelper.getTieredPricingSinglePurchaseOrderId(mContext) == mPurchaseOrderAsset.getId()) {
                onBuyButtonClick(mPurchaseOrderAsset, mActivePurchaseOrderAsset);
            }
        }

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        Debug.v("id: %d", id);

        switch (id) {
            case R.id.button:
                // A missing tier makes the click do nothing.
                if (mPurchaseOrderAsset != null) {
                    onBuyButtonClick(mPurchaseOrderAsset, mActivePurchaseOrderAsset);
                }
                break;
            default:
                // Do nothing.
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        Bundle args = getArguments();
        if (args != null) {

            // Unpack the arguments.
            mPurchaseOrderAsset = args.getParcelable("args_purchase_order");
            mActivePurchaseOrderAsset = args.getParcelable("args_active_purchase_order");
            // Registers this tier, even when null, in the base class list of purchase orders.
            mPurchaseOrderAssets.add(mPurchaseOrderAsset);

            // Log the upgrade view.
            HashMap<String, String> properties = new HashMap<>();
            // The event properties start from the navigation item's extras, and the tier id and
            // name are added when a tier exists.
            Utils.addBundleExtras(mNavigationItemAsset, properties);

            if (mPurchaseOrderAsset != null) {
                properties.put(mContext.getString(R.string.property_purchase_order_id), String.valueOf(mPurchaseOrderAsset.getId()));
                properties.put(mContext.getString(R.string.property_purchase_order_name), String.valueOf(mPurchaseOrderAsset.getName()));
            }

            Analytics.getInstance().trackEvent(R.string.event_viewed_upgrade_screen, properties);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_tiered_subcription, container, false);
        // All views are bound before updateView, because updateViewState writes to them.
        mContentWebView = mView.findViewById(R.id.content_web_view);
        mButton = mView.findViewById(R.id.button);
        mButton.setOnClickListener(this);
        mPrice = mView.findViewById(R.id.price);
        mPeriod = mView.findViewById(R.id.period);
        mDetails = mView.findViewById(R.id.details);

        // Trigger the view to be updated.
        updateView(0);

        // Set up the legal views.
        setupLegalViews();

        // Contact BillingClient to get the SKU details.
        if (mBillingClient.isReady()) {
            getProductInfos();
        }

        return mView;
    }

    @Override
    protected void onPurchaseInfoReady() {

        Debug.v();

        // Refresh the view.
        updateViewState();
    }

    /**
     * The loader id is ignored; a null description becomes an empty string.
     */
    @Override
    public void updateView(int loaderId) {

        Debug.v();

        if (!isAdded() || mPurchaseOrderAsset == null || mView == null) {
            return;
        }

        // Update the ContentWebView content.
        mContentWebView.setContent(null, mPurchaseOrderAsset.getDescriptionHtml() != null ? mPurchaseOrderAsset.getDescriptionHtml() : "");

        // Refresh the view.
        updateViewState();
    }

    /**
     * Names this screen's purchase type as Subscription.
     */
    @Override
    protected String getPurchaseOrderTypeName() {
        return "Subscription";
    }
}
