/*
 * Maps a flat list of adapter positions onto one question card: the question row, the answer rows
 * starting at the offset, then the footer. getItemCount, getItemViewType and onBindViewHolder all
 * derive their results from getAnswersItemCount and, for Matrix Grids, from getMatrixGridCell.
 * Both of those walk the answers and their expanded flags on every call. So any change to an
 * answer's expanded flag changes the row layout and must be paired with matching notify calls, as
 * the prompt click does. The binders first reset shared row state and then call the render hooks.
 * Typed numeric answers are written back into the card's FlashcardState, and every such write
 * calls updateSubmitButtonState.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.viewholder.FlashcardFooterHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a question card shared by its front and back: the question at 0, the answer rows from
 * {@link #getAnswersItemOffset()}, and a footer row in last place. The answer rows depend on the
 * question type: one row per answer (multiple choice, select all that apply, blank text
 * completion, ordered response), one entry row (numeric, fraction, hotspot), or for a Matrix Grid
 * one prompt row per answer followed, while it is expanded, by one row per column.
 *
 * This class binds what both sides share; the render hooks let each side add its own state.
 */
public abstract class FlashcardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View types 0, 1, 5, 6 and 7 are the back's own rows.
    static final int TYPE_QUESTION = 2;
    static final int TYPE_MULTIPLE_CHOICE = 3;
    public static final int TYPE_ORDERED_RESPONSE = 4;
    static final int TYPE_FOOTER = 8;
    static final int TYPE_NUMERIC_ENTRY = 9;
    static final int TYPE_FRACTION_NUMERIC_ENTRY = 10;
    static final int TYPE_HOTSPOT = 11;
    static final int TYPE_MATRIX_GRID_HEADER = 12;
    static final int TYPE_MATRIX_GRID_OPTION = 13;

    final Context mContext;

    final LayoutInflater mLayoutInflater;

    /**
     * Null until updateFlashcard runs. Until then getItemCount returns 0, so no binding code runs
     * against a null card.
     */
    FlashcardAsset mFlashcardAsset;

    /**
     * Kept for subclasses; the code in this class never reads it.
     */
    CategoryAsset mCategoryAsset;

    // More than one answer may be selected.
    boolean mIsSata;

    FlashcardAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Shows the card. The card is used as given: answer selections are written into it.
     */
    public void updateFlashcard(@NonNull FlashcardAsset flashcardAsset) {
        Debug.v();
        mFlashcardAsset = flashcardAsset;
        // Computed once per card. Every row's status icon (checkbox or radio) follows this value
        // until the next updateFlashcard.
        mIsSata = isMultipleSelection(flashcardAsset);
        // A full refresh is used because a new card can change both the row count and every view
        // type.
        notifyDataSetChanged();
    }

    public void updateCategory(@NonNull CategoryAsset categoryAsset) {
        mCategoryAsset = categoryAsset;
    }

    /**
     * Position of the first answer row.
     */
    public int getAnswersItemOffset() {
        // Only the question row comes before the answers. getItemViewType, onBindViewHolder and
        // the offset passed to the hooks all use this value, so overriding it shifts every answer
        // row.
        return 1;
    }

    /**
     * Number of rows taken by the answers.
     */
    int getAnswersItemCount() {
        final ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();
        // An empty answer list gives no answer rows, even for the single-entry types. This also
        // keeps bindNumericEntryAnswer from reading answers.get(0) of an empty list.
        if (answers.isEmpty()) {
            return 0;
        }

        switch (getQuestionType()) {
            case "Numeric Entry":
            case "Fractional Numeric Entry":
            case "Hotspot":
                return 1;
            case "Matrix Grid":
                // Example: three rows of four columns, with only the second row expanded, give 1 +
                // (1 + 4) + 1 = 7 rows.
                int count = 0;
                for (AnswerAsset answer : answers) {
                    count += 1 + (answer.isExpanded() ? getMatrixGridColumnCount(answer) : 0);
                }
                return count;
            default:
                return answers.size();
        }
    }

    @Override
    public int getItemCount() {
        // The 2 adds the question row and the footer row. A card with 4 multiple-choice answers
        // has the question at 0, answers at 1 to 4 and the footer at 5, six rows in all.
        return mFlashcardAsset == null ? 0 : getAnswersItemCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // answerIndex is the position counted from the first answer row. With offset 1, position 0
        // gives -1 (the question), and position getAnswersItemCount() + 1 gives the footer.
        final int answerIndex = position - getAnswersItemOffset();
        if (answerIndex < 0) {
            return TYPE_QUESTION;
        }
        if (answerIndex >= getAnswersItemCount()) {
            return TYPE_FOOTER;
        }

        // Question types not listed here fall through to multiple choice. A null type arrives here
        // as an empty string, so it falls through as well.
        switch (getQuestionType()) {
            case "Numeric Entry":
                return TYPE_NUMERIC_ENTRY;
            case "Fractional Numeric Entry":
                return TYPE_FRACTION_NUMERIC_ENTRY;
            case "Hotspot":
                return TYPE_HOTSPOT;
            case "Ordered Response":
                return TYPE_ORDERED_RESPONSE;
            case "Matrix Grid":
                // Column -1 marks a prompt row. Any other value is an option row under an expanded
                // prompt.
                return getMatrixGridCell(answerIndex)[1] < 0 ? TYPE_MATRIX_GRID_HEADER : TYPE_MATRIX_GRID_OPTION;
            default:
                return TYPE_MULTIPLE_CHOICE;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_QUESTION:
                return new QuestionHolder(inflate(R.layout.flashcard_question, parent));
            case TYPE_ORDERED_RESPONSE:
                return new OrderedResponseAnswerHolder(inflate(R.layout.flashcard_answer_ordered_response, parent));
            case TYPE_NUMERIC_ENTRY:
                return new NumericEntryAnswerHolder(inflate(R.layout.flashcard_answer_numeric_entry, parent));
            case TYPE_FRACTION_NUMERIC_ENTRY:
                return new FractionNumericEntryAnswerHolder(inflate(R.layout.flashcard_answer_fraction_numeric_entry, parent));
            case TYPE_HOTSPOT:
                return new HotSpotHolder(inflate(R.layout.flashcard_answer_hotspot, parent));
            case TYPE_MATRIX_GRID_HEADER:
                return new MatrixGridAnswerHeaderHolder(inflate(R.layout.flashcard_answer_matrix_grid_header, parent));
            case TYPE_FOOTER:
                // The footer holder is given the context and the parent, not a view inflated here.
                return new FlashcardFooterHolder(mContext, parent);
            default:    // Multiple choice and Matrix Grid options
                return new MultipleChoiceAnswerHolder(inflate(R.layout.flashcard_answer_multiple_choice, parent));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int answerIndex = position - getAnswersItemOffset();

        // Switches on the holder's own view type, which RecyclerView took from getItemViewType for
        // this position. Each cast therefore matches the holder that onCreateViewHolder built for
        // that type.
        switch (holder.getItemViewType()) {
            case TYPE_QUESTION:
                bindQuestion((QuestionHolder) holder);
                break;
            case TYPE_MULTIPLE_CHOICE:
                bindMultipleChoiceAnswer((MultipleChoiceAnswerHolder) holder, answerIndex, position);
                break;
            case TYPE_ORDERED_RESPONSE:
                bindOrderedResponseAnswer((OrderedResponseAnswerHolder) holder, answerIndex, position);
                break;
            case TYPE_NUMERIC_ENTRY:
                bindNumericEntryAnswer((NumericEntryAnswerHolder) holder);
                break;
            case TYPE_FRACTION_NUMERIC_ENTRY:
                bindFractionNumericEntryAnswer((FractionNumericEntryAnswerHolder) holder);
                break;
            case TYPE_HOTSPOT:
                bindHotspot((HotSpotHolder) holder);
                break;
            case TYPE_MATRIX_GRID_HEADER:
                bindMatrixGridHeader((MatrixGridAnswerHeaderHolder) holder, getMatrixGridCell(answerIndex)[0]);
                break;
            case TYPE_MATRIX_GRID_OPTION:
                final int[] cell = getMatrixGridCell(answerIndex);
                bindMatrixGridOption((MultipleChoiceAnswerHolder) holder, cell[0], cell[1]);
                break;
            case TYPE_FOOTER:
                ((FlashcardFooterHolder) holder).bindAsset(mContext, null);
                break;
        }
    }

    //
    // Hooks for the front and the back
    //

    abstract void renderQuestion(@NonNull QuestionHolder holder);

    /**
     * @param position the row's adapter position
     * @param offset   the position of the first answer row
     */
    abstract void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset, int position, int offset);

    /**
     * @param column the option's column, an index into the row's Matrix Grid lists
     */
    abstract void renderMatrixGridAnswers(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset, int column);

    void renderMatrixGridHeader(@NonNull MatrixGridAnswerHeaderHolder holder, @NonNull AnswerAsset answerAsset) {
    }

    abstract void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder, @Nullable AnswerNumericEntry answerNumericEntry);

    abstract void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder);

    /**
     * @param position the row's adapter position
     * @param offset   the position of the first answer row
     */
    abstract void renderOrderedResponseAnswers(@NonNull ImageView imageView, int position, int offset);

    /**
     * Called once the hotspot image has its width on screen.
     */
    abstract void setupHotspotImageView(@NonNull HotSpotHolder holder, @NonNull HotspotAsset hotspotAsset, int imageWidth);

    /**
     * Called after the user's answer changed.
     */
    void updateSubmitButtonState() {
    }

    /**
     * Tags an answer's status view with its answer index and status ("correct", "incorrect" or
     * "unselected").
     */
    void setAnswerStatusTag(@NonNull ImageView answerStatusView, int position, int offset, @NonNull String status) {
        // Example: position 3 with offset 1 and status "correct" gives the tag "2::correct", where
        // 2 is the answer's index in the card's list.
        answerStatusView.setTag((position - offset) + "::" + status);
    }

    //
    // Binding
    //

    private void bindQuestion(@NonNull QuestionHolder holder) {
        holder.question.setContent(mFlashcardAsset, mFlashcardAsset.getQuestion());
        renderQuestion(holder);
    }

    private void bindMultipleChoiceAnswer(@NonNull MultipleChoiceAnswerHolder holder, int answerIndex, int position) {
        final AnswerAsset answer = mFlashcardAsset.getAnswers().get(answerIndex);
        // Every reused row is reset before the hook runs, so a hook only has to set what differs
        // for the current card state.
        resetAnswerRow(holder, answer.isSelected());
        holder.answerView.setContent(answer, answer.getRawContent());

        renderMultipleChoiceAnswers(holder, answer, position, getAnswersItemOffset());
    }

    private void bindMatrixGridOption(@NonNull MultipleChoiceAnswerHolder holder, int row, int column) {
        final AnswerAsset answer = mFlashcardAsset.getAnswers().get(row);
        final ArrayList<Boolean> selections = answer.getMatrixGridSelected();
        // A null selection list counts as unselected. A non-null list is read at this column, so
        // it needs an entry for every column in the row's correct list, which sets the number of
        // option rows.
        resetAnswerRow(holder, selections != null && selections.get(column));

        final List<String> headers = mFlashcardAsset.getMatrixGridColumnHeaders();
        // Header 0 labels the prompt column, so column k is labelled by header k + 1.
        holder.answerView.setContent(answer, headers != null && headers.size() > column + 1 ? headers.get(column + 1) : "");

        renderMatrixGridAnswers(holder, answer, column);
    }

    /**
     * Clears what the hooks may have set on a recycled row.
     */
    private void resetAnswerRow(@NonNull MultipleChoiceAnswerHolder holder, boolean selected) {
        // The icon shape follows whether the card allows several selections, not the state of this
        // row.
        holder.answerStatusView.setImageResource(mIsSata ? R.drawable.answer_status_checkbox : R.drawable.answer_status_radio);
        holder.answerStatusView.setSelected(selected);
        holder.answerStatusView.setVisibility(View.VISIBLE);
        holder.answerStatusView.setAlpha(1.0f);
        holder.answerStatusHolder.setContentDescription(null);
        holder.answerHideView.setVisibility(View.VISIBLE);
        holder.answerView.setTextAlpha(1.0f);
        // Hides the compare statistics and rationale views, which a hook may have shown on this
        // holder's previous row.
        holder.answerCompareStatHolder.setVisibility(View.GONE);
        holder.answerCompareStatView.setAlpha(0f);
        holder.answerRationaleHolder.setVisibility(View.GONE);
        holder.answerRationaleDivider.setVisibility(View.GONE);
        holder.answerRationaleViewOverlay.setVisibility(View.GONE);
    }

    private void bindMatrixGridHeader(@NonNull MatrixGridAnswerHeaderHolder holder, int row) {
        final AnswerAsset answer = mFlashcardAsset.getAnswers().get(row);
        final ArrayList<Boolean> selections = answer.getMatrixGridSelected();
        final List<String> headers = mFlashcardAsset.getMatrixGridColumnHeaders();

        holder.answerView.setContent(answer, answer.getRawContent());

        // The chosen options, by their column headers.
        final StringBuilder chosen = new StringBuilder();
        // Both lists must exist. The loop stops at whichever list runs out first, shifted by one
        // header for the prompt column. Example: headers ["Row", "A", "B", "C"] with selections
        // [true, false, true] give "A, C".
        if (selections != null && headers != null) {
            for (int column = 0; column < selections.size() && column + 1 < headers.size(); column++) {
                if (selections.get(column)) {
                    chosen.append(chosen.length() > 0 ? ", " : "").append(headers.get(column + 1));
                }
            }
        }
        holder.answerSelectionView.setText(chosen);
        holder.answerSelectionView.setVisibility(chosen.length() > 0 ? View.VISIBLE : View.GONE);

        holder.answerStatusView.setImageResource(mIsSata ? R.drawable.answer_status_checkbox : R.drawable.answer_status_radio);
        // The prompt shows as selected once any of its options is chosen.
        holder.answerStatusView.setSelected(chosen.length() > 0);
        holder.answerHeaderHolder.setSelected(answer.isExpanded());
        holder.expandView.setImageResource(answer.isExpanded() ? R.drawable.icon_arrow_drop_up : R.drawable.icon_arrow_drop_down);

        // The options sit right below the prompt row; the position is read at tap time.
        holder.itemView.setOnClickListener(view -> {
            // The position is read at tap time rather than captured at bind time, so the click
            // stays correct after rows above it were inserted or removed. NO_POSITION means the
            // row is no longer bound to a position.
            final int headerPosition = holder.getBindingAdapterPosition();
            if (headerPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The column count is the same before and after the toggle. It is exactly the number
            // of option rows added or taken away below the prompt, which matches what
            // getAnswersItemCount and getMatrixGridCell report afterwards.
            final int columns = getMatrixGridColumnCount(answer);
            answer.setExpanded(!answer.isExpanded());
            // The prompt itself is rebound so its arrow and highlighted state flip.
            notifyItemChanged(headerPosition);
            if (answer.isExpanded()) {
                notifyItemRangeInserted(headerPosition + 1, columns);
            } else {
                notifyItemRangeRemoved(headerPosition + 1, columns);
            }
        });

        renderMatrixGridHeader(holder, answer);
    }

    private void bindOrderedResponseAnswer(@NonNull OrderedResponseAnswerHolder holder, int answerIndex, int position) {
        final AnswerAsset answer = mFlashcardAsset.getAnswers().get(answerIndex);
        holder.answerView.setContent(answer, answer.getRawContent());
        // The hook gets only the order status image, plus the position and offset it needs to work
        // out the answer index.
        renderOrderedResponseAnswers(holder.orderStatusView, position, getAnswersItemOffset());
    }

    private void bindNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder) {
        // Numeric entry reads only the first answer, which supplies the unit. getAnswersItemCount
        // produces this row only when the answer list is not empty.
        final AnswerNumericEntry numericEntry = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();

        holder.userAnswerLabel.setVisibility(View.VISIBLE);
        holder.userAnswerStatus.setVisibility(View.VISIBLE);
        holder.correctAnswerHolder.setVisibility(View.GONE);
        holder.userAnswer.setEnabled(true);
        holder.userAnswerUnit.setText(numericEntry == null ? null : numericEntry.getUnit());

        // The typed text is the raw answer data.
        if (holder.userAnswerWatcher != null) {
            holder.userAnswer.removeTextChangedListener(holder.userAnswerWatcher);
        }
        holder.userAnswer.setText(getRawAnswerData());
        holder.userAnswerWatcher = new AnswerWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit stores the full text; an empty field is stored as null by
                // setRawAnswerData.
                setRawAnswerData(editable.toString());
            }
        };
        holder.userAnswer.addTextChangedListener(holder.userAnswerWatcher);

        renderNumericEntryAnswer(holder, numericEntry);
    }

    private void bindFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        holder.userAnswerLabel.setVisibility(View.VISIBLE);
        holder.userAnswerStatus.setVisibility(View.VISIBLE);
        holder.correctAnswerHolder.setVisibility(View.GONE);
        holder.userAnswerNumerator.setEnabled(true);
        holder.userAnswerDenominator.setEnabled(true);

        // The raw answer data is "numerator/denominator", set once both are filled in.
        if (holder.userAnswerWatcher != null) {
            holder.userAnswerNumerator.removeTextChangedListener(holder.userAnswerWatcher);
            holder.userAnswerDenominator.removeTextChangedListener(holder.userAnswerWatcher);
        }
        // The stored "numerator/denominator" string is split back into the two fields through
        // AnswerNumericEntry.
        final AnswerNumericEntry userEntry = new AnswerNumericEntry(getRawAnswerData());
        holder.userAnswerNumerator.setText(userEntry.getNumerator());
        holder.userAnswerDenominator.setText(userEntry.getDenominator());
        holder.userAnswerWatcher = new AnswerWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                final String numerator = holder.userAnswerNumerator.getText().toString().trim();
                final String denominator = holder.userAnswerDenominator.getText().toString().trim();
                // Example: "3" and " 4 " store "3/4". Clearing either field stores null, so a
                // half-filled fraction is stored as no answer.
                setRawAnswerData(numerator.isEmpty() || denominator.isEmpty() ? null : numerator + "/" + denominator);
            }
        };
        // One watcher serves both fields and rereads both of them, whichever field changed.
        holder.userAnswerNumerator.addTextChangedListener(holder.userAnswerWatcher);
        holder.userAnswerDenominator.addTextChangedListener(holder.userAnswerWatcher);

        renderFractionNumericEntryAnswer(holder);
    }

    private void bindHotspot(@NonNull HotSpotHolder holder) {
        // The targets are hidden and reset first, because the hook can show them only after the
        // width is known, and a reused holder may still show the previous card's targets.
        holder.hotspotTarget.setVisibility(View.GONE);
        holder.hotspotTarget.setImageResource(R.drawable.ic_target);
        holder.hotspotTargetCorrect.setVisibility(View.GONE);

        final HotspotAsset hotspotAsset = mFlashcardAsset.getHotspotAsset();
        // Without a hotspot, or with a width of zero or less, nothing is set up and the targets
        // stay hidden.
        if (hotspotAsset == null || hotspotAsset.getWidth() <= 0) {
            return;
        }

        if (!TextUtils.isEmpty(hotspotAsset.getImageUrl())) {
            Picasso.get().load(hotspotAsset.getImageUrl()).into(holder.hotspotImage);
        }
        // The image fills the row's width, which is known once the row is laid out.
        holder.hotspotImage.post(() -> {
            // A width of 0 at this point skips setup, so the hook is never called with a zero
            // width.
            final int imageWidth = holder.hotspotImage.getWidth();
            if (imageWidth > 0) {
                setupHotspotImageView(holder, hotspotAsset, imageWidth);
            }
        });
    }

    //
    // Helpers
    //

    @NonNull
    private View inflate(@LayoutRes int layoutResId, @NonNull ViewGroup parent) {
        return mLayoutInflater.inflate(layoutResId, parent, false);
    }

    @NonNull
    private String getQuestionType() {
        final String questionType = mFlashcardAsset.getQuestionType();
        // A switch on a null String throws, so null is turned into an empty string, which reaches
        // the default case of each switch.
        return questionType == null ? "" : questionType;
    }

    /**
     * Several selections are allowed for select-all-that-apply, for blank text completions with
     * several blanks (one choice per blank), and for Matrix Grids with a row of several correct
     * options.
     */
    private static boolean isMultipleSelection(@NonNull FlashcardAsset flashcardAsset) {
        final String questionType = flashcardAsset.getQuestionType();
        if ("SATA".equals(questionType) || "Single Correct SATA".equals(questionType)) {
            return true;
        }
        if ("Blank Text Completion".equals(questionType)) {
            // Example: 6 answers in 3 columns means more than one blank, so several selections are
            // allowed. 3 answers in 3 columns, or no columns set, means only one.
            final int columns = flashcardAsset.getBlankTextColumns();
            return columns > 0 && flashcardAsset.getAnswers().size() > columns;
        }
        if ("Matrix Grid".equals(questionType)) {
            for (AnswerAsset answer : flashcardAsset.getAnswers()) {
                final ArrayList<Boolean> correct = answer.getMatrixGridCorrect();
                // indexOf and lastIndexOf differ only when true appears at least twice in the row.
                // For example, [true, false, true] gives 0 and 2.
                if (correct != null && correct.indexOf(true) != correct.lastIndexOf(true)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int getMatrixGridColumnCount(@NonNull AnswerAsset answer) {
        final ArrayList<Boolean> correct = answer.getMatrixGridCorrect();
        // A row without a correct list has no option rows.
        return correct == null ? 0 : correct.size();
    }

    /**
     * The Matrix Grid row and column of an answer row; column -1 for the row's prompt.
     */
    @NonNull
    private int[] getMatrixGridCell(int answerIndex) {
        // Walks the rows, counting one slot per prompt plus one slot per column of each expanded
        // row. Example: rows of 4 columns with only row 0 expanded: answerIndex 0 is {0, -1}, 1 to
        // 4 are {0, 0} to {0, 3}, and 5 is {1, -1}.
        int index = 0;
        final ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();
        for (int row = 0; row < answers.size(); row++) {
            if (index == answerIndex) {
                return new int[]{row, -1};
            }
            index++;

            final AnswerAsset answer = answers.get(row);
            if (answer.isExpanded()) {
                final int columns = getMatrixGridColumnCount(answer);
                if (answerIndex < index + columns) {
                    return new int[]{row, answerIndex - index};
                }
                index += columns;
            }
        }
        // An index past every row falls back to the last row's prompt.
        return new int[]{answers.size() - 1, -1};
    }

    @Nullable
    private String getRawAnswerData() {
        final FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        // Without a FlashcardState there is no stored answer, so the entry fields start empty.
        return flashcardState == null ? null : flashcardState.getRawAnswerData();
    }

    private void setRawAnswerData(@Nullable String rawAnswerData) {
        final FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        // Without a FlashcardState the typed text is not stored, but the submit hook still runs.
        if (flashcardState != null) {
            flashcardState.setRawAnswerData(TextUtils.isEmpty(rawAnswerData) ? null : rawAnswerData);
        }
        updateSubmitButtonState();
    }

    /**
     * Empty bodies for the two unused callbacks, so each watcher above implements only
     * afterTextChanged.
     */
    private abstract static class AnswerWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }
    }
}
