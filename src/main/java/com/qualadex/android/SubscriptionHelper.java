package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.model.App;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;

public final class SubscriptionHelper {

    private SubscriptionHelper() {
    }

    /**
     * @return the paid subscription purchase order the user owns, or null when the user owns none
     * or only the free one
     */
    @Nullable
    public static PurchaseOrderAsset getCurrentlySubscribedPurchaseOrder(@NonNull Context context) {
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrderHighestOwned(context.getContentResolver(), user, "Subscription");
        Debug.v("highest owned subscription: %s", purchaseOrderAsset);
        if (purchaseOrderAsset != null && !purchaseOrderAsset.isFree()) {
            return purchaseOrderAsset;
        }
        return null;
    }

    /**
     * The order the upgrade screen offers first: the first paid order, to a user whose best active
     * order is a free one; null otherwise, and the base upgrade screen shows.
     */
    @Nullable
    public static PurchaseOrderAsset getPreferredPurchaseOrderAsset(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v("user: %d", user.getId());
        final String typeName = App.getInstance(context).getPurchaseOrderTypeName();
        final PurchaseOrderAsset owned = AssetHelper.loadPurchaseOrderHighestOwned(context.getContentResolver(), user, typeName);
        if (owned != null && owned.isFree()) {
            for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), typeName)) {
                if (!purchaseOrderAsset.isFree()) {
                    return purchaseOrderAsset;
                }
            }
        }
        return null;
    }

    /**
     * @return e.g. "1 month - $9.99" or "12 months - $59.99"
     */
    @NonNull
    public static String getSubscriptionPeriodText(@NonNull Context context, @NonNull SkuDetails skuDetails) {
        int months = TimePeriod.parse(skuDetails.getSubscriptionPeriod()).toTotalMonths();
        String period = months == 1 ? context.getString(R.string.period_month) : context.getString(R.string.period_months, months);
        return context.getString(R.string.subscription_period_price, period, skuDetails.getPrice());
    }

    /**
     * @return the free trial text, or null when the subscription has no free trial
     */
    @Nullable
    public static String getSubscriptionTrialPeriodText(@NonNull Context context, @NonNull SkuDetails skuDetails) {
        int days = TimePeriod.parse(skuDetails.getFreeTrialPeriod()).getDays();
        return days > 0 ? context.getString(R.string.your_first_x_days_are_free, days) : null;
    }
}
