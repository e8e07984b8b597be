package com.qualadex.android.activity;

/**
 * Hosts an interactive case study: the topic screen for "interactive_case_study" and for topics of
 * type "Case Study".
 */
public class InteractiveCaseStudyActivity extends ViewActivity {
}
