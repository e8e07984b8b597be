package com.qualadex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's A/B test values. Each value is read from the default SharedPreferences under its own
 * key and, when it is not set there, is the control branch. A test or a try chooses a branch by
 * writing the key.
 */
public final class ApptimizeHelper {

    public static final String KEY_SPLASH_SCREEN_REVIEWS = "ab_splash_screen_reviews";
    public static final String KEY_SKIP_WELCOME_SCREEN = "ab_skip_welcome_screen";
    public static final String KEY_USE_ALTERNATE_WELCOME_SCREEN = "ab_use_alternate_welcome_screen";
    public static final String KEY_GUEST_ACCOUNT = "ab_guest_account";
    public static final String KEY_DEFAULT_CLASSIFICATION = "ab_default_classification";
    /** Comma separated navigation item ids, e.g. "12,40". */
    public static final String KEY_HIDDEN_NAVIGATION_ITEMS_IDS = "ab_hidden_navigation_items_ids";
    public static final String KEY_TIERED_PRICING_SINGLE_PURCHASE_ORDER_ID = "ab_tiered_pricing_single_purchase_order_id";
    public static final String KEY_PRESELECTED_PURCHASE_ORDER_ID = "ab_preselected_purchase_order_id";
    public static final String KEY_SHOW_SIMPLE_FILTERS = "ab_show_simple_filters";
    public static final String KEY_FLASHCARD_FADE_ANIMATION = "ab_flashcard_fade_animation";
    public static final String KEY_FLASHCARD_HINT_ENABLED = "ab_flashcard_hint_enabled";
    public static final String KEY_TODAY_WIDGET_DISABLED = "ab_today_widget_disabled";
    public static final String KEY_UPGRADE_WIDGET_DISABLED = "ab_upgrade_widget_disabled";

    /** Set once the preselected purchase order has been used; cleared at each app start. */
    private static final String KEY_PRESELECTED_PO_USED = "preselected_po_used";

    private ApptimizeHelper() {
    }

    private static SharedPreferences getPreferences(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @return a JSON array of store reviews for the splash screen, or null for no reviews
     */
    @Nullable
    public static String getSplashScreenReviews(@NonNull Context context) {
        return getPreferences(context).getString(KEY_SPLASH_SCREEN_REVIEWS, null);
    }

    public static boolean skipWelcomeScreen(@NonNull Context context) {
        return getPreferences(context).getBoolean(KEY_SKIP_WELCOME_SCREEN, false);
    }

    public static boolean useAlternateWelcomeScreen(@NonNull Context context) {
        return getPreferences(context).getBoolean(KEY_USE_ALTERNATE_WELCOME_SCREEN, false);
    }

    /**
     * @return the classification given to an automatically created guest account, or null when
     * no guest account is created
     */
    @Nullable
    public static String getGuestAccount(@NonNull Context context) {
        return getPreferences(context).getString(KEY_GUEST_ACCOUNT, null);
    }

    /**
     * @return the classification given to users instead of the questionnaire, or null to use the
     * questionnaire
     */
    @Nullable
    public static String getDefaultClassification(@NonNull Context context) {
        return getPreferences(context).getString(KEY_DEFAULT_CLASSIFICATION, null);
    }

    /**
     * @return a new, modifiable list of the navigation item ids to hide
     */
    @NonNull
    public static List<Integer> getHiddenNavigationItemsIds(@NonNull Context context) {
        final List<Integer> ids = new ArrayList<>();
        final String value = getPreferences(context).getString(KEY_HIDDEN_NAVIGATION_ITEMS_IDS, null);
        if (!TextUtils.isEmpty(value)) {
            for (String id : value.split(",")) {
                try {
                    ids.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    Debug.v("Ignoring hidden navigation item id: %s", id);
                }
            }
        }
        return ids;
    }

    /**
     * @return the id of the only tier to offer, 0 to offer all tiers
     */
    public static int getTieredPricingSinglePurchaseOrderId(@NonNull Context context) {
        return getPreferences(context).getInt(KEY_TIERED_PRICING_SINGLE_PURCHASE_ORDER_ID, 0);
    }

    /**
     * @return the id of the subscription option to preselect and buy at once, 0 for none
     */
    public static int getPreselectedPurchaseOrderId(@NonNull Context context) {
        return getPreferences(context).getInt(KEY_PRESELECTED_PURCHASE_ORDER_ID, 0);
    }

    /**
     * @return true while the preselected purchase order has not been used since the app started
     */
    public static boolean displayPreselectedPo(@NonNull Context context) {
        return !getPreferences(context).getBoolean(KEY_PRESELECTED_PO_USED, false);
    }

    public static void disablePreselectedPo(@NonNull Context context) {
        getPreferences(context).edit().putBoolean(KEY_PRESELECTED_PO_USED, true).apply();
    }

    public static void clearPreselectedPo(@NonNull Context context) {
        getPreferences(context).edit().remove(KEY_PRESELECTED_PO_USED).apply();
    }

    public static boolean getShowSimpleFilters(@NonNull Context context) {
        return getPreferences(context).getBoolean(KEY_SHOW_SIMPLE_FILTERS, false);
    }

    public static boolean useFlashcardFadeAnimation(@NonNull Context context) {
        return getPreferences(context).getBoolean(KEY_FLASHCARD_FADE_ANIMATION, false);
    }

    public static boolean isFlashcardHintEnabled(@NonNull Context context) {
        return getPreferences(context).getBoolean(KEY_FLASHCARD_HINT_ENABLED, false);
    }

    public static boolean isTodayWidgetDisabled(@NonNull Context context) {
        return getPreferences(context).getBoolean(KEY_TODAY_WIDGET_DISABLED, false);
    }

    public static boolean isUpgradeWidgetDisabled(@NonNull Context context) {
        return getPreferences(context).getBoolean(KEY_UPGRADE_WIDGET_DISABLED, false);
    }
}
