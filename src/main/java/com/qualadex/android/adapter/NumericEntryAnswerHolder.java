package com.qualadex.android.adapter;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;

/**
 * The entry row of a numeric entry card: the user's answer and, on the back, the correct one.
 */
public class NumericEntryAnswerHolder extends RecyclerView.ViewHolder {

    TextView userAnswerLabel;

    ImageView userAnswerStatus;

    EditText userAnswer;

    TextView userAnswerUnit;

    View correctAnswerHolder;

    TextView correctAnswerLabel;

    ImageView correctAnswerStatus;

    TextView correctAnswer;

    TextView correctAnswerUnit;

    // The watcher the adapter put on userAnswer, removed before the row is bound again.
    @Nullable
    TextWatcher userAnswerWatcher;

    NumericEntryAnswerHolder(@NonNull View itemView) {
        super(itemView);
        userAnswerLabel = itemView.findViewById(R.id.user_answer_label);
        userAnswerStatus = itemView.findViewById(R.id.user_answer_status);
        userAnswer = itemView.findViewById(R.id.user_answer);
        userAnswerUnit = itemView.findViewById(R.id.user_answer_unit);
        correctAnswerHolder = itemView.findViewById(R.id.correct_answer_holder);
        correctAnswerLabel = itemView.findViewById(R.id.correct_answer_label);
        correctAnswerStatus = itemView.findViewById(R.id.correct_answer_status);
        correctAnswer = itemView.findViewById(R.id.correct_answer);
        correctAnswerUnit = itemView.findViewById(R.id.correct_answer_unit);
    }
}
