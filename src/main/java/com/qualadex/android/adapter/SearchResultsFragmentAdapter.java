/*
 * Picks one of three sources from the navigation item's destination string. It loads them in the
 * constructor and again through an observer it registers on itself. The row count is always one
 * more than the results, and the extra last position is the suggest-a-topic row with its own
 * layout. Binding sets titles and tap handlers: topics open through TopicAdapter.openTopic,
 * categories open a topics tab built for that category, and the last row starts a support email
 * with a fixed subject. Nothing is bound when the context is not an Activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

/**
 * Rows of a search tab: the topics (of the item's category, or all), the topic categories or the
 * bookmarked topics, followed by a row to suggest a topic. The rows are read again on every
 * notifyDataSetChanged, so a tab shows fresh bookmarks when it comes back.
 */
public class SearchResultsFragmentAdapter extends RecyclerView.Adapter<SearchResultsFragmentAdapter.ResultHolder> {

    /**
     * Results fill positions 0 to size-1, and the suggest row is the single position after them.
     */
    private static final int TYPE_RESULT = 0;
    private static final int TYPE_SUGGEST_TOPIC = 1;

    private final Context mContext;

    private final NavigationItemAsset mNavigationItemAsset;

    private final ArrayList<BaseAsset> mResults = new ArrayList<>();

    public SearchResultsFragmentAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        loadResults();

        // onChanged fires for notifyDataSetChanged but not for item-range notifications, so only a
        // full refresh reloads the results.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loadResults();
            }
        });
    }

    private void loadResults() {
        // Cleared first so each reload replaces the results instead of appending to them.
        mResults.clear();
        final String destination = mNavigationItemAsset.getNavigationDestination();
        // Any destination other than these two names, null included, falls through to loading
        // topics by the item's resource id.
        if ("topic_categories".equals(destination)) {
            mResults.addAll(AssetHelper.loadTopicCategories(mContext));
        } else if ("bookmarks".equals(destination)) {
            mResults.addAll(AssetHelper.loadBookmarkedTopics(mContext));
        } else {
            mResults.addAll(AssetHelper.loadTopics(mContext, mNavigationItemAsset.getResourceId()));
        }
        Debug.v("%s: %d results", destination, mResults.size());
    }

    @Override
    public int getItemCount() {
        // The extra row is the suggest row, so an empty result set still shows one row; e.g. 4
        // results give 5 rows, and position 4 is the suggest row.
        return mResults.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mResults.size() ? TYPE_RESULT : TYPE_SUGGEST_TOPIC;
    }

    @NonNull
    @Override
    public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final int layoutResId = viewType == TYPE_SUGGEST_TOPIC ? R.layout.search_suggest_topic : R.layout.list_item_title;
        return new ResultHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
        // Every handler here needs an Activity, so with any other context rows get no text and no
        // listener.
        if (!(mContext instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) mContext;

        if (getItemViewType(position) == TYPE_SUGGEST_TOPIC) {
            // Only a listener is set for this row; its layout supplies its own content and no
            // title is written.
            holder.itemView.setOnClickListener(view -> new Utils.SupportEmailIntentBuilder(activity)
                    .setSubject(mContext.getString(R.string.suggest_a_topic_subject))
                    .startIntent());
            return;
        }

        final BaseAsset result = mResults.get(position);
        // A result that is neither a topic nor a category gets no new title or listener.
        if (result instanceof TopicAsset) {
            final TopicAsset topicAsset = (TopicAsset) result;
            holder.title.setText(Html.fromHtml(topicAsset.getTitle() == null ? "" : topicAsset.getTitle(), Html.FROM_HTML_MODE_COMPACT));
            holder.itemView.setOnClickListener(view -> TopicAdapter.openTopic(activity, topicAsset, topicAsset.getCategoryId(), 0));

        } else if (result instanceof CategoryAsset) {
            final CategoryAsset categoryAsset = (CategoryAsset) result;
            holder.title.setText(categoryAsset.getName());
            // Opens the topics tab for this category.
            holder.itemView.setOnClickListener(view -> {
                // Its destination matches neither special name in loadResults, so an adapter built
                // on this item loads topics by the category's id.
                final NavigationItemAsset topicsNavigationItemAsset = new NavigationItemAsset();
                topicsNavigationItemAsset.setNavigationDestination("topics");
                topicsNavigationItemAsset.setResourceId(categoryAsset.getId());
                topicsNavigationItemAsset.setName(categoryAsset.getName());
                FragmentFactory.setFragment(activity, topicsNavigationItemAsset);
            });
        }
    }

    static class ResultHolder extends RecyclerView.ViewHolder {

        final TextView title;

        ResultHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
