/*
 * Shows the front of a flashcard question and turns the user's answer into saved results before
 * the card flips. Answers are shown in a RecyclerView backed by a FlashcardFrontAdapter, and they
 * live in the shared mFlashcardAsset that both the adapter and the hint logic change. After each
 * change, updateSubmitButtonState re-checks the submit and hint buttons using rules for each
 * question type. A timer runs from onResume until onPause or submit, and its whole seconds are
 * added to the card's stored time. On submit, the timer stops, the card state and rate-limit count
 * are saved, and the parent QuestionContainerFragment is asked to flip. Ordered Response cards
 * also get a drag helper, attached once from updateView.
 */
package com.qualadex.android.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.TourHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.adapter.FlashcardFrontAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.MatrixGridEntry;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateFormatUtils;

public class FlashcardFrontFragment extends BaseFlashcardFragment implements SubmitButtonStateCallback {
    private Button buttonFlip;

    private Button buttonHint;

    private ImageButton buttonNext;

    private ImageButton buttonPrevious;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Time at which the user started working on the question, or 0 when the timer is stopped.
     */
    private long mTimeStartMillis = 0L;

    public FlashcardFrontFragment() {
    }

    /**
     * The hint button is visible only when the hint feature check passes, the card has at least
     * one answer, and the type is Multiple Choice, SATA or Single Correct SATA. When it is
     * visible, its enabled state depends on whether the hint pool still has entries.
     */
    private void checkHintButtonVisibility() {
        Debug.v();
        boolean show = ApptimizeHelper.isFlashcardHintEnabled(mContext);
        // Only multiple choice questions can use the hint logic
        if (show && mFlashcardAsset.getAnswers().size() > 0) {
            switch (mFlashcardAsset.getQuestionType()) {
                case "Multiple Choice":
                case "SATA":
                case "Single Correct SATA":
                    show = true;
                    break;
                default:
                    show = false;
                    break;
            }
        } else {
            show = false;
        }
        // Only multiple choice questions can use the hint logic
        buttonHint.setVisibility(show == false ? View.GONE : View.VISIBLE);
        if (show == true) {
            updateHintButtonState();
        }
    }

    /**
     * Despite the list's name, the pool mixes two kinds of answers: wrong answers that hintAnswers
     * can hide, and hidden correct answers that it would reveal again. Example: A correct and
     * visible, B wrong and unselected, C wrong and selected gives a pool of {B}. After B is hidden
     * the pool is empty, so the hint button is disabled.
     */
    private ArrayList<AnswerAsset> getIncorrectAnswerPool() {
        Debug.v();

        ArrayList<AnswerAsset> incorrectAnswers = new ArrayList<>();

        /* Create a list (pool) for possible selection...
         *  Add any incorrect answer where it is not selected and not hidden.
         *  OR
         *  any correct answer that is currently hidden from the user.
        */
        for (AnswerAsset answer : mFlashcardAsset.getAnswers()) {
            if ((answer.getCorrect() == false && answer.isSelected() == false && answer.isHidden() == false)
                    || (answer.getCorrect() == true && answer.isHidden() == true)) {
                incorrectAnswers.add(answer);
            }
        }
        return incorrectAnswers;
    }

    @NonNull
    private QuestionContainerFragment getQuestionContainerFragment() {
        // This fragment must be hosted as a child of QuestionContainerFragment; under any other
        // parent this cast throws.
        return (QuestionContainerFragment) getParentFragment();
    }

    private void hintAnswers() {
        Debug.v();

        final ArrayList<AnswerAsset> incorrectAnswers = getIncorrectAnswerPool();
        final int totalIncorrectAnswers = incorrectAnswers.size();

        Debug.v("size: %d", totalIncorrectAnswers);

        if (totalIncorrectAnswers > 0) {
            // The guard above keeps the bound positive, since Random.nextInt throws for zero. Each
            // pool entry is equally likely to be picked.
            final int randomPos = new Random().nextInt(totalIncorrectAnswers);
            final AnswerAsset answer = incorrectAnswers.get(randomPos);
            Debug.v("hint %s", answer);

            // The hidden flag is toggled rather than set, so a hidden answer taken from the pool
            // becomes visible again.
            answer.setHidden(!answer.isHidden());

            // This refreshes both the submit button and the hint button, which becomes disabled
            // once the pool is empty.
            updateSubmitButtonState();

            int initialAnswerPosition = mFlashcardAdapter.getAnswersItemOffset();
            // The adapter has rows before the answers, so the row is the answers offset plus the
            // answer's index. Example: offset 2 and index 1 give row 3.
            mFlashcardAdapter.notifyItemChanged(initialAnswerPosition + mFlashcardAsset.getAnswers().indexOf(answer));
        }

        // The tap is tracked even when the pool was empty and nothing changed.
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_hint_button, getQuestionContainerFragment().mAnalyticsProperties);

    }

    /**
     * All inputs go into the arguments bundle under these string keys, so the framework keeps them
     * when it recreates the fragment.
     */
    public static FlashcardFrontFragment newInstance(FlashcardAsset flashcard, CategoryAsset categoryAsset, NavigationItemAsset navigationItemAsset, boolean hasPrevious, boolean hasNext) {
        Debug.v(flashcard);

        FlashcardFrontFragment fragment = new FlashcardFrontFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean("key_nav_previous", hasPrevious);
        arguments.putBoolean("key_nav_next", hasNext);
        arguments.putParcelable("key_flashcard", flashcard);
        arguments.putParcelable("key_category", categoryAsset);
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * For special question types, we need the raw answer data
     * built from the answers.
     */
    private void setFlashcardStateRawAnswerData(@NonNull FlashcardAsset flashcard) {
        // Only Matrix Grid cards are handled here. Their raw answer string is rebuilt from the
        // current answers, and every answer is collapsed. Other types keep whatever raw data they
        // already had.
        FlashcardState flashcardState = flashcard.getFlashcardState();

        if ("Matrix Grid".equals(flashcard.getQuestionType())) {
            ArrayList<AnswerAsset> answers = flashcard.getAnswers();
            MatrixGridEntry matrixGridEntry = new MatrixGridEntry(answers);
            flashcardState.setRawAnswerData(matrixGridEntry.toString());

            for (AnswerAsset answer : answers) {
                answer.setExpanded(false);
            }
        }

    }

    /**
     * The correctness check and the selected answer ids are worked out from the answers before the
     * raw data is rebuilt. The raw data and time are read only after
     * setFlashcardStateRawAnswerData, so a Matrix Grid card saves its fresh string. submitAnswers
     * stops the timer first, so the time read here includes the current session.
     */
    private void updateFlashcardStats() {
        Debug.v();

        Boolean userCorrect = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        Debug.v("correct: %s", userCorrect);

        int[] answersSelected = Utils.createSelectedAnswersIds(mFlashcardAsset.getAnswers());

        // For "special" (non-multiple choice) question types:
        // We create the "rawAnswerData" from the answers;
        // else, we will keep the existing rawAnswerData.
        setFlashcardStateRawAnswerData(mFlashcardAsset);

        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        String rawAnswerData = flashcardState.getRawAnswerData();
        int timeInSeconds = flashcardState.getTimeInSeconds();

        // For question-of-the-day cards, a user attribute records the calendar's date in UTC as
        // year-month-day, using Locale.US so the digits are plain ASCII.
        if (NavigationDestination.isQuestionOfTheDay(mNavigationItemAsset.getNavigationDestination())) {
            Calendar forYesterday = Utils.getQuestionOfTheDayCalendar(false);

            Analytics analytics = Analytics.getInstance();

            //Update Sailthru user profile
            analytics.setSailthruAttribute(mContext.getString(R.string.property_qotd_date),
                    DateFormatUtils.formatUTC(forYesterday.getTimeInMillis(), "yyyy-MM-dd", Locale.US));
        }

        AssetHelper.updateFlashcardState(mContext, mFlashcardAsset, null, userCorrect, answersSelected, rawAnswerData, timeInSeconds);

        // The answer is counted with the rate limiter, keyed by category, card id and navigation
        // destination.
        RateLimitHelper.getInstance(mContext).questionAnswered(
                mFlashcardAsset.getCategoryId(),
                mFlashcardAsset.getId(),
                mNavigationItemAsset.getNavigationDestination());
    }

    private void updateHintButtonState() {
        Debug.v();
        buttonHint.setEnabled(getIncorrectAnswerPool().size() > 0);
    }

    /**
     * Whole seconds are added (toSeconds truncates) to the stored time, and the start is then
     * reset to 0. This makes a second call, such as onPause after submit, do nothing. Example:
     * 61,900 ms elapsed gives 61 s, and a stored 30 becomes 91.
     */
    private void userTimeStop() {
        Debug.v("mTimeStartMillis: %s", mTimeStartMillis);

        if (mTimeStartMillis > 0L) {
            FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();

            int timeInSecondsInitial = flashcardState.getTimeInSeconds();
            int timeInSecondsToAdd = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mTimeStartMillis);
            int timeInSeconds = timeInSecondsInitial + timeInSecondsToAdd;
            Debug.v("timeInSeconds: %s", timeInSeconds);

            flashcardState.setTimeInSeconds(timeInSeconds);

            mTimeStartMillis = 0L;
        }

    }

    private void userTimerStart() {
        Debug.v("mTimeStartMillis: %s", mTimeStartMillis);
        // The value 0 means stopped. Starting only from 0 means a repeated onResume never moves
        // the start time forward and loses elapsed time.
        if (mTimeStartMillis == 0L) {
            mTimeStartMillis = System.currentTimeMillis();
        }
    }

    /**
     * Only the hint and flip buttons are handled here; every other view, including previous and
     * next, goes to the base class.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.hint) {
            hintAnswers();
        } else if (id == R.id.lbl_flip) {
            submitAnswers();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Each time the front is created, the rationale-viewed property in the parent's shared
        // analytics properties is reset to "false".
        getQuestionContainerFragment().mAnalyticsProperties.put(getString(R.string.property_rationale_viewed), String.valueOf(false));


        //Creates the Adapter for the front of the card
        mFlashcardAdapter = new FlashcardFrontAdapter(mContext, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_flashcard_front, container, false);

        mLinearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewListDividerFlashcard(mContext));
        // View type 4 gets a pool size of zero, so holders of that type are not kept for reuse.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(4, 0); // Performance Improvement
        mRecyclerView.setAdapter(mFlashcardAdapter); // Set the adapter early (right after the options above are set)

        String navigationDestination = mNavigationItemAsset.getNavigationDestination();

        buttonPrevious = mView.findViewById(R.id.btn_previous);
        buttonPrevious.setOnClickListener(this);
        if (!bHasPrevious) {
            // INVISIBLE keeps the button's layout space, so the other buttons do not move;
            // disabling it also blocks clicks.
            buttonPrevious.setVisibility(View.INVISIBLE);
            buttonPrevious.setEnabled(false);
        }

        buttonFlip = mView.findViewById(R.id.lbl_flip);
        // Check if this is actually a quiz and override the text with the submit label.
        buttonFlip.setOnClickListener(this);
        // Quiz destinations relabel the flip button as submit, except the user quiz item style
        // destination, which keeps its default label.
        if (NavigationDestination.isQuiz(navigationDestination) && !"internal_user_quiz_item_questions_style".equals(navigationDestination)) {
            buttonFlip.setText(R.string.submit_answer);
        }

        buttonHint = mView.findViewById(R.id.hint);
        buttonHint.setOnClickListener(this);

        buttonNext = mView.findViewById(R.id.btn_next);
        buttonNext.setOnClickListener(this);
        // Next is hidden on every quiz destination, even when a following card exists, so a quiz
        // advances only through submit.
        if (!bHasNext || NavigationDestination.isQuiz(navigationDestination)) {
            buttonNext.setVisibility(View.INVISIBLE);
            buttonNext.setEnabled(false);
        }

        // This must run after buttonFlip is found, because updateSubmitButtonState returns early
        // while the button is null.
        updateSubmitButtonState();

        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
        // Stopping here keeps time spent in the background out of the card's total.
        userTimeStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Timers
        userTimerStart();
    }

    public void submitAnswers() {
        Debug.v();
        // The flip button is disabled first so a second tap cannot submit twice. The timer stops
        // before the stats are saved so the saved time is complete, and the flip happens last.
        buttonFlip.setEnabled(false);
        Utils.hideKeyboard(mContext, mView);
        userTimeStop();
        updateFlashcardStats();

        getQuestionContainerFragment().flip();
    }

    @Override
    public void updateSubmitButtonState() {
        Debug.v();

        // This can be called before the view exists or without a context, for example by the
        // adapter callback; in that case nothing is updated.
        if ((mContext == null) || (buttonFlip == null)) {
            return;
        }

        // The value stays false for any question type not listed below, so the submit button stays
        // disabled for those types.
        boolean enabledButton = false;
        if (mFlashcardAsset != null) {
            Debug.v("categoryId: %d, categoryAsset: %s", mFlashcardAsset.getCategoryId(), mCategoryAsset);

            if (mFlashcardAsset.getAnswers() != null) {
                Debug.v("questionType: %s", mFlashcardAsset.getQuestionType());

                String questionType = mFlashcardAsset.getQuestionType();
                switch (questionType) {
                    // Entry and Hotspot types are ready once some raw answer text has been stored
                    // in the card state.
                    case "Fractional Numeric Entry":
                    case "Numeric Entry":
                        enabledButton = mFlashcardAsset.getFlashcardState() != null
                                && !TextUtils.isEmpty(mFlashcardAsset.getFlashcardState().getRawAnswerData());

                        break;
                    case "Hotspot":
                        enabledButton = mFlashcardAsset.getFlashcardState() != null
                                && !TextUtils.isEmpty(mFlashcardAsset.getFlashcardState().getRawAnswerData());

                        break;
                    // Every answer row needs at least one true cell. With no answer rows at all,
                    // the button stays enabled.
                    case "Matrix Grid":
                        enabledButton = true;
                        ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();
                        for (AnswerAsset answer : answers) {
                            ArrayList<Boolean> matrixGridSelected = answer.getMatrixGridSelected();
                            if (matrixGridSelected == null || !matrixGridSelected.contains(true)) {
                                enabledButton = false;
                                break;
                            }
                        }
                        break;
                    // Any one selection is enough when blankTextColumns is 0. Otherwise the
                    // answers form groups of blankTextColumns items. At the end of each group
                    // except the last, the flag is reset if the group had a selection, or the loop
                    // stops if it had none. The final value then shows whether the last group has
                    // a selection. Example: 3 columns, 6 answers, selected {1,4} gives true;
                    // selected {1} or {4} gives false.
                    case "Multiple Choice":
                    case "SATA":
                    case "Single Correct SATA":
                    case "Blank Text Completion":
                        enabledButton = false;
                        int totalAnswers = mFlashcardAsset.getAnswers().size();
                        int blankTextColumns = mFlashcardAsset.getBlankTextColumns();
                        // Check if there are any selected answers
                        for (int i = 0; i < totalAnswers; i++) {
                            AnswerAsset answer = mFlashcardAsset.getAnswers().get(i);
                            if (answer.isSelected()) {
                                enabledButton = true;
                            }
                            // Check if this question type has multiple columns
                            if (blankTextColumns > 0) {
                                int position = i + 1;
                                // We need to stop for each new column
                                if (position != totalAnswers && position % blankTextColumns == 0) {
                                    // Stop as soon as a column has no selected answer
                                    if (enabledButton) {
                                        enabledButton = false;
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    // Any ordering is a valid answer, so Ordered Response can always be submitted.
                    case "Ordered Response":
                        enabledButton = true;
                        break;
                }
            }
        }
        buttonFlip.setEnabled(enabledButton);

        checkHintButtonVisibility();
        // The hint button's enabled state is refreshed here even when the button is hidden.
        updateHintButtonState();
    }

    @Override
    public void updateView(int updateType) {
        super.updateView(updateType);
        Debug.v(updateType);

        if (mFlashcardAsset != null) {
            updateSubmitButtonState();

            if (mItemTouchHelper == null && "Ordered Response".equals(mFlashcardAsset.getQuestionType())) {
                ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
                    @Override
                    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                        // When a drag ends, the adapter is told so it can reset the row.
                        super.clearView(recyclerView, viewHolder);
                        ((FlashcardFrontAdapter) mFlashcardAdapter).onClearView(viewHolder);
                    }

                    @Override
                    public int getMovementFlags(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        // Only ordered-response items can be dragged, and only vertically. Swiping is
                        // disabled below.
                        int dragFlag = viewHolder.getItemViewType() == FlashcardAdapter.TYPE_ORDERED_RESPONSE ?
                                ItemTouchHelper.DOWN | ItemTouchHelper.UP : 0;

                        return makeMovementFlags(dragFlag, 0);
                    }

                    @Override
                    public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder start, @NonNull RecyclerView.ViewHolder end) {
                        // A move is accepted only between two ordered-response items, so a drag cannot pass
                        // other rows.
                        if (start.getItemViewType() == FlashcardAdapter.TYPE_ORDERED_RESPONSE
                                && end.getItemViewType() == FlashcardAdapter.TYPE_ORDERED_RESPONSE) {
                            ((FlashcardFrontAdapter) mFlashcardAdapter).onItemMove(start.getBindingAdapterPosition(), end.getBindingAdapterPosition());
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        super.onSelectedChanged(viewHolder, actionState);
                        // Only the start of a drag is passed to the adapter, not the release.
                        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                            ((FlashcardFrontAdapter) mFlashcardAdapter).onItemSelected(viewHolder);
                        }
                    }

                    @Override
                    public boolean isItemViewSwipeEnabled() {
                        return false;
                    }

                    @Override
                    public boolean isLongPressDragEnabled() {
                        // A long press starts a drag, since no handle is wired to start one
                        // manually.
                        return true;
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                    }
                };

                // The paint and padding are made once and reused on every draw call.
                Paint background = new Paint();
                background.setColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));

                float padding = getResources().getDimensionPixelSize(R.dimen.margin_16);

                mItemTouchHelper = new ItemTouchHelper(callback) {
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        // A background is drawn from the top of the first visible ordered-response
                        // row to the bottom of the last one, inset by the padding on both sides.
                        // It is drawn before super so it sits below the helper's drawing. If no
                        // ordered row is visible, nothing is drawn.
                        FlashcardAdapter adapter = (FlashcardAdapter) parent.getAdapter();

                        int start = 0;
                        int end = 0;

                        View firstView = null;
                        View lastView = null;
                        for(int i = 0; i<parent.getChildCount(); i++) {
                            View view = parent.getChildAt(i);
                            if(adapter.getItemViewType(parent.getChildAdapterPosition(view)) == FlashcardAdapter.TYPE_ORDERED_RESPONSE) {
                                if (firstView == null) {
                                    firstView = view;
                                }
                                lastView = view;
                            }
                        }

                        if (firstView != null) {
                            start = firstView.getTop();
                            end = lastView.getBottom();
                            c.drawRect(firstView.getLeft() + padding, start, lastView.getRight() - padding, end, background);
                        }

                        super.onDraw(c, parent, state);
                    }
                };

                mItemTouchHelper.attachToRecyclerView(mRecyclerView);
            }

        }

        // When the navigation item's extras mark the onboarding flow, the second onboarding tour
        // step is checked. This happens on every update, whether or not a card is loaded.
        if (mNavigationItemAsset.getExtraBundle().getBoolean("key_onboarding_flow")) {
            TourHelper.checkForTour(mContext,
                    "category_onboarding",
                    mContext.getString(R.string.tour_category_onboarding_2_title),
                    mContext.getString(R.string.tour_category_onboarding_2_text),
                    null,
                    "tag_question_progress_holder",
                    true,
                    2
            );
        }
    }
}
