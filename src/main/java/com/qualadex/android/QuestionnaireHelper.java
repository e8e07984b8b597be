package com.qualadex.android;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * The onboarding questionnaire that classifies a user, and what follows from the classification.
 */
public final class QuestionnaireHelper {

    private static final String KEY_RESPONSES = "questionnaire_responses_";

    private QuestionnaireHelper() {
    }

    /**
     * Gives the user the classification and stores it; the user row's upload sends it to the backend.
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
     * Downloads the data that depends on the user's classification: the content and the user's
     * state assets.
     */
    public static void downloadUserRelatedData(@NonNull Context context, @NonNull UserAsset userAsset) {
        SyncUtils.syncContent(context);
        SyncUtils.downloadStates(context, userAsset);
    }

    /**
     * Creates the receipt of the app's free purchase order on the backend, stores it and rebuilds
     * the purchase data, so that the free plan counts at once.
     */
    public static void createFreeClassificationPurchaseReceipt(@NonNull Context context, @NonNull UserAsset userAsset) {
        final PurchaseOrderAsset purchaseOrderFree = AssetHelper.loadPurchaseOrderFree(context.getContentResolver());
        Debug.v("purchaseOrderFree: %s", purchaseOrderFree);
        if (purchaseOrderFree == null) {
            return;
        }
        final JsonObject body = new JsonObject();
        body.addProperty("purchase_order_id", purchaseOrderFree.getId());
        final Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl(SyncUtils.getApiUrl(PurchaseReceiptAsset.class, userAsset))
                .setRequestBody(body.toString())
                .buildAndRunSynchronously();
        if (response.successful) {
            SyncUtils.store(context, Collections.singletonList(
                    AssetFactory.createAssetFromResponse(PurchaseReceiptAsset.class, response.content)));
            PurchaseOrderHelper.getInstance(context).recreateNow();
        }
    }

    /**
     * @return the stored "questionnaire" item (its resource id is the question's flashcard id)
     * while the user has saved no answer to it, otherwise null
     */
    @Nullable
    public static NavigationItemAsset getQuestionnaireNavigationItem(@NonNull Context context, @NonNull UserAsset userAsset) {
        final NavigationItemAsset navigationItemAsset = AssetHelper.loadFirstNavigationItem(context, "questionnaire");
        return navigationItemAsset != null
                && getQuestionnaireStateLocalResponses(context, userAsset.getId(), navigationItemAsset.getResourceId()).isEmpty()
                ? navigationItemAsset : null;
    }

    /**
     * @return the answer texts the user saved on this device for the question
     */
    @NonNull
    public static ArrayList<String> getQuestionnaireStateLocalResponses(@NonNull Context context, int userId, int questionId) {
        return new ArrayList<>(PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(KEY_RESPONSES + userId + "_" + questionId, Collections.emptySet()));
    }

    public static void saveQuestionnaireStateLocalResponses(@NonNull Context context, int userId, int questionId, @NonNull Set<String> responses) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(KEY_RESPONSES + userId + "_" + questionId, responses).apply();
    }
}
