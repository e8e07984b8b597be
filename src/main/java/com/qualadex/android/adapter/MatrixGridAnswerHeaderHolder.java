/*
 * Looks up the views of a Matrix Grid header row once, when RecyclerView creates the holder, so
 * the binding code can set the status icon, prompt content, selection text and expand arrow
 * without repeated findViewById calls. The fields are package-private and non-final, written and
 * read by adapter code in this package.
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
 * The prompt row of a Matrix Grid row: its text, the chosen options and an expand arrow.
 */
public class MatrixGridAnswerHeaderHolder extends RecyclerView.ViewHolder {

    View answerHeaderHolder;

    ImageView answerStatusView;

    ContentSmartView answerView;

    TextView answerSelectionView;

    ImageView expandView;

    MatrixGridAnswerHeaderHolder(@NonNull View itemView) {
        super(itemView);
        answerHeaderHolder = itemView.findViewById(R.id.answer_header_holder);
        answerStatusView = itemView.findViewById(R.id.answer_status);
        answerView = itemView.findViewById(R.id.answer);
        answerSelectionView = itemView.findViewById(R.id.answer_selection);
        expandView = itemView.findViewById(R.id.answer_expand);
    }
}
