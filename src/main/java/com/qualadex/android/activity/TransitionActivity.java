package com.qualadex.android.activity;

/**
 * Hosts the transition message ("internal_transitions_message").
 */
public class TransitionActivity extends ViewActivity {
}
