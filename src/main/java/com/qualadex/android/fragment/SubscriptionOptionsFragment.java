/*
 * Lists subscription purchase orders as selectable rows and starts the purchase of the chosen one.
 * onCreate starts a loader; onLoadFinished stores its list in mPurchaseOrderAssets, asks Google
 * Play for owned subscriptions when the billing client is ready, and renders the rows through
 * updateView. onPurchaseInfoReady renders them again. Each row keeps its PurchaseOrderAsset as its
 * view tag and its selection in its status_view's selected state. startPurchase reads that
 * selection, so the rows, not a field, hold which option is chosen. The default selection is the
 * order passed in the arguments, which a remotely configured preselected id can override once,
 * triggering an immediate purchase.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.ArrayList;

/**
 * Displays subscription options and allows user to purchase a subscription.
 */
public class SubscriptionOptionsFragment extends BaseUpgradeFragment {

    /**
     * Identifies this fragment's own loader, so onCreateLoader and onLoadFinished can tell it
     * apart from loaders handled by the base class.
     */
    private static final int LOADER_PURCHASE_ORDER_ID = 240;

    private ViewGroup mOptionsHolder;

    private Button mStartButton;

    /**
     * Taken from the arguments in onCreate. It chooses the default selected row; when it is null
     * or not in the loaded list, row 0 is selected.
     */
    @Nullable
    private PurchaseOrderAsset mPurchaseOrderAsset;

    public static SubscriptionOptionsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();

        SubscriptionOptionsFragment fragment = new SubscriptionOptionsFragment();

        // Save extras
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putParcelable("args_purchase_order", purchaseOrderAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Buys the first row whose status view is selected, together with the currently subscribed
     * order. If no row is selected, nothing happens.
     */
    private void startPurchase() {
        Debug.v();
        for (int i = 0; i < mOptionsHolder.getChildCount(); i++) {
            View itemView = mOptionsHolder.getChildAt(i);
            ImageView statusView = itemView.findViewById(R.id.status_view);
            if (statusView.isSelected()) {
                PurchaseOrderAsset purchaseOrderAsset = (PurchaseOrderAsset) itemView.getTag();
                PurchaseOrderAsset currentPaidOrderAsset = SubscriptionHelper
                        .getCurrentlySubscribedPurchaseOrder(mContext);
                onBuyButtonClick(purchaseOrderAsset, currentPaidOrderAsset);
                break;
            }
        }
    }

    /**
     * Rows whose order has no SkuDetails only change their selection icon; their title and
     * description keep the layout's text. trackClick is true only for a real user tap, so the
     * initial rendering and deselection are not tracked.
     */
    private void updateSelectedView(@NonNull View itemView, @NonNull PurchaseOrderAsset po, boolean selected, boolean trackClick) {
        Debug.v();
        ImageView statusView = itemView.findViewById(R.id.status_view);
        statusView.setSelected(selected);

        SkuDetails skuDetails = po.getSkuDetails();
        if (skuDetails != null) {
            TextView titleView = itemView.findViewById(R.id.title);
            TextView descriptionView = itemView.findViewById(R.id.description);
            String period = SubscriptionHelper.getSubscriptionPeriodText(mContext, skuDetails);
            Debug.v("subscriptionPeriodText: %s", period);
            titleView.setText(period);
            titleView.setTypeface(null, (selected ? Typeface.BOLD : Typeface.NORMAL));

            // Set trial period
            String trialDuration = SubscriptionHelper.getSubscriptionTrialPeriodText(mContext, skuDetails);
            Debug.v("subscriptionTrialPeriodText: %s", trialDuration);
            // A null trial text hides the description entirely instead of showing an empty line.
            if (trialDuration == null) {
                descriptionView.setVisibility(View.GONE);
            } else  {
                descriptionView.setText(trialDuration);
                descriptionView.setVisibility(View.VISIBLE);
            }
        }

        // Track analytics events
        if (trackClick) {
            trackSelectedPurchaseOrder(po);
        }
    }

    @Override
    void getProductInfos() {
        // Runs asynchronously. For each owned subscription, the first order with the same Google
        // product id gets a new empty receipt. super.getProductInfos is called inside the
        // callback, even on a non-OK response, so it always runs after the query finishes.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    for (PurchaseOrderAsset po : mPurchaseOrderAssets) {
                        if (po.getGoogleProductId().equals(PurchaseHelper.getSkuFromPurchase(purchase))) {
                            PurchaseReceiptAsset purchaseReceipt = new PurchaseReceiptAsset();
                            po.setPurchaseReceipt(purchaseReceipt);
                            break;
                        }
                    }
                }
            }

            super.getProductInfos();
        });
    }

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());
        // Only the start button is handled here; other clicks, such as the close button, go to the
        // base class.
        switch (view.getId()) {
            case R.id.start_btn:
                startPurchase();
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Retrieve extras
        Bundle arguments = getArguments();
        // The arguments may be absent, leaving mPurchaseOrderAsset null. The loader is then
        // initialised with this fragment as its callbacks.
        if (arguments != null) {
            mPurchaseOrderAsset = arguments.getParcelable("args_purchase_order");
        }

        // Initialize loaders
        mLoaderManager.initLoader(LOADER_PURCHASE_ORDER_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_PURCHASE_ORDER_ID) {
            // The type name matches getPurchaseOrderTypeName, so the loader fetches subscription
            // orders.
            return new PurchaseOrderUpgradeLoader(mContext, "Subscription");
        }
        return super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_subscription_options, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();
        if (id == LOADER_PURCHASE_ORDER_ID) {
            Debug.v("purchaseOrderAssets: %s", data);
            // The loader result is assumed to be an ArrayList of PurchaseOrderAsset.
            mPurchaseOrderAssets = (ArrayList<PurchaseOrderAsset>) data;

            // If the billing client is ready, make the call to google to grab all the new info
            if (mBillingClient.isReady()) {
                getProductInfos();
            }

            updateView(LOADER_PURCHASE_ORDER_ID);
        }
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();
        updateView(LOADER_PURCHASE_ORDER_ID);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Set listeners on onscreen buttons
        View closeButton = view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        mOptionsHolder = view.findViewById(R.id.options_holder);

        mStartButton = view.findViewById(R.id.start_btn);
        // The button stays disabled and unselected until updateView renders at least one option.
        // With an empty list it never becomes enabled.
        mStartButton.setText(R.string.become_a_member);
        mStartButton.setSelected(false);
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);

        setupLegalViews();
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();
        int poCount = mPurchaseOrderAssets.size();
        if (poCount > 0) {
            // Existing rows are cleared so that repeated calls, from the loader and from
            // purchase-info updates, don't duplicate options.
            mOptionsHolder.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(mContext);

            // Determine which index should be selected by default
            int selectedIndex = mPurchaseOrderAssets.indexOf(mPurchaseOrderAsset);
            // For example, if the passed order sits at index 2 the default is 2; if it is absent,
            // indexOf gives -1 and the default becomes 0.
            if (selectedIndex == -1) {
                selectedIndex = 0;
            }

            // Preselect index by product id
            int productIdToPreselect = ApptimizeHelper.getPreselectedPurchaseOrderId(mContext);
            boolean readyForPurchase = false;
            // Preselection needs a positive id, a matching order with priced SkuDetails, and a
            // display flag that is then disabled. A later redraw therefore keeps the
            // argument-based default and does not start another purchase.
            if (productIdToPreselect > 0) {
                for (int i = 0; i < poCount; i++) {
                    PurchaseOrderAsset po = mPurchaseOrderAssets.get(i);
                    SkuDetails skuDetails = po.getSkuDetails();
                    if (productIdToPreselect == po.getId()
                            && skuDetails != null && !TextUtils.isEmpty(skuDetails.getPrice())) {
                        // Make sure this flag is only used once
                        boolean bDisplay = ApptimizeHelper.displayPreselectedPo(mContext);
                        if (bDisplay) {
                            ApptimizeHelper.disablePreselectedPo(mContext);
                            selectedIndex = i;
                            readyForPurchase = true;
                            break;
                        }
                    }
                }
            }

            // Create one item view for each subscription option
            for (int i = 0; i < poCount; i++) {
                PurchaseOrderAsset po = mPurchaseOrderAssets.get(i);
                View itemView = inflater.inflate(R.layout.view_subscription_option, mOptionsHolder, false);
                itemView.setTag(po);
                itemView.setContentDescription(po.getName());
                // A tap first deselects every row without tracking, then selects and tracks the
                // tapped row, so exactly one row shows as selected.
                itemView.setOnClickListener(view -> {
                    Debug.v();
                    // Reset all options to unselected
                    for (int j = 0; j < mOptionsHolder.getChildCount(); j++) {
                        View child = mOptionsHolder.getChildAt(j);
                        PurchaseOrderAsset purchaseOrderAsset = (PurchaseOrderAsset) child.getTag();
                        updateSelectedView(child, purchaseOrderAsset, false, false);
                    }

                    // Select the item the user clicked
                    PurchaseOrderAsset purchaseOrderAsset = (PurchaseOrderAsset) view.getTag();
                    updateSelectedView(view, purchaseOrderAsset, true, true);
                });
                View dividerBottom = itemView.findViewById(R.id.divider_bottom);
                // Only the last row shows its bottom divider; with 3 orders, only i == 2.
                dividerBottom.setVisibility(i == (poCount - 1) ? View.VISIBLE : View.GONE);

                // Update item to show whether or not it will be selected
                updateSelectedView(itemView, po, (i == selectedIndex), false);

                // Add item to the holder
                mOptionsHolder.addView(itemView);
            }

            // Enable start button
            mStartButton.setSelected(true);
            mStartButton.setEnabled(true);

            // This must run after all rows are added, because startPurchase finds the order
            // through the rows' selected status views.
            if (readyForPurchase) {
                startPurchase();
            }
        }
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        // The same type name is passed to the loader in onCreateLoader.
        return "Subscription";
    }

}
