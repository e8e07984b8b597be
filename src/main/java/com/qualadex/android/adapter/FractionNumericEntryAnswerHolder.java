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
 * The entry row of a fraction entry card: the user's numerator and denominator and, on the back,
 * the correct ones.
 */
public class FractionNumericEntryAnswerHolder extends RecyclerView.ViewHolder {

    TextView userAnswerLabel;

    ImageView userAnswerStatus;

    EditText userAnswerNumerator;

    EditText userAnswerDenominator;

    View correctAnswerHolder;

    TextView correctAnswerLabel;

    ImageView correctAnswerStatus;

    TextView correctAnswerNumerator;

    TextView correctAnswerDenominator;

    // The watcher the adapter put on both fields, removed before the row is bound again.
    @Nullable
    TextWatcher userAnswerWatcher;

    FractionNumericEntryAnswerHolder(@NonNull View itemView) {
        super(itemView);
        userAnswerLabel = itemView.findViewById(R.id.user_answer_label);
        userAnswerStatus = itemView.findViewById(R.id.user_answer_status);
        userAnswerNumerator = itemView.findViewById(R.id.user_answer_numerator);
        userAnswerDenominator = itemView.findViewById(R.id.user_answer_denominator);
        correctAnswerHolder = itemView.findViewById(R.id.correct_answer_holder);
        correctAnswerLabel = itemView.findViewById(R.id.correct_answer_label);
        correctAnswerStatus = itemView.findViewById(R.id.correct_answer_status);
        correctAnswerNumerator = itemView.findViewById(R.id.correct_answer_numerator);
        correctAnswerDenominator = itemView.findViewById(R.id.correct_answer_denominator);
    }
}
