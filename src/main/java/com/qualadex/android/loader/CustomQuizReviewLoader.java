package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Loads the review of a finished custom quiz: its categories and its answered flashcards in one
 * result. Custom quizzes are not stored in this form of the app yet, so both are empty.
 */
public class CustomQuizReviewLoader extends AsyncTaskLoader<CustomQuizReviewLoader.LoaderData> {

    public static class LoaderData {
        public CategoryInfoHolder categoryInfoHolder;
        public ArrayList<FlashcardAsset> flashcardAssets;
    }

    private final NavigationItemAsset mNavigationItemAsset;
    private LoaderData mLoaderData;

    public CustomQuizReviewLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        if (mLoaderData == null) {
            forceLoad();
        }
    }

    @NonNull
    @Override
    public LoaderData loadInBackground() {
        Debug.v("custom quiz: %s", mNavigationItemAsset.getName());
        final LoaderData loaderData = new LoaderData();
        loaderData.categoryInfoHolder = new CategoryInfoHolder();
        loaderData.flashcardAssets = new ArrayList<>();
        return mLoaderData = loaderData;
    }
}
