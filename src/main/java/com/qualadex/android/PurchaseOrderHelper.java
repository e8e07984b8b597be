package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;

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
     * The purchase data: what the orders of the user's active receipts unlock; the type name is the
     * app's, and the catalog (its first page) is sold to a user with catalog pricing enabled.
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
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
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
        final UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        // A receipt counts only for the active user, and only while it is realized and unexpired.
        if (user != null) {
            for (PurchaseOrderAsset order : AssetHelper.loadAllPurchaseOrders(mContext.getContentResolver(), null)) {
                final PurchaseReceiptAsset receipt = order.getPurchaseReceipt();
                if (receipt != null && UserHelper.isPurchaseReceiptActive(receipt, System.currentTimeMillis())) {
                    data.purchasedCategoryIds.addAll(AssetHelper.loadPurchaseOrderAssetIds(mContext, order.getId(), "Category"));
                    data.purchasedNavigationItemIds.addAll(AssetHelper.loadPurchaseOrderAssetIds(mContext, order.getId(), "NavigationItem"));
                    data.purchasedTopicIds.addAll(AssetHelper.loadPurchaseOrderAssetIds(mContext, order.getId(), "Topic"));
                }
            }
        }
        if (user != null && user.getCatalogPricingEnabled()) {
            final ArrayList<CatalogPageAsset> catalogPages = AssetHelper.loadCatalogPages(mContext);
            data.catalogAsset = catalogPages.isEmpty() ? null : catalogPages.get(0);
            for (CatalogPageAsset catalogPage : catalogPages) {
                data.catalogPurchaseOrderAssets.addAll(AssetHelper.loadPurchaseOrdersForCatalogPage(mContext, catalogPage.getId()));
            }
        }
        mData = data;
        Debug.v("purchaseOrderTypeName: %s, categories: %s", data.purchaseOrderTypeName, data.purchasedCategoryIds);
    }
}
