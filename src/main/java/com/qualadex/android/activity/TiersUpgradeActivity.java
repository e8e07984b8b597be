package com.qualadex.android.activity;

/**
 * Upgrade screen of tiered-pricing apps ("internal_upgrade_fragment_inapp_tiers"): the tier pages
 * of TieredSubscriptionActivity, listing the paid orders of the app's own purchase-order type.
 */
public class TiersUpgradeActivity extends TieredSubscriptionActivity {
}
