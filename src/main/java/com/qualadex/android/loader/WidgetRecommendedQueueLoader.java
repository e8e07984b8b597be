/*
 * Builds a dashboard widget queue of up to three navigation items, chosen by the user's saved
 * answers to one questionnaire question. The answers of that question's flashcard are walked in
 * order; each answer whose text matches a saved response leads to the navigation item it points
 * to. The result uses the same Data change detection as WidgetLoader.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class WidgetRecommendedQueueLoader extends WidgetLoader {

    /**
     * Upper bound on queue length; the answer loop stops as soon as this many items are collected.
     */
    private static final int MAX_QUEUE_SIZE = 3;

    private int mDashboardWidgetQuestionId;

    public WidgetRecommendedQueueLoader(@NonNull Context context,
                                        @NonNull NavigationItemAsset defaultNavigationItemAsset,
                                        int dashboardWidgetQuestionId,
                                        boolean includeNavItemCounts) {
        // The group id is passed as 0 because this loader replaces the group-based load with its
        // own.
        super(context, defaultNavigationItemAsset, 0, includeNavItemCounts);

        mDashboardWidgetQuestionId = dashboardWidgetQuestionId;
        mData = new WidgetLoader.Data();
    }

    @Nullable
    @Override
    protected WidgetLoader.Data onLoadInBackground() {
        final Context context = getContext();

        // get the local user answers and create a new array list to hold the navigation item assets
        final ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        // make sure we only check for the question id specific to this widget
        final ArrayList<String> mySavedResponses = QuestionnaireHelper.getQuestionnaireStateLocalResponses(context,
                UserHelper.getActiveUser(context), mDashboardWidgetQuestionId);

        // The same id serves as both the questionnaire question id and the flashcard id to load.
        // If no flashcard is found, the list stays empty.
        final FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, mDashboardWidgetQuestionId, 0, false, false, false);
        if (flashcardAsset != null) {
            Debug.v("flashcard id: %d", flashcardAsset.getId());

            for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
                final String answerText = answerAsset.getText();
                // Matching is by exact answer text. Queue order follows the flashcard's answer
                // order, not the order in which responses were saved.
                if (mySavedResponses.contains(answerText)) {
                    int navigationItemId = answerAsset.getNavigationItemId();
                    final NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(context, String.valueOf(navigationItemId));
                    Debug.v("navigation item: %s", navigationItemAsset);

                    // Answers whose navigation item cannot be loaded are skipped and do not count
                    // toward the size limit.
                    if (navigationItemAsset != null) {
                        Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, navigationItemAsset);
                        if (mIncludeNavItemCounts) {
                            AssetHelper.setNavItemCounts(context, navigationItemAsset);
                        }
                        navigationItemAssets.add(navigationItemAsset);
                        if (navigationItemAssets.size() == MAX_QUEUE_SIZE) {
                            break;
                        }
                    }
                }
            }
        }

        // Same rule as WidgetLoader: an empty result after a non-empty one still counts as a
        // change, so the widget clears its views.
        mData.refreshViews = !navigationItemAssets.equals(mData.navigationItemAssets);
        if (mData.refreshViews) {
            mData.navigationItemAssets = navigationItemAssets;
        }

        return mData;
    }

}
