package com.qualadex.android.activity;

/**
 * Hosts the subscription and catalog upgrade screens that FragmentFactory.getFragment gives for
 * "internal_upgrade_fragment_subs_options", "..._subs_preferred" and "..._inapp_catalog".
 */
public class UpgradeActivity extends ViewActivity {
}
