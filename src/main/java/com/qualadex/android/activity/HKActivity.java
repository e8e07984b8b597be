package com.qualadex.android.activity;

/**
 * Hosts the 3-D anatomy screen ("internal_humankit").
 */
public class HKActivity extends ViewActivity {
}
