/*
 * Screen that shows one topic and its subtopics in a vertical RecyclerView. onCreate builds the
 * TopicAdapter and starts TopicLoader, which works in the background. The loader takes the
 * TopicAsset carried as the navigation item's extra, or otherwise looks the topic up by resource
 * id, and fills in its subtopics, rating state and "content" associables. onLoadFinished keeps the
 * result and passes it to the adapter. The adapter reports keyed views back through onViewReady,
 * where only the bookmark button is wired. The loader keeps its result, so a later start delivers
 * it again without reloading.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.TopicAdapter;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

/**
 * Shows a topic with its subtopics. The topic is the one the navigation item carries, or the one
 * its resource id names.
 */
public class TopicFragment extends BaseFragment implements TopicAdapter.UiUpdate {

    /**
     * Loader id for the topic; any other id is passed on to the base fragment.
     */
    private static final int LOADER_TOPIC = 100;

    private TopicAdapter mTopicAdapter;
    /**
     * Set from the loader's result and read by the bookmark button; null if no topic could be
     * loaded.
     */
    private TopicAsset mTopicAsset;

    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        final TopicFragment fragment = new TopicFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists before the view does, so onViewCreated can attach it, and loaded data
        // has a target even if it arrives first.
        mTopicAdapter = new TopicAdapter(mContext, mNavigationItemAsset, this);
        mLoaderManager.initLoader(LOADER_TOPIC, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mTopicAdapter);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, @Nullable Bundle args) {
        if (id == LOADER_TOPIC) {
            final Parcelable extra = mNavigationItemAsset.getExtraParcelable();
            // The extra is used only if it is a TopicAsset; otherwise null is passed and the
            // loader falls back to the resource id.
            return new TopicLoader(mContext, extra instanceof TopicAsset ? (TopicAsset) extra : null,
                    mNavigationItemAsset.getResourceId());
        }
        // Any other loader id is left to the base fragment.
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_TOPIC) {
            // The result, including null, is kept for the bookmark button and handed to the
            // adapter as is.
            mTopicAsset = (TopicAsset) data;
            mTopicAdapter.updateData(mTopicAsset);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onSubtopicExpand(@NonNull TopicAsset topicAsset) {
        Debug.v("subtopic: %s", topicAsset.getTitle());
    }

    /**
     * The bookmark button shows, selected while the topic is bookmarked; a tap adds or removes the
     * bookmark. Notes have no store, so their button stays hidden.
     */
    @Override
    public void onViewReady(@NonNull String key, @Nullable View view) {
        // Every reported view gets its key as content description, whatever the key.
        if (view != null) {
            view.setContentDescription(key);
        }
        if (view != null && "create_bookmark".equals(key)) {
            // The selected state mirrors the stored bookmark; a tap flips it first, so the value
            // saved is the new state: an unselected button becomes selected and saves true.
            view.setSelected(AssetHelper.isTopicBookmarked(mContext, mTopicAsset.getId()));
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(button -> {
                button.setSelected(!button.isSelected());
                AssetHelper.saveTopicBookmark(mContext, mTopicAsset, button.isSelected());
            });
        }
    }

    @Override
    public void updateView(int change) {
    }

    /**
     * Loads the topic with its subtopics, rating and linked assets, once.
     */
    private static class TopicLoader extends AsyncTaskLoader<TopicAsset> {

        /**
         * When non-null, this topic is used instead of a lookup by mTopicId, and it is filled in
         * place.
         */
        @Nullable
        private final TopicAsset mGivenTopic;
        private final int mTopicId;
        private TopicAsset mTopicAsset;
        /**
         * Set in deliverResult, so onStartLoading hands back the kept result, including a null
         * one, instead of loading again.
         */
        private boolean bLoaded;

        TopicLoader(@NonNull Context context, @Nullable TopicAsset givenTopic, int topicId) {
            super(context);
            mGivenTopic = givenTopic;
            mTopicId = topicId;
        }

        @Override
        protected void onStartLoading() {
            if (bLoaded) {
                deliverResult(mTopicAsset);
            } else {
                forceLoad();
            }
        }

        @Nullable
        @Override
        public TopicAsset loadInBackground() {
            final Context context = getContext();
            // A given topic is used as is, with no lookup, and the same object gets the loaded
            // subtopics and associables.
            final TopicAsset topicAsset = mGivenTopic != null ? mGivenTopic : AssetHelper.loadTopicAsset(context, mTopicId);
            if (topicAsset != null) {
                // Subtopics are loaded only when missing, so a topic that already has its list
                // keeps it.
                if (topicAsset.getSubTopics() == null) {
                    topicAsset.setSubTopics(AssetHelper.loadTopicAssetSubtopics(context, topicAsset.getId()));
                }
                AssetHelper.loadRatingStateForAssetId(context.getContentResolver(), topicAsset, "updown");
                topicAsset.setAssetAssociables(AssetHelper.loadAssetAssociables(context, topicAsset, "content"));
                // Each subtopic gets its own "content" associables as well as the parent.
                for (TopicAsset subTopicAsset : topicAsset.getSubTopics()) {
                    subTopicAsset.setAssetAssociables(AssetHelper.loadAssetAssociables(context, subTopicAsset, "content"));
                }
            }
            return topicAsset;
        }

        @Override
        public void deliverResult(@Nullable TopicAsset data) {
            // The result is kept before delivery, so a later onStartLoading finds it.
            mTopicAsset = data;
            bLoaded = true;
            super.deliverResult(data);
        }
    }
}
