package com.qualadex.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.qualadex.android.model.App;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;

/**
 * The active user and what that user has bought. The active user's id is kept in the default
 * SharedPreferences.
 */
public final class UserHelper {

    private static final String KEY_ACTIVE_USER = "active_user_id";
    private static final String KEY_HAS_VIEWED_UPGRADE_SCREEN_POPUP = "has_viewed_upgrade_screen_popup";
    private static final String KEY_ASKED_FOR_IMPORTANT_DATES = "asked_for_important_dates_";

    private UserHelper() {
    }

    /**
     * Where the user stands on upgrading.
     */
    public static class UpgradeStatus {

        public enum Status {
            UPGRADE_AVAILABLE,
            NO_UPGRADE_AVAILABLE
        }

        public Status status = Status.NO_UPGRADE_AVAILABLE;

        /**
         * The best order the user holds an active receipt for: a paid one before a free one,
         * then the later one; null when there is none.
         */
        @Nullable
        public PurchaseOrderAsset highestNonTrialActivePurchaseOrder;
    }

    private static SharedPreferences getPreferences(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @return the active user's id, 0 when nobody is signed in
     */
    public static int getActiveUser(@NonNull Context context) {
        return getPreferences(context).getInt(KEY_ACTIVE_USER, 0);
    }

    public static void setActiveUser(@NonNull Context context, int userId) {
        getPreferences(context).edit().putInt(KEY_ACTIVE_USER, userId).apply();
    }

    public static boolean hasViewedUpgradeScreenPopup(@NonNull Context context) {
        return getPreferences(context).getBoolean(KEY_HAS_VIEWED_UPGRADE_SCREEN_POPUP, false);
    }

    public static void setHasViewedUpgradeScreenPopup(@NonNull Context context, boolean viewed) {
        getPreferences(context).edit().putBoolean(KEY_HAS_VIEWED_UPGRADE_SCREEN_POPUP, viewed).apply();
    }

    /**
     * True once per user who has neither a test date nor a graduation date: the first call
     * records that the user was asked, so returning from the date screen never asks again.
     */
    public static boolean shouldAskForImportantDates(@NonNull Context context, @NonNull UserAsset user) {
        if (user.getEstimatedTestDate() > 0 || user.getExpectedGraduationDate() > 0) {
            return false;
        }
        final String key = KEY_ASKED_FOR_IMPORTANT_DATES + user.getId();
        final SharedPreferences preferences = getPreferences(context);
        if (preferences.getBoolean(key, false)) {
            return false;
        }
        preferences.edit().putBoolean(key, true).apply();
        return true;
    }

    /**
     * A receipt is active once it is realized and until it expires; 0 means it never expires.
     */
    public static boolean isPurchaseReceiptActive(@NonNull PurchaseReceiptAsset purchaseReceiptAsset, long nowMillis) {
        return !purchaseReceiptAsset.isUnrealized()
                && (purchaseReceiptAsset.getExpiresAt() == 0 || purchaseReceiptAsset.getExpiresAt() > nowMillis);
    }

    /**
     * Looks at the app's purchase orders: an upgrade is available when the user holds no active
     * paid order and a paid order exists.
     */
    @NonNull
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context) {
        final UpgradeStatus upgradeStatus = new UpgradeStatus();
        final long now = System.currentTimeMillis();
        boolean paidOrderExists = false;
        for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadAllPurchaseOrders(context.getContentResolver(),
                App.getInstance(context).getPurchaseOrderTypeName())) {
            paidOrderExists |= !purchaseOrderAsset.isFree();
            final PurchaseReceiptAsset receipt = purchaseOrderAsset.getPurchaseReceipt();
            if (receipt != null && receipt.getId() > 0 && isPurchaseReceiptActive(receipt, now)) {
                final PurchaseOrderAsset highest = upgradeStatus.highestNonTrialActivePurchaseOrder;
                if (highest == null || highest.isFree() || !purchaseOrderAsset.isFree()) {
                    upgradeStatus.highestNonTrialActivePurchaseOrder = purchaseOrderAsset;
                }
            }
        }
        final PurchaseOrderAsset highest = upgradeStatus.highestNonTrialActivePurchaseOrder;
        if (paidOrderExists && (highest == null || highest.isFree())) {
            upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
        }
        Debug.v("status: %s, highest: %s", upgradeStatus.status, highest);
        return upgradeStatus;
    }
}
