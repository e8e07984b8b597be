/*
 * Loads the flashcards of one category through AssetHelper, using the navigation item's resource
 * id as the category id. The list is kept, so the loader queries only once.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Loads the flashcards of a finished quiz, with the user's answers, for its review. The quiz's
 * category id is the navigation item's resource id.
 */
public class FlashcardAssetsLoader extends AsyncTaskLoader<ArrayList<FlashcardAsset>> {

    private final NavigationItemAsset mNavigationItemAsset;
    private ArrayList<FlashcardAsset> mFlashcardAssets;

    public FlashcardAssetsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        // Skips the query once a list has been kept.
        if (mFlashcardAssets == null) {
            forceLoad();
        }
    }

    @NonNull
    @Override
    public ArrayList<FlashcardAsset> loadInBackground() {
        Debug.v("categoryId: %d", mNavigationItemAsset.getResourceId());
        // The same field is stored and returned. The false flag goes unchanged to
        // AssetHelper.loadFlashcards.
        return mFlashcardAssets = AssetHelper.loadFlashcards(getContext(), mNavigationItemAsset.getResourceId(), false);
    }
}
