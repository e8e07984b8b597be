/*
 * Shows the answered side of a card as a list run by FlashcardBackAdapter, which is fed the card,
 * its category, the lock state of the explanation, the discussions and the community statistics.
 * onCreate builds the adapter and starts the discussion and metadata loaders. onCreateView
 * attaches the adapter only when a card is already known. updateView attaches it later and
 * recomputes the lock when a card arrives. Tag and continue clicks are passed to the parent
 * QuestionContainerFragment and are ignored when there is none; every other click goes to the base
 * class.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.adapter.FlashcardBackAdapter;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.loader.FlashcardMetaDataLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

/**
 * Back side of a question card: the result with the community statistics, the explanation (locked
 * on a card the user has not bought) and the discussion. Practice cards are tagged here, which
 * moves the study on; reviewed user-quiz cards are continued.
 */
public class FlashcardBackFragment extends BaseFlashcardFragment {

    /**
     * Loader ids of this side; any other id is handed to the base class in onCreateLoader and
     * onLoadFinished.
     */
    private static final int LOADER_DISCUSSIONS = 201;
    private static final int LOADER_META_DATA = 202;

    /**
     * Packs the card, category, navigation item, page index and the two neighbour flags into the
     * argument bundle under fixed string keys.
     */
    public static FlashcardBackFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset,
                                                    NavigationItemAsset navigationItemAsset, int index,
                                                    boolean hasPrevious, boolean hasNext) {
        Debug.v(flashcardAsset);

        final FlashcardBackFragment fragment = new FlashcardBackFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_flashcard", flashcardAsset);
        arguments.putParcelable("key_category", categoryAsset);
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putInt("key_index", index);
        arguments.putBoolean("key_nav_previous", hasPrevious);
        arguments.putBoolean("key_nav_next", hasNext);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Null when the parent is not a QuestionContainerFragment; the callers then skip tagging and
     * continuing and fall back to an empty analytics map.
     */
    @Nullable
    private QuestionContainerFragment getQuestionContainerFragment() {
        final Fragment parent = getParentFragment();
        return parent instanceof QuestionContainerFragment ? (QuestionContainerFragment) parent : null;
    }

    /**
     * Practice cards (not user quizzes, not reviews) are tagged to move on.
     */
    private boolean isTaggable() {
        // Example: a user-quiz flashcard destination gives false here and true in isContinuable.
        // Because one check needs isUserQuiz and the other its negation, the two are never true
        // together.
        final String destination = mNavigationItemAsset.getNavigationDestination();
        return NavigationDestination.isFlashcard(destination) && !NavigationDestination.isUserQuiz(destination)
                && !NavigationDestination.isQuizReview(destination) && !"internal_discussion_flashcard".equals(destination);
    }

    private boolean isContinuable() {
        final String destination = mNavigationItemAsset.getNavigationDestination();
        return NavigationDestination.isFlashcard(destination) && NavigationDestination.isUserQuiz(destination);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getParcelable yields null when the key is absent, so the adapter may get no share
        // data.
        final FlashcardShareData shareData = mNavigationItemAsset.getExtraBundle().getParcelable("key_flaschard_share_data");
        final QuestionContainerFragment container = getQuestionContainerFragment();
        // The container's own map is passed by reference, not copied, so properties it adds later
        // are the ones the adapter holds.
        final HashMap<String, String> analyticsProperties = container != null ? container.mAnalyticsProperties : new HashMap<>();
        mFlashcardAdapter = new FlashcardBackAdapter(mContext, mNavigationItemAsset, shareData, analyticsProperties);

        // Both loaders query by the card's id, so they start only when a card came in; without
        // one, onCreateLoader would dereference a null card.
        if (mFlashcardAsset != null) {
            updateLockedRationales();
            mLoaderManager.initLoader(LOADER_DISCUSSIONS, null, this);
            mLoaderManager.initLoader(LOADER_META_DATA, null, this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_flashcard_back, container, false);

        mLinearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Divider decoration drawn between the rows of the list.
        mRecyclerView.addItemDecoration(new RecyclerViewListDividerFlashcard(mContext));
        // The adapter reads its card when counting rows, so it gets the card before the list lays
        // out.
        if (mFlashcardAsset != null) {
            mFlashcardAdapter.updateFlashcard(mFlashcardAsset);
            // The category is optional here; the container may set it later.
            if (mCategoryAsset != null) {
                mFlashcardAdapter.updateCategory(mCategoryAsset);
            }
            mRecyclerView.setAdapter(mFlashcardAdapter);
        }

        final View previous = mView.findViewById(R.id.btn_previous);
        previous.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps each button's space, so the row does not shift between
        // first, middle and last cards; disabling also blocks clicks on the hidden button.
        previous.setVisibility(bHasPrevious ? View.VISIBLE : View.INVISIBLE);
        previous.setEnabled(bHasPrevious);

        final View next = mView.findViewById(R.id.btn_next);
        next.setOnClickListener(this);
        next.setVisibility(bHasNext ? View.VISIBLE : View.INVISIBLE);
        next.setEnabled(bHasNext);

        final boolean taggable = isTaggable();
        final boolean continuable = isContinuable();
        // At most one of the tag row and the continue button shows. buttons_space fills the gap
        // only when neither does, for example on a quiz review card.
        mView.findViewById(R.id.tag_holder).setVisibility(taggable ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.tag_red).setOnClickListener(this);
        mView.findViewById(R.id.tag_yellow).setOnClickListener(this);
        mView.findViewById(R.id.tag_green).setOnClickListener(this);
        final View continueButton = mView.findViewById(R.id.btn_continue);
        continueButton.setVisibility(continuable ? View.VISIBLE : View.GONE);
        continueButton.setOnClickListener(this);
        mView.findViewById(R.id.buttons_space).setVisibility(taggable || continuable ? View.GONE : View.VISIBLE);

        return mView;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        final QuestionContainerFragment container = getQuestionContainerFragment();
        final FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(mContext);
        // Maps the pressed tag to its status. For example, tag_yellow passes
        // flashcardStatus.yellow to the container, which unflips the card with that tag.
        if (id == R.id.tag_red || id == R.id.tag_yellow || id == R.id.tag_green) {
            if (container != null) {
                container.unflipTaggedFlashcard(id == R.id.tag_red ? flashcardStatus.red
                        : id == R.id.tag_yellow ? flashcardStatus.yellow : flashcardStatus.green);
            }
        } else if (id == R.id.btn_continue) {
            if (container != null) {
                // The category is passed along so the container can continue the reviewed
                // user-quiz card.
                container.unflipReviewedFlashcard(mCategoryAsset);
            }
        } else {
            super.onClick(view);
        }
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, @Nullable Bundle args) {
        // mFlashcardAsset must be non-null here; onCreate starts these ids only in that case.
        if (id == LOADER_DISCUSSIONS) {
            return new DiscussionLoader(mContext, mFlashcardAsset.getId());
        } else if (id == LOADER_META_DATA) {
            return new FlashcardMetaDataLoader(mContext, mFlashcardAsset.getId());
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_DISCUSSIONS) {
            ((FlashcardBackAdapter) mFlashcardAdapter).updateDiscussions((DiscussionLoader.DiscussionData) data, null);
        } else if (loader.getId() == LOADER_META_DATA) {
            // Statistics are animated only when metadata came back and the list exists; otherwise
            // the result is dropped.
            if (data != null && mRecyclerView != null) {
                ((FlashcardBackAdapter) mFlashcardAdapter).startStatsAnimations(mRecyclerView, (FlashcardMetaDataAsset) data);
            }
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void updateView(int updateType) {
        // Covers a card that arrived after onCreateView: the adapter is attached once, the first
        // time a card and a list are both present.
        if (mRecyclerView != null && mRecyclerView.getAdapter() == null && mFlashcardAsset != null) {
            mFlashcardAdapter.updateFlashcard(mFlashcardAsset);
            mRecyclerView.setAdapter(mFlashcardAdapter);
        }
        // The container hands over the loaded card, whose category decides the lock.
        if (mFlashcardAsset != null) {
            updateLockedRationales();
        }
        super.updateView(updateType);
    }

    /**
     * The lock is the negation of the purchase check. A purchased card gives false, so its
     * explanation is unlocked; an unpurchased one gives true, so it stays locked.
     */
    private void updateLockedRationales() {
        ((FlashcardBackAdapter) mFlashcardAdapter).updateLockedRationales(!RateLimitHelper.getInstance(mContext).isFlashcardPurchased(
                mFlashcardAsset.getCategoryId(), mFlashcardAsset.getId(), mNavigationItemAsset.getNavigationDestination()));
    }
}
