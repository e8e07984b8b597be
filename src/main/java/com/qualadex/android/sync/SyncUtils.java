package com.qualadex.android.sync;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.AssetData;

/**
 * Content and state synchronisation with the backend. For now every call only logs; downloads
 * report an unsuccessful, empty result.
 */
public final class SyncUtils {

    private SyncUtils() {
    }

    /**
     * Sets up the account the app syncs under.
     */
    public static void setupSyncAccount(@NonNull Context context) {
        Debug.v();
    }

    /**
     * Syncs all content from the backend.
     */
    public static void syncContent() {
        Debug.v();
    }

    /**
     * Downloads the user's state assets of one type.
     */
    @NonNull
    public static <T> AssetData<T> downloadStates(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull Class<T> assetClass) {
        Debug.v("%s", assetClass.getSimpleName());
        return new AssetData<>();
    }

    /**
     * Downloads all of the user's state assets.
     */
    public static void downloadStates(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
    }

    /**
     * Adjusts how often and what is synced for this user.
     */
    public static void updateSyncLogic(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
    }
}
