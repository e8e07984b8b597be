package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * What the active user's purchases unlock, built from the stored purchase orders and receipts and
 * kept until it is rebuilt.
 */
public final class PurchaseOrderHelper {

    private static PurchaseOrderHelper sInstance;

    private final Context mContext;
    private Data mData;

    /**
     * The purchase data. In this form nothing is unlocked and no catalog is sold; the type name
     * is the app's.
     */
    public static class Data {
        /** The in-app catalog, null when the app sells none. */
        @Nullable
        public BaseAsset catalogAsset;
        @NonNull
        public ArrayList<PurchaseOrderAsset> catalogPurchaseOrderAssets = new ArrayList<>();
        @Nullable
        public String purchaseOrderTypeName;
        @NonNull
        public HashSet<Integer> purchasedCategoryIds = new HashSet<>();
        @NonNull
        public HashSet<Integer> purchasedNavigationItemIds = new HashSet<>();
        @NonNull
        public HashSet<Integer> purchasedTopicIds = new HashSet<>();
    }

    private PurchaseOrderHelper(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    @NonNull
    public static synchronized PurchaseOrderHelper getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new PurchaseOrderHelper(context);
        }
        return sInstance;
    }

    @NonNull
    public synchronized Data getPurchaseData() {
        if (mData == null) {
            recreateNow();
        }
        return mData;
    }

    /**
     * Rebuilds the purchase data on the calling thread.
     */
    public synchronized void recreateNow() {
        final Data data = new Data();
        data.purchaseOrderTypeName = App.getInstance(mContext).getPurchaseOrderTypeName();
        mData = data;
        Debug.v("purchaseOrderTypeName: %s", data.purchaseOrderTypeName);
    }
}
