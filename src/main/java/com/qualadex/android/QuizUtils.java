package com.qualadex.android;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;

import java.util.ArrayList;

public final class QuizUtils {

    private QuizUtils() {
    }

    /**
     * Starts a quiz in the pager. For "quiz" and "quiz_categories" the resource id is the quiz's
     * category: a category the user has not bought opens the upgrade screen instead, and the quiz
     * resumes at the category's stored index (from the start once it was finished). The questions
     * of user quizzes ("internal_user_quiz_item_*") come from the user's quiz items, which are not
     * stored yet, so such a quiz has no questions and nothing opens.
     */
    public static void checkForQuizStart(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem, int resourceId) {
        Debug.v("destination: %s, resourceId: %d", navigationItem.getNavigationDestination(), resourceId);

        if (resourceId == 0) {
            return;
        }

        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
        switch (navigationItem.getNavigationDestination()) {
            case "quiz":
            case "quiz_categories":
                if (!PurchaseOrderHelper.getInstance(activity).getPurchaseData().purchasedCategoryIds.contains(resourceId)) {
                    FragmentFactory.showUpgradeScreen(activity);
                    return;
                }
                flashcards = AssetHelper.loadFlashcards(activity, resourceId, false);
                break;
        }

        Debug.v("questions: %d", flashcards.size());
        if (flashcards.size() > 0) {
            final ProgressMeterData progressMeterData = new ProgressMeterData(activity, flashcards.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered, null);
            final CategoryAsset category = AssetHelper.loadCategory(activity.getContentResolver(), resourceId, true, false);
            progressMeterData.setIndex(category != null && category.getPagingIndex() < flashcards.size() ? category.getPagingIndex() : 0);
            FragmentFactory.setFragment(activity, navigationItem, flashcards, progressMeterData);
        }
    }
}
