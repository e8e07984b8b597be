/*
 * Shows a pager of flashcard, terminology or quiz assets and reacts to callbacks from the card
 * pages (flip, colour tag, reviewed, next, previous) by recording answer stats, moving the pager
 * and refreshing a progress meter. Progress lives in mProgressMeterData plus the inherited
 * mCurrentIndex; onCreate takes it from saved state, else from the intent extra, else builds a
 * default, and onSaveInstanceState writes the index back. Each forward move re-runs a credit check
 * that can block the current flashcard with a dialog. A completed-question counter, saved to
 * shared preferences in onPause and reloaded in onResume, triggers a rate-app prompt. Reaching the
 * last card leads to a quiz summary, an onboarding category list, or simply finishing.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HapticFeedbackHelper;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.RateLimitModalConfig;
import com.qualadex.android.ui.ProgressMeter;

import java.util.HashMap;

public class ViewPagerActivity extends BasePagerActivity implements PagerNavigationCallbacks {
    /**
     * Boolean key in the navigation item's extra bundle; when true, finishing the last card opens
     * the category list, and that list's navigation item gets the same flag set.
     */
    public static final String KEY_ONBOARDING_FLOW = "key_onboarding_flow";

    /**
     * Preference key that carries mCompletedQuestions from onPause to the next onResume, so the
     * count accumulates across screens and sessions.
     */
    private static final String KEY_COMPLETED_QUESTIONS = "completedQuestions";
    /**
     * Handed to the base class through getOffscreenPageLimit.
     */
    private static final int PAGE_LIMIT = 2;

    // Invoke rate me flow at these number of questions being solved.
    private static final int RATE_DIALOG_ANSWERED_QUESTIONS_75 = 75;
    /**
     * Thresholds are matched with equality in updateCompletedQuestions, so the prompt fires
     * exactly at the 75th and the 250th counted question and at no count in between or after.
     */
    private static final int RATE_DIALOG_ANSWERED_QUESTIONS_250 = 250;

    /**
     * Looked up in onCreate; nullable checks elsewhere guard calls made before that lookup.
     */
    protected ProgressMeter mProgressMeter;

    /**
     * Per-card status counts plus the index to resume at; it travels as the parcelable
     * "key_extras0" in both the intent bundle and the saved instance state.
     */
    protected ProgressMeterData mProgressMeterData;
    /**
     * Key 0 holds the global correct streak and every other key a category id; SparseIntArray.get
     * returns 0 for a missing key, so a first correct answer yields a streak of 1.
     */
    protected SparseIntArray mStreakMap = new SparseIntArray();

    protected SharedPreferences mSharedPreferences;

    /**
     * Loaded from preferences in onResume; it stays 0 until then.
     */
    protected int mCompletedQuestions;

    /**
     * Read once in onCreate; picks the two-colour correct/incorrect bar over the red/yellow/green
     * one in updateProgress.
     */
    private boolean mShowSimpleFilters;

    /**
     * Non-null only while the credit lock dialog is showing; checkForRateLimit uses this to avoid
     * stacking a second dialog.
     */
    private CustomDialogFragment mRateLimitLockDialogFragment;

    /**
     * Sharing applies to tagged flashcard or terminology screens and to quizzes; onCreate then
     * puts the share data into the navigation item's extras.
     */
    private boolean canShareContent() {
        return usesTags() || NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination());
    }

    /**
     * Runs from onResume and after each forward move. The lock dialog appears only when rate
     * limiting is enabled, the current asset is a FlashcardAsset, no credits remain and that
     * flashcard is not purchased; in every other case any open lock dialog is dismissed.
     */
    private void checkForRateLimit() {
        Debug.v();

        final boolean rateLimitEnabled = RateLimitHelper.getInstance(mContext).isRateLimitEnabled();
        if (rateLimitEnabled) {
            final Asset asset = mAssets.get(mCurrentIndex);

            final boolean notEnoughCredits;
            // The purchase lookup runs only once credits are exhausted; while credits remain the
            // card counts as unlocked.
            if (asset instanceof FlashcardAsset && !RateLimitHelper.getInstance(mContext).hasRemainingCredits()) {
                final RateLimitHelper rateLimitHelper = RateLimitHelper.getInstance(mContext);

                // Check if this flashcard has been purchased
                final FlashcardAsset flashcardAsset = (FlashcardAsset) asset;
                final boolean flashcardPurchased = rateLimitHelper.isFlashcardPurchased(flashcardAsset.getCategoryId(), flashcardAsset.getId(), mNavigationItemAsset.getNavigationDestination());

                // Does the current asset have credits?
                if (!flashcardPurchased) {
                    Debug.v("Credit lock dialog exists: %b", mRateLimitLockDialogFragment != null);

                    // A repeated check, for example onResume after nextCard on the same locked
                    // card, reuses the dialog already shown instead of opening another.
                    if (mRateLimitLockDialogFragment == null) {
                        String title = mContext.getString(R.string.rate_limit_modal_title);
                        String subtitle = mContext.getString(R.string.rate_limit_modal_subtitle);
                        String positiveButton = mContext.getString(R.string.rate_limit_modal_button_positive);
                        String negativeButton = mContext.getString(R.string.rate_limit_modal_button_negative);

                        // Attempt to load content from config variable, if cannot be loaded
                        // use default values set above
                        try {
                            // Any failure while loading or parsing the remote config falls into
                            // the empty catch and keeps the string-resource defaults; a non-null
                            // config replaces all four texts together.
                            RateLimitModalConfig rateLimitModalConfig = AssetFactory.createAssetFromResponse(RateLimitModalConfig.class, AssetHelper.loadProductVar(mContext, mContext.getString(R.string.rate_limit_modal_config), null));

                            if (rateLimitModalConfig != null) {
                                title = rateLimitModalConfig.title;
                                subtitle = rateLimitModalConfig.subtitle;
                                positiveButton = rateLimitModalConfig.button_positive;
                                negativeButton = rateLimitModalConfig.button_negative;
                            }
                        } catch (Exception e) {
                            // Do nothing
                        }

                        // The same property map is sent with the viewed event and, later, with the
                        // dismissed event, so both carry the same source id and credit total.
                        final HashMap<String, String> properties = new HashMap<>();
                        properties.put(mContext.getString(R.string.property_source_type), "Flashcard");
                        properties.put(mContext.getString(R.string.property_source_id), String.valueOf(flashcardAsset.getId()));
                        properties.put(mContext.getString(R.string.property_rate_limit_quantity), String.valueOf(RateLimitHelper.getInstance(mContext).getTotalCredits()));
                        // Only the neutral handler dismisses the dialog in code; the positive
                        // handler opens the upgrade screen and leaves the lock in place until a
                        // later check finds credits or a purchase.
                        final CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(mContext)
                                .setIcon(R.drawable.ic_credits)
                                .setIconSize(R.dimen.rate_limit_modal_icon_size)
                                .setTitle(title)
                                .setTitleSize(R.dimen.text_size_26)
                                .setSubTitle(subtitle)
                                .setCancelable(false)
                                .setDisableAutoDismiss(true)
                                .setPositiveButton(positiveButton, true, R.color.mastery_orange, (dialog, which) -> {
                                    // Reads the asset at the current index when clicked, not the
                                    // flashcard captured when the dialog was built.
                                    Debug.v();
                                    // Launch checkout flow
                                    FragmentFactory.showUpgradeScreen(mContext, (BaseAsset) mAssets.get(mCurrentIndex), mContext.getString(R.string.property_upgrade_screen_source_rate_limit_modal), null);
                                })
                                .setNeutralButton(negativeButton, (dialog, which) -> {
                                    // Clears the field before finishing, so a later check could
                                    // build a fresh dialog.
                                    Debug.v();
                                    dismissRateLimitLockDialogFragment();

                                    Analytics.getInstance().trackEvent(R.string.event_dismissed_rate_limit_modal, properties);

                                    // Return the user to the last screen
                                    finish();
                                });
                        mRateLimitLockDialogFragment = builder.create();
                        mRateLimitLockDialogFragment.show();

                        // Track analytics for rate-limit modal view
                        Analytics.getInstance().trackEvent(R.string.event_viewed_rate_limit_modal, properties);
                        Analytics.getInstance().incrementCustomDimension(16);
                    }

                    // Locked; the dismissal below is skipped so the dialog stays up.
                    notEnoughCredits = true;
                } else {
                    notEnoughCredits = false;
                }
            } else {
                notEnoughCredits = false;
            }

            // Enough credits, unlock it
            if (!notEnoughCredits) {
                dismissRateLimitLockDialogFragment();
            }
        } else {
            dismissRateLimitLockDialogFragment();
        }
    }

    /**
     * Safe to call when no dialog exists; resetting the field lets the next lock build a new
     * dialog.
     */
    private void dismissRateLimitLockDialogFragment() {
        Debug.v("Dismissing credit lock dialog");
        if (mRateLimitLockDialogFragment != null) {
            mRateLimitLockDialogFragment.dismiss();
            mRateLimitLockDialogFragment = null;
        }
    }

    /**
     * Re-enables swiping, which flashcardFlip turns off for tagged cards, then advances; when
     * there is no next card it may open the onboarding category list and always closes this
     * screen.
     */
    private void finishCard() {
        Debug.v();
        enableSwiping();
        if (!nextCard()) {
            launchOnboardingCategoriesList();
            finish();
        }
    }

    /**
     * Unlike finishCard, this neither re-enables swiping nor finishes directly; at the end
     * showQuizSummary does the finish.
     */
    private void finishQuizCard(@Nullable final CategoryAsset categoryAsset) {
        Debug.v();

        // No more cards, show the quiz summary.
        if (!nextCard()) {
            showQuizSummary(categoryAsset);
        }
    }

    /**
     * Does nothing unless the onboarding flag is set or the category for the item's resource id
     * cannot be loaded; finishCard still calls finish afterwards either way.
     */
    private void launchOnboardingCategoriesList() {
        Debug.v();

        final boolean isOnboardingFlow = mNavigationItemAsset.getExtraBundle().getBoolean(KEY_ONBOARDING_FLOW);
        if (isOnboardingFlow) {

            final CategoryAsset categoryAsset = AssetHelper.loadCategory(getContentResolver(), mNavigationItemAsset.getResourceId(), false, false);
            if (categoryAsset != null) {
                final NavigationItemAsset categoryListingNavigationAsset = new NavigationItemAsset();
                categoryListingNavigationAsset.setNavigationDestination("flashcard_categories");
                categoryListingNavigationAsset.setResourceId(categoryAsset.getCategoryTypeId());
                categoryListingNavigationAsset.getExtraBundle().putBoolean(KEY_ONBOARDING_FLOW, true);
                // The list gets the category type as its resource id and the just-finished
                // category id as its extra int.
                categoryListingNavigationAsset.setExtraInt(categoryAsset.getId());

                FragmentFactory.setFragment(ViewPagerActivity.this, categoryListingNavigationAsset);
            }
        }
    }

    /**
     * Returns false, without moving, at the last card or when the adapter or pager is missing.
     * When a right paging limit is set and the new index passes it, the limit is raised to the
     * index: limit 3, index 3 to 4, limit becomes 4.
     */
    private boolean nextCard() {
        Debug.v();
        if (mAdapter != null && mAdapter.hasNext(mCurrentIndex) && mPager != null) {
            mCurrentIndex++;

            final Integer pagingRightLimitIndex = ((AssetPagerAdapter) mAdapter).getPagingRightLimitIndex();
            if (pagingRightLimitIndex != null && mCurrentIndex > pagingRightLimitIndex) {
                ((AssetPagerAdapter) mAdapter).setPagingRightLimitIndex(mCurrentIndex);
            }

            mPager.setCurrentItem(mCurrentIndex, true);
            // Every forward move re-checks credits for the card now shown.
            checkForRateLimit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Steps back one page with animation; unlike nextCard it neither touches the paging limit nor
     * re-runs the credit check.
     */
    private void previousCard() {
        Debug.v();
        if (mPager != null) {
            mCurrentIndex--;
            mPager.setCurrentItem(mCurrentIndex, true);
        }
    }

    /**
     * Tracks the completion event and opens a review screen through a new navigation item that
     * copies the id, name and extras of the current one. User quizzes go to the custom quiz
     * review, groupings to the grouping review, others to the plain quiz review. The resource id
     * prefers the category id when one is given. This activity then finishes.
     */
    private void showQuizSummary(@Nullable final CategoryAsset categoryAsset) {
        Debug.v(categoryAsset);

        // Track analytics for quiz finished event.
        final HashMap<String, String> properties = new HashMap<String, String>();

        final String navigationDestination;
        if (NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
            navigationDestination = "internal_custom_quiz_review";

            properties.put(getString(R.string.property_name_of_quiz), mNavigationItemAsset.getName());
            Analytics.getInstance().trackEvent(R.string.event_completed_custom_quiz, properties);
        } else {
            navigationDestination = NavigationDestination.isQuizGrouping(mNavigationItemAsset.getNavigationDestination()) ? "internal_quiz_grouping_review" : "internal_quiz_review";

            // The extra flag marks the mini-sim checklist item done when a regular quiz completes.
            if (mNavigationItemAsset.getExtraBundle().getBoolean("Complete Mobile Mini Sim")) {
                ChecklistHelper.completedChecklistAction(mContext, "Complete Mobile Mini Sim");
            }

            if (categoryAsset != null) {
                properties.put(getString(R.string.property_quiz_category_id), String.valueOf(categoryAsset.getId()));
            }
            Analytics.getInstance().trackEvent(R.string.event_completed_quiz, properties);
        }

        final NavigationItemAsset asset = new NavigationItemAsset();
        asset.setId(mNavigationItemAsset.getId());
        asset.setName(mNavigationItemAsset.getName());
        asset.setNavigationDestination(navigationDestination);
        asset.setResourceId(categoryAsset != null ? categoryAsset.getId() : mNavigationItemAsset.getResourceId());
        asset.getExtraBundle().putAll(mNavigationItemAsset.getExtraBundle());

        FragmentFactory.setFragment(ViewPagerActivity.this, asset);
        finish();
    }

    /**
     * Three-button, non-cancelable prompt; each listener dismisses the dialog itself. The feedback
     * button opens an email whose body ends with app and device info, and tracks an event.
     */
    private void showRateMeDialog() {
        Debug.v();

        final DialogInterface.OnClickListener rateAppClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                Utils.requestAppRating((Activity) mContext);
            }
        };
        final DialogInterface.OnClickListener feedbackAppClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // Launch the email app to send an email.
                new Utils.SupportEmailIntentBuilder((Activity) mContext).setBody(getString(R.string.rate_app_feedback_body) + Utils.getAppAndDeviceInfo(mContext)).startIntent();

                dialog.dismiss();

                // Track analytics for improved asset event.
                Analytics.getInstance().trackEvent(R.string.event_improved_asset);
            }
        };
        final DialogInterface.OnClickListener noClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        };

        final AlertDialog choiceDialog = new AlertDialog.Builder(this)
                .setTitle(Html.fromHtml(getString(R.string.dialog_rate_app_title, App.getInstance(mContext).getProductName()), Html.FROM_HTML_MODE_LEGACY))
                .setMessage(R.string.dialog_rate_app_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_rate_app_button1, rateAppClickListener)
                .setNeutralButton(R.string.dialog_rate_app_button2, feedbackAppClickListener)
                .setNegativeButton(R.string.dialog_rate_app_button3, noClickListener)
                .create();
        choiceDialog.show();
    }

    /**
     * Counts only plain flashcard answers, excluding user quizzes and learning modules. Each
     * counted answer also re-checks the daily study goal and reports the running total to the
     * checklist.
     */
    private void updateCompletedQuestions() {
        Debug.v();

        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();

        // Only determine app rating prompt logic when completing a flashcard/question.
        if (NavigationDestination.isFlashcard(navigationDestination) && !NavigationDestination.isUserQuiz(navigationDestination) && !NavigationDestination.isLearningModule(navigationDestination)) {
            // Update completed questions for rate app dialog logic.
            mCompletedQuestions++;
            if (mCompletedQuestions == RATE_DIALOG_ANSWERED_QUESTIONS_75 || mCompletedQuestions == RATE_DIALOG_ANSWERED_QUESTIONS_250) {
                showRateMeDialog();
            }
            StudyGoalHelper.checkStudyGoalCompletedForToday(mContext);

            ChecklistHelper.completedChecklistAction(mContext, "Answer Practice Questions", mCompletedQuestions);
        }
    }

    /**
     * Builds a 1-based position over previously completed cards plus this session's assets. With
     * isCompletedAll, 10 completed (say 5 green, 3 yellow, 2 red), 20 assets and index 4: total =
     * 30 and index = 10 + 4 + 1 = 15, shown as 15 of 30. A zero total shows 0.
     */
    private void updateProgress() {
        Debug.v();

        int completed = 0;
        if (mProgressMeterData.isCompletedAll()) {
            completed = mProgressMeterData.getCompletedGreen() + mProgressMeterData.getCompletedYellow() + mProgressMeterData.getCompletedRed();
        }
        final int total = completed + mAssets.size();
        final int index = total == 0 ? 0 : completed + mCurrentIndex + 1;
        Debug.v("%d of %d", index, total);

        if (mProgressMeter != null) {
            mProgressMeter.updateProgressNumber(index, total);

            // Tagged screens split the bar by status, simple filters into incorrect (red slot),
            // none (yellow slot) and correct (green slot); other screens fill it up to the current
            // position.
            if (usesTags()) {
                if (mShowSimpleFilters) {
                    mProgressMeter.updateProgressBar(true, total, mProgressMeterData.getIncorrect() + mProgressMeterData.getCompletedIncorrect(), 0, mProgressMeterData.getCorrect() + mProgressMeterData.getCompletedCorrect());
                } else {
                    mProgressMeter.updateProgressBar(true, total, mProgressMeterData.getRed() + mProgressMeterData.getCompletedRed(), mProgressMeterData.getYellow() + mProgressMeterData.getCompletedYellow(), mProgressMeterData.getGreen() + mProgressMeterData.getCompletedGreen());
                }
            } else {
                mProgressMeter.updateProgressBar(true, total, index);
            }

            // Check to see if credits ui should be shown/updated
            Debug.v("Checking for rate limit UI");
            // Mirrors the lock condition in checkForRateLimit but skips the remaining-credits
            // test, so every unpurchased flashcard shows the credit gauge while limiting is
            // enabled.
            final boolean displayRateLimit;
            if (RateLimitHelper.getInstance(mContext).isRateLimitEnabled()) {
                // Get current question to see if it has credits associated with it
                final Asset currentAsset = mAssets.get(mCurrentIndex);

                if (currentAsset instanceof FlashcardAsset) {
                    final RateLimitHelper rateLimitHelper = RateLimitHelper.getInstance(mContext);

                    // Check if this flashcard has been purchased
                    final FlashcardAsset flashcardAsset = (FlashcardAsset) currentAsset;
                    final boolean flashcardPurchased = rateLimitHelper.isFlashcardPurchased(flashcardAsset.getCategoryId(), flashcardAsset.getId(), mNavigationItemAsset.getNavigationDestination());

                    // Does the current asset have credits?
                    displayRateLimit = !flashcardPurchased;
                } else {
                    displayRateLimit = false;
                }
            } else {
                displayRateLimit = false;
            }

            Debug.v("displayRateLimit: %b", displayRateLimit);
            if (displayRateLimit) {
                final int currentCredits = RateLimitHelper.getInstance(mContext).getCurrentCredits();
                final int totalCredits = RateLimitHelper.getInstance(mContext).getTotalCredits();
                // Remaining credits as a share of the total: 3 of 10 gives 30.0.
                final float percentage = ((float) currentCredits * 100f) / (float) totalCredits;

                mProgressMeter.setCreditProgressVisibility(true);
                mProgressMeter.setCreditProgress(percentage, String.valueOf(currentCredits));
            } else {
                mProgressMeter.setCreditProgressVisibility(false);
            }
        }
    }

    /**
     * Records an answer only for a non-null flashcard with a positive category id. It plays
     * confirm or reject haptics and stores correctness in the progress data. Except in quiz
     * groupings, it then writes category status, paging index and streak through
     * AssetHelper.updateCategoryState.
     */
    private void updateStats(final int id, @Nullable final FlashcardAsset asset, @Nullable final CategoryAsset categoryAsset) {
        Debug.v();

        // Update correct/incorrect statistics.
        if (asset != null && asset.getCategoryId() > 0) {
            final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            final boolean correct = Utils.isAnsweredCorrectly(this, asset);

            HapticFeedbackHelper.performHapticFeedback(mContext, correct ? HapticFeedbackConstants.CONFIRM : HapticFeedbackConstants.REJECT);

            if (mProgressMeterData != null) {
                mProgressMeterData.setCorrect(id, correct);
            }

            if (NavigationDestination.isQuizGrouping(navigationDestination)) {
                // Do nothing.
            } else {
                final int lastViewedPosition = mPager.getCurrentItem();
                //Check if there are more cards to go for this particular category
                final boolean nextExists = mAdapter.hasNext(lastViewedPosition);
                // The category stays in progress while the adapter has a card after the one on
                // screen, and becomes completed on the last one.
                final int categoryStatus = nextExists ? CategoryStatus.getInstance(mContext).inProgress : CategoryStatus.getInstance(mContext).completed;

                Integer pagingRightLimitIndex = ((AssetPagerAdapter) mAdapter).getPagingRightLimitIndex();
                Integer pagingIndex = null;

                // For quizzes, answering the card at the right limit passes id + 1 as the paging
                // index: limit 5, id 5 gives 6; other answers pass null.
                if (NavigationDestination.isQuiz(navigationDestination) || NavigationDestination.isUserQuiz(navigationDestination)) {
                    if (pagingRightLimitIndex != null && id == pagingRightLimitIndex) {
                        pagingIndex = id + 1;
                    }
                }

                Integer streakCount = null;
                // A correct answer always extends the category's streak, while the global streak
                // under key 0 grows only outside quizzes and raises the stored longest streak when
                // it beats it. A wrong answer clears every streak. The positive category id check
                // keeps category keys clear of key 0.
                if (correct) {
                    final int categoryId = asset.getCategoryId();
                    final int globalStreak = mStreakMap.get(0) + 1;
                    streakCount = mStreakMap.get(categoryId) + 1;
                    mStreakMap.put(categoryId, streakCount);

                    if (!NavigationDestination.isQuiz(navigationDestination) && !NavigationDestination.isUserQuiz(navigationDestination)) {
                        mStreakMap.put(0, globalStreak);

                        if (AssetHelper.getLongestStreak(mContext, null) < globalStreak) {
                            AssetHelper.updateUserState(this, globalStreak);
                        }
                    }
                } else {
                    mStreakMap.clear();
                }
                AssetHelper.updateCategoryState(mContext, categoryAsset, categoryStatus, pagingIndex, streakCount);
            }
        }
    }

    /**
     * Tags (colour statuses) apply to flashcard or terminology screens that are not user quizzes.
     */
    private boolean usesTags() {
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        return (NavigationDestination.isFlashcard(navigationDestination) || NavigationDestination.isTerminology(navigationDestination)) && !NavigationDestination.isUserQuiz(navigationDestination);
    }

    /**
     * Blocks user swipes; programmatic setCurrentItem calls still move the pager.
     */
    @Override
    public void disableSwiping() {
        Debug.v();
        mPager.setUserInputEnabled(false);
    }

    @Override
    public void enableSwiping() {
        Debug.v();
        mPager.setUserInputEnabled(true);
    }

    /**
     * Stores the chosen colour, advances, then counts the question; finishCard may already have
     * called finish, but the count still updates before the activity closes.
     */
    @Override
    public void flashcardColor(final int id, final int color) {
        Debug.v();
        if (mProgressMeterData != null) {
            mProgressMeterData.setStatus(mContext, id, color);
        }
        finishCard();

        // Update completed questions count.
        updateCompletedQuestions();
    }

    /**
     * On tagged screens swiping stays off until a colour is chosen or the card is reviewed.
     * Quizzes advance automatically after the flip, except the questions-style user quiz item
     * destination.
     */
    @Override
    public void flashcardFlip(final int id, @Nullable final FlashcardAsset flashcardAsset, @Nullable final CategoryAsset categoryAsset) {
        Debug.v();
        updateStats(id, flashcardAsset, categoryAsset);

        if (usesTags()) {
            disableSwiping();
        }

        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isQuiz(navigationDestination)) {
            if (!"internal_user_quiz_item_questions_style".equals(navigationDestination)) {
                finishQuizCard(categoryAsset);
            }
        }
    }

    /**
     * At the last card only user quizzes go to the summary; other screens stay on the final card.
     */
    @Override
    public void flashcardReviewed(final CategoryAsset categoryAsset) {
        Debug.v();
        enableSwiping();
        if (!nextCard() && NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
            showQuizSummary(categoryAsset);
        }

        // Update completed questions count.
        updateCompletedQuestions();
    }

    @Override
    public void modelNext() {
        Debug.v();
        finishCard();
    }

    @Override
    public void modelPrevious() {
        Debug.v();
        previousCard();
    }

    /**
     * An empty or missing asset list shows a toast and finishes before any view setup. Progress
     * data from saved state overrides the intent extra, and a default is built when neither
     * exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        if (mAssets == null || mAssets.size() == 0) {
            Toast.makeText(mContext, R.string.could_not_display_items, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Determine the navigation destination.
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();

        if (NavigationDestination.isTerminology(navigationDestination)) {
            final View parentView = findViewById(R.id.coordinator_layout);
            parentView.setBackgroundColor(ContextCompat.getColor(this, R.color.black_10_transparent));
        }

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ViewPagerActivity.this);

        final Bundle bundle = getIntent().getBundleExtra("key_intent_extra");
        if (bundle != null) {
            mProgressMeterData = bundle.getParcelable("key_extras0");
        }
        Debug.v(mProgressMeterData);

        if (savedInstanceState != null) {
            mProgressMeterData = savedInstanceState.getParcelable("key_extras0");
        }

        if (mProgressMeterData == null) {
            mProgressMeterData = new ProgressMeterData(mContext, mAssets.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(mContext).unanswered, null);
        }
        Debug.v("progressMeterData: %s", mProgressMeterData);

        mProgressMeter = findViewById(R.id.bar);
        mProgressMeter.setTag("tag_question_progress_holder");
        mProgressMeter.setProgressVisibility(!NavigationDestination.isQuestionOfTheDay(navigationDestination));

        if (canShareContent()) {
            final FlashcardShareData flashcardShareData = ShareHelper.getFlashcardShareData(mContext);
            mNavigationItemAsset.getExtraBundle().putParcelable("key_flaschard_share_data", flashcardShareData);
        }
        if (!usesTags()) {
            mProgressMeter.setColors(mContext, R.color.accent_one);
        }

        mCurrentIndex = mProgressMeterData == null ? 0 : mProgressMeterData.getIndex();
        Debug.v("index: %d", mCurrentIndex);

        final boolean isQuiz = NavigationDestination.isQuiz(navigationDestination) || NavigationDestination.isUserQuiz(navigationDestination);
        final boolean isQuizReview = NavigationDestination.isQuizReview(navigationDestination);
        // Live quizzes, not reviews, start the right paging limit at the resumed index; nextCard
        // and updateStats move it forward from there.
        if (isQuiz && !isQuizReview) {
            ((AssetPagerAdapter) mAdapter).setPagingRightLimitIndex(mCurrentIndex);
        }
        mAdapter.setAssets(mAssets);

        // Jumps to the restored card without animation.
        mPager.setCurrentItem(mCurrentIndex, false);
        // Read before updateProgress, which uses it to pick the bar layout.
        mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);
        updateProgress();
    }

    @Override
    protected void onPageSelectedBehavior(int position) {
        Debug.v(position);
        // Every page change refreshes the counts and the credit gauge for the newly shown card.
        updateProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.v();

        // Save completed questions for rate app dialog logic.
        mSharedPreferences.edit().putInt(KEY_COMPLETED_QUESTIONS, mCompletedQuestions).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v(mNavigationItemAsset);

        // Grab saved completed questions for rate app dialog logic.
        mCompletedQuestions = mSharedPreferences.getInt(KEY_COMPLETED_QUESTIONS, 0);

        // Re-checks credits on return, for example after the upgrade screen, so a purchase or
        // refill can dismiss the lock.
        checkForRateLimit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Debug.v();

        // Storing the index lets onCreate reopen the same card after recreation.
        mProgressMeterData.setIndex(mCurrentIndex);
        savedInstanceState.putParcelable("key_extras0", mProgressMeterData);
    }

    @Override
    public void setToolbarTitle(@Nullable final String title) {
        // The title is shown on the progress meter, since displayToolbarTitle returns false.
        super.setToolbarTitle(title);

        if (mProgressMeter != null) {
            mProgressMeter.updateTitle(title);
        }
    }

    @Override
    public BasePagerAdapter setupAdapter() {
        Debug.v();
        // The casts to AssetPagerAdapter in this class depend on this method returning that type.
        return new AssetPagerAdapter((FragmentActivity) mContext, mNavigationItemAsset);
    }

    @Override
    boolean displayToolbarTitle() {
        return false;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_viewpager;
    }

    @Override
    protected int getOffscreenPageLimit() {
        return PAGE_LIMIT;
    }
}
