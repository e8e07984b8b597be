/*
 * Renders the back of a flashcard as a RecyclerView list. The list holds a toggle that shows or
 * hides the question card, a correct/incorrect status row with answer statistics, the graded
 * answers, an optional explanation, and an optional discussion thread with its replies. Row
 * positions are computed from shared state: whether the question is collapsed, whether the card
 * has a rationale, and the discussion data with its expansion flags. getItemCount, getItemViewType
 * and the position helpers must therefore stay in step. The superclass supplies the card asset,
 * the remaining row types and the answer rows, and calls the render hooks overridden here to draw
 * each answer as graded. Callers push in discussion data, the rationale lock flag and, through
 * startStatsAnimations, the answer statistics, which later binds reuse.
 */
package com.qualadex.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.SuperDialogFragment;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.viewholder.DiscussionHeaderHolder;
import com.qualadex.android.viewholder.DiscussionItemHolder;
import com.qualadex.android.viewholder.FlashcardFooterHolder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FlashcardBackAdapter extends FlashcardAdapter {

    private final NavigationItemAsset mNavigationItemAsset;
    private final FlashcardShareData mFlashcardShareData;
    /**
     * When true, answer rationales are dimmed under an overlay and the explanation row shows the
     * lock overlay with an upgrade button; set through updateLockedRationales.
     */
    private boolean bLockRationale;
    /**
     * Null until updateDiscussions supplies data; while null there are no discussion rows at all,
     * not even the header.
     */
    private DiscussionLoader.DiscussionData mDiscussionData;
    /**
     * Handed to discussion header and item holders at the moment onCreateViewHolder builds them.
     */
    private SuperDialogFragment.OnDismissListener mDiscussionDialogDismissListener;

    /**
     * Starts collapsed, so the question card row is absent until the toggle row is tapped;
     * flipping it shifts every later row by one position.
     */
    boolean mQuestionCollapsed = true;

    /**
     * Null until startStatsAnimations stores it; answer percentages and the stats banner are drawn
     * only once it is set.
     */
    private FlashcardMetaDataAsset mFlashcardMetaDataAsset;

    /**
     * When the caller passes a map, this is that same map; the explanation row's association and
     * share callbacks write into it, so those entries travel with later analytics calls that
     * receive it.
     */
    HashMap<String, String> mAnalyticsProperties;

    /**
     * Analytics properties are stored as given (a null map as a new one), and the explanation row
     * writes entries into this same map.
     */
    public FlashcardBackAdapter(@NonNull Context context,
                                @NonNull NavigationItemAsset navigationItemAsset,
                                @Nullable FlashcardShareData flashcardShareData,
                                @Nullable HashMap<String, String> analyticsProperties) {
        super(context);

        mNavigationItemAsset = navigationItemAsset;
        mFlashcardShareData = flashcardShareData;
        mAnalyticsProperties = analyticsProperties != null ? analyticsProperties : new HashMap<>();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // View types 0, 1, 5, 6 and 7 are the rows this class adds; every other type is built by
        // the superclass.
        switch (viewType) {
            case 0:     // Question status
                viewHolder = new QuestionStatusHolder(mLayoutInflater.inflate(R.layout.question_status, parent, false));
                break;
            case 1:     // Toggle
                viewHolder = new ToggleQuestionViewHolder(mLayoutInflater.inflate(R.layout.toggle_view_item, parent, false));
                break;
            case 5:     // Explanation
                viewHolder = new ExplanationHolder(mLayoutInflater.inflate(R.layout.flashcard_explanation, parent, false));
                break;
            case 6:     // Discussion header
                // Discussion holders receive this adapter and whatever dismiss listener is current
                // at creation time.
                viewHolder = new DiscussionHeaderHolder(mContext, mNavigationItemAsset, parent, this, mDiscussionDialogDismissListener);
                break;
            case 7:     // Discussion item
                viewHolder = new DiscussionItemHolder(mContext, mNavigationItemAsset, parent, this, mDiscussionDialogDismissListener);
                break;
            default:
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:     // Question status
                bindQuestionStatusHolder((QuestionStatusHolder) holder);
                break;
            case 1:     // Toggle
                bindToggleItem((ToggleQuestionViewHolder) holder);
                break;
            case 5:     // Explanation
                bindExplanationView((ExplanationHolder) holder);
                break;
            case 6:     // Discussion header
                ((DiscussionHeaderHolder) holder).bindAsset(mContext, mDiscussionData);
                break;
            case 7:     // Discussion item
                // The offset is the first row after the discussion header; a null result means the
                // position runs past the flattened thread and the holder is left unbound.
                DiscussionAsset discussionAsset = getDiscussionItem(position, getDiscussionItemOffset());
                if (discussionAsset != null) {
                    ((DiscussionItemHolder) holder).bindAsset(mContext, discussionAsset);
                }
                break;
            // Bound here so the footer holder gets the discussion data, which may be null.
            case TYPE_FOOTER:
                ((FlashcardFooterHolder) holder).bindAsset(mContext, mDiscussionData);
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Adds to the superclass rows: one explanation row when the rationale is non-empty, one
        // row while the question is expanded, one fixed row, and the discussion rows (header plus
        // visible comments). Example: collapsed question, a rationale, and discussion data that is
        // not expanded gives the superclass count plus 1 + 0 + 1 + 1.
        return super.getItemCount()
                + (hasExplanationView() ? 1 : 0)
                + (mQuestionCollapsed ? 0 : 1)
                + 1
                + getDiscussionItemCount();     // Discussion list
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        // Positions 0 to 2 depend on the collapse state. Collapsed gives toggle, status, then the
        // first answer row; expanded gives question card, toggle, status. Later positions are
        // tested in order: explanation, discussion header, discussion items, and anything else
        // falls back to the superclass.
        switch (position) {
            case 0:     // Toggle when collapsed, card header otherwise
                viewType = mQuestionCollapsed ? 1 : TYPE_QUESTION;
                break;
            case 1:     // Question status when collapsed, toggle otherwise
                viewType = mQuestionCollapsed ? 0 : 1;
                break;
            case 2:
                // When collapsed, answers start at offset 2, so position 2 is already an answer
                // row and the superclass decides its type.
                viewType = mQuestionCollapsed ? super.getItemViewType(position) : 0;
                break;
            default:
                // Example with the question collapsed, three answers and a rationale: answers
                // occupy 2 to 4, the explanation is 5, the discussion header 6 and discussion
                // items start at 7.
                if (hasExplanationView() && position == getExplanationItemPosition()) {
                    viewType = 5;
                } else if (getDiscussionItemCount() == 0) {
                    viewType = super.getItemViewType(position);
                } else {
                    if (position == getDiscussionHeaderItemPosition()) {
                        viewType = 6;
                    } else {
                        // The last position is excluded from discussion items and keeps the
                        // superclass type.
                        if (position >= getDiscussionItemOffset()
                                && position < getItemCount() - 1) {
                            viewType = 7;
                        } else {
                            viewType = super.getItemViewType(position);
                        }
                    }
                }
                break;
        }

        return viewType;
    }

    /**
     * The header counts as one row whenever discussion data exists, and the visible comments are
     * added only while the thread is expanded; e.g. data with 4 visible comments gives 1 when not
     * expanded and 5 when expanded.
     */
    private int getDiscussionItemCount() {
        int count = 0;

        if (mDiscussionData != null) {
            count = 1;  // View Discussion header

            if (mDiscussionData.isExpanded) {
                count += mDiscussionData.getVisibleCommentsCount();
            }
        }

        return count;
    }

    // Position of the first discussion item, right after the discussion header
    private int getDiscussionItemOffset() {
        return getDiscussionHeaderItemPosition() + 1;
    }

    /**
     * The header follows the explanation row if there is one, otherwise it sits directly after the
     * last answer row.
     */
    private int getDiscussionHeaderItemPosition() {
        return getExplanationItemPosition() + (hasExplanationView() ? 1 : 0);
    }

    /**
     * Directly after the answer rows, whether or not an explanation row is actually shown.
     */
    private int getExplanationItemPosition() {
        return getAnswersItemOffset() + getAnswersItemCount();
    }

    private boolean hasExplanationView() {
        // A null or empty rationale means no explanation row, which moves the discussion rows up
        // by one.
        return (!TextUtils.isEmpty(mFlashcardAsset.getRationale()));
    }

    // Toggle and question status, plus the card header when the question is expanded
    @Override
    public int getAnswersItemOffset() {
        // Gives 2 when collapsed and 3 when expanded; the position helpers and
        // startStatsAnimations use it to find the first answer row.
        return 1 + (mQuestionCollapsed ? 0 : 1) + 1;
    }

    /**
     * Get a discussion or one of its replies based on item position.
     *
     * @param position         the current item position
     * @param discussionOffset the position of the first discussion item
     * @return the discussion or reply at the position, or {@code null} if none
     */
    @Nullable
    private DiscussionAsset getDiscussionItem(int position, int discussionOffset) {
        // Walks the thread as one flat list where each discussion is followed by its replies only
        // when it is expanded. Example: discussion A expanded with 2 replies, then B. Relative
        // position 2: A does not match at 0, count becomes 1, then 3 after A's replies; 3 > 2 so
        // replyPosition is 1 and reply index 2 - 1 = 1 is returned. Relative position 3 passes A
        // and matches B.
        position = position - discussionOffset;

        int count = 0;

        // Only reached for discussion item rows, which exist only when mDiscussionData is
        // non-null.
        for (DiscussionAsset da : mDiscussionData.discussionAssets) {
            if (count == position) {
                return da;
            }

            count++;

            if (da.isExpanded) {
                count += da.replies.size();

                if (count > position) {
                    final int replyPosition = count - da.replies.size();
                    return da.replies.get(position - replyPosition);
                }
            }
        }

        // Reached when the position lies beyond every discussion and expanded reply.
        return null;
    }

    // Dynamic multi-choice and hotspot answers

    @Override
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder,
                                     @NonNull AnswerAsset answerAsset,
                                     int position,
                                     int offset) {

        Debug.v();

        // Answer rows on the back are not hidden. Each is marked by correctness first: a correct
        // answer shows as correct whether or not it was chosen, a chosen wrong answer as
        // incorrect, and the rest as unselected.
        holder.answerHideView.setVisibility(View.GONE);

        final boolean answerCorrect = answerAsset.getCorrect();
        final boolean answerSelected = answerAsset.isSelected();

        // Check answer
        setupMultipleChoiceCorrectStates(holder, answerCorrect, answerSelected);
        // The tag string follows the same precedence as the icon state set just above.
        setAnswerStatusTag(holder.answerStatusView, position, offset, answerCorrect ? "correct" : answerSelected ? "incorrect": "unselected");

        // Percentages appear only after startStatsAnimations has stored the metadata; before then
        // rows show status icons and rationales only.
        if (showFullUI()) {
            // Get answer stats if available
            if (mFlashcardMetaDataAsset != null) {
                setupAnswerStat(holder, answerAsset);

                // Set full width of answer stat
                holder.answerCompareStatHolder.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.answerCompareStatView.setAlpha(1.0f);
            }

            // Get rationale if visible
            setupMultipleChoiceAnswerRationales(holder, answerAsset);
        }
    }

    @Override
    void renderMatrixGridAnswers(@NonNull MultipleChoiceAnswerHolder holder,
                                 @NonNull AnswerAsset answerAsset,
                                 int childPosition) {

        Debug.v();

        holder.answerHideView.setVisibility(View.GONE);

        // Determine if the option for an answer is correct and whether it was checked.
        ArrayList<Boolean> answerOptionsCorrect = answerAsset.getMatrixGridCorrect();
        ArrayList<Boolean> answerOptionsSelected = answerAsset.getMatrixGridSelected();

        if (answerOptionsCorrect != null && answerOptionsSelected != null) {
            final boolean answerCorrect = answerOptionsCorrect.get(childPosition);
            final boolean answerSelected = answerOptionsSelected.get(childPosition);

            setupMultipleChoiceCorrectStates(holder, answerCorrect, answerSelected);

            if (showFullUI()) {
                // Only the last option of the row carries the answer's rationale, with extra
                // vertical padding, a white background and a divider.
                if (childPosition == answerOptionsCorrect.size() - 1) {
                    // Adjust padding for rationale holder
                    int padding = holder.answerRationaleView.getPaddingStart();

                    // Vertical padding is twice the start padding, e.g. a start padding of 16 px
                    // gives 32 px above and below.
                    holder.answerRationaleView.setPadding(padding, padding * 2, padding, padding * 2);
                    holder.answerRationaleHolder.setBackgroundResource(R.color.white);
                    holder.answerRationaleDivider.setVisibility(View.VISIBLE);

                    setupMultipleChoiceAnswerRationales(holder, answerAsset);
                }
            }
        }
    }

    @Override
    void renderMatrixGridHeader(@NonNull MatrixGridAnswerHeaderHolder holder,
                                @NonNull AnswerAsset answerAsset) {
        Debug.v();

        holder.answerHeaderHolder.setSelected(false);

        // The header icon reflects whether Utils judges this matrix grid answer correct as a
        // whole, not any single option.
        final boolean answerCorrect = Utils.isSingleMatrixGridAnswerCorrect(answerAsset);
        final int state = answerCorrect ? R.attr.state_correct : R.attr.state_incorrect;
        holder.answerStatusView.setImageState(new int[]{state}, true);

        holder.answerStatusView.setContentDescription(answerCorrect ? "Correct" : "Incorrect");
    }

    /**
     * Multiple choice answer statuses and selections states
     *
     * @param holder       single/multiple or matrix grid holders
     * @param answerCorrect {@code true} a correct answer, {@code false} otherwise
     * @param answerSelected {@code true} user selected answer, {@code false} otherwise
     */
    private void setupMultipleChoiceCorrectStates(@NonNull MultipleChoiceAnswerHolder holder,
                                                  boolean answerCorrect,
                                                  boolean answerSelected) {
        // mIsSata picks checkbox backgrounds over radio backgrounds. The unselected branch only
        // clears selection and sets the background; it sets no content description or text colour.
        if (answerCorrect) {
            // Correct answer and correct user selected answer
            holder.answerStatusView.setImageState(new int[]{
                    R.attr.state_correct
            }, true);

            holder.answerStatusHolder.setContentDescription("Correct");
            holder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_correct : R.drawable.bg_radio_correct); // Selected Color
            holder.answerCompareStatView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else if (answerSelected) {
            // User chose wrong on single | multiple choice
            holder.answerStatusView.setImageState(new int[]{
                    R.attr.state_incorrect
            }, true);

            holder.answerStatusHolder.setContentDescription("Incorrect");
            holder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_incorrect : R.drawable.bg_radio_incorrect); // Selected Color
            holder.answerCompareStatView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            // Answer not chosen by user
            holder.answerStatusView.setSelected(false);
            holder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_unselected : R.drawable.bg_radio_unselected);
        }
    }

    /**
     * Multiple choice answer rationales
     *
     * @param holder      Single/multiple or matrix grid holders
     * @param answerAsset Answer asset
     */
    private void setupMultipleChoiceAnswerRationales(@NonNull MultipleChoiceAnswerHolder holder,
                                                     @NonNull AnswerAsset answerAsset) {
        // Rows without a raw rationale are left untouched, so the rationale holder keeps whatever
        // visibility it already had.
        if (!TextUtils.isEmpty(answerAsset.getRawRationale())) {
            // A locked rationale still renders its content, but at half text opacity and covered
            // by the overlay.
            if (bLockRationale) {
                holder.answerRationaleView.setTextAlpha(0.5f);
                holder.answerRationaleViewOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.answerRationaleView.setTextAlpha(1.0f);
                holder.answerRationaleViewOverlay.setVisibility(View.GONE);
            }

            holder.answerRationaleView.setContent(answerAsset, answerAsset.getRawRationale());
            holder.answerRationaleHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        Debug.v();

        // Correctness is judged for the whole card, so numerator and denominator share one
        // background colour.
        final boolean answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

        // Set up your answer
        holder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        holder.userAnswerStatus.setImageResource(answeredCorrectly ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect);
        holder.userAnswerStatus.setContentDescription(mContext.getString(answeredCorrectly ? R.string.correct : R.string.incorrect));

        final int answerTextColor = ContextCompat.getColor(mContext, R.color.text_primary);
        final int answerBackground = answeredCorrectly ? R.color.accent_four : R.color.accent_two;

        holder.userAnswerNumerator.setTextColor(answerTextColor);
        holder.userAnswerNumerator.setBackgroundResource(answerBackground);
        // Disabled so the user's entry is read-only on the back.
        holder.userAnswerNumerator.setEnabled(false);

        holder.userAnswerDenominator.setTextColor(answerTextColor);
        holder.userAnswerDenominator.setBackgroundResource(answerBackground);
        holder.userAnswerDenominator.setEnabled(false);

        // If answered incorrectly, show correct answer
        if (!answeredCorrectly) {
            // Set up correct answer
            holder.correctAnswerHolder.setVisibility(View.VISIBLE);
            holder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            holder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);

            // The correct fraction comes from the first answer, so this branch needs the card to
            // have at least one answer.
            AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(0);
            AnswerNumericEntry answerNumericEntry = answerAsset.getAnswerAsNumericEntry();
            holder.correctAnswerNumerator.setText(answerNumericEntry.getNumerator());
            holder.correctAnswerDenominator.setText(answerNumericEntry.getDenominator());
        }
    }

    @Override
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder,
                                  @Nullable AnswerNumericEntry answerNumericEntry) {
        Debug.v();

        // Same whole-card grading as the fraction entry; the correct value and unit are filled in
        // only when an entry is supplied.
        final boolean answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

        // Set up your answer
        holder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        holder.userAnswerStatus.setImageResource(answeredCorrectly ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect);
        holder.userAnswerStatus.setContentDescription(mContext.getString(answeredCorrectly ? R.string.correct : R.string.incorrect));

        holder.userAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
        holder.userAnswer.setBackgroundResource(answeredCorrectly ? R.color.accent_four : R.color.accent_two);
        holder.userAnswer.setEnabled(false);

        // If answered incorrectly, show correct answer
        if (!answeredCorrectly) {
            // Set up correct answer
            holder.correctAnswerHolder.setVisibility(View.VISIBLE);
            holder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            holder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);

            if (answerNumericEntry != null) {
                holder.correctAnswer.setText(answerNumericEntry.getNumeric());
                holder.correctAnswerUnit.setText(answerNumericEntry.getUnit());
            }
        }
    }

    @Override
    void renderOrderedResponseAnswers(@NonNull ImageView orderStatusState,
                                      int position,
                                      int itemOffset) {

        // Grades one ordered-response row by comparing where its answer sits now with where it
        // belongs. The row is correct when its answer's index in the list sorted by correct order
        // equals its current index. Example: rows B(order 2), A(order 1), C(order 3) sort to A, B,
        // C; B at index 0 sits at 1 in the sorted copy and is marked incorrect, while C at 2
        // matches and is marked correct.
        final int childPosition = position - itemOffset;
        final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(childPosition);

        // Create a sorting list using answer order
        List<AnswerAsset> answerAssets = new ArrayList<>(mFlashcardAsset.getAnswers());
        answerAssets.sort(Comparator.comparingInt(AnswerAsset::getCorrectOrder));

        int drawableResId = (answerAssets.indexOf(answerAsset) == childPosition) ? R.drawable.icon_radio_correct :
                R.drawable.icon_radio_incorrect;

        orderStatusState.setImageResource(drawableResId);
        // The chosen drawable id is stored as the view tag, so the shown state can be read back
        // from the view.
        orderStatusState.setTag(drawableResId);
    }

    @Override
    void renderQuestion(@NonNull QuestionHolder holder) {
        Debug.v();
        holder.questionContainer.setContentDescription(mFlashcardAsset.getQuestion());
    }

    @Override
    void setupHotspotImageView(@NonNull HotSpotHolder hotspotHolder,
                               @NonNull HotspotAsset hotspotAsset,
                               int imageWidth) {
        Debug.v();

        // Nothing is drawn without a saved flashcard state; with one, the saved hotspot entry is
        // used without a null check.
        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();

        if (flashcardState != null) {
            HotspotEntry hotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();

            Debug.v("hotspot: %s", hotspotEntry);

            boolean answeredCorrectly = hotspotEntry.isAnsweredCorrectly(hotspotAsset);

            Debug.v("correct: %b", answeredCorrectly);

            int targetSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);
            // Scale maps hotspot image coordinates to displayed pixels. Example: a 1080-wide
            // hotspot image shown 540 px wide gives 0.5, so a tap at x = 400 lands at 200, and
            // subtracting half the target size centres the marker on it.
            float scale = (float) imageWidth / hotspotAsset.getWidth();

            Debug.v("Scale: %s", scale);

            hotspotHolder.hotspotTarget.setVisibility(View.VISIBLE);
            hotspotHolder.hotspotTarget.setX(hotspotEntry.getX() * scale - targetSize / 2f);
            hotspotHolder.hotspotTarget.setY(hotspotEntry.getY() * scale - targetSize / 2f);
            hotspotHolder.hotspotTarget.setImageResource(answeredCorrectly ? R.drawable.ic_target_correct : R.drawable.ic_target_incorrect);
            hotspotHolder.hotspotTarget.setContentDescription(hotspotEntry.getX() * scale + "," + hotspotEntry.getY() * scale);

            if (!answeredCorrectly) {
                // Show correct target hotspot for the correct answer.
                hotspotHolder.hotspotTargetCorrect.setVisibility(View.VISIBLE);
                // The correct marker is centred on the middle of the hotspot rectangle, x1 + (x2 -
                // x1) / 2, scaled the same way; e.g. x1 = 100 and x2 = 300 give 200, or 100 px at
                // scale 0.5, before the half-target offset.
                hotspotHolder.hotspotTargetCorrect.setX((hotspotAsset.getX1() + ((hotspotAsset.getX2() - hotspotAsset.getX1()) / 2f)) * scale - targetSize / 2f);
                hotspotHolder.hotspotTargetCorrect.setY((hotspotAsset.getY1() + ((hotspotAsset.getY2() - hotspotAsset.getY1()) / 2f)) * scale - targetSize / 2f);
                hotspotHolder.hotspotTargetCorrect.setContentDescription((hotspotAsset.getX1() + ((hotspotAsset.getX2() - hotspotAsset.getX1()) / 2)) * scale + "," + (hotspotAsset.getY1() + ((hotspotAsset.getY2() - hotspotAsset.getY1()) / 2)) * scale);
            }
        }
    }

    public void updateDiscussions(@Nullable DiscussionLoader.DiscussionData discussionData, @Nullable SuperDialogFragment.OnDismissListener dialogDismiss) {
        // The whole list is redrawn because the discussion row count and positions may all change.
        mDiscussionData = discussionData;
        mDiscussionDialogDismissListener = dialogDismiss;
        notifyDataSetChanged();
    }

    public void updateLockedRationales(boolean lockRationale) {
        // A full refresh is used because the flag affects every answer rationale as well as the
        // explanation row.
        bLockRationale = lockRationale;
        notifyDataSetChanged();
    }

    @Override
    public void updateCategory(@NonNull CategoryAsset categoryAsset) {
        super.updateCategory(categoryAsset);
    }

    //
    // Animations
    //

    public void startStatsAnimations(@NonNull RecyclerView recyclerView,
                                     @NonNull FlashcardMetaDataAsset flashcardMetaDataAsset) {

        // Store for later use
        mFlashcardMetaDataAsset = flashcardMetaDataAsset;

        // Runs in up to three sequential stages: the status row's text fade, then every answer
        // stat bar widening together, then the stat labels and banner fading in together. Only
        // answer rows the RecyclerView currently holds are animated; other rows pick up the stored
        // metadata when they are next bound.
        int duration = recyclerView.getResources().getInteger(R.integer.answer_status_animation_component_duration);
        ArrayList<Animator> animators = new ArrayList<>();

        // Create animation set to sequentially play all animations
        final AnimatorSet alphaAnimations = new AnimatorSet();  // Hold component alpha animations

        // Stats width animations
        final AnimatorSet answerStatsAnimations = new AnimatorSet();

        // Vector animations to start once the question status animation begins
        final ArrayList<AnimatedVectorDrawable> delayedVectorAnimations = new ArrayList<>();

        // Set animation durations which apply when added to animation set
        answerStatsAnimations.setDuration(duration);
        // Durations set on the two sets apply to each child animation they play.
        alphaAnimations.setDuration(duration);

        // Process multiple stats on choice items to animate
        int offset = getAnswersItemOffset();
        int itemCount = getAnswersItemCount();

        for (int i = 0; i < itemCount; i++) {
            // findViewHolderForAdapterPosition returns null for rows without a laid-out holder,
            // which the instanceof check then skips.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i + offset);

            if (holder instanceof MultipleChoiceAnswerHolder) {
                // Get asset to display user answer stats for
                final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(i);
                final MultipleChoiceAnswerHolder multipleChoiceAnswerHolder = (MultipleChoiceAnswerHolder) holder;

                // Queue status animation for later
                StateListDrawable multipleChoiceStateList = (StateListDrawable) multipleChoiceAnswerHolder.answerStatusView.getDrawable();
                // The status icon's drawable must be a StateListDrawable; its current state
                // drawable, if animated, is saved to start with the status fade rather than now.
                Drawable changeDrawable = multipleChoiceStateList.getCurrent();

                if (changeDrawable instanceof AnimatedVectorDrawable) {
                    delayedVectorAnimations.add(((AnimatedVectorDrawable) changeDrawable));
                }

                // Animate question answer component
                ValueAnimator answerStatAnimation = ValueAnimator.ofInt(multipleChoiceAnswerHolder.answerCompareStatHolder.getWidth(),
                        ((View) multipleChoiceAnswerHolder.answerCompareStatHolder.getParent()).getWidth());

                // setupAnswerStat hides the status icon and fills in the percentage just as the
                // bar starts growing.
                answerStatAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Process stats now for effect
                        setupAnswerStat(multipleChoiceAnswerHolder, answerAsset);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }
                });

                // Widens the stat bar from its current width to its parent's width, writing each
                // frame's value into the layout params and requesting layout.
                answerStatAnimation.addUpdateListener(valueAnimator -> {
                    multipleChoiceAnswerHolder.answerCompareStatHolder.getLayoutParams().width = (int) answerStatAnimation.getAnimatedValue();
                    multipleChoiceAnswerHolder.answerCompareStatHolder.requestLayout();
                });

                // Play all the answer stats simultaneously
                answerStatsAnimations.play(answerStatAnimation);

                // Fade in the answer stat
                alphaAnimations.play(ObjectAnimator.ofFloat(multipleChoiceAnswerHolder.answerCompareStatView, "alpha", 1f));
            }
        }

        // The status row sits at position 1 when collapsed and 2 when expanded, matching
        // getItemViewType. If it has no holder, the status stage and banner fades are skipped and
        // the saved vector animations are not started by this call.
        final QuestionStatusHolder questionStatusHolder = (QuestionStatusHolder) recyclerView.findViewHolderForAdapterPosition(mQuestionCollapsed ? 1 : 2);

        if (questionStatusHolder != null) {
            setupStatsBanner(questionStatusHolder);

            // Animate question status component
            ObjectAnimator questionStatusText = ObjectAnimator.ofFloat(questionStatusHolder.questionStatus, "alpha", 1f);
            questionStatusText.setDuration(duration);
            // Starting the vector drawables from this listener ties the icon animations to the
            // beginning of the status fade.
            questionStatusText.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Play all vector animations
                    for (AnimatedVectorDrawable vectorDrawable : delayedVectorAnimations) {
                        // Drawables that are already running are not restarted.
                        if (!vectorDrawable.isRunning()) {
                            vectorDrawable.start();
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            // Added first, so the status fade plays before the stat bars.
            animators.add(questionStatusText);

            // Animate statsBanner
            alphaAnimations.play(ObjectAnimator.ofFloat(questionStatusHolder.totalAnswered, "alpha", 1f));
            alphaAnimations.play(ObjectAnimator.ofFloat(questionStatusHolder.percentCorrect, "alpha", 1f));
        }

        // Add animations to the finale
        animators.add(answerStatsAnimations);
        animators.add(alphaAnimations);

        AnimatorSet animationSet = new AnimatorSet();
        // playSequentially runs the list in order: status fade (if any), stat widths, then alpha
        // fades.
        animationSet.playSequentially(animators);

        animationSet.start();
    }

    /**
     * Needs mFlashcardMetaDataAsset to be set, which both callers ensure. The answer count is
     * formatted with the default locale's grouping, e.g. 12345 as 12,345 in an English locale.
     */
    private void setupStatsBanner(@NonNull QuestionStatusHolder questionStatusHolder) {

        // Show summary metadata
        questionStatusHolder.totalAnswered.setText(mContext.getString(
                R.string.answered_x_times,
                NumberFormat.getNumberInstance().format(mFlashcardMetaDataAsset.num_answered)));

        // Percent correct is rounded to the nearest whole number and is 0 when nobody has
        // answered; e.g. 7 correct out of 9 is 77.8 and shows as 78.
        int percentCorrect = (mFlashcardMetaDataAsset.num_answered > 0) ?
                Math.round((mFlashcardMetaDataAsset.num_answered_correctly * 100f) / mFlashcardMetaDataAsset.num_answered) : 0;

        questionStatusHolder.percentCorrect.setText(mContext.getString(R.string.x_percent_correct, percentCorrect));
    }


    // Toggle Question and Status view

    class ToggleQuestionViewHolder extends RecyclerView.ViewHolder {
        TextView toggleTextView;

        /**
         * Tapping anywhere on the row flips the question between collapsed and expanded.
         */
        ToggleQuestionViewHolder(View view) {
            super(view);

            view.setOnClickListener((View v) -> {
                FlashcardBackAdapter.this.toggleQuestion();
            });

            toggleTextView = view.findViewById(R.id.toggle_text);
        }
    }

    private void bindToggleItem(ToggleQuestionViewHolder holder) {
        // Collapsed offers to view the question with a down arrow; expanded offers to hide it with
        // an up arrow.
        if (mQuestionCollapsed) {
            toggleViewCollapse(holder.toggleTextView);
        } else {
            toggleViewExpand(holder.toggleTextView);
        }
    }

    private void toggleQuestion() {
        Debug.v();

        // After the flip getItemCount differs by exactly one row, which the single-row insert or
        // remove below reports.
        mQuestionCollapsed = !mQuestionCollapsed;  // Flip the state

        if (mQuestionCollapsed) {
            Debug.v("Removing question and status");

            notifyItemRangeRemoved(1, 1);
        } else {
            Debug.v("Inserting question and status");

            notifyItemRangeInserted(1, 1);
            // Analytics record the expand action only.
            Analytics.getInstance().trackEvent(R.string.event_tapped_show_question, mAnalyticsProperties);
        }

        // Position 1 when collapsed and 2 when expanded is the question status row in the new
        // layout.
        notifyItemChanged(mQuestionCollapsed ? 1 : 2);
    }

    private void toggleViewExpand(@NonNull TextView view) {
        view.setText(mContext.getString(R.string.hide_question));
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_up, 0);
    }

    private void toggleViewCollapse(@NonNull TextView view) {
        view.setText(mContext.getString(R.string.view_question));
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_down, 0);
    }

    /**
     * The lock title, message and button are looked up inside the overlay view, so the layout must
     * nest them there.
     */
    private static class ExplanationHolder extends RecyclerView.ViewHolder {
        ContentSmartView explanation;
        ViewGroup rationaleOverlayLockView;
        TextView rationaleOverlayLockTitleView;
        TextView rationaleOverlayLockMessageView;
        Button rationaleOverlayLockButton;
        AssetAssociationFlexboxLayout associationsHolderView;
        Button shareButton;

        ExplanationHolder(View itemView) {
            super(itemView);

            explanation = itemView.findViewById(R.id.explanation);

            rationaleOverlayLockView = itemView.findViewById(R.id.rationale_overlay_lock);
            rationaleOverlayLockTitleView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_title);
            rationaleOverlayLockMessageView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_message);
            rationaleOverlayLockButton = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_button);

            associationsHolderView = itemView.findViewById(R.id.associations_holder);

            shareButton = itemView.findViewById(R.id.share_button);
        }
    }

    private void bindExplanationView(ExplanationHolder holder) {
        Debug.v();

        // The explanation is the card's rationale, which hasExplanationView requires to be
        // non-empty for this row to exist.
        holder.explanation.setContent(mFlashcardAsset, mFlashcardAsset.getRationale());
        holder.itemView.setContentDescription(mFlashcardAsset.getRationale());

        // Viewing an associated asset records its id in the shared analytics map, replacing any
        // earlier id stored under the same key.
        holder.associationsHolderView.setAssociations(
                mFlashcardAsset.getAssetAssociables(),
                "rationale",
                mFlashcardAsset.getId(),
                associable -> mAnalyticsProperties.put(mContext.getString(R.string.property_viewed_asset_in_rationale), String.valueOf(associable.getAssetId())));

        // The button is only made visible here; with no share data it keeps its visibility from
        // the layout. Sharing casts the context to an Activity, so the adapter must be built with
        // one.
        if (mFlashcardShareData != null) {
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setOnClickListener(view -> {
                mAnalyticsProperties.put(mContext.getString(R.string.property_source), mContext.getString(R.string.value_question_explanation));
                ShareHelper.shareFlashcard((Activity) mContext, mFlashcardShareData, mFlashcardAsset.getId(), mAnalyticsProperties);
            });
        }

        // The overlay title comes from a product variable, falling back to the default locked
        // text; the message and button label are chosen by purchase type.
        if (bLockRationale) {
            holder.rationaleOverlayLockView.setVisibility(View.VISIBLE);

            AppAsset mApp = App.getInstance(mContext);

            holder.rationaleOverlayLockTitleView.setText(AssetHelper.loadProductVar(mContext, mContext.getString(R.string.locked_rationale_alert_title), mContext.getString(R.string.explanation_locked)));

            // Subscription apps with a trial period above zero offer a free trial, other
            // subscription apps offer subscribing, and any other purchase type offers an unlock.
            if ("Subscription".equals(mApp.getPurchaseOrderTypeName())) {
                if (mApp.getSubscriptionTrialPeriod() > 0) {
                    holder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.start_free_trial_to_access_explanations));
                    holder.rationaleOverlayLockButton.setText(mContext.getString(R.string.start_trial_now));
                } else {
                    holder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.subscribe_to_access_explanations));
                    holder.rationaleOverlayLockButton.setText(mContext.getString(R.string.subscribe_now));
                }
            } else {
                holder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.upgrade_now_to_access_explanation));
                holder.rationaleOverlayLockButton.setText(mContext.getString(R.string.unlock_now));
            }

            String lockedRationaleAlertBody = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.locked_rationale_alert_body), null);

            // A configured body text overrides the message chosen above, but not the button label.
            if (lockedRationaleAlertBody != null) {
                holder.rationaleOverlayLockMessageView.setText(lockedRationaleAlertBody);
            }

            // Opens the upgrade screen with the current category, the locked-rationale source and
            // the card id as a string.
            holder.rationaleOverlayLockButton.setOnClickListener(v -> {
                FragmentFactory.showUpgradeScreen(mContext, mCategoryAsset, mContext.getString(R.string.property_upgrade_screen_source_locked_rationale), String.valueOf(mFlashcardAsset.getId()));
            });
        } else {
            holder.rationaleOverlayLockView.setVisibility(View.GONE);
        }
    }

    public static class QuestionStatusHolder extends RecyclerView.ViewHolder {
        View questionStatusColor;
        TextView questionStatus;
        TextView totalAnswered;
        TextView percentCorrect;

        QuestionStatusHolder(View view) {
            super(view);

            questionStatusColor = view.findViewById(R.id.question_status_color);
            questionStatus = view.findViewById(R.id.question_status);
            totalAnswered = view.findViewById(R.id.total_answered);
            percentCorrect = view.findViewById(R.id.percent_correct);
        }
    }

    private void bindQuestionStatusHolder(QuestionStatusHolder holder) {
        Debug.v();

        // Only show status if there are answers.
        if (mFlashcardAsset.getAnswers().isEmpty()) {
            // With no answers the holder is left as inflated or as last bound.
            return;
        }

        // The grade is cached in the item view's tag, so later binds of the same holder reuse the
        // first result instead of calling Utils again.
        Boolean answeredCorrectly = (Boolean) holder.itemView.getTag();

        if (answeredCorrectly == null) {
            answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
            holder.itemView.setTag(answeredCorrectly);
        }

        Debug.v("Answered correctly: %b", answeredCorrectly);

        holder.questionStatusColor.setBackgroundResource(answeredCorrectly ? R.color.accent_four : R.color.accent_two);
        holder.questionStatusColor.setContentDescription(mContext.getString(answeredCorrectly ? R.string.correct : R.string.incorrect));

        holder.questionStatus.setText(answeredCorrectly ? R.string.correct : R.string.incorrect);
        holder.questionStatus.setCompoundDrawablesWithIntrinsicBounds(answeredCorrectly ? R.drawable.icon_radio_correct :
                R.drawable.icon_radio_incorrect, 0, 0, 0);
        // The status text view gets a fixed string tag so it can be found by tag.
        holder.questionStatus.setTag("tag_question_status");

        // Process metadata banner if available
        if (mFlashcardMetaDataAsset != null) {
            setupStatsBanner(holder);

            // Set states to enabled in case animations didn't run
            holder.totalAnswered.setAlpha(1f);
            holder.percentCorrect.setAlpha(1f);
        }
    }

    /**
     * Looks up the answer's percentage by id in the stored stats, taking the first match and 0
     * when none matches; requires mFlashcardMetaDataAsset to be set. The status icon is then
     * hidden in favour of the percent label.
     */
    private void setupAnswerStat(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset) {
        int percent = 0;

        for (FlashcardMetaDataAsset.AnswerStat answerStat : mFlashcardMetaDataAsset.answer_stats) {
            if (answerStat.answer_id == answerAsset.getId()) {
                percent = answerStat.percentage;

                break;
            }
        }

        holder.answerStatusView.setVisibility(View.GONE);

        holder.answerCompareStatHolder.setVisibility(View.VISIBLE);
        holder.answerCompareStatView.setText(mContext.getString(R.string.value_percent, percent));
    }

    // The back of the card always shows the full UI
    boolean showFullUI() {
        return true;
    }

}
