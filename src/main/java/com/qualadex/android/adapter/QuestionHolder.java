/*
 * Looks up the container and content view of a card's question row once, when the holder is
 * created, so binding code in this package sets them without further lookups.
 */
package com.qualadex.android.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.ui.ContentSmartView;

/**
 * The question row of a card.
 */
public class QuestionHolder extends RecyclerView.ViewHolder {

    View questionContainer;

    ContentSmartView question;

    QuestionHolder(@NonNull View itemView) {
        super(itemView);
        questionContainer = itemView.findViewById(R.id.question_container);
        question = itemView.findViewById(R.id.question);
    }
}
