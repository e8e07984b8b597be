package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.dialog.SuperDialogFragment;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * One comment of a card's discussion: its author and text, and for a comment with replies a link
 * that shows or hides them. The navigation item and the dismiss listener are kept for the comment
 * composer, which this form of the app does not have.
 */
public class DiscussionItemHolder extends RecyclerView.ViewHolder {

    private final TextView mAuthorView;

    private final ContentSmartView mContentView;

    private final TextView mRepliesView;

    private final RecyclerView.Adapter<?> mAdapter;

    public DiscussionItemHolder(@NonNull Context context,
                                @NonNull NavigationItemAsset navigationItemAsset,
                                @NonNull ViewGroup parent,
                                @NonNull RecyclerView.Adapter<?> adapter,
                                @Nullable SuperDialogFragment.OnDismissListener dismissListener) {
        super(LayoutInflater.from(context).inflate(R.layout.discussion_item, parent, false));
        mAdapter = adapter;
        mAuthorView = itemView.findViewById(R.id.discussion_author);
        mContentView = itemView.findViewById(R.id.discussion_content);
        mRepliesView = itemView.findViewById(R.id.discussion_replies);
    }

    public void bindAsset(@NonNull Context context, @NonNull DiscussionAsset discussionAsset) {
        mAuthorView.setText(discussionAsset.getUserName());
        mContentView.setContent(null, discussionAsset.getContent());

        final int replies = discussionAsset.replies == null ? 0 : discussionAsset.replies.size();
        if (replies == 0) {
            mRepliesView.setVisibility(View.GONE);
            mRepliesView.setOnClickListener(null);
            return;
        }

        mRepliesView.setVisibility(View.VISIBLE);
        mRepliesView.setText(discussionAsset.isExpanded ? context.getString(R.string.hide_replies) : context.getString(R.string.view_replies, replies));
        mRepliesView.setOnClickListener(view -> {
            discussionAsset.isExpanded = !discussionAsset.isExpanded;
            // The reply rows come or go below this comment.
            mAdapter.notifyDataSetChanged();
        });
    }
}
