package com.qualadex.android.activity;

/**
 * Catalog questionnaire ("internal_catalog_questionnaire", request 81). FragmentFactory has no
 * screen for it, so it shows the navigation item's name.
 */
public class QuestionnaireCatalogActivity extends ViewActivity {
}
