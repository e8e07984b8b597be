/*
 * Looks up the ten child views of an answer row once, when RecyclerView creates the holder, so
 * binding code in this package reaches them directly on each bind. Because one holder serves both
 * multiple choice cards and Matrix Grid options, the binder must set or hide every view on each
 * bind.
 */
package com.qualadex.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.ui.ContentSmartView;

/**
 * An answer row of a multiple choice card, also used for the option rows of a Matrix Grid row.
 */
public class MultipleChoiceAnswerHolder extends RecyclerView.ViewHolder {

    View answerStatusHolder;

    ImageView answerStatusView;

    ContentSmartView answerView;

    ImageView answerHideView;

    View answerCompareStatHolder;

    TextView answerCompareStatView;

    View answerRationaleHolder;

    View answerRationaleDivider;

    ContentSmartView answerRationaleView;

    View answerRationaleViewOverlay;

    /**
     * findViewById returns null for an id absent from the inflated layout, so a field is null if
     * the holder is built on a layout lacking that view.
     */
    MultipleChoiceAnswerHolder(@NonNull View itemView) {
        super(itemView);
        answerStatusHolder = itemView.findViewById(R.id.answer_status_holder);
        answerStatusView = itemView.findViewById(R.id.answer_status);
        answerView = itemView.findViewById(R.id.answer);
        answerHideView = itemView.findViewById(R.id.answer_hide);
        answerCompareStatHolder = itemView.findViewById(R.id.answer_compare_stat_holder);
        answerCompareStatView = itemView.findViewById(R.id.answer_compare_stat);
        answerRationaleHolder = itemView.findViewById(R.id.answer_rationale_holder);
        answerRationaleDivider = itemView.findViewById(R.id.answer_rationale_divider);
        answerRationaleView = itemView.findViewById(R.id.answer_rationale);
        answerRationaleViewOverlay = itemView.findViewById(R.id.answer_rationale_overlay);
    }
}
