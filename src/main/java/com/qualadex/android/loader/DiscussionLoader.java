/*
 * Fetches the discussions of one flashcard through SyncUtils on a background thread and wraps them
 * in DiscussionData. The result is kept, so later starts do not fetch again. DiscussionData also
 * counts the rows a list needs, including the replies under expanded discussions.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.Debug;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the discussion of a flashcard from the backend; the list is empty when it can't be had.
 */
public class DiscussionLoader extends AsyncTaskLoader<DiscussionLoader.DiscussionData> {

    public static class DiscussionData {
        /**
         * This loader never sets it, so it is false in every delivered result.
         */
        public boolean isExpanded;
        /**
         * Starts empty and stays empty when the request returns null.
         */
        public List<DiscussionAsset> discussionAssets = new ArrayList<>();

        /**
         * One row per discussion, plus one per reply of each expanded discussion.
         */
        public int getVisibleCommentsCount() {
            // Example: three discussions, with the second expanded and holding 2 replies, give 1 +
            // (1 + 2) + 1 = 5 rows.
            int count = 0;
            for (DiscussionAsset discussionAsset : discussionAssets) {
                count++;
                if (discussionAsset.isExpanded) {
                    count += discussionAsset.replies.size();
                }
            }
            return count;
        }
    }

    private final int mFlashcardId;
    private DiscussionData mDiscussionData;

    public DiscussionLoader(@NonNull Context context, int flashcardId) {
        super(context);
        mFlashcardId = flashcardId;
    }

    @Override
    protected void onStartLoading() {
        // Skips the request once a result has been kept.
        if (mDiscussionData == null) {
            forceLoad();
        }
    }

    @NonNull
    @Override
    public DiscussionData loadInBackground() {
        Debug.v("flashcardId: %d", mFlashcardId);
        final DiscussionData discussionData = new DiscussionData();
        // The flashcard id is appended to the request as an extra query parameter.
        final String json = SyncUtils.get(getContext(), DiscussionAsset.class, "&flashcard_id=" + mFlashcardId);
        if (json != null) {
            // Replaces the empty default list with whatever the parser returns.
            discussionData.discussionAssets = AssetFactory.createAssetsFromResponse(DiscussionAsset.class, json).assets;
        }
        return mDiscussionData = discussionData;
    }
}
