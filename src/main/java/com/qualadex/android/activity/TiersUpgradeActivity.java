package com.qualadex.android.activity;

/**
 * Upgrade screen of tiered-pricing apps ("internal_upgrade_fragment_inapp_tiers"). FragmentFactory
 * has no screen for it, so it shows the navigation item's name.
 */
public class TiersUpgradeActivity extends ViewActivity {
}
