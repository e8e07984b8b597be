/*
 * Shows one question page in a pager and swaps a child fragment in R.id.container between the
 * front and the back of the card. Loader results arrive in onLoadFinished, which stores the
 * question in mAsset (loader 101) and the category in mCategoryAsset (loader 102) and then calls
 * updateView. updateView may reset the card's state, puts answers back in their stored order and
 * adds analytics properties. flip() reports the answer and shows the back. unflipTaggedFlashcard
 * and unflipReviewedFlashcard report the result, then unflipFlashcard shows the front again and
 * restarts both loaders, which runs the same load path again. mFlipped, set by both swaps, decides
 * which side onViewCreated rebuilds, and a handler shows and hides a one-time tip on a timer.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HapticFeedbackHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.TipsDialog;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/**
 * This fragment represents a question. It hosts a child fragment showing either the front
 * (FlashcardFrontFragment) or the back (FlashcardBackFragment) of the card.
 *
 *             QuestionContainerFragment
 *                         |
 *              -------------------------------
 *              |                             |
 *       FlashcardFrontFragment       FlashcardBackFragment
 */
public class QuestionContainerFragment extends FlashcardContainerFragment {

    /**
     * Key for a default shared preference; reading it defaults to true, so the long-press tip
     * shows until showTip stores false after showing it once.
     */
    public static final String SHARED_PREF_LONG_PRESS_TIP = "shared_pref_long_press_tip";

    private void bumpQuestionsAnsweredCount() {
        // Count the answered question for flashcard destinations, except during onboarding.
        final String destination = mNavigationItemAsset.getNavigationDestination();
        // getBoolean returns false when the onboarding key is absent, so a bundle without it
        // counts as a normal session.
        if (!mNavigationItemAsset.getExtraBundle().getBoolean("key_onboarding_flow")
                && ("flashcard_categories".equals(destination)
                || "flashcards".equals(destination)
                || "flashcard_quickstart".equals(destination))) {
            // Calendar.getInstance() passes the current time, so the count is recorded against the
            // moment the card was flipped.
            AssetHelper.incrementQuestionsAnsweredCountState(mContext.getContentResolver(), Calendar.getInstance());
        }
    }

    /**
     * Shows a dialog reporting either correct or incorrect answer on Question of the Day and inviting user
     * to continue studying. This method is only to be called on completion of the Question of the Day flashcard.
     * @param flashcardStatusId the flashcard status of the completed card
     */
    private void displayQuestionOfTheDayModal(final int flashcardStatusId) {
        // The flashcard state must already hold the result here, because the branch below reads
        // getCorrect().
        Debug.v("Display Question of the Day modal");
        // One map is shared by the view, continue and dismiss events, so all three carry the same
        // correct property.
        final HashMap<String, String> properties = new HashMap<>();
        final CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(mContext);
        // Boolean.TRUE.equals treats a null result the same as false, so an unrecorded answer
        // shows the incorrect variant.
        if (Boolean.TRUE.equals(((FlashcardAsset) mAsset).getFlashcardState().getCorrect())) {
            properties.put(getString(R.string.property_correct), getString(R.string.value_true));
            builder.setIcon(R.drawable.ic_qotd_correct).setTitle(R.string.start_a_hot_streak)
                    .setSubTitle(R.string.make_it_two_in_a_row);
        } else {
            properties.put(getString(R.string.property_correct), getString(R.string.value_false));
            builder.setIcon(R.drawable.ic_qotd_incorrect).setTitle(R.string.cant_win_em_all)
                    .setSubTitle(R.string.but_you_could_win_the_next_one);
        }
        // setCancelable(false) means the dialog closes only through its buttons, and each close
        // reaches the dismiss listener that colors the card in the pager.
        builder.setIconSize(R.dimen.qotd_modal_image_width, R.dimen.qotd_modal_image_height)
                .setTitleSize(R.dimen.dialog_title_size_large)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.keep_going), true, 0,
                        (dialog, which) -> {
                            // Load the unanswered flashcards of the current category, or all of
                            // its flashcards if none are left unanswered.
                            ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                                    mContext, null, mCategoryAsset.getId(), FlashcardStatus.getInstance(mContext).unanswered, true);
                            // Example: if every card in the category is already answered, the
                            // status query returns an empty list, and the user continues through
                            // all of the category's cards.
                            if (flashcards.size() == 0) {
                                flashcards = AssetHelper.loadFlashcards(mContext, mCategoryAsset.getId(), false);
                            }

                            // Launch flashcards screen.
                            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                            // The new item carries only the destination, so the flashcards screen
                            // gets no extras such as the onboarding flag or the dashboard name.
                            navigationItemAsset.setNavigationDestination("flashcards");
                            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, flashcards);

                            // Log analytics.
                            Analytics.getInstance().trackEvent(R.string.event_continued_from_qotd, properties);
                        })
                .setNeutralButton(R.string.not_right_now,
                        (dialog, which) -> Analytics.getInstance().trackEvent(R.string.event_dismissed_qotd_modal, properties))
                .setOnDismissListener(dialog -> mPagerNavigationCallbacks.flashcardColor(mIndex, flashcardStatusId))
                .create().show();
        // Tracked as soon as the dialog is shown, before any button can be pressed.
        Analytics.getInstance().trackEvent(R.string.event_viewed_qotd_modal, properties);
    }

    /**
     * Decides which side onViewCreated builds: the back once the card is flipped, and always for
     * quiz reviews and the discussion card, which open with the answer shown.
     */
    private boolean isBackSide() {
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        final boolean bIsBackSide = mFlipped
                || NavigationDestination.isQuizReview(navigationDestination)
                || "internal_discussion_flashcard".equals(navigationDestination);
        Debug.v("isBackSide: %b", bIsBackSide);
        return bIsBackSide;
    }

    /**
     * Packs the card, navigation item, index and neighbour flags into the arguments bundle, which
     * the framework keeps when the fragment is recreated.
     */
    public static QuestionContainerFragment newInstance(int index, NavigationItemAsset navigationItemAsset,
                                                        FlashcardAsset flashcardAsset, boolean hasPrevious, boolean hasNext) {
        Debug.v("index: %d, navigationDestination: %s, hasNavPrevious: %b, hasNavNext: %b, flashcardAsset: %s",
                index, navigationItemAsset.getNavigationDestination(), hasPrevious,
                hasNext, flashcardAsset);
        final QuestionContainerFragment fragment = new QuestionContainerFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_id", flashcardAsset);
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putBoolean("key_nav_next", hasNext);
        arguments.putBoolean("key_nav_previous", hasPrevious);
        arguments.putInt("key_index", index);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Reorders getAnswers() in place to match the stored id order by swapping each id's answer
     * into slot i. Example: answers with ids [1,2,3] and stored order [3,1,2]: i=0 swaps slots 0
     * and 2 to get [3,2,1], i=1 swaps slots 1 and 2 to get [3,1,2], and i=2 finds id 2 already in
     * place. An id that matches no answer leaves slot i unchanged.
     */
    private void restoreOrderedResponseState() {
        Debug.v();
        if (((FlashcardAsset) mAsset).getFlashcardState() != null) {
            final ArrayList<AnswerAsset> answers = ((FlashcardAsset) mAsset).getAnswers();
            final int[] answerIds = ((FlashcardAsset) mAsset).getFlashcardState()
                    .getRawAnswerDataAsOrderedResponseEntry().getOrderedAnswerIds();
            for (int i = 0; i < answerIds.length; i++) {
                // The search starts at 0, but slots before i already hold earlier ids, so with
                // distinct ids a match is found at j >= i.
                for (int j = 0; j < answers.size(); j++) {
                    if (answers.get(j).getId() == answerIds[i]) {
                        Collections.swap(answers, i, j);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds four bracketed lists of answer texts and ids, puts them into mAnalyticsProperties and
     * tracks one answered-question event. Question types not listed in the switch produce "[]" for
     * every list.
     */
    private void sendAnalytics() {
        Debug.v();
        StringBuilder correctAnswers = new StringBuilder("[");
        StringBuilder correctAnswerIds = new StringBuilder("[");
        StringBuilder chosenAnswers = new StringBuilder("[");
        StringBuilder chosenAnswerIds = new StringBuilder("[");
        switch (((FlashcardAsset) mAsset).getQuestionType()) {
            case "Fractional Numeric Entry":
            case "Multiple Choice":
            case "SATA":
            case "Blank Text Completion":
            case "Single Correct SATA":
            case "Numeric Entry":
                for (final AnswerAsset answer : ((FlashcardAsset) mAsset).getAnswers()) {
                    if (answer.getCorrect()) {
                        // A length above 1 means something follows the opening bracket, so the
                        // separator goes only between items. Example: correct answers "4" (id 11)
                        // and "6" (id 12) give ["4", "6"] and [11, 12].
                        if (correctAnswers.length() > 1) {
                            correctAnswers.append(", ");
                            correctAnswerIds.append(", ");
                        }
                        correctAnswers.append("\"").append(answer.getRawContent()).append("\"");
                        correctAnswerIds.append(answer.getId());
                    }
                    if (answer.isSelected()) {
                        if (chosenAnswers.length() > 1) {
                            chosenAnswers.append(", ");
                            chosenAnswerIds.append(", ");
                        }
                        chosenAnswers.append("\"").append(answer.getRawContent()).append("\"");
                        chosenAnswerIds.append(answer.getId());
                    }
                }
                break;
            // Matrix grid rows fill only the two text lists, so both id lists stay "[]". Each row
            // becomes "label: header, header" inside quotes, one entry per row.
            case "Matrix Grid":
                for (final AnswerAsset answer : ((FlashcardAsset) mAsset).getAnswers()) {
                    if (correctAnswers.length() > 1) {
                        correctAnswers.append(", ");
                        chosenAnswers.append(", ");
                    }
                    correctAnswers.append("\"").append(answer.getRawContent()).append(": ");
                    chosenAnswers.append("\"").append(answer.getRawContent()).append(": ");
                    final ArrayList<Boolean> correctArray = answer.getMatrixGridCorrect();
                    final ArrayList<Boolean> selectedArray = answer.getMatrixGridSelected();
                    // Both arrays are read with the same index, so the selected array must be at
                    // least as long as the correct array.
                    if (correctArray != null && selectedArray != null) {
                        for (int i = 0; i < correctArray.size(); i++) {
                            if (correctArray.get(i)) {
                                // Column header i+1 names grid column i, so header 0 is never used
                                // here.
                                correctAnswers.append(((FlashcardAsset) mAsset).getMatrixGridColumnHeaders().get(i + 1)).append(", ");
                            }
                            if (selectedArray.get(i)) {
                                chosenAnswers.append(((FlashcardAsset) mAsset).getMatrixGridColumnHeaders().get(i + 1)).append(", ");
                            }
                        }
                        // Replaces the trailing ", " with the closing quote. If no column was
                        // marked, the ": " after the label is replaced instead, so the entry is
                        // just the quoted label.
                        correctAnswers.replace(correctAnswers.length() - 2, correctAnswers.length(), "\"");
                        chosenAnswers.replace(chosenAnswers.length() - 2, chosenAnswers.length(), "\"");
                    }
                }
                break;
        }
        correctAnswers.append("]");
        correctAnswerIds.append("]");
        chosenAnswers.append("]");
        chosenAnswerIds.append("]");
        // For numeric entry types the chosen list is rebuilt from the raw typed answer, unquoted,
        // while the chosen id list keeps what the first switch built.
        switch (((FlashcardAsset) mAsset).getQuestionType()) {
            case "Fractional Numeric Entry":
            case "Numeric Entry":
                chosenAnswers = new StringBuilder("[");
                chosenAnswers.append(((FlashcardAsset) mAsset).getFlashcardState().getRawAnswerData());
                chosenAnswers.append("]");
                break;
        }
        addAnalyticsProperty(R.string.property_correct_answers, correctAnswers.toString());
        addAnalyticsProperty(R.string.property_chosen_answers, chosenAnswers.toString());
        addAnalyticsProperty(R.string.property_correct_answer_id, correctAnswerIds.toString());
        addAnalyticsProperty(R.string.property_chosen_answer_ids, chosenAnswerIds.toString());
        addAnalyticsProperty(R.string.property_qotd, mContext.getString(NavigationDestination
                .isQuestionOfTheDay(mNavigationItemAsset.getNavigationDestination()) ? R.string.value_true : R.string.value_false));
        addAnalyticsProperty(R.string.property_answer_was, getString(Utils.isAnsweredCorrectly(mContext, ((FlashcardAsset) mAsset)) ? R.string.correct : R.string.incorrect));

        // Determine if user has a paid subscription.
        BaseAsset asset = AssetHelper.loadPurchaseOrderHighestOwned(mContext.getContentResolver(),
                null, App.getInstance(mContext).getPurchaseOrderTypeName());
        // A null result adds no subscription property, so the event then has no purchase order id.
        if (asset != null) {
            addAnalyticsProperty(R.string.property_subscription_purchase_order, String.valueOf(asset.getId()));
        }
        Analytics.getInstance().incrementProfileProperty(R.string.property_answered_practice_questions, 1L);
        Analytics.getInstance().incrementCustomDimension(10);
        // Quiz destinations log the quiz event and every other destination logs the practice
        // event, but both increment the same profile counter and custom dimension above.
        Analytics.getInstance().trackEvent(
                NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination()) ? R.string.event_answered_quiz_question : R.string.event_answered_practice_question,
                mAnalyticsProperties
        );
    }

    /**
     * Flashcard destinations reset the card's state when the question loads; user quizzes and the
     * discussion card, shown as the user left it, are excluded.
     */
    static boolean shouldResetState(@NonNull NavigationItemAsset navigationItemAsset) {
        // Returns true only when all three conditions hold, and updateView uses it to wipe the
        // stored answer before the question is shown.
        Debug.v();
        final String destination = navigationItemAsset.getNavigationDestination();
        Debug.v("destination: %s", destination);
        final boolean shouldResetState = NavigationDestination.isFlashcard(destination)
                && !NavigationDestination.isUserQuiz(destination)
                && !"internal_discussion_flashcard".equals(destination);
        Debug.v("resetState: %s", shouldResetState);
        return shouldResetState;
    }

    /**
     * Does nothing on the last card (bHasNext false), without a child manager or while the
     * activity finishes, so in those cases the back stays shown.
     */
    private void unflipFlashcard() {
        Debug.v();
        if (bHasNext && mChildFragmentManager != null && !((Activity) mContext).isFinishing()) {
            mFlipped = false;
            // Front of card.
            FlashcardFrontFragment fragment = FlashcardFrontFragment.newInstance((FlashcardAsset)
                    mAsset, mCategoryAsset, mNavigationItemAsset, bHasPrevious, bHasNext);
            mChildFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
            ((Activity) mContext).invalidateOptionsMenu();
            // Reloading the question and the category runs onLoadFinished and updateView again,
            // which is where a flashcard destination's state gets reset for the next viewing.
            mLoaderManager.restartLoader(101, null, this);
            mLoaderManager.restartLoader(102, null, this);
        }
    }

    /**
     * Reporting, the answered count and analytics always happen, even when the destination is not
     * a flashcard and the card does not turn over.
     */
    public void flip() {
        Debug.v();
        mPagerNavigationCallbacks.flashcardFlip(mIndex, (FlashcardAsset) mAsset, mCategoryAsset);
        // Runs before sendAnalytics and before the back is built, so the count goes up on every
        // flip call.
        bumpQuestionsAnsweredCount();
        sendAnalytics();

        if (mChildFragmentManager != null
                && NavigationDestination.isFlashcard(mNavigationItemAsset.getNavigationDestination())) {
            mFlipped = true;
            // Back of card.
            final boolean useFadeAnimation = ApptimizeHelper.useFlashcardFadeAnimation(mContext);
            Debug.v("useFadeAnimation: %b", useFadeAnimation);
            // The fade uses the two-argument form with no pop animations, while the flip sets
            // enter, exit, pop-enter and pop-exit animators.
            FragmentTransaction fragmentTransaction = mChildFragmentManager.beginTransaction();
            if (useFadeAnimation) {
                fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            } else {
                fragmentTransaction.setCustomAnimations(
                        R.animator.card_flip_right_in,
                        R.animator.card_flip_right_out,
                        R.animator.card_flip_left_in,
                        R.animator.card_flip_left_out
                );
            }
            // commitAllowingStateLoss lets the swap go through even after the state has been
            // saved, at the cost of losing it if the activity is restored.
            fragmentTransaction.replace(R.id.container, FlashcardBackFragment.newInstance((FlashcardAsset) mAsset,
                            mCategoryAsset, mNavigationItemAsset, mIndex, bHasPrevious, bHasNext))
                    .commitAllowingStateLoss();
            ((Activity) mContext).invalidateOptionsMenu();
        }
    }

    /**
     * Removes the tip only if the fragment in tip_container is a TipsDialog, so a repeated hide or
     * a hide with nothing shown does nothing.
     */
    @Override
    protected void hideTip() {
        if (mChildFragmentManager != null) {
            final Fragment fragment = mChildFragmentManager.findFragmentById(R.id.tip_container);
            if (fragment instanceof TipsDialog) {
                mChildFragmentManager.beginTransaction()
                                     .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                     .remove(fragment)
                                     .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Clicks are only logged here; the child fragments handle the card's interaction.
     */
    @Override
    public void onClick(View view) {
        Debug.v(view.getId());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout provides R.id.container, where onViewCreated and the flip methods place the
        // card side, and tip_container is where showTip adds tips.
        mView = inflater.inflate(R.layout.fragment_container, container, false);
        return mView;
    }

    /**
     * Each case assigns the field inside the condition, so a null result stores null and skips the
     * view update. The menu is invalidated for every loader, including ids handled by the
     * superclass.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object result) {
        final int loaderId = loader.getId();
        Debug.v("loader: %d, data: %s", loaderId, result);

        switch (loaderId) {
            case 101:
                if ((mAsset = (BaseAsset) result) != null) {
                    updateView(101);
                    addAnalyticsProperty(R.string.property_asset_type, mContext.getString(R.string.value_question));
                }
                break;

            case 102:
                if ((mCategoryAsset = (CategoryAsset) result) != null) {
                    updateView(102);
                }
                break;

            default:
                super.onLoadFinished(loader, result);
                break;
        }
        ((Activity) mContext).invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Refresh the question view when this page is no longer the current one.
        if (!isCurrentIndex()) {
            // Re-running the question update on a page that is no longer current can reset its
            // state for flashcard destinations before the user swipes back.
            updateView(101);
        }
    }

    /**
     * Importance marking is hidden on quiz and user-quiz pages; every other destination keeps the
     * parent's menu.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Debug.v();
        final String destination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isQuiz(destination) || NavigationDestination.isUserQuiz(destination)) {
            menu.findItem(R.id.action_mark_importance).setVisible(false);
        }
    }

    /**
     * Schedules the tip two seconds after resume; showTip checks isResumed again, so a tip that
     * fires after a pause shows nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        Debug.v(mAsset);
        if (mHandler != null) {
            mHandler.postDelayed(mRunnableShowTip, 2000L);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Rebuilding from isBackSide keeps a flipped card on its back when the view is recreated,
        // instead of always starting at the front.
        if (mChildFragmentManager != null) {
            BaseFlashcardFragment fragment = (isBackSide() ? FlashcardBackFragment.newInstance((FlashcardAsset)
                    mAsset, mCategoryAsset, mNavigationItemAsset, mIndex, bHasPrevious, bHasNext) :
                    FlashcardFrontFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset,
                            mNavigationItemAsset, bHasPrevious, bHasNext));
            mChildFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * commit() writes the preference at once on the calling thread, which is what the lint
     * suppression above allows.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    protected void showTip() {
        Debug.v();
        // Only show a tip while this fragment is resumed and the front of the card is displayed.
        if (isResumed() && mChildFragmentManager != null && mChildFragmentManager.findFragmentById(R.id.container)
                instanceof FlashcardFrontFragment) {
            // Only ordered response questions get the long-press tip; other question types show no
            // tip.
            if (mAsset != null && "Ordered Response".equals(((FlashcardAsset) mAsset).getQuestionType())) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                if (sharedPreferences.getBoolean(SHARED_PREF_LONG_PRESS_TIP, true)) {
                    final TipsDialog dialog = TipsDialog.newInstance(R.drawable.ic_tips_hand_long_press, R.string.tips_long_press_to_select);
                    FragmentTransaction fragmentTransaction = mChildFragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.add(R.id.tip_container, dialog).commitAllowingStateLoss();
                    // The long press tip is shown only once.
                    sharedPreferences.edit().putBoolean(SHARED_PREF_LONG_PRESS_TIP, false).commit();
                    // Schedules removal 5.5 seconds after the tip is added.
                    mHandler.postDelayed(mRunnableHideTip, 5500L);
                }
            }
        }
    }

    /**
     * Reports the reviewed category to the pager before turning the card back to its front.
     */
    void unflipReviewedFlashcard(CategoryAsset categoryAsset) {
        Debug.v("flashcard asset: %s, categoryAsset: %s", mAsset, categoryAsset);
        mPagerNavigationCallbacks.flashcardReviewed(categoryAsset);
        unflipFlashcard();
    }

    /**
     * The status is stored first, so the pager coloring and the modal both see the new status.
     */
    void unflipTaggedFlashcard(final int flashcardStatusId) {
        Debug.v("flashcard asset: %s, flashcard status: %d", mAsset, flashcardStatusId);
        updateFlashcardStatus(flashcardStatusId);
        if (NavigationDestination.isQuestionOfTheDay(mNavigationItemAsset.getNavigationDestination())) {
            // Question of the Day shows a result modal; the card is colored once it is dismissed.
            displayQuestionOfTheDayModal(flashcardStatusId);
        } else {
            mPagerNavigationCallbacks.flashcardColor(mIndex, flashcardStatusId);
            HapticFeedbackHelper.performHapticFeedback(mContext, HapticFeedbackConstants.KEYBOARD_TAP);
        }
        // Tracked right away, even while the Question of the Day modal is still open.
        Analytics.getInstance().trackEvent(R.string.event_tagged_practice_question, mAnalyticsProperties);
        // The front is rebuilt right away, even while the modal is still open.
        unflipFlashcard();
    }

    /**
     * Called with a loader id; each branch runs only once its data is loaded, so the category and
     * the question can arrive in either order.
     */
    @Override
    public void updateView(int loader) {
        switch (loader) {
            case 102:
                if (mCategoryAsset != null) {
                    addAnalyticsProperty(R.string.property_category_name, mCategoryAsset.getName());
                    addAnalyticsProperty(R.string.property_category_id, String.valueOf(mCategoryAsset.getId()));
                    // Category properties are added before the action bar update and the parent
                    // call, so both see the category name and id.
                    updateActionBar();
                    super.updateView(102);
                }
                break;

            case 101:
                if (mAsset != null) {
                    // An unanswered question in a quiz always starts from a clean state.
                    boolean forceReset = (NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())
                            || NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination()))
                            && ((FlashcardAsset) mAsset).getFlashcardState().getCorrect() == null;
                    Debug.v("forceReset: %b", forceReset);
                    // Example: an unanswered quiz question, where getCorrect() is null, is reset
                    // even though quizzes fail shouldResetState; an answered quiz question keeps
                    // its state.
                    if (forceReset || shouldResetState(mNavigationItemAsset)) {
                        FlashcardContainerFragment.resetFlashcard(mContext, (FlashcardAsset) mAsset, false);
                    }
                    addAnalyticsProperty(R.string.property_asset_id, String.valueOf(mAsset.getId()));
                    // A missing dashboard name in the extras is passed on as null.
                    addAnalyticsProperty(R.string.property_dashboard_name, mNavigationItemAsset.getExtraBundle().getString("key_dashboard_name"));
                    if (NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
                        addAnalyticsProperty(R.string.property_parent_asset_type, "LearningModule");
                        addAnalyticsProperty(R.string.property_parent_asset_id, mNavigationItemAsset.getExtraSource());
                    }

                    // Restore the stored answer order of an ordered response question.
                    if ("Ordered Response".equals(((FlashcardAsset) mAsset).getQuestionType())) {
                        restoreOrderedResponseState();
                    }

                    // Runs after the reset and the reordering, so the parent class works with the
                    // prepared state and answer order.
                    super.updateView(101);
                }
                break;
        }
    }
}
