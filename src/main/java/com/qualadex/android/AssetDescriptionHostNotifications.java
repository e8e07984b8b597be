package com.qualadex.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qualadex.android.model.AssetDescription;

import java.util.ArrayList;

/**
 * Calls from the fragments of AssetDescriptionActivity to the activity.
 */
public interface AssetDescriptionHostNotifications {

    @NonNull
    ArrayList<AssetDescription> getAllAssets();

    @NonNull
    AssetDescription getCurrentAsset();

    int getCurrentIndex();

    /**
     * The player has finished playing the current asset.
     */
    void onFinished();

    /**
     * @param orientation one of the ActivityInfo.SCREEN_ORIENTATION_* values
     */
    void requestOrientation(int orientation);

    /**
     * @param newRating   the new rating, or null to clear it
     * @param ratingLabel the label of the rating, for analytics
     */
    void saveRating(@Nullable Integer newRating, @StringRes int ratingLabel);

    void setCurrentIndex(int index);
}
