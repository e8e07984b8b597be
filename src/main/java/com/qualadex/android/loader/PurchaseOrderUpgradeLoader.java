/*
 * Keeps only the paid purchase orders of one type, working on a background thread, and holds the
 * list once it is loaded. onStartLoading starts a query only while no list is held, and
 * loadInBackground stores its result as it returns, so a started loader queries at most once in
 * its lifetime.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

/**
 * Loads the paid purchase orders of one type (e.g. "Subscription") offered on an upgrade screen.
 */
public class PurchaseOrderUpgradeLoader extends AsyncTaskLoader<ArrayList<PurchaseOrderAsset>> {

    private final String mPurchaseOrderTypeName;
    private ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets;

    public PurchaseOrderUpgradeLoader(@NonNull Context context, @NonNull String purchaseOrderTypeName) {
        super(context);
        mPurchaseOrderTypeName = purchaseOrderTypeName;
    }

    @Override
    protected void onStartLoading() {
        // Once any list is held, even an empty one, later starts do not query again, so orders
        // synced after the first load are not picked up by this loader.
        if (mPurchaseOrderAssets == null) {
            forceLoad();
        }
    }

    @NonNull
    @Override
    public ArrayList<PurchaseOrderAsset> loadInBackground() {
        Debug.v("purchaseOrderTypeName: %s", mPurchaseOrderTypeName);
        final ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadAllPurchaseOrders(getContext().getContentResolver(), mPurchaseOrderTypeName)) {
            // Free orders are left out, so the upgrade screen only offers ones that cost
            // something.
            if (!purchaseOrderAsset.isFree()) {
                purchaseOrderAssets.add(purchaseOrderAsset);
            }
        }
        // Storing the list here is what makes onStartLoading skip later loads.
        return mPurchaseOrderAssets = purchaseOrderAssets;
    }
}
