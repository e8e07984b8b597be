package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Question credits of the free tier. A user with rate limiting on may answer as many questions
 * from categories they have not bought as they have credits; each answer spends one. The credits
 * refill to the total at the user's credits reset time.
 *
 * The user's credits come from the stored user, and spent credits go back to it (and so to the
 * backend).
 */
public class RateLimitHelper {

    private static final int DEFAULT_TOTAL_CREDITS = 10;

    private static RateLimitHelper sInstance;

    private final Context mContext;

    private RateLimitHelper(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    @NonNull
    public static synchronized RateLimitHelper getInstance(@NonNull Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new RateLimitHelper(context);
        }
        return sInstance;
    }

    public boolean isRateLimitEnabled() {
        UserAsset user = loadUser();
        return user != null && user.getRateLimitingEnabled();
    }

    /**
     * @return the credits a full allowance holds, from the product variable
     */
    public int getTotalCredits() {
        return AssetHelper.loadProductVar(mContext, mContext.getString(R.string.rate_limit_total_credits), DEFAULT_TOTAL_CREDITS);
    }

    public synchronized int getCurrentCredits() {
        UserAsset user = loadUser();
        if (user == null) {
            return 0;
        }

        int credits = user.getCurrentCredits();
        long updatedAt = user.getCreditsUpdatedAt();

        // The allowance refills once the reset time has passed since the last change.
        long resetAt = user.getCreditsResetAt();
        if (resetAt > 0 && updatedAt < resetAt && System.currentTimeMillis() >= resetAt) {
            credits = getTotalCredits();
        }
        return Math.max(credits, 0);
    }

    public boolean hasRemainingCredits() {
        return getCurrentCredits() > 0;
    }

    /**
     * Cards of categories the user has bought cost no credits.
     */
    public boolean isFlashcardPurchased(int categoryId, int flashcardId, @Nullable String navigationDestination) {
        boolean purchased = PurchaseOrderHelper.getInstance(mContext).getPurchaseData().purchasedCategoryIds.contains(categoryId);
        Debug.v("categoryId: %d, flashcardId: %d, destination: %s, purchased: %b", categoryId, flashcardId, navigationDestination, purchased);
        return purchased;
    }

    /**
     * Spends a credit for an answered question, when rate limiting is on and the card was not
     * bought.
     */
    public synchronized void questionAnswered(int categoryId, int flashcardId, @Nullable String navigationDestination) {
        if (!isRateLimitEnabled() || isFlashcardPurchased(categoryId, flashcardId, navigationDestination)) {
            return;
        }

        UserAsset user = loadUser();
        if (user != null) {
            int credits = Math.max(getCurrentCredits() - 1, 0);
            user.setCurrentCredits(credits);
            user.setCreditsUpdatedAt(System.currentTimeMillis());
            mContext.getContentResolver().update(DatabaseContract.Users.CONTENT_URI, user.getContentValues(),
                    "id=?", new String[]{String.valueOf(user.getId())});
            Debug.v("credits left: %d", credits);
        }
    }

    @Nullable
    private UserAsset loadUser() {
        return AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
    }
}
