/*
 * Computes and animates the performance section shared by the progress screens. Subclasses call
 * setUpPerformanceSection once mView is inflated, then call updatePerformanceSection. That method
 * loads the main category's flashcards and counts the correct answers, the longest run of correct
 * answers in list order and the average time. It hands these to an animator that counts the
 * numbers up from zero, which is cancelled when a new one starts and when the view is destroyed.
 */
package com.qualadex.android.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;

/**
 * Base of the progress screens: the performance section with the score, the longest streak of
 * correct answers and the average time per question.
 */
public abstract class BaseProgressFragment extends BaseFragment {

    private static final long ANIMATION_DURATION_MILLIS = 800L;

    protected CategoryInfoHolder mCategoryInfoHolder;
    /**
     * The main category of the screen, the first of mCategoryInfoHolder.
     */
    protected CategoryAsset mParentCategoryInfo;
    protected RecyclerView mRecyclerView;

    protected TextView mScore;
    protected TextView mLongestStreak;
    protected TextView mAverageTime;

    private ValueAnimator mAnimator;

    /**
     * Finds the performance section in mView and shows it empty.
     */
    void setUpPerformanceSection() {
        mScore = mView.findViewById(R.id.score);
        mLongestStreak = mView.findViewById(R.id.longest_streak);
        mAverageTime = mView.findViewById(R.id.average_time);
        // Shows 0 of 0, a streak of 0 and a zero time until the real numbers are worked out.
        showPerformance(0, 0, 0, 0);
    }

    /**
     * Works out the performance from the answered flashcards of the main category.
     */
    void updatePerformanceSection() {
        // With no main category set, the first category of the holder is used; an empty or missing
        // holder leaves the section unchanged.
        if (mParentCategoryInfo == null && mCategoryInfoHolder != null && !mCategoryInfoHolder.categoryInfoList.isEmpty()) {
            mParentCategoryInfo = mCategoryInfoHolder.categoryInfoList.get(0);
        }
        if (mParentCategoryInfo == null) {
            return;
        }

        final ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcards(mContext, mParentCategoryInfo.getId(), false);
        int correct = 0;
        int streak = 0;
        int longestStreak = 0;
        int totalTimeInSeconds = 0;
        for (FlashcardAsset flashcard : flashcards) {
            // Boolean.TRUE.equals counts a null answer as not correct, so unanswered cards also
            // break a streak.
            if (Boolean.TRUE.equals(flashcard.getCorrect())) {
                correct++;
                streak++;
                // For example, answers true, true, false, true give streaks 1, 2, 0, 1 and a
                // longest streak of 2.
                longestStreak = Math.max(longestStreak, streak);
            } else {
                streak = 0;
            }
            totalTimeInSeconds += flashcard.getTimeInSeconds();
        }
        final int total = flashcards.size();
        // Integer division drops the remainder, so 125 seconds over 4 cards averages 31. An empty
        // list gives 0 instead of dividing by zero.
        final int averageTimeInSeconds = total == 0 ? 0 : totalTimeInSeconds / total;
        Debug.v("correct: %d, total: %d, longestStreak: %d, averageTime: %d", correct, total, longestStreak, averageTimeInSeconds);

        startPerformanceSectionAnimations(correct, total, longestStreak, averageTimeInSeconds, null);
    }

    /**
     * Counts the numbers of the performance section up from zero.
     */
    void startPerformanceSectionAnimations(int correct, int total, int longestStreak, int averageTimeInSeconds,
                                           @Nullable Animator.AnimatorListener listener) {
        // Cancelling the running animator first keeps two animators from writing to the same
        // views.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ANIMATION_DURATION_MILLIS);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(animation -> {
            final float fraction = (float) animation.getAnimatedValue();
            // total is shown as it is while the other numbers scale with the fraction. For
            // example, at 0.5, 8 correct of 10 shows 4 of 10.
            showPerformance(Math.round(correct * fraction), total, Math.round(longestStreak * fraction),
                    Math.round(averageTimeInSeconds * fraction));
        });
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.start();
    }

    private void showPerformance(int correct, int total, int longestStreak, int averageTimeInSeconds) {
        if (mScore != null) {
            // These null checks let the method run before setUpPerformanceSection has found the
            // views.
            mScore.setText(getString(R.string.x_of_y, correct, total));
        }
        if (mLongestStreak != null) {
            mLongestStreak.setText(String.valueOf(longestStreak));
        }
        if (mAverageTime != null) {
            // The average is split into minutes and seconds; for example, 125 seconds shows 2 and
            // 5.
            mAverageTime.setText(getString(R.string.time_minutes_seconds, averageTimeInSeconds / 60, averageTimeInSeconds % 60));
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the animation so its updates no longer set text on the destroyed view.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDestroyView();
    }
}
