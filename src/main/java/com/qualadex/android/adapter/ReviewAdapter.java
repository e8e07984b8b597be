/*
 * Keeps its own copy of the cards given to updateFlashcards and binds each one to a review row.
 * The row shows the question HTML parsed in compact mode, plus a radio icon and an accessibility
 * label chosen from the card's nullable correctness. A tap looks up the row's current adapter
 * position. It then builds a new list and progress data indexed at that position and hands them,
 * with a new navigation item made from this one, to FragmentFactory.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;

import java.util.ArrayList;

/**
 * The answered cards of a quiz review, each with its question and whether it was answered
 * correctly. A tap opens the cards in the pager at that card, showing its back.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewHolder> {

    private final Context mContext;

    private final NavigationItemAsset mNavigationItemAsset;

    private final ArrayList<FlashcardAsset> mFlashcards = new ArrayList<>();

    public ReviewAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
    }

    /**
     * Copies the elements, so changes the caller makes to its list afterwards do not show until
     * this runs again; null empties the review.
     */
    public void updateFlashcards(@Nullable ArrayList<FlashcardAsset> flashcards) {
        Debug.v("flashcards: %d", flashcards == null ? 0 : flashcards.size());
        mFlashcards.clear();
        if (flashcards != null) {
            mFlashcards.addAll(flashcards);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mFlashcards.size();
    }

    @NonNull
    @Override
    public ReviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReviewHolder(LayoutInflater.from(mContext).inflate(R.layout.review_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewHolder holder, int position) {
        final FlashcardAsset flashcard = mFlashcards.get(position);
        // Boxed: null means the card has no recorded result, shown as a plain radio with no
        // content description.
        final Boolean correct = flashcard.getCorrect();

        // A null question becomes empty text, so Html.fromHtml always gets a string.
        holder.question.setText(Html.fromHtml(flashcard.getQuestion() == null ? "" : flashcard.getQuestion(), Html.FROM_HTML_MODE_COMPACT));
        if (correct == null) {
            holder.status.setImageResource(R.drawable.icon_radio);
            holder.status.setContentDescription(null);
        } else {
            holder.status.setImageResource(correct ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect);
            holder.status.setContentDescription(mContext.getString(correct ? R.string.correct : R.string.incorrect));
        }

        // The position is read at tap time, not when the row was bound, so a row that has moved
        // since binding opens the right card, and a removed row yields NO_POSITION.
        holder.itemView.setOnClickListener(view -> openFlashcard(holder.getBindingAdapterPosition()));
    }

    /**
     * The review destination makes the pager show each card's back.
     */
    private void openFlashcard(int position) {
        if (position == RecyclerView.NO_POSITION || !(mContext instanceof Activity)) {
            return;
        }
        Debug.v("position: %d", position);

        // Built from the card count, zeros and the unanswered status; setIndex then sets the
        // starting card, e.g. a tap on the third of five rows gives index 2.
        final ProgressMeterData progressMeterData = new ProgressMeterData(mContext, mFlashcards.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(mContext).unanswered, null);
        progressMeterData.setIndex(position);
        // A new list is passed, so the opened screen never holds mFlashcards itself.
        FragmentFactory.setFragment((Activity) mContext, new NavigationItemAsset(mNavigationItemAsset), new ArrayList<>(mFlashcards), progressMeterData);
    }

    static class ReviewHolder extends RecyclerView.ViewHolder {

        final ImageView status;

        final TextView question;

        ReviewHolder(@NonNull View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.review_status);
            question = itemView.findViewById(R.id.review_question);
        }
    }
}
