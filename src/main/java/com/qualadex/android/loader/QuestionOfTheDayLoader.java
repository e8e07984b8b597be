package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Loads today's question of the day, with the user's answer if there is one, or null when there
 * is no question today. It loads again each time it starts, so an answer given since shows.
 */
public class QuestionOfTheDayLoader extends AsyncTaskLoader<FlashcardAsset> {

    public QuestionOfTheDayLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Nullable
    @Override
    public FlashcardAsset loadInBackground() {
        Debug.v();
        return AssetHelper.loadQuestionOfTheDay(getContext());
    }
}
