/*
 * Adds an optional cap to the base adapter on how many pages the pager is told exist. getItemCount
 * returns the lesser of the asset count and the limit plus one. setPagingRightLimitIndex compares
 * the counts before and after changing the limit, so it can tell the pager exactly which pages
 * appeared or went away. createFragment picks the container type from the navigation item's
 * destination and passes flags saying whether a previous page and a following asset exist.
 */
package com.qualadex.android.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.TerminologyContainerFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Pages through cards, one container fragment per card: terminology cards for terminology
 * destinations, questions otherwise. A paging right limit (quizzes) keeps the pages after it out
 * of reach until the limit is raised.
 */
public class AssetPagerAdapter extends BasePagerAdapter {

    private final NavigationItemAsset mNavigationItemAsset;

    @Nullable
    private Integer mPagingRightLimitIndex;

    public AssetPagerAdapter(@NonNull FragmentActivity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        super(activity);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Nullable
    public Integer getPagingRightLimitIndex() {
        return mPagingRightLimitIndex;
    }

    /**
     * Pages up to and including the index can be shown. Takes effect at once.
     */
    public void setPagingRightLimitIndex(int pagingRightLimitIndex) {
        Debug.v("pagingRightLimitIndex: %d", pagingRightLimitIndex);
        // The old count must be read before the field changes, because getItemCount depends on it.
        final int oldCount = getItemCount();
        mPagingRightLimitIndex = pagingRightLimitIndex;
        final int newCount = getItemCount();

        // Example: with 10 assets, moving the limit from 3 to 5 gives counts 4 and 6, so 2 pages
        // are inserted at position 4. Moving it back from 5 to 3 removes 2 pages starting at
        // position 4.
        if (newCount > oldCount) {
            notifyItemRangeInserted(oldCount, newCount - oldCount);
        } else if (newCount < oldCount) {
            notifyItemRangeRemoved(newCount, oldCount - newCount);
        }
    }

    @Override
    public int getItemCount() {
        final int count = super.getItemCount();
        return mPagingRightLimitIndex == null ? count : Math.min(count, mPagingRightLimitIndex + 1);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Debug.v("position: %d", position);
        final FlashcardAsset flashcardAsset = (FlashcardAsset) mAssets.get(position);
        final boolean hasPrevious = position > 0;
        // hasNext checks the full asset list, not the capped count, so a page sitting at the limit
        // can still report a following card.
        final boolean hasNext = hasNext(position);

        if (NavigationDestination.isTerminology(mNavigationItemAsset.getNavigationDestination())) {
            return TerminologyContainerFragment.newInstance(position, mNavigationItemAsset, flashcardAsset, hasPrevious, hasNext);
        }
        return QuestionContainerFragment.newInstance(position, mNavigationItemAsset, flashcardAsset, hasPrevious, hasNext);
    }
}
