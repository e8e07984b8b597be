package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.dialog.SuperDialogFragment;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Header of a card's discussion: the number of comments and an arrow; a tap shows or hides the
 * comments. The navigation item and the dismiss listener are kept for the comment composer, which
 * this form of the app does not have.
 */
public class DiscussionHeaderHolder extends RecyclerView.ViewHolder {

    private final TextView mTitleView;

    @Nullable
    private DiscussionLoader.DiscussionData mDiscussionData;

    public DiscussionHeaderHolder(@NonNull Context context,
                                  @NonNull NavigationItemAsset navigationItemAsset,
                                  @NonNull ViewGroup parent,
                                  @NonNull RecyclerView.Adapter<?> adapter,
                                  @Nullable SuperDialogFragment.OnDismissListener dismissListener) {
        super(LayoutInflater.from(context).inflate(R.layout.discussion_header, parent, false));
        mTitleView = itemView.findViewById(R.id.discussion_title);

        itemView.setOnClickListener(view -> {
            if (mDiscussionData != null) {
                mDiscussionData.isExpanded = !mDiscussionData.isExpanded;
                // The comment rows come or go below the header.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void bindAsset(@NonNull Context context, @Nullable DiscussionLoader.DiscussionData discussionData) {
        mDiscussionData = discussionData;
        int count = discussionData == null ? 0 : discussionData.discussionAssets.size();
        boolean expanded = discussionData != null && discussionData.isExpanded;

        mTitleView.setText(context.getString(R.string.discussion_title, count));
        mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, expanded ? R.drawable.icon_arrow_drop_up : R.drawable.icon_arrow_drop_down, 0);
    }
}
