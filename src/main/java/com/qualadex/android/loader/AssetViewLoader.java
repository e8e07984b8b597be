/*
 * Queries the stored asset views for one asset, matched by both id and type, and delivers one row
 * or null. No result is kept, so the query runs again each time the loader starts.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.model.AssetViewAsset;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Loads the view count of an asset description ("Attachment", "Deck"), or null when none is
 * stored.
 */
public class AssetViewLoader extends AsyncTaskLoader<AssetViewAsset> {

    private final int mAssetId;
    private final String mAssetType;

    public AssetViewLoader(@NonNull Context context, int assetId, @NonNull String assetType) {
        super(context);
        mAssetId = assetId;
        mAssetType = assetType;
    }

    @Override
    protected void onStartLoading() {
        // Loads again on every start, since no earlier result is kept.
        forceLoad();
    }

    @Nullable
    @Override
    public AssetViewAsset loadInBackground() {
        Debug.v("assetId: %d, assetType: %s", mAssetId, mAssetType);

        // Both values are passed as selection arguments, so the type string never becomes part of
        // the SQL text. try-with-resources closes the cursor when the block ends.
        try (Cursor cursor = getContext().getContentResolver().query(DatabaseContract.AssetViews.CONTENT_URI,
                AssetViewAsset.PROJECTION, "asset_id=? AND asset_type=?", new String[]{String.valueOf(mAssetId), mAssetType}, null)) {
            // Only the first matching row is read. A null cursor or an empty result gives null.
            return cursor != null && cursor.moveToFirst() ? new AssetViewAsset(cursor) : null;
        }
    }
}
