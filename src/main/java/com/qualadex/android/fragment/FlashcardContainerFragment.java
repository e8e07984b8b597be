/*
 * Holds one pager page of a card. It reads the card, index and neighbour flags from its arguments,
 * restores the flipped flag, and starts loader 101 for the card and loader 102 for its category.
 * Both loaders use AssetLoader, which caches its one result. updateView passes the current card
 * and category objects to whichever side sits in the container and redraws it if its view exists.
 * The page also owns the analytics map read by the back side, a main-thread handler for the tip
 * runnables, and static and instance helpers that clear or store the user's attempt.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BasePagerActivity;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Base of a pager page that shows one card with a front and a back side in R.id.container. It
 * loads the card (loader 101) and its category (loader 102), keeps which side is showing, and
 * hands the card to the side on show.
 */
public abstract class FlashcardContainerFragment extends BaseFragment {

    /**
     * Saved-state key that keeps the shown side across recreation.
     */
    private static final String KEY_FLIPPED = "key_flipped";

    /**
     * The card of the page; the sides work on this very object.
     */
    protected BaseAsset mAsset;
    protected CategoryAsset mCategoryAsset;
    /**
     * Page position; isCurrentIndex compares it to the pager's current index.
     */
    protected int mIndex;
    protected boolean bHasNext;
    protected boolean bHasPrevious;
    /**
     * Restored only from saved state, so a fresh page starts with false.
     */
    protected boolean mFlipped;

    /**
     * Stays null when the activity does not implement PagerNavigationCallbacks.
     */
    protected PagerNavigationCallbacks mPagerNavigationCallbacks;

    /**
     * Filled through addAnalyticsProperty and handed to FlashcardBackFragment's adapter by
     * reference.
     */
    protected final HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    protected Handler mHandler;
    /**
     * Fixed runnable instances, so a posted tip can be found and removed by identity.
     */
    protected final Runnable mRunnableShowTip = this::showTip;
    protected final Runnable mRunnableHideTip = this::hideTip;

    /**
     * Empty by default; subclasses override these to show or hide a tip.
     */
    protected void showTip() {
    }

    protected void hideTip() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getActivity() instanceof PagerNavigationCallbacks) {
            mPagerNavigationCallbacks = (PagerNavigationCallbacks) getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            // The card is read from "key_id"; it stays null when the arguments carry none.
            mAsset = arguments.getParcelable("key_id");
            mIndex = arguments.getInt("key_index");
            bHasNext = arguments.getBoolean("key_nav_next");
            bHasPrevious = arguments.getBoolean("key_nav_previous");
        }
        if (savedInstanceState != null) {
            mFlipped = savedInstanceState.getBoolean(KEY_FLIPPED);
        }

        // Bound to the main looper so the tip runnables run on the UI thread; onDestroy clears
        // everything posted to it.
        mHandler = new Handler(Looper.getMainLooper());

        // initLoader reuses a loader that already exists for the id, so recreation keeps the
        // AssetLoader and its cached result.
        mLoaderManager.initLoader(101, null, this);
        mLoaderManager.initLoader(102, null, this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FLIPPED, mFlipped);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, because another page may have set the title while this one
        // was away.
        updateActionBar();
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // Passing null removes all pending callbacks and messages, so no tip runnable runs
            // after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, @Nullable Bundle args) {
        // The application context lets the loader outlive this fragment without holding its
        // activity.
        final Context context = mContext.getApplicationContext();
        // The card is captured when the loader is created; a later change to mAsset does not
        // change what this loader queries.
        final BaseAsset current = mAsset;
        switch (id) {
            case 101: {
                // Ids fall back to 0 when the page has no card or the asset is not a
                // FlashcardAsset.
                final int flashcardId = current != null ? current.getId() : 0;
                final int categoryId = current instanceof FlashcardAsset ? ((FlashcardAsset) current).getCategoryId() : 0;
                // A card missing from the database keeps the one the page was given.
                return new AssetLoader(context, () -> {
                    final FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, flashcardId, categoryId, true, true, true);
                    // Example: if the lookup finds no card, the loader returns the page's own
                    // card, which may itself be null.
                    return flashcardAsset != null ? flashcardAsset : current;
                });
            }
            case 102: {
                // 0 when the page's asset is not a FlashcardAsset.
                final int categoryId = current instanceof FlashcardAsset ? ((FlashcardAsset) current).getCategoryId() : 0;
                return new AssetLoader(context, () -> AssetHelper.loadCategory(context.getContentResolver(), categoryId, false, false));
            }
            default:
                return super.onCreateLoader(id, args);
        }
    }

    void addAnalyticsProperty(@StringRes int property, @Nullable String value) {
        // The resource string is the key, so setting the same property again replaces the earlier
        // value; a null value is stored as given.
        mAnalyticsProperties.put(getString(property), value);
    }

    /**
     * Shows the card's category as the title, for the page on screen only.
     */
    void updateActionBar() {
        // Pages off screen in the pager keep their title, so only the visible page sets it, and
        // only once its category has loaded.
        if (mCategoryAsset != null && isCurrentIndex()) {
            setToolbarTitle(mCategoryAsset.getName());
        }
    }

    boolean isCurrentIndex() {
        // Outside a BasePagerActivity every page counts as current. Inside one, a pager at index 3
        // and mIndex 2 gives false.
        return !(getActivity() instanceof BasePagerActivity) || ((BasePagerActivity) getActivity()).getCurrentIndex() == mIndex;
    }

    /**
     * Stores the tag the user gave the card, keeping the rest of the attempt.
     */
    void updateFlashcardStatus(int flashcardStatusId) {
        Debug.v("flashcardStatusId: %d", flashcardStatusId);
        // Only flashcards carry a state to store; any other asset is ignored.
        if (!(mAsset instanceof FlashcardAsset)) {
            return;
        }
        final FlashcardAsset flashcardAsset = (FlashcardAsset) mAsset;
        final FlashcardState flashcardState = flashcardAsset.getFlashcardState();
        // Only the status id is new. Correctness, raw answer data and time come from the existing
        // state, or null, null and 0 when there is none; the selected answer ids come from the
        // answers' current flags.
        AssetHelper.updateFlashcardState(mContext, flashcardAsset, flashcardStatusId,
                flashcardState != null ? flashcardState.getCorrect() : null,
                Utils.createSelectedAnswersIds(flashcardAsset.getAnswers()),
                flashcardState != null ? flashcardState.getRawAnswerData() : null,
                flashcardState != null ? flashcardState.getTimeInSeconds() : 0);
    }

    /**
     * Clears the attempt held in memory, so the card can be answered afresh. Nothing is stored.
     */
    static void resetFlashcard(@NonNull Context context, @Nullable FlashcardAsset flashcardAsset, boolean keepTime) {
        // A null card is ignored.
        if (flashcardAsset == null) {
            return;
        }
        // Every answer is unselected, unhidden and collapsed, and its grids are set to false in
        // place, keeping their size.
        for (AnswerAsset answer : flashcardAsset.getAnswers()) {
            answer.setSelected(false);
            answer.setHidden(false);
            answer.setExpanded(false);
            clear(answer.getMatrixGridSelected());
            clear(answer.getMatrixGridHidden());
        }
        final FlashcardState flashcardState = flashcardAsset.getFlashcardState();
        if (flashcardState != null) {
            // The raw data is always cleared and the time only without keepTime; the stored
            // correctness is left untouched.
            flashcardState.setRawAnswerData(null);
            if (!keepTime) {
                flashcardState.setTimeInSeconds(0);
            }
        }
    }

    private static void clear(@Nullable ArrayList<Boolean> values) {
        if (values != null) {
            // Sets each element to false in place and keeps the list's size; a null list is
            // skipped.
            Collections.fill(values, Boolean.FALSE);
        }
    }

    /**
     * Hands the current card and category to the side on show and lets it redraw.
     */
    @Override
    public void updateView(int loaderId) {
        // Before a child manager exists there is no side to update.
        if (mChildFragmentManager == null) {
            return;
        }
        final Fragment fragment = mChildFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof BaseFlashcardFragment) {
            final BaseFlashcardFragment side = (BaseFlashcardFragment) fragment;
            if (mAsset instanceof FlashcardAsset) {
                side.mFlashcardAsset = (FlashcardAsset) mAsset;
            }
            // The category is set only once loaded, so a null never replaces one the side already
            // has.
            if (mCategoryAsset != null) {
                side.mCategoryAsset = mCategoryAsset;
            }
        }
        // A side without a view yet redraws itself once its view exists.
        if (fragment instanceof BaseFragment && fragment.getView() != null) {
            ((BaseFragment) fragment).updateView(loaderId);
        }
    }

    /**
     * Loads one asset off the main thread, once per loader.
     */
    private static class AssetLoader extends AsyncTaskLoader<Object> {

        /**
         * Supplies the result; it runs on the loader's background thread.
         */
        private final Callable<Object> mLoad;
        private Object mResult;
        /**
         * Set on the first delivery, including a null result, so a restart resends the cached
         * value instead of loading again.
         */
        private boolean bLoaded;

        AssetLoader(@NonNull Context context, @NonNull Callable<Object> load) {
            super(context);
            mLoad = load;
        }

        @Override
        protected void onStartLoading() {
            // Example: the first start runs forceLoad; after a configuration change the next start
            // calls deliverResult(mResult) right away.
            if (bLoaded) {
                deliverResult(mResult);
            } else {
                forceLoad();
            }
        }

        @Nullable
        @Override
        public Object loadInBackground() {
            // Any exception from the callable is logged and delivered as a null result.
            try {
                return mLoad.call();
            } catch (Exception e) {
                Debug.w(e);
                return null;
            }
        }

        @Override
        public void deliverResult(@Nullable Object data) {
            // Caches every delivered value, so onStartLoading can resend it.
            mResult = data;
            bLoaded = true;
            super.deliverResult(data);
        }
    }
}
