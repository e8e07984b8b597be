/*
 * Requests one flashcard's metadata through SyncUtils and parses the response with AssetFactory.
 * Nothing is kept, so every start sends a new request.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.sync.SyncUtils;

/**
 * Loads a flashcard's community statistics from the backend; null when they can't be had.
 */
public class FlashcardMetaDataLoader extends AsyncTaskLoader<FlashcardMetaDataAsset> {

    private final int mFlashcardId;

    public FlashcardMetaDataLoader(@NonNull Context context, int flashcardId) {
        super(context);
        mFlashcardId = flashcardId;
    }

    @Override
    protected void onStartLoading() {
        // Sends the request again on every start.
        forceLoad();
    }

    @Nullable
    @Override
    public FlashcardMetaDataAsset loadInBackground() {
        // The raw response goes straight to the parser, null included, and whatever the parser
        // returns is delivered.
        return AssetFactory.createAssetFromResponse(FlashcardMetaDataAsset.class,
                SyncUtils.get(getContext(), FlashcardMetaDataAsset.class, "&flashcard_id=" + mFlashcardId));
    }
}
