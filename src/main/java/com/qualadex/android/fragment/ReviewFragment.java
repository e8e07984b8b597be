/*
 * Shows the results of a finished quiz: a header with the quiz title and its root category, a
 * performance section, and a list of the reviewed flashcards. onCreate picks loaders from the
 * navigation item's destination string. A custom quiz review uses one loader that returns both
 * category info and flashcards. A quiz review runs a category loader and a flashcard loader. A
 * grouping review runs only the flashcard loader. onLoadFinished stores each result in
 * mCategoryInfoHolder or mFlashcards and calls updateView with the loader id, which refreshes the
 * adapter, the header and the performance section. onDestroy sends a "reviewed quiz" analytics
 * event.
 */
package com.qualadex.android.fragment;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ReviewAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.loader.CustomQuizReviewLoader;
import com.qualadex.android.loader.FlashcardAssetsLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashMap;

public class ReviewFragment extends BaseProgressFragment {
    /**
     * Created in onCreate, before any loader result can arrive, so updateView can push flashcards
     * into it whether or not the view exists yet.
     */
    private ReviewAdapter mAdapter;


    //UI
    private TextView mQuizTitle;
    /**
     * Header labels bound in onViewCreated from the inflated quiz_review stub; mQuizCategory holds
     * the root category name, mQuizTitle the quiz's own category name.
     */
    private TextView mQuizCategory;

    //constants
    public static final int LOADER_CATEGORY = 101;
    /**
     * Loader ids shared by onCreate, onCreateLoader, onLoadFinished and updateView; any other id
     * is passed to the superclass.
     */
    public static final int LOADER_FLASHCARDS = 102;
    public static final int LOADER_CUSTOM_QUIZ_REVIEW = 103;

    /**
     * Filled either by the flashcard loader or by the custom quiz review loader, then read by
     * updateView.
     */
    private ArrayList<FlashcardAsset> mFlashcards;

    /**
     * Recursive method finds and returns root category.
     */
    private CategoryAsset getRootCategory(@NonNull CategoryAsset categoryAsset) {
        final int parentCategoryId = categoryAsset.getParentCategoryId();
        // A parent id of 0 ends the walk. If a parent id cannot be loaded (null), the current
        // category is returned as the root. Example: category 12 with parent 5, and category 5
        // with parent 0, returns category 5.
        if (parentCategoryId != 0) {
            final ContentResolver contentResolver = mContext.getContentResolver();
            final CategoryAsset parentCategoryAsset = AssetHelper.loadCategory(contentResolver, parentCategoryId, false, false);
            if (parentCategoryAsset != null) {
                categoryAsset = getRootCategory(parentCategoryAsset);
            }
        }
        return categoryAsset;
    }

    /**
     * Stores the navigation item in the arguments under "key_navigation_item_asset".
     */
    public static ReviewFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);

        final ReviewFragment fragment = new ReviewFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Uses the first entry of the category info list as the quiz's category and walks up to its
     * root. The title shows the category name. The subtitle shows the root's name, or is hidden
     * when the names match. Example: "Cardiology" under root "Medicine" gives title Cardiology and
     * subtitle Medicine. A top-level category is its own root, so its subtitle is hidden. An empty
     * list changes nothing, and mCategoryInfoHolder must already be set.
     */
    private void updateQuizTitle() {
        // Update quiz title.
        if (mCategoryInfoHolder.categoryInfoList.size() != 0) {
            boolean rootNameIsCategoryName = false;
            mParentCategoryInfo = mCategoryInfoHolder.categoryInfoList.get(0);
            if (mParentCategoryInfo != null) {
                CategoryAsset root = getRootCategory(mParentCategoryInfo);
                if (root.getName() != null && root.getName().equals(mParentCategoryInfo.getName())) {
                    rootNameIsCategoryName = true;
                }
                mQuizTitle.setText(mParentCategoryInfo.getName());
                if (rootNameIsCategoryName) {
                    mQuizCategory.setVisibility(View.GONE);
                } else {
                    mQuizCategory.setText(root.getName());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // The adapter exists before the loaders start, so their results always have a target.
        mAdapter = new ReviewAdapter(mContext, mNavigationItemAsset);

        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // Destinations other than these three start no loader, so the list and header stay empty.
        switch (navigationDestination) {
            case "internal_custom_quiz_review":
                mLoaderManager.initLoader(LOADER_CUSTOM_QUIZ_REVIEW, null, this);
                break;
            case "internal_quiz_review":
                mLoaderManager.initLoader(LOADER_CATEGORY, null, this);
                // Falls through: quiz review also loads the flashcards.
            case "internal_quiz_grouping_review":
                mLoaderManager.initLoader(LOADER_FLASHCARDS, null, this);
                break;
        }
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_CATEGORY:
                // The category loader receives a separate navigation item whose extra int is set
                // to this item's resource id.
                NavigationItemAsset categoryItem = new NavigationItemAsset(mNavigationItemAsset);
                categoryItem.setExtraInt(mNavigationItemAsset.getResourceId());
                return new CategoriesLoader(mContext, categoryItem, null, false);
            case LOADER_FLASHCARDS:
                return new FlashcardAssetsLoader(mContext, mNavigationItemAsset);
            case LOADER_CUSTOM_QUIZ_REVIEW:
                return new CustomQuizReviewLoader(mContext, mNavigationItemAsset);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_review, container, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        // Grouping reviews leave out the quiz category id property; all other destinations send
        // the resource id as a string.
        final HashMap<String, String> properties = new HashMap<>();
        if (!"internal_quiz_grouping_review".equals(mNavigationItemAsset.getNavigationDestination())) {
            properties.put(getString(R.string.property_quiz_category_id), String.valueOf(mNavigationItemAsset.getResourceId()));
        }

        Analytics.getInstance().trackEvent(R.string.event_reviewed_quiz, properties);

        super.onDestroy();
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        final int loaderId = loader.getId();
        Debug.v("loaderId: %d, data: %s", loaderId, data);

        // A null result is ignored, so the fields and views keep what they last showed.
        if (data != null) {
            switch (loaderId) {
                case LOADER_CATEGORY:
                    mCategoryInfoHolder = (CategoryInfoHolder) data;
                    updateView(LOADER_CATEGORY);
                    break;
                case LOADER_FLASHCARDS:
                    mFlashcards = (ArrayList<FlashcardAsset>) data;
                    updateView(LOADER_FLASHCARDS);
                    break;
                case LOADER_CUSTOM_QUIZ_REVIEW:
                    // One custom quiz review result fills both fields that the other two loaders
                    // fill separately.
                    CustomQuizReviewLoader.LoaderData loaderData = (CustomQuizReviewLoader.LoaderData) data;
                    mCategoryInfoHolder = loaderData.categoryInfoHolder;
                    mFlashcards = loaderData.flashcardAssets;
                    updateView(LOADER_CUSTOM_QUIZ_REVIEW);
                    break;
                default:
                    super.onLoadFinished(loader, data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so the toolbar shows the results title whenever this fragment
        // returns to the front.
        setToolbarTitle(getString(R.string.quiz_results));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The stub is inflated on each new view, and the labels are searched for inside the
        // inflated layout rather than the whole fragment view.
        ViewStub quizReviewViewStub = view.findViewById(R.id.quiz_review);
        View quizReviewView = quizReviewViewStub.inflate();
        mQuizCategory = quizReviewView.findViewById(R.id.lbl_quiz_category);
        mQuizTitle = quizReviewView.findViewById(R.id.lbl_quiz_title);

        setUpPerformanceSection();

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        mRecyclerView.setAdapter(mAdapter);

        // No category loader runs for grouping reviews, so the title comes straight from the
        // navigation item. The longest streak value and its label are both hidden.
        if ("internal_quiz_grouping_review".equals(mNavigationItemAsset.getNavigationDestination())) {
            mQuizTitle.setText(mNavigationItemAsset.getName());
            // Hide Longest Streak fields.
            mLongestStreak.setVisibility(View.GONE);
            view.findViewById(R.id.lbl_longest_streak).setVisibility(View.GONE);
        }
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();

        // Adapter can be null if view is destroyed.
        if (mAdapter != null) {
            switch (loaderId) {
                // The custom quiz review result carries both data sets, so the list, the header
                // and the performance section are all refreshed together.
                case LOADER_CUSTOM_QUIZ_REVIEW:
                    // Update the cards in adapter.
                    mAdapter.updateFlashcards(mFlashcards);

                    updateQuizTitle();
                    updatePerformanceSection();
                    break;
                case LOADER_CATEGORY:
                    updateQuizTitle();
                    updatePerformanceSection();
                    break;
                case LOADER_FLASHCARDS:
                    // Update the cards in adapter.
                    mAdapter.updateFlashcards(mFlashcards);

                    // Expose the list length for the content description.
                    mRecyclerView.setContentDescription("List length: " + mAdapter.getItemCount());

                    // Grouping reviews have no loaded performance data, so the stats are computed
                    // from the cards. Example: 4 cards, 3 marked correct, times 10, 20, 5 and 7
                    // give a total of 42 and an average of 42 / 4 = 10 after integer truncation. A
                    // card whose correct flag is null counts as wrong.
                    if ("internal_quiz_grouping_review".equals(mNavigationItemAsset.getNavigationDestination())) {
                        // Calculate correct count and average time.
                        final int size = mFlashcards.size();
                        int correctCount = 0;
                        int averageTimeInSeconds = 0;
                        int totalTimeInSeconds = 0;

                        for (FlashcardAsset flashcard : mFlashcards) {
                            if (Boolean.TRUE.equals(flashcard.getCorrect())) {
                                correctCount++;
                            }
                            totalTimeInSeconds += flashcard.getTimeInSeconds();
                        }

                        // An empty list keeps the average at 0 instead of dividing by zero.
                        if (size != 0) {
                            averageTimeInSeconds = totalTimeInSeconds / size;
                        }

                        startPerformanceSectionAnimations(correctCount, size, 0, averageTimeInSeconds, null);
                    }
                    break;
            }
        }
    }
}
