/*
 * Queries the stored content sources for one id and delivers the first matching row as a
 * ContentSourceAsset, or null. Nothing is kept between loads, so every start runs the query again.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Loads the content source (the credit) of an asset description, or null when it is not stored.
 */
public class ContentSourceLoader extends AsyncTaskLoader<ContentSourceAsset> {

    private final int mContentSourceId;

    public ContentSourceLoader(@NonNull Context context, int contentSourceId) {
        super(context);
        mContentSourceId = contentSourceId;
    }

    @Override
    protected void onStartLoading() {
        // Loads on every start, since no earlier result is kept.
        forceLoad();
    }

    @Nullable
    @Override
    public ContentSourceAsset loadInBackground() {
        Debug.v("contentSourceId: %d", mContentSourceId);

        // The id is bound as a selection argument, and try-with-resources closes the cursor
        // afterwards.
        try (Cursor cursor = getContext().getContentResolver().query(DatabaseContract.ContentSources.CONTENT_URI,
                ContentSourceAsset.PROJECTION, "id=?", new String[]{String.valueOf(mContentSourceId)}, null)) {
            // A null cursor or no matching row gives null.
            return cursor != null && cursor.moveToFirst() ? new ContentSourceAsset(cursor) : null;
        }
    }
}
