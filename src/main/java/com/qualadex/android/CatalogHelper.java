/*
 * Static helpers that tie catalog pages, purchase orders and purchase receipts to the screens that
 * show them. Banner text is made by filling a template with the page title and a value. Activating
 * a receipt loads its purchase order, asks the user in a dialog, then stores the realized receipt,
 * rebuilds purchase data and answers the listener. Navigation helpers build a NavigationItemAsset
 * with a destination string and hand it to FragmentFactory. The per-type lookups pass a fixed type
 * name to AssetHelper, and a flashcard is first resolved to its category, so it shares that
 * category's pages and base-plan answer.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The in-app catalog: add-ons sold as catalog pages, each with its purchase order.
 *
 * Which catalog pages sell an asset, and whether the base plan covers it, come from the purchase
 * orders that hold the asset (purchase_order_assets); a flashcard goes through its category.
 */
public final class CatalogHelper {

    /**
     * Placeholders of the banner templates of purchase orders.
     */
    private static final String PLACEHOLDER_TITLE = "{{title}}";
    /**
     * Both placeholders are matched literally, since String.replace takes a plain character
     * sequence rather than a regular expression.
     */
    private static final String PLACEHOLDER_VALUE = "{{value}}";

    /**
     * Receives the dialog's outcome as the text that String.valueOf gives for a boolean, so it is
     * "true" or "false".
     */
    public interface OnActivatePurchaseReceiptListener {
        /**
         * @param success "true" when the access was started
         */
        void onResult(@Nullable String success);
    }

    /**
     * Holds only static helpers, so no instance is ever made.
     */
    private CatalogHelper() {
    }

    /**
     * Fills a banner template: {{title}} with the page title and {{value}} with the value (a time
     * left or passed).
     */
    @NonNull
    public static String getCatalogSubstitutedString(@NonNull CatalogPageAsset catalogPageAsset, @NonNull String template,
                                                     @NonNull String value) {
        // A null title becomes "" because String.replace throws on a null replacement.
        String title = catalogPageAsset.getTitle() == null ? "" : catalogPageAsset.getTitle();
        // The title is put in first, so a title that itself contains {{value}} also gets the
        // value. For example, "{{title}} ends in {{value}}" with title "Cardio" and value "3 days"
        // gives "Cardio ends in 3 days".
        return template.replace(PLACEHOLDER_TITLE, title).replace(PLACEHOLDER_VALUE, value);
    }

    /**
     * Asks the user to start the access the receipt grants. "I'm ready" realizes the receipt, which
     * then expires the order's days from now (the receipt's upload sends it to the backend),
     * rebuilds the purchase data and answers "true".
     */
    public static void displayActivatePurchaseReceiptDialog(@NonNull Context context, @NonNull PurchaseReceiptAsset purchaseReceiptAsset,
                                                            @NonNull HashMap<String, String> analyticsProperties,
                                                            @NonNull OnActivatePurchaseReceiptListener listener) {
        Debug.v("receipt: %s, properties: %s", purchaseReceiptAsset, analyticsProperties);

        // The receipt carries only the order id, and the order supplies the day count used both in
        // the title and in the expiry.
        PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(),
                purchaseReceiptAsset.getPurchaseOrderId());
        // Without the order there is no day count, so the listener hears "false" and no dialog is
        // shown.
        if (purchaseOrderAsset == null) {
            listener.onResult(String.valueOf(false));
            return;
        }

        // Each button answers the listener, so the caller gets one result per choice the user
        // makes.
        new CustomDialogFragment.Builder(context)
                .setTitle(context.getString(R.string.catalog_want_to_start_your_x_day_access,
                        purchaseOrderAsset.getDaysUntilExpiration()))
                .setPositiveButton(R.string.catalog_im_ready, (dialog, which) -> {
                    // Marking the receipt realized and setting its expiry happen on the in-memory
                    // asset first, and its content values are then written in one update.
                    purchaseReceiptAsset.setUnrealized(false);
                    // For example, an order of 30 days gives now + 30 × 86,400,000 = now +
                    // 2,592,000,000 ms.
                    purchaseReceiptAsset.setExpiresAt(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(purchaseOrderAsset.getDaysUntilExpiration()));
                    // The row is matched by its id through the "id=?" selection, with the receipt
                    // id as the only argument.
                    context.getContentResolver().update(DatabaseContract.PurchaseReceipts.CONTENT_URI, purchaseReceiptAsset.getContentValues(), "id=?",
                            new String[]{String.valueOf(purchaseReceiptAsset.getId())});
                    // The receipt is stored before the purchase data is rebuilt and before the
                    // listener hears "true".
                    PurchaseOrderHelper.getInstance(context).recreateNow();
                    listener.onResult(String.valueOf(true));
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onResult(String.valueOf(false)))
                .create()
                .show();
    }

    /**
     * Opens the dashboard, in a new home screen.
     */
    public static void openDashboard(@NonNull Activity activity, int dashboardId) {
        Debug.v("dashboardId: %d", dashboardId);

        // Only the destination "dashboard" and the dashboard id as resource id are set here before
        // FragmentFactory gets the item.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("dashboard");
        navigationItemAsset.setResourceId(dashboardId);
        FragmentFactory.setFragment(activity, navigationItemAsset);
    }

    /**
     * Opens the upgrade screen of the catalog page.
     *
     * @param source where the screen is opened from; the dashboard banner passes 1
     * @return the navigation item that was opened
     */
    @NonNull
    public static NavigationItemAsset openCatalogUpgradeScreen(@NonNull Context context, @NonNull CatalogPageAsset catalogPageAsset, int source) {
        Debug.v("source: %d", source);

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("upgrade");
        // The catalog page reaches the screen through the item's extra bundle, under
        // FragmentFactory.KEY_EXTRA_BUNDLE_ASSET.
        navigationItemAsset.getExtraBundle().putParcelable(FragmentFactory.KEY_EXTRA_BUNDLE_ASSET, catalogPageAsset);
        // The context is cast to Activity, so callers must pass an Activity.
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
        // The same item that was opened is returned to the caller.
        return navigationItemAsset;
    }

    /**
     * Finds the page that sells this purchase order by the order's id. The result can be null.
     */
    @Nullable
    public static CatalogPageAsset getCatalogPageForAssetTypePurchaseOrder(@NonNull Activity activity, @NonNull PurchaseOrderAsset purchaseOrderAsset, int userId) {
        return AssetHelper.loadCatalogPageAssetByPurchaseOrder(activity, purchaseOrderAsset.getId());
    }

    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeCategory(@NonNull Activity activity, int categoryId, int userId) {
        // Pages come from the purchase orders that hold the asset under the type name "Category".
        // The other type lookups differ only in this name.
        return AssetHelper.loadCatalogPagesForAsset(activity, "Category", categoryId);
    }

    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeLearningModule(@NonNull Activity activity, int learningModuleId, int userId) {
        return AssetHelper.loadCatalogPagesForAsset(activity, "LearningModule", learningModuleId);
    }

    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeNavigationItem(@NonNull Activity activity, int navigationItemId, int userId) {
        return AssetHelper.loadCatalogPagesForAsset(activity, "NavigationItem", navigationItemId);
    }

    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeAttachment(@NonNull Activity activity, int attachmentId, int userId) {
        return AssetHelper.loadCatalogPagesForAsset(activity, "Attachment", attachmentId);
    }

    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeTopic(@NonNull Activity activity, int topicId, int userId) {
        return AssetHelper.loadCatalogPagesForAsset(activity, "Topic", topicId);
    }

    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeFlashcard(@NonNull Activity activity, int flashcardId, int userId) {
        // A flashcard has no pages of its own, so the pages of its category are returned. For
        // example, a flashcard in category 12 gives the pages of category 12.
        return getCatalogPagesForAssetTypeCategory(activity, getCategoryId(activity, flashcardId), userId);
    }

    public static boolean isBasePlanAssetTypeCategory(@NonNull Activity activity, int categoryId, @Nullable String purchaseOrderTypeName, @Nullable String classification) {
        // Answers from AssetHelper's check of the purchase orders of the given type name that hold
        // this category.
        return AssetHelper.hasPaidPurchaseOrderForAsset(activity, purchaseOrderTypeName, "Category", categoryId);
    }

    public static boolean isBasePlanAssetTypeLearningModule(@NonNull Activity activity, int learningModuleId, @Nullable String purchaseOrderTypeName, @Nullable String classification) {
        return AssetHelper.hasPaidPurchaseOrderForAsset(activity, purchaseOrderTypeName, "LearningModule", learningModuleId);
    }

    public static boolean isBasePlanAssetTypeNavigationItem(@NonNull Activity activity, int navigationItemId, @Nullable String purchaseOrderTypeName, @Nullable String classification) {
        return AssetHelper.hasPaidPurchaseOrderForAsset(activity, purchaseOrderTypeName, "NavigationItem", navigationItemId);
    }

    public static boolean isBasePlanAssetTypeAttachment(@NonNull Activity activity, int attachmentId, @Nullable String purchaseOrderTypeName, @Nullable String classification) {
        return AssetHelper.hasPaidPurchaseOrderForAsset(activity, purchaseOrderTypeName, "Attachment", attachmentId);
    }

    public static boolean isBasePlanAssetTypeTopic(@NonNull Activity activity, int topicId, @Nullable String purchaseOrderTypeName, @Nullable String classification) {
        return AssetHelper.hasPaidPurchaseOrderForAsset(activity, purchaseOrderTypeName, "Topic", topicId);
    }

    public static boolean isBasePlanAssetTypeFlashcard(@NonNull Activity activity, int flashcardId, @Nullable String purchaseOrderTypeName, @Nullable String classification) {
        // Like the page lookup, a flashcard takes the base-plan answer of its category.
        return isBasePlanAssetTypeCategory(activity, getCategoryId(activity, flashcardId), purchaseOrderTypeName, classification);
    }

    private static int getCategoryId(@NonNull Activity activity, int flashcardId) {
        // Only the category id is needed, so the flashcard is loaded with 0 and with all three
        // flags false.
        final FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(activity, flashcardId, 0, false, false, false);
        // A flashcard that cannot be loaded yields category id 0, which is then looked up like any
        // other id.
        return flashcardAsset == null ? 0 : flashcardAsset.getCategoryId();
    }
}
