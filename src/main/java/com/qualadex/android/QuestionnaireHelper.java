package com.qualadex.android;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * The onboarding questionnaire that classifies a user, and what follows from the classification.
 */
public final class QuestionnaireHelper {

    private QuestionnaireHelper() {
    }

    /**
     * Gives the user the classification and stores it.
     */
    public static void updateUserClassification(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull String classification) {
        Debug.v("classification: %s", classification);
        userAsset.setClassification(classification);
        final ContentValues values = new ContentValues();
        values.put("classification", classification);
        context.getContentResolver().update(DatabaseContract.Users.CONTENT_URI, values,
                "id=?", new String[]{String.valueOf(userAsset.getId())});
    }

    /**
     * Downloads the data that depends on the user's classification. In this form nothing is
     * downloaded.
     */
    public static void downloadUserRelatedData(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
    }

    /**
     * Creates the receipt of the free purchase order that comes with the user's classification.
     * In this form no receipt is created.
     */
    public static void createFreeClassificationPurchaseReceipt(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
    }

    /**
     * @return the questionnaire the user still has to answer, with destination "questionnaire",
     * or null when none is due; in this form none is due
     */
    @Nullable
    public static NavigationItemAsset getQuestionnaireNavigationItem(@NonNull Context context, @NonNull UserAsset userAsset) {
        return null;
    }

    /**
     * @return the answer texts the user saved on this device for the question; in this form none
     */
    @NonNull
    public static ArrayList<String> getQuestionnaireStateLocalResponses(@NonNull Context context, int userId, int questionId) {
        return new ArrayList<>();
    }
}
