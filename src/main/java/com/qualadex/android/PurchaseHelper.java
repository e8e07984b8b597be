/*
 * Handles Google Play purchases by taking the first SKU of a purchase or history record and
 * matching it to the purchase order with that Google product id. A paid match is acknowledged if
 * it is not yet acknowledged, then the shared purchase data is rebuilt through
 * PurchaseOrderHelper, and the optional listener is told the outcome. Acknowledgement runs
 * asynchronously: the rebuild and the listener call go ahead at once, without waiting for Google
 * Play's reply.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles Google Play purchases of the app's purchase orders.
 */
public final class PurchaseHelper {

    /**
     * Told when a purchase has been handled.
     */
    public interface OnPurchaseProcessedListener {
        /**
         * successful is false when no order matched or the purchase is not in the purchased state;
         * in the first case purchaseOrderAsset is null.
         */
        void onPurchaseProcessed(@NonNull Purchase purchase, @Nullable PurchaseOrderAsset purchaseOrderAsset, boolean successful);
    }

    private PurchaseHelper() {
    }

    @Nullable
    public static String getSkuFromPurchase(@NonNull Purchase purchase) {
        return firstSku(purchase.getSkus());
    }

    @Nullable
    public static String getSkuFromPurchaseHistoryRecord(@NonNull PurchaseHistoryRecord record) {
        return firstSku(record.getSkus());
    }

    @Nullable
    private static String firstSku(@Nullable List<String> skus) {
        // A null or empty SKU list yields null, and a null SKU matches no order in
        // processPurchase.
        return skus == null || skus.isEmpty() ? null : skus.get(0);
    }

    /**
     * Matches the purchase to its purchase order, acknowledges it with Google Play when it is
     * paid for and not yet acknowledged, and rebuilds the purchase data.
     *
     * @param restore true when an existing purchase is being restored rather than a new one made
     */
    public static void processPurchase(@NonNull Context context,
                                       @NonNull BillingClient billingClient,
                                       @NonNull Purchase purchase,
                                       @NonNull ArrayList<PurchaseOrderAsset> purchaseOrderAssets,
                                       @Nullable OnPurchaseProcessedListener listener,
                                       boolean restore) {
        final String sku = getSkuFromPurchase(purchase);
        Debug.v("sku: %s, restore: %b", sku, restore);

        PurchaseOrderAsset purchaseOrderAsset = null;
        // The first order whose product id equals the SKU wins; later duplicates are ignored.
        for (PurchaseOrderAsset po : purchaseOrderAssets) {
            if (po.getGoogleProductId() != null && po.getGoogleProductId().equals(sku)) {
                purchaseOrderAsset = po;
                break;
            }
        }

        // Pending or unspecified purchases count as unpaid and are reported as unsuccessful, even
        // when an order matched.
        final boolean purchased = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
        if (purchaseOrderAsset == null || !purchased) {
            Debug.v("Not processed. purchase order: %s, purchased: %b", purchaseOrderAsset, purchased);
            if (listener != null) {
                listener.onPurchaseProcessed(purchase, purchaseOrderAsset, false);
            }
            return;
        }

        if (!purchase.isAcknowledged()) {
            // The callback only logs the response code, so a failed acknowledgement still leads to
            // a successful report below.
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build(),
                    billingResult -> Debug.v("acknowledged: %d", billingResult.getResponseCode()));
        }

        // Rebuilds synchronously on the calling thread, so the listener sees purchase data that
        // already includes this purchase.
        PurchaseOrderHelper.getInstance(context).recreateNow();

        if (listener != null) {
            listener.onPurchaseProcessed(purchase, purchaseOrderAsset, true);
        }
    }
}
