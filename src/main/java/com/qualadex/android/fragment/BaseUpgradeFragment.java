/*
 * Runs a purchase through the store's billing library and attaches the store's price details to
 * the screen's purchase orders. onCreate builds and connects the billing client. Once it is ready,
 * getProductInfos fills each offered order's SkuDetails and calls the subclass hook
 * onPurchaseInfoReady. onBuyButtonClick either restores an owned purchase or launches the billing
 * flow, for a subscription change first finding the old purchase token. Results come back through
 * onPurchasesUpdated and go to PurchaseHelper, and a success finishes the activity with RESULT_OK.
 * Every store callback is posted to the main thread, and errors are kept in mBillingMessage until
 * the view can show them.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the upgrade screens. It connects to the app store's billing, attaches the store's price
 * details to the purchase orders and runs the purchase. Where the store is not available the
 * screen says so, and nothing is bought or unlocked.
 */
public abstract class BaseUpgradeFragment extends BaseFragment implements PurchasesUpdatedListener {

    /**
     * Built in onCreate and ended in onDestroy; subclasses check isReady before asking it for
     * anything.
     */
    protected BillingClient mBillingClient;

    /**
     * The purchase orders the screen offers. May hold a null entry when a page got no order.
     */
    protected ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets = new ArrayList<>();

    /**
     * Store callbacks may arrive on other threads; they are all posted here so the views and the
     * order list are only touched on the main thread, and onDestroy drops whatever is still
     * queued.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Zero means no message. The latest message replaces any earlier one and is kept so that it
     * can be shown once the view exists, from onStart or setupLegalViews.
     */
    @StringRes
    private int mBillingMessage;

    /**
     * "Subscription" for subscriptions; any other type is bought once.
     */
    protected abstract String getPurchaseOrderTypeName();

    /**
     * Called on the main thread once the store's details are on the purchase orders.
     */
    protected void onPurchaseInfoReady() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setListener(this) sends every purchase result to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // The connection is asynchronous; a subclass whose view is created afterwards may find the
        // client already ready and query on its own.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Debug.v("responseCode: %d", billingResult.getResponseCode());
                mMainHandler.post(() -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The fragment may have been removed while the store was connecting.
                        if (isAdded()) {
                            getProductInfos();
                        }
                    } else {
                        // If there is no view yet, the message is only stored and is shown in
                        // onStart.
                        showBillingMessage(R.string.billing_unavailable);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                Debug.v();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows a billing error that arrived before the view was created.
        applyBillingMessage();
    }

    @Override
    public void onDestroy() {
        // Dropping the queued callbacks first keeps store results that arrive during teardown from
        // touching a destroyed view.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        super.onDestroy();
    }

    /**
     * Returns a new list without the null entries, e.g. [A, null, B] gives [A, B]; the order
     * objects are the same ones held in mPurchaseOrderAssets.
     */
    @NonNull
    private ArrayList<PurchaseOrderAsset> getOfferedPurchaseOrders() {
        final ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        if (mPurchaseOrderAssets != null) {
            for (PurchaseOrderAsset po : mPurchaseOrderAssets) {
                if (po != null) {
                    purchaseOrderAssets.add(po);
                }
            }
        }
        return purchaseOrderAssets;
    }

    @NonNull
    private String getSkuType() {
        // Only the exact type name "Subscription" gives SUBS; a null name gives INAPP, since
        // equals is called on the literal.
        return "Subscription".equals(getPurchaseOrderTypeName()) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
    }

    /**
     * Asks the store for the details (price, period, trial) of every offered purchase order.
     */
    void getProductInfos() {
        Debug.v();
        // Returns without calling onPurchaseInfoReady, so the screen keeps drawing without prices.
        if (mBillingClient == null || !mBillingClient.isReady()) {
            return;
        }

        // Taken before the asynchronous query; setSkuDetails on these objects also updates the
        // entries in mPurchaseOrderAssets.
        final ArrayList<PurchaseOrderAsset> purchaseOrderAssets = getOfferedPurchaseOrders();
        final ArrayList<String> skus = new ArrayList<>();
        for (PurchaseOrderAsset po : purchaseOrderAssets) {
            if (po.getGoogleProductId() != null) {
                skus.add(po.getGoogleProductId());
            }
        }
        // With no product ids there is nothing to ask for, but the subclass is still told so that
        // it draws.
        if (skus.isEmpty()) {
            notifyPurchaseInfoReady();
            return;
        }

        final SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(getSkuType()).build();
        // Each returned detail goes to every order with the same product id, so two orders sharing
        // an id both get it; orders with no match keep their earlier details, which may be null.
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> mMainHandler.post(() -> {
            Debug.v("responseCode: %d", billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    for (PurchaseOrderAsset po : purchaseOrderAssets) {
                        if (skuDetails.getSku().equals(po.getGoogleProductId())) {
                            po.setSkuDetails(skuDetails);
                        }
                    }
                }
            } else {
                // The hook still runs after a failure so the screen redraws without prices.
                showBillingMessage(R.string.billing_unavailable);
            }
            notifyPurchaseInfoReady();
        }));
    }

    private void notifyPurchaseInfoReady() {
        // Posted even when already on the main thread, so the hook runs after the current work and
        // only if the fragment still has a view.
        mMainHandler.post(() -> {
            if (isAdded() && mView != null) {
                onPurchaseInfoReady();
            }
        });
    }

    /**
     * Starts the store's purchase of the order; with another paid order active it becomes a
     * change of subscription.
     */
    void onBuyButtonClick(@Nullable PurchaseOrderAsset po, @Nullable PurchaseOrderAsset currentPaidPo) {
        Debug.v("po: %s, currentPaidPo: %s", po, currentPaidPo);
        if (po == null) {
            return;
        }

        final HashMap<String, String> properties = getPurchaseOrderProperties(po);
        // Tracked before the readiness check, so the tap is counted even when the store is not
        // available.
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade, properties);

        if (mBillingClient == null || !mBillingClient.isReady()) {
            showBillingMessage(R.string.billing_unavailable);
            Toast.makeText(mContext, R.string.billing_unavailable, Toast.LENGTH_LONG).show();
            return;
        }

        // Owned on this store account (an empty receipt) or held now: bring the purchase in
        // instead of buying it again. An expired receipt does not stop a new purchase.
        final PurchaseReceiptAsset receipt = po.getPurchaseReceipt();
        // Receipt id 0 means owned on this store account; otherwise the receipt is checked against
        // the current time.
        if (receipt != null && (receipt.getId() == 0 || UserHelper.isPurchaseReceiptActive(receipt, System.currentTimeMillis()))) {
            restorePurchases();
            return;
        }

        final SkuDetails skuDetails = po.getSkuDetails();
        // Null until the details query has succeeded for this product id.
        if (skuDetails == null) {
            showBillingMessage(R.string.billing_unavailable);
            return;
        }

        // A change needs a different order object, with a product id, and a screen of SUBS type;
        // one-time screens always buy directly.
        if (currentPaidPo != null && currentPaidPo != po && currentPaidPo.getGoogleProductId() != null
                && BillingClient.SkuType.SUBS.equals(getSkuType())) {
            // The store needs the token of the subscription being replaced.
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> mMainHandler.post(() -> {
                // The last purchase matching the old product id wins; with no match the token
                // stays null and a plain purchase starts.
                String oldToken = null;
                for (Purchase purchase : purchases) {
                    if (currentPaidPo.getGoogleProductId().equals(PurchaseHelper.getSkuFromPurchase(purchase))) {
                        oldToken = purchase.getPurchaseToken();
                    }
                }
                launchBillingFlow(skuDetails, oldToken);
            }));
        } else {
            launchBillingFlow(skuDetails, null);
        }
    }

    /**
     * Can be reached from an asynchronous callback after the fragment has been removed.
     */
    private void launchBillingFlow(@NonNull SkuDetails skuDetails, @Nullable String oldPurchaseToken) {
        if (!isAdded()) {
            return;
        }
        final BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
        if (oldPurchaseToken != null) {
            // The new subscription replaces the old one at once, and the unused time is credited.
            builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(oldPurchaseToken)
                    .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION)
                    .build());
        }
        // mContext must be the hosting Activity. The result only tells whether the flow started;
        // the purchase outcome arrives in onPurchasesUpdated.
        final BillingResult billingResult = mBillingClient.launchBillingFlow((Activity) mContext, builder.build());
        Debug.v("launchBillingFlow: %d", billingResult.getResponseCode());
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            showBillingMessage(R.string.billing_purchase_failed);
        }
    }

    /**
     * Restores the purchases of this screen's type; restore=true goes to PurchaseHelper.
     */
    private void restorePurchases() {
        mBillingClient.queryPurchasesAsync(getSkuType(), (billingResult, purchases) -> mMainHandler.post(() -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                processPurchases(purchases, true);
            } else {
                showBillingMessage(R.string.billing_unavailable);
            }
        }));
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        Debug.v("responseCode: %d", responseCode);
        // OK with purchases processes them, ITEM_ALREADY_OWNED restores, and a cancel stays
        // silent. Any other case, including OK with a null list, shows the failure message.
        mMainHandler.post(() -> {
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                processPurchases(purchases, false);
            } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                restorePurchases();
            } else if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                showBillingMessage(R.string.billing_purchase_failed);
            }
        });
    }

    /**
     * Each purchase is processed against a new snapshot of the offered orders, and every
     * successful one finishes the hosting activity with RESULT_OK.
     */
    private void processPurchases(@NonNull List<Purchase> purchases, boolean restore) {
        for (Purchase purchase : purchases) {
            PurchaseHelper.processPurchase(mContext, mBillingClient, purchase, getOfferedPurchaseOrders(),
                    (processedPurchase, purchaseOrderAsset, successful) -> {
                        Debug.v("purchase order: %s, successful: %b", purchaseOrderAsset, successful);
                        final Activity activity = getActivity();
                        if (successful && activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }, restore);
        }
    }

    /**
     * Fills the auto-renew and terms text. Looks the views up through mView, which subclasses may
     * call from onCreateView.
     */
    void setupLegalViews() {
        if (mView == null) {
            return;
        }
        final TextView legalText = mView.findViewById(R.id.legal_text);
        if (legalText != null) {
            legalText.setText(Html.fromHtml(getString(R.string.subscription_legal_text), Html.FROM_HTML_MODE_COMPACT));
            legalText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The view may have only just been created, so a stored billing error is shown now.
        applyBillingMessage();
    }

    private void showBillingMessage(@StringRes int message) {
        Debug.v();
        mBillingMessage = message;
        applyBillingMessage();
    }

    private void applyBillingMessage() {
        // Both a view and a stored message are needed; a layout without billing_message is
        // skipped.
        if (mView == null || mBillingMessage == 0) {
            return;
        }
        final TextView billingMessage = mView.findViewById(R.id.billing_message);
        if (billingMessage != null) {
            billingMessage.setText(mBillingMessage);
            billingMessage.setVisibility(View.VISIBLE);
        }
    }

    void trackSelectedPurchaseOrder(@NonNull PurchaseOrderAsset po) {
        Analytics.getInstance().trackEvent(R.string.event_selected_purchase_order, getPurchaseOrderProperties(po));
    }

    @NonNull
    private HashMap<String, String> getPurchaseOrderProperties(@NonNull PurchaseOrderAsset po) {
        final HashMap<String, String> properties = new HashMap<>();
        // Id and name are put after the navigation item's extras, so they replace any extras under
        // the same keys.
        Utils.addBundleExtras(mNavigationItemAsset, properties);
        properties.put(getString(R.string.property_purchase_order_id), String.valueOf(po.getId()));
        properties.put(getString(R.string.property_purchase_order_name), po.getName());
        return properties;
    }

    @Override
    public void onClick(View view) {
        // Only the close button is handled here; other ids are left to subclasses.
        if (view.getId() == R.id.btn_close) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
