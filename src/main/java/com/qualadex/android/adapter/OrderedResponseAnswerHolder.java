/*
 * Looks up the container, order-status icon and answer content of one ordered answer row once,
 * when the holder is created, so binding code can refresh rows as they are dragged without
 * searching the view tree again.
 */
package com.qualadex.android.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.ui.ContentSmartView;

/**
 * A draggable answer row of an ordered response card.
 */
public class OrderedResponseAnswerHolder extends RecyclerView.ViewHolder {

    View answerHolder;

    ImageView orderStatusView;

    ContentSmartView answerView;

    OrderedResponseAnswerHolder(@NonNull View itemView) {
        super(itemView);
        answerHolder = itemView.findViewById(R.id.answer_holder);
        orderStatusView = itemView.findViewById(R.id.answer_order_status);
        answerView = itemView.findViewById(R.id.answer);
    }
}
