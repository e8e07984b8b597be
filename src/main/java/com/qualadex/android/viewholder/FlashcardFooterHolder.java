package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.loader.DiscussionLoader;

/**
 * Last row of a card: space below the content, closing the list of comments with a divider when
 * they are shown.
 */
public class FlashcardFooterHolder extends RecyclerView.ViewHolder {

    private final View mDividerView;

    public FlashcardFooterHolder(@NonNull Context context, @NonNull ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.flashcard_footer, parent, false));
        mDividerView = itemView.findViewById(R.id.footer_divider);
    }

    public void bindAsset(@NonNull Context context, @Nullable DiscussionLoader.DiscussionData discussionData) {
        mDividerView.setVisibility(discussionData != null && discussionData.isExpanded ? View.VISIBLE : View.GONE);
    }
}
