package com.qualadex.android.activity;

/**
 * Learning module screen ("learning_module"). FragmentFactory has no screen for it, so it shows
 * the navigation item's name.
 */
public class LearningModuleActivity extends ViewActivity {
}
