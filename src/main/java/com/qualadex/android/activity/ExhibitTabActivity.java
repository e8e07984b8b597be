package com.qualadex.android.activity;

/**
 * Exhibit screen ("internal_exhibit", started with assets). FragmentFactory has no screen for it,
 * so it shows the navigation item's name.
 */
public class ExhibitTabActivity extends ViewActivity {
}
