/*
 * Renders the answering side of a flashcard in a RecyclerView and records the user's response on
 * the shared FlashcardAsset. Taps on multiple-choice and matrix-grid rows toggle selected and
 * hidden flags on the answer models. Drags reorder ordered-response answers through the
 * ItemTouchHelperAdapter callbacks, and taps or drags on a hotspot image place a target. Reorders
 * and hotspot placements are stored as the flashcard state's raw answer data string. Interactions
 * refresh the affected rows with notifyItemChanged and, except reorders, ask the callback to
 * re-evaluate the submit button.
 */
package com.qualadex.android.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.HapticFeedbackHelper;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.model.OrderedResponseEntry;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A flashcard front adapter.
 */
public class FlashcardFrontAdapter extends FlashcardAdapter implements ItemTouchHelperAdapter {

    /**
     * Receives a call after every selection, hide toggle or hotspot placement, so the host can
     * enable or disable submitting.
     */
    private SubmitButtonStateCallback mSubmitButtonStateCallback;
    /**
     * Maps an adapter position to the row height in pixels measured when that row was last tapped;
     * a missing key reads as 0, meaning no minimum.
     */
    private SparseIntArray            mMinAnswerCellHeights;

    public FlashcardFrontAdapter(@NonNull Context context, @NonNull SubmitButtonStateCallback submitButtonStateCallback) {
        super(context);
        mMinAnswerCellHeights = new SparseIntArray();
        mSubmitButtonStateCallback = submitButtonStateCallback;
    }

    /**
     * Ordered-response rows can only be dragged, so a swipe leaves the answers unchanged.
     */
    @Override
    public void onItemDismiss(int position, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout) {
        // no swipe to dismiss action
    }

    /**
     * Adapter positions are one ahead of answer indexes, so position p is answer p-1; moving from
     * 2 to 4 swaps answers (1,2) then (2,3), carrying answer 1 to index 3.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mFlashcardAsset.getAnswers(), i - 1, i);
            }
        } else {
            // Moving up from 4 to 2 swaps answers (3,2) then (2,1), carrying answer 3 to index 1.
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mFlashcardAsset.getAnswers(), (i - 1), (i - 2));
            }
        }

        // The whole new order is serialised after every move, so the stored answer always matches
        // what is on screen.
        OrderedResponseEntry orderedResponseEntry = new OrderedResponseEntry(mFlashcardAsset.getAnswers());
        if (mFlashcardAsset.getFlashcardState() != null) {
            mFlashcardAsset.getFlashcardState().setRawAnswerData(orderedResponseEntry.toString());
        }

        // Only the two endpoint positions are reported; the rows in between shift with the move
        // animation.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Raises the row being dragged; the cast assumes only ordered-response rows can be picked up.
     */
    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        ((OrderedResponseAnswerHolder) viewHolder).answerHolder.setElevation(mContext.getResources().getDimensionPixelSize(R.dimen.default_elevation));
    }

    /**
     * Drops the row back to zero elevation once the drag or settle ends.
     */
    @Override
    public void onClearView(RecyclerView.ViewHolder viewHolder) {
        ((OrderedResponseAnswerHolder) viewHolder).answerHolder.setElevation(0);
    }

    @Override
    public void updateFlashcard(@NonNull FlashcardAsset newFlashcard) {
        // Row heights kept from taps on an earlier card do not carry over.
        mMinAnswerCellHeights.clear();
        // Runs after the height cache is cleared so the new card is rendered without stale minimum
        // heights.
        super.updateFlashcard(newFlashcard);

        // Pre-populate raw answer data for ordered response with the current answer order.
        if ("Ordered Response".equals(newFlashcard.getQuestionType())) {
            // Storing the initial order means a card submitted without any drag still carries a
            // complete ordered answer.
            OrderedResponseEntry viewOrderedResponseEntry = new OrderedResponseEntry(newFlashcard.getAnswers());
            if (newFlashcard.getFlashcardState() != null) {
                newFlashcard.getFlashcardState().setRawAnswerData(viewOrderedResponseEntry.toString());
            }
        }
    }

    /**
     * Null check lets the adapter run without a host listener.
     */
    @Override
    void updateSubmitButtonState() {
        if (mSubmitButtonStateCallback != null) {
            mSubmitButtonStateCallback.updateSubmitButtonState();
        }
    }

    /**
     * Reads the first answer, so the answer list must hold at least one entry or get(0) throws.
     */
    @Override
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        Debug.v();

        // The user's label and status views are hidden on this side.
        holder.userAnswerLabel.setVisibility(View.GONE);
        holder.userAnswerStatus.setVisibility(View.GONE);

        // The numerator and denominator of the first answer are written into the input fields'
        // content descriptions, not into their text.
        final AnswerNumericEntry answer = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();

        holder.userAnswerNumerator.setContentDescription(answer.getNumerator());
        holder.userAnswerDenominator.setContentDescription(answer.getDenominator());
    }

    /**
     * answerIndex is the row's index inside the grid; its prompt row sits directly above the first
     * grid answer.
     */
    @Override
    void renderMatrixGridAnswers(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset, final int answerIndex) {
        Debug.v();

        final ArrayList<Boolean> selections = answerAsset.getMatrixGridSelected();
        final ArrayList<Boolean> hiddenAnswers = answerAsset.getMatrixGridHidden();

        // A grid without selection or hidden lists is drawn with its default look and gets no
        // click handling.
        if (selections == null || hiddenAnswers == null) {
            return;
        }

        // Unboxes the flag, so both lists need a non-null entry at answerIndex.
        final boolean isHidden = hiddenAnswers.get(answerIndex);

        setupAnswerHiddenState(holder, isHidden);

        // isHidden is captured at bind time; the rebind triggered below captures the toggled value
        // for the next tap. Hiding also clears the selection.
        holder.answerHideView.setOnClickListener(v -> {
            final int viewAdapterPosition = holder.getBindingAdapterPosition();
            selections.set(answerIndex, false);
            hiddenAnswers.set(answerIndex, !isHidden);
            // The prompt row is answerIndex+1 rows above; answer 2 bound at position 10 refreshes
            // prompt row 7.
            notifyItemChanged(viewAdapterPosition - answerIndex - 1); // notify prompt text change
            notifyItemChanged(viewAdapterPosition);
            updateSubmitButtonState();
        });

        // A tap selects or deselects this cell and always un-hides it.
        holder.itemView.setOnClickListener(v -> {
            final int viewAdapterPosition = holder.getBindingAdapterPosition();
            // In single-select mode every selected cell, including this one, is cleared first, so
            // a tap here always leaves this cell selected.
            if (!mIsSata) {
                for (int i = 0; i < selections.size(); ++i) {
                    if (selections.get(i)) {
                        selections.set(i, false);
                        // Cell i sits answerIndex-i rows from this one; with answerIndex 3 at
                        // position 12, cell 1 is row 10.
                        notifyItemChanged((viewAdapterPosition - (answerIndex - i)));
                    }
                }
            }
            // Toggled after the clearing loop, so in single-select the value read here is always
            // false.
            selections.set(answerIndex, !selections.get(answerIndex));
            hiddenAnswers.set(answerIndex, false);
            notifyItemChanged(viewAdapterPosition - answerIndex - 1);   // notify prompt text change
            notifyItemChanged(viewAdapterPosition);
            updateSubmitButtonState();
        });
    }

    /**
     * position is this row's adapter position and offset is the adapter position of answer index
     * 0.
     */
    @Override
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answer, final int position, final int offset) {
        Debug.v();

        final boolean isHidden = answer.isHidden();
        setupAnswerHiddenState(holder, isHidden);
        // Keeps a previously tapped row from shrinking when it rebinds with different content.
        holder.itemView.setMinimumHeight(mMinAnswerCellHeights.get(position, 0));

        // Hiding deselects the answer, and the captured isHidden is flipped on each bind.
        holder.answerHideView.setOnClickListener(v -> {
            HapticFeedbackHelper.performHapticFeedback(mContext, HapticFeedbackConstants.CONTEXT_CLICK);
            answer.setSelected(false);
            answer.setHidden(!isHidden);
            notifyItemChanged(position);
            updateSubmitButtonState();
        });

        // In single-select mode every selected answer, this one included, is cleared first, so the
        // tap always ends with this answer selected; multi-select toggles it.
        holder.itemView.setOnClickListener(v -> {
            HapticFeedbackHelper.performHapticFeedback(mContext, HapticFeedbackConstants.KEYBOARD_TAP);
            if (!mIsSata) {
                // In single-select mode every other selected answer is cleared. Its row is answer
                // index plus offset.
                for (AnswerAsset a : mFlashcardAsset.getAnswers()) {
                    if (a.isSelected()) {
                        a.setSelected(false);
                        notifyItemChanged(mFlashcardAsset.getAnswers().indexOf(a) + offset);
                    }
                }
            }
            // Selecting an answer also un-hides it.
            answer.setSelected(!answer.isSelected());
            answer.setHidden(false);
            // The height is recorded before the refresh so the rebind just below applies it as the
            // row minimum.
            mMinAnswerCellHeights.put(position, holder.itemView.getHeight());

            notifyItemChanged(position);
            updateSubmitButtonState();
        });
    }

    /**
     * numericEntry may be null, in which case only the label and status views are hidden.
     */
    @Override
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder, final AnswerNumericEntry numericEntry) {
        Debug.v();

        holder.userAnswerLabel.setVisibility(View.GONE);
        holder.userAnswerStatus.setVisibility(View.GONE);

        if (numericEntry != null) {
            holder.userAnswer.setContentDescription(numericEntry.getNumeric());
        }
    }

    /**
     * Every ordered-response row gets the same reorder icon; position and offset are unused here.
     */
    @Override
    void renderOrderedResponseAnswers(@NonNull ImageView imageView, final int position, final int offset) {
        imageView.setImageResource(R.drawable.icon_reorder);
    }

    /**
     * Content descriptions carry the card's type and id; for a select-all card with 4 answers of
     * type T the container gets "sata4::T", otherwise "4::T".
     */
    @Override
    void renderQuestion(@NonNull QuestionHolder holder) {
        Debug.v();

        StringBuilder questionType = new StringBuilder();
        questionType.append(mIsSata ? "sata" : "").append(mFlashcardAsset.getAnswers().size())
                .append("::").append(mFlashcardAsset.getQuestionType());
        holder.questionContainer.setContentDescription(questionType.toString());

        // The question view's description is the card id and question text joined by "::".
        holder.question.setContentDescription(mFlashcardAsset.getId() + "::" + mFlashcardAsset.getQuestion());
    }

    /**
     * The touch listeners below consume events directly, which the lint suppression covers.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    void setupHotspotImageView(@NonNull HotSpotHolder holder, @NonNull final HotspotAsset hotspotAsset, final int viewWidth) {
        Debug.v();

        // Only onSingleTapUp reports handling, so the image listener places the target on a tap,
        // not on a press or fling.
        GestureDetector gd = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Debug.v();
                return true;
            }
        });

        // The drag local state is the target view itself, passed in startDragAndDrop below; it is
        // hidden while dragging and shown again on drop or end.
        holder.hotspotImage.setOnDragListener((view, event) -> {
            Debug.v();
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Debug.v("drag started");
                    ((View) event.getLocalState()).setVisibility(View.INVISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                case DragEvent.ACTION_DRAG_EXITED:
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Debug.v("drag ended");
                    ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                    break;
                // Drop coordinates are relative to the image view, the same space setImageHotspot
                // expects.
                case DragEvent.ACTION_DROP:
                    Debug.v("drag drop");
                    ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                    setImageHotspot(holder.hotspotTarget, hotspotAsset, viewWidth, (int) event.getX(), (int) event.getY());
                    break;
            }
            return true;
        });

        // Pressing the target starts a drag at once, using its String tag as both clip label and
        // text.
        holder.hotspotTarget.setOnTouchListener((view, motionEvent) -> {
            Debug.v();
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ClipData.Item clipdataItem = new ClipData.Item((String) view.getTag());

                String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                ClipData clipData = new ClipData((String) view.getTag(), mimeTypes, clipdataItem);

                View.DragShadowBuilder shadow = new View.DragShadowBuilder(view);
                // Passing the view as local state is what lets the drop listener cast
                // getLocalState() to View.
                view.startDragAndDrop(clipData, shadow, view, 0);
                return true;
            } else {
                return false;
            }
        });

        // Always returns true so the image keeps receiving the whole gesture and the detector sees
        // ACTION_UP.
        holder.hotspotImage.setOnTouchListener((view, motionEvent) -> {
            if (gd.onTouchEvent(motionEvent)) {
                Debug.v();
                setImageHotspot(holder.hotspotTarget, hotspotAsset, viewWidth, (int) motionEvent.getX(), (int) motionEvent.getY());
            }
            // Returning true also stops the gesture from reaching views behind the image.
            return true;
        });

        // If there is a previous hotspot answer, show the hotspot target at that position.
        final FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        if (flashcardState != null && flashcardState.getRawAnswerData() != null) {
            final HotspotEntry rawAnswerDataAsHotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();

            // Stored coordinates are in image pixels; for an image 1000 wide shown 500 wide,
            // stored (400,200) becomes view point (200,100).
            final float factor = viewWidth / (float) hotspotAsset.getWidth();
            final int x = (int) (rawAnswerDataAsHotspotEntry.getX() * factor);
            final int y = (int) (rawAnswerDataAsHotspotEntry.getY() * factor);
            setImageHotspot(holder.hotspotTarget, hotspotAsset, viewWidth, x, y);
        }
    }

    /**
     * Centres the target on a view point, then stores that point in image pixels as the raw answer
     * and refreshes the submit button.
     */
    private void setImageHotspot(@NonNull View hotspotTarget, @NonNull HotspotAsset hotspotAsset, final int viewWidth, final int newX, final int newY) {
        Debug.v("x: %d, y: %d", newX, newY);

        final int hotspotSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);

        hotspotTarget.setVisibility(View.VISIBLE);

        // Subtracting half the target size puts its centre, not its top-left corner, on the
        // touched point.
        int halfTarget = hotspotSize / 2;
        hotspotTarget.setX(newX - halfTarget);
        hotspotTarget.setY(newY - halfTarget);
        hotspotTarget.setContentDescription(newX + "," + newY);

        // scale the view coordinates to the image's own dimensions
        float factor = ((float) hotspotAsset.getWidth()) / viewWidth;
        // The inverse of the restore scaling: view point (200,100) with factor 2 is stored as
        // (400,200); the int cast truncates fractions.
        final HotspotEntry hotspotEntry = new HotspotEntry((int) (newX * factor), (int) (newY * factor));

        Debug.v("hotspotEntry: %s", hotspotEntry);
        if (mFlashcardAsset.getFlashcardState() != null) {
            mFlashcardAsset.getFlashcardState().setRawAnswerData(hotspotEntry.toString());
        }
        updateSubmitButtonState();
    }

    /**
     * A hidden answer is drawn at half opacity with a plus icon to restore it; a visible one is
     * fully opaque with an x icon to hide it.
     */
    private void setupAnswerHiddenState(@NonNull MultipleChoiceAnswerHolder holder, boolean isHidden) {
        if (isHidden) {
            holder.answerStatusView.setAlpha(0.5f);
            holder.answerView.setTextAlpha(0.5f);
            holder.answerHideView.setImageResource(R.drawable.ic_circle_plus);
            holder.answerHideView.setContentDescription(mContext.getString(R.string.answer_hidden));
        } else {
            holder.answerStatusView.setAlpha(1.0f);
            holder.answerView.setTextAlpha(1.0f);
            holder.answerHideView.setImageResource(R.drawable.ic_circle_x);
            holder.answerHideView.setContentDescription(null);
        }
    }
}
