/*
 * Loads the purchase orders for tiered subscription pricing in the background. When the A/B
 * configuration names a single purchase order id, only that order is returned.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

public class TieredSubscriptionPurchaseOrderLoader extends AsyncTaskLoader<ArrayList<PurchaseOrderAsset>> {

    public TieredSubscriptionPurchaseOrderLoader(@NonNull Context context) {
        super(context);
        Debug.v();
    }

    @Override
    protected void onStartLoading() {
        Debug.v();
        // Every start reloads, because no result is cached.
        forceLoad();
    }

    @Override
    public ArrayList<PurchaseOrderAsset> loadInBackground() {
        Debug.v();
        final Context context = getContext();

        // load all tiered purchase orders
        ArrayList<PurchaseOrderAsset> tieredPurchaseOrders = AssetHelper.loadPurchaseOrdersForTieredSubscription(context);
        Debug.v("size: %d", tieredPurchaseOrders.size());

        // if a single purchase order is configured, return only that one
        final int singlePurchaseOrderId = ApptimizeHelper.getTieredPricingSinglePurchaseOrderId(context);
        // Ids of zero or below mean no single order is configured. A configured id not found in
        // the list also falls through to returning the full list.
        if (singlePurchaseOrderId > 0) {
            for (final PurchaseOrderAsset purchaseOrderAsset : tieredPurchaseOrders) {
                if (singlePurchaseOrderId == purchaseOrderAsset.getId()) {
                    // A one-element list built as an anonymous ArrayList subclass holding only the
                    // matched order.
                    return new ArrayList<PurchaseOrderAsset>() {{ add(purchaseOrderAsset); }};
                }
            }
        }
        return tieredPurchaseOrders;
    }

}
