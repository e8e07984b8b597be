package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Renders a topic with its subtopics. The root of the topic is followed by one header per subtopic;
 * an expanded subtopic also shows its content and links. Standalone topics end with a rating row,
 * embedded topics do not. 'Case Study' topics use their own graphics and typefaces.
 */
public class TopicAdapter extends BaseRecyclerViewAdapter {

    // Root of the topic: title, content, bookmark and note buttons and associations.
    private static final int TYPE_TOPIC_ROOT = 1;

    // Header of a subtopic: title, expand/collapse graphic and a divider shown while collapsed.
    // See {@link TopicHeaderLayout#bind()} for additional information on how the view is rendered.
    private static final int TYPE_TOPIC_HEADER = 2;

    // Content, links and associations of an expanded subtopic.
    // See {@link TopicContentLayout#bind()} for additional information on how the view is rendered.
    private static final int TYPE_TOPIC_CONTENT = 3;

    // Up and down votes for the topic, the last row of a standalone topic.
    private static final int TYPE_TOPIC_RATING = 4;

    @NonNull
    private final NavigationItemAsset mNavigationItemAsset;

    @NonNull
    private final Context mContext;

    private final LayoutInflater mLayoutInflater;

    /**
     * Null until updateData supplies a topic; while null the list has no rows.
     */
    @Nullable
    private TopicAsset mTopicAsset;

    /**
     * Read once from the "key_embedded" extra; when true the trailing rating row is left out of
     * the item count.
     */
    private final boolean mIsEmbedded;

    @NonNull
    private final TopicAdapter.UiUpdate mUiUpdate;

    /**
     * The adapter is setup on initial render, when the data becomes available, content for the
     * data is updated with {@link TopicAdapter#updateData(TopicAsset)}, the update triggers
     * {@link TopicAdapter#notifyDataSetChanged()} to update the UI.
     *
     * @param context                Context associated with the call, used to render the topic UI.
     * @param navigationItemAsset    Topic asset rendered on the UI, it could be a standalone or embedded topic/subtopic
     * @param uiUpdate            Call backs that communicate back UI events, like a subtopic is rendered, etc.
     */
    public TopicAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset,
                        @NonNull UiUpdate uiUpdate) {

        Debug.v();
        mContext = context;
        mUiUpdate = uiUpdate;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
        Bundle bundle = navigationItemAsset.getExtraBundle();
        // A missing extra means a standalone topic, which gets the rating row.
        mIsEmbedded = bundle.getBoolean("key_embedded", false);
    }

    /**
     * Replaces the whole topic and refreshes every row, since the row count depends on the
     * subtopic list and on each subtopic's expanded flag.
     */
    public void updateData(@Nullable TopicAsset topicAsset) {

        Debug.v();
        mTopicAsset = topicAsset;
        Debug.v(topicAsset == null ? "null" : topicAsset.getSubTopics().size());
        notifyDataSetChanged();
    }

    // Opens the given topic in a new topic screen
    public static void openTopic(@NonNull Context context, @NonNull TopicAsset topicAsset, int categoryId, int numberOfLevels) {

        Debug.v("topic: %s", topicAsset);
        String topicType = topicAsset.getTopicType();
        boolean isCaseStudyTopic = "Case Study".equals(topicType);

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("topic");
        navigationItemAsset.setResourceId(topicAsset.getId());
        // Case studies carry no level count. Other topics open one level deeper than the screen
        // that links to them, so a link rendered with numberOfLevels 1 opens with 2.
        if (!isCaseStudyTopic) {
            navigationItemAsset.setExtraInt(numberOfLevels + 1);
        }
        // The category id travels as a one-element array.
        navigationItemAsset.setExtraInts(new int[] { categoryId });
        if (topicAsset.getSubTopicPath() != null || isCaseStudyTopic) {

            // Pass the topic itself down so it can be rendered as is.
            navigationItemAsset.setExtraParcelable(topicAsset);
        }
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    /**
     * Returns a highlighted color for the topic, mainly used to render items along the path from
     * parent to child
     *
     * @return A highlighted color for the topic, used to render the topic
     */
    @ColorInt
    private int getHighlightColor() {
        // One fixed color shared by link cards and header rows that lie on the subtopic path.
        return Color.parseColor("#FEF7D2");
    }

    /**
     * Row layout: the root row, then one header per subtopic with a content row right after each
     * expanded one, then the rating row unless embedded. A standalone topic with three subtopics,
     * one of them expanded, has 1 + 1 + 2 + 1 + 1 = 6 rows; embedded, it has 5. getItemViewType
     * and getTopicAsset walk the same layout and must stay in step with this count.
     */
    @Override
    public int getItemCount() {
        // No topic means no rows, which also keeps the position lookups from reading a null topic.
        if (mTopicAsset == null) {
            return 0;
        }

        int size = mIsEmbedded ? 1 : 2;
        for (TopicAsset subTopicAsset : mTopicAsset.getSubTopics()) {

            size += subTopicAsset.isExpanded() ? 2 : 1;
        }
        return size;
    }

    /**
     * Any position past the last subtopic row is the rating row. Embedded topics never reach it
     * because their count stops at the last subtopic row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOPIC_ROOT;
        }

        int index = 0;
        for (TopicAsset subTopicAsset : mTopicAsset.getSubTopics()) {

            index++;
            if (index == position) {
                return TYPE_TOPIC_HEADER;
            }

            if (subTopicAsset.isExpanded()) {

                index++;
                if (index == position) {
                    return TYPE_TOPIC_CONTENT;
                }
            }
        }
        return TYPE_TOPIC_RATING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        Debug.v("viewType: %d", viewType);
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_TOPIC_ROOT: {
                viewHolder = new TopicRootLayout(mLayoutInflater.inflate(R.layout.view_topic_root, parent, false));
                break;
            }
            case TYPE_TOPIC_HEADER: {
                viewHolder = new TopicHeaderLayout(mLayoutInflater.inflate(R.layout.view_topic_header, parent, false));
                break;
            }
            case TYPE_TOPIC_CONTENT: {
                viewHolder = new TopicContentLayout(mLayoutInflater.inflate(R.layout.view_topic_content, parent, false));
                break;
            }
            case TYPE_TOPIC_RATING: {
                viewHolder = new TopicRatingLayout(mLayoutInflater.inflate(R.layout.view_rating, parent, false));
                break;
            }
        }
        mWeakReferenceViewHolders.add(new WeakReference<>(viewHolder));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // All four holder types implement ViewHolderBinder and look up their own data from the
        // position they are bound at.
        Debug.v("position: %d", position);
        ((ViewHolderBinder) holder).bind();
    }

    /**
     * Maps a row to its topic. Position 0 is the root topic, a subtopic's header and content rows
     * both map to that subtopic, and the rating row gives null. Assumes mTopicAsset is set
     * whenever position is above 0.
     */
    @Nullable
    private TopicAsset getTopicAsset(int position) {
        if (position == 0) {
            return mTopicAsset;
        }

        int index = 0;
        for (TopicAsset subTopicAsset : mTopicAsset.getSubTopics()) {

            index++;
            if (index == position) {
                return subTopicAsset;
            }

            if (subTopicAsset.isExpanded()) {

                index++;
                if (index == position) {
                    return subTopicAsset;
                }
            }
        }
        return null;
    }

    /**
     * Returns the collapse or expand icon for the topic card, depending on the action associated with
     * the card.
     *
     * @param context    Context associated with the call, used to get drawable associated with the view.
     * @param topicAsset Topic asset whose view needs to be rendered, used in determining which icon
     *                   will be applied to the drawable.
     * @return Drawable resource associated with the topic.
     */
    private Drawable getTopicHeaderExpandCollapseDrawable(@NonNull Context context, @NonNull TopicAsset topicAsset) {

        // Get a different graphic for 'Case Study' topics.
        boolean isCaseStudy = "Case Study".equals(topicAsset.getTopicType());
        int collapseDrawableResId = isCaseStudy ? R.drawable.topics_case_study_graphic_collapse : R.drawable.topics_graphic_collapse;
        int expandDrawableResId = isCaseStudy ? R.drawable.topics_case_study_graphic_expand : R.drawable.topics_graphic_expand;
        // An expanded topic shows the collapse graphic and a collapsed one the expand graphic.
        int drawableResId = topicAsset.isExpanded() ? collapseDrawableResId : expandDrawableResId;
        return ContextCompat.getDrawable(context, drawableResId);
    }

    /**
     * Returns the icon associated with a topic link rendered in {@link #renderLinks},
     * with a separate icon for 'Case Study' topics.
     *
     * @param context    The context for the view
     * @param topicAsset The topic the link opens; its type decides the icon.
     * @return Drawable resource associated with the topic link for the topic
     */
    private Drawable getTopicLinkDrawable(@NonNull Context context, @NonNull TopicAsset topicAsset) {

        // Get a different graphic for 'Case Study' topics.
        boolean isCaseStudy = "Case Study".equals(topicAsset.getTopicType());
        int drawableResId = isCaseStudy ? R.drawable.topics_case_study_graphic_open : R.drawable.topics_graphic_open;
        return ContextCompat.getDrawable(context, drawableResId);
    }

    /**
     * Returns the typeface associated with a topic link rendered in {@link #renderLinks},
     * normal for case studies and bold for any other topic types.
     *
     * @param topicAsset The topic associated with the view
     * @return Typeface for the topic link text
     */
    private int getTopicLinkTypeface(@NonNull TopicAsset topicAsset) {

        // Get a different typeface for 'Case Study' topics.
        boolean isCaseStudy = "Case Study".equals(topicAsset.getTopicType());
        return isCaseStudy ? Typeface.NORMAL : Typeface.BOLD;
    }

    /**
     * The method populates the links card for the topic. The links are specified in the asset's subtopics.
     * For example, if topic A has topics B and C, the content card of topic A will display a link to B and C topics.
     *
     * @param context             Context associated with the call, used to get the LayoutInflater to inflate the child views.
     * @param topicContentLayout  View holder that binds the links view.
     * @param topicAsset          Topic asset to whose subtopic and content need to displayed.
     * @param numberOfLevels     Levels of expansion. Clicking on a subtopic will open nested topic in a new instance.
     */
    private void renderLinks(@Nullable Context context, @Nullable TopicContentLayout topicContentLayout,
                             @Nullable TopicAsset topicAsset, int numberOfLevels) {

        Debug.v();
        // With nothing to show, the container stays as the caller left it; TopicContentLayout.bind
        // hides it beforehand.
        if (context == null || topicContentLayout == null || topicAsset == null || CollectionUtils.isEmpty(topicAsset.getSubTopics())) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Clearing first keeps links from piling up when the same holder is rendered again, for
        // example after the background load finishes.
        topicContentLayout.linksContainer.removeAllViews();
        topicContentLayout.linksContainer.setVisibility(View.VISIBLE);
        // Ids of the subtopics on the selected path, used to highlight the links that lead toward
        // it.
        ArrayList<Integer> topicsOnPath = TopicAsset.getPathAsList(topicAsset.getSubTopicPath());
        for (TopicAsset subTopicAsset : topicAsset.getSubTopics()) {

            View linkItemView = inflater.inflate(R.layout.view_topic_link, topicContentLayout.linksContainer, false);
            ContentSmartView linkView = linkItemView.findViewById(R.id.link_title);
            String title = subTopicAsset.getTitle();
            if (TextUtils.isEmpty(title)) {
                linkView.setVisibility(View.GONE);

            } else {
                linkView.setVisibility(View.VISIBLE);
                linkView.setTextTypeFace(getTopicLinkTypeface(subTopicAsset));
                linkView.setContent(subTopicAsset, title, "title");
                linkView.setContentDescription(String.valueOf(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)));

                // The link view itself is not clickable, clicks are handled by the card.
                linkView.setClickable(false);
            }

            // Highlight any topic on the path from root to child so user will have a sense of direction.
            CardView linkCard = linkItemView.findViewById(R.id.topic_link_card);
            int highlightColor = topicsOnPath.contains(subTopicAsset.getId()) ? getHighlightColor() : ContextCompat.getColor(context, R.color.white);
            linkCard.setBackgroundColor(highlightColor);
            // getSubTopics() is only reached when the content is empty; LinksLoader loads
            // subtopics for exactly those subtopics.
            if ((TextUtils.isEmpty(subTopicAsset.getContent()) && subTopicAsset.getSubTopics().isEmpty())) {

                // Links with nothing to open get neither elevation nor graphic.
                linkCard.setElevation(0);
                linkItemView.findViewById(R.id.graphic).setVisibility(View.GONE);

            } else {
                // Opens the subtopic in a new topic screen under the parent's category, passing
                // the current level count on to openTopic.
                View.OnClickListener listener = clickedView -> openTopic(context, subTopicAsset, topicAsset.getCategoryId(), numberOfLevels);

                // Assign the click listener to both the parent as well as the child views for accessibility.
                View webView = linkView.getRenderedView();
                if (webView instanceof ContentWebView) {

                    ((ContentWebView) webView).setOnClickListener(listener);
                }

                ImageView graphicView = linkItemView.findViewById(R.id.graphic);
                graphicView.setImageDrawable(getTopicLinkDrawable(context, subTopicAsset));
                linkItemView.setOnClickListener(listener);
            }
            topicContentLayout.linksContainer.addView(linkItemView);
        }
    }

    /**
     * Toggles the subtopic header at the given position. The flag must change before the
     * notifications, because getItemCount and getItemViewType read it to place the content row at
     * position + 1.
     */
    private void expandOrCollapseView(int position, @Nullable TopicAsset topicAsset) {
        if (topicAsset != null) {
            // Toggle the header; its content row follows right after it.
            boolean isExpanded = topicAsset.isExpanded();
            Debug.v("position: %d, expanded: %b", position, isExpanded);

            // expand or collapse the container of the header card view
            topicAsset.setExpanded(!isExpanded);
            // Rebinding the header updates its typeface, divider and expand/collapse graphic.
            notifyItemChanged(position);

            if (isExpanded) {
                // Remove the content row of the collapsed header.
                notifyItemRangeRemoved(position + 1, 1);
            } else {
                notifyItemRangeInserted(position + 1, 1);
                // The callback fires only on expand, after the content row has been announced.
                mUiUpdate.onSubtopicExpand(topicAsset);
            }
        }
    }

    private class TopicRootLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ContentSmartView titleSmartView;

        ContentSmartView contentSmartView;

        View imageNote;

        View imageBookmark;

        AssetAssociationFlexboxLayout associationsHolderView;

        TopicRootLayout(View itemView) {
            super(itemView);
            titleSmartView = itemView.findViewById(R.id.title);
            contentSmartView = itemView.findViewById(R.id.content);
            imageNote = itemView.findViewById(R.id.image_note);
            imageBookmark = itemView.findViewById(R.id.image_bookmark);
            associationsHolderView = itemView.findViewById(R.id.associations_holder);
        }

        @Override
        public void bind() {
            Debug.v();
            // Position 0 always resolves to mTopicAsset.
            TopicAsset topicAsset = getTopicAsset(getBindingAdapterPosition());
            if (topicAsset != null) {
                String title = topicAsset.getTitle();
                String topicType = topicAsset.getTopicType();

                // Render the title only for root level topics or case studies
                boolean isRootLevelTopic = topicAsset.getParentId() == 0;
                if (TextUtils.isEmpty(title) || (!isRootLevelTopic && !"Case Study".equals(topicType))) {
                    titleSmartView.setVisibility(View.GONE);

                } else {
                    titleSmartView.setVisibility(View.VISIBLE);
                    titleSmartView.setContent(topicAsset, title, "title");
                    titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)));

                    // Make title for the 'Reference' topic type stand out
                    if ("Reference".equals(topicType)) {
                        titleSmartView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));
                    }

                    // Remove the top padding of the title in learning modules
                    if (NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
                        titleSmartView.setPadding(titleSmartView.getPaddingLeft(), 0, titleSmartView.getPaddingRight(), titleSmartView.getPaddingBottom());
                    }
                }

                // Render the content on top level topics
                String content = topicAsset.getContent();
                if (TextUtils.isEmpty(content)) {
                    contentSmartView.setVisibility(View.GONE);

                } else {
                    contentSmartView.setVisibility(View.VISIBLE);
                    contentSmartView.setContent(topicAsset, content, "content");
                    contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)));
                }

                // Both buttons start hidden; the UiUpdate callback receives them and decides what
                // to show.
                imageBookmark.setVisibility(View.GONE);
                imageNote.setVisibility(View.GONE);
                mUiUpdate.onViewReady("create_bookmark", imageBookmark);
                mUiUpdate.onViewReady("create_note", imageNote);

                associationsHolderView.setAssociations(topicAsset.getAssetAssociables(), "content", topicAsset.getId(), null);
            }
        }
    }

    private class TopicHeaderLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ContentSmartView titleSmartView;

        ImageView graphic;

        View divider;

        TopicHeaderLayout(View itemView) {
            super(itemView);
            titleSmartView = itemView.findViewById(R.id.title);
            titleSmartView.setClickable(false);
            graphic = itemView.findViewById(R.id.graphic);
            divider = itemView.findViewById(R.id.divider);
        }

        @Override
        public void bind() {
            Debug.v();
            // The click listener reads the position at click time, since rows above can shift.
            int position = getBindingAdapterPosition();
            TopicAsset topicAsset = getTopicAsset(position);
            if (topicAsset != null) {
                String title = topicAsset.getTitle();
                if (TextUtils.isEmpty(title)) {
                    titleSmartView.setVisibility(View.GONE);

                } else {
                    titleSmartView.setVisibility(View.VISIBLE);
                    // Bold while expanded, normal while collapsed, matching the graphic.
                    titleSmartView.setTextTypeFace(topicAsset.isExpanded() ? Typeface.BOLD : Typeface.NORMAL);
                    titleSmartView.setContent(topicAsset, title, "title");
                    titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)));
                }

                // Hide the divider if the topic is expanded, show the divider only for collapsed topics
                int visibility = topicAsset.isExpanded() ? View.GONE : View.VISIBLE;
                divider.setVisibility(visibility);

                // Also show the appropriate collapse/expand icon with the title for topics
                graphic.setImageDrawable(getTopicHeaderExpandCollapseDrawable(mContext, topicAsset));

                // Expand the topic on click event, the click should work on the whitespace as well as the link
                View.OnClickListener listener = view -> expandOrCollapseView(getBindingAdapterPosition(), topicAsset);
                itemView.setOnClickListener(listener);

                // Assign the click listener to both the parent as well as the child views for accessibility.
                View webView = titleSmartView.getRenderedView();
                if (webView instanceof ContentWebView) {

                    ((ContentWebView) webView).setOnClickListener(listener);
                }

                // Change the container background to indicate the path from the root to the current item
                itemView.setBackgroundColor(TopicAsset.getPathAsList(topicAsset.getSubTopicPath()).size() != 0 ? getHighlightColor() : Color.TRANSPARENT);
            }
        }
    }

    private class TopicContentLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ContentSmartView contentSmartView;

        ViewGroup linksContainer;

        AssetAssociationFlexboxLayout associationsHolderView;

        TopicContentLayout(View itemView) {
            super(itemView);
            contentSmartView = itemView.findViewById(R.id.content);
            linksContainer = itemView.findViewById(R.id.links_container);
            associationsHolderView = itemView.findViewById(R.id.associations_holder);
        }

        @Override
        public void bind() {
            Debug.v();
            TopicAsset topicAsset = getTopicAsset(getBindingAdapterPosition());
            if (topicAsset != null) {
                String content = topicAsset.getContent();
                if (TextUtils.isEmpty(content)) {
                    contentSmartView.setVisibility(View.GONE);

                } else {
                    contentSmartView.setVisibility(View.VISIBLE);
                    contentSmartView.setContent(topicAsset, content, "content");
                    contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)));
                }

                // Reset before loading so a reused holder does not show links of the topic it
                // showed before; renderLinks makes the container visible again only when there are
                // links.
                linksContainer.removeAllViews();
                linksContainer.setVisibility(View.GONE);
                // The level count comes from this screen's navigation item and is passed unchanged
                // to each link.
                int numberOfLevels = mNavigationItemAsset.getExtraInt();
                // Subtopics already on the asset, including those stored by an earlier LinksLoader
                // run for this topic, are rendered at once without a thread.
                if (topicAsset.getSubTopics() != null) {
                    renderLinks(mContext, this, topicAsset, numberOfLevels);

                } else {
                    // Load the links to topics on this layout in background. The thread checks the
                    // view tag to see if it should be updated. This check is needed because view holder
                    // is reused.
                    LinkRequest linkRequest = new LinkRequest(mContext, topicAsset, this, numberOfLevels);
                    // The tag is set before the thread starts, so a later bind of this holder
                    // replaces it and the older request's result is dropped.
                    itemView.setTag(linkRequest);
                    LinksLoader loader = new LinksLoader(linkRequest);
                    loader.start();
                }
                associationsHolderView.setAssociations(topicAsset.getAssetAssociables(), "content", topicAsset.getId(), null);
            }
        }
    }

    private class TopicRatingLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView upvote, downvote;

        TopicRatingLayout(View itemView) {
            super(itemView);
            upvote = itemView.findViewById(R.id.upvote);
            downvote = itemView.findViewById(R.id.downvote);
        }

        /**
         * Ratings apply to the root topic, not a subtopic. A null rating means the rating was
         * removed and is tracked as a removal event.
         */
        private void saveRating(@Nullable Integer rating, int ratedResId) {
            Debug.v("Save rating %s to topic id %d", rating, mTopicAsset.getId());

            // Save the rating state locally.
            AssetHelper.saveRatingState(mContext, mTopicAsset, "updown", rating);

            // Track the rating event.
            HashMap<String, String> properties = new HashMap<>();
            properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(mTopicAsset.getId()));
            properties.put(mContext.getString(R.string.property_asset_title), mTopicAsset.getTitle());
            properties.put(mContext.getString(R.string.property_asset_type), mContext.getString(R.string.value_topic));
            // A category id of 0 is recorded as no category.
            properties.put(mContext.getString(R.string.property_category_id), (mTopicAsset.getCategoryId() != 0
                    ? String.valueOf(mTopicAsset.getCategoryId()) : null));
            properties.put(mContext.getString(R.string.property_category_name), mTopicAsset.getCategoryName());
            properties.put(mContext.getString(R.string.property_rated), mContext.getString(ratedResId));
            Analytics.getInstance().trackEvent(rating != null ? R.string.event_rated_asset : R.string.event_removed_asset_rating, properties);
        }

        private void updateRatingUI(@Nullable Integer rating) {
            // 1 is an up vote, 0 a down vote and null no vote, so at most one button is selected.
            upvote.setSelected(rating != null && rating == 1);
            downvote.setSelected(rating != null && rating == 0);
        }

        @Override
        public void bind() {
            // Shows the stored rating of the root topic.
            updateRatingUI(mTopicAsset.getRatingState().getRating());
            upvote.setOnClickListener(view -> {
                // Tapping a selected button clears the rating; tapping an unselected one sets it
                // and unselects the other. The UI updates before the rating is saved.
                Integer rating = !upvote.isSelected() ? 1 : null;
                updateRatingUI(rating);
                saveRating(rating, R.string.value_upvote);
            });
            downvote.setOnClickListener(view -> {
                Integer rating = !downvote.isSelected() ? 0 : null;
                updateRatingUI(rating);
                saveRating(rating, R.string.value_downvote);
            });
        }
    }

    /**
     * Loads a topic's subtopics off the main thread and renders the links back on the thread that
     * created the loader.
     */
    private class LinksLoader extends Thread {

        LinkRequest linkRequest;

        Handler handler;

        LinksLoader(@NonNull LinkRequest linkRequest) {
            this.linkRequest = linkRequest;
            // The Handler is bound to the looper of the thread that constructs the loader, which
            // is the thread running bind, so the post runs renderLinks there.
            handler = new Handler();
        }

        @Override
        public void run() {

            // Load the subtopics on a background thread.
            Debug.v();
            // The loaded subtopics are kept on the asset, so a later bind finds them and renders
            // directly.
            linkRequest.topicAsset.setSubTopics(AssetHelper.loadTopicAssetSubtopics(linkRequest.context, linkRequest.topicAsset.getId()));

            // For the first level of links, also check at least one level deep (for child links)
            for (TopicAsset subTopicAsset : linkRequest.topicAsset.getSubTopics()) {

                // Subtopics without content get their own subtopics loaded, so renderLinks can
                // tell whether a link has anything to open.
                if (TextUtils.isEmpty(subTopicAsset.getContent())) {
                    subTopicAsset.setSubTopics(AssetHelper.loadTopicAssetSubtopics(linkRequest.context, subTopicAsset.getId()));
                }
            }

            // Update the UI only if the view holder still belongs to this request when the post
            // runs, otherwise it could reflect stale information.
            handler.post(() -> {
                // The tag is compared by identity, so even a newer request for the same topic
                // makes this one stale.
                if (linkRequest == linkRequest.topicContentLayout.itemView.getTag()) {
                    renderLinks(linkRequest.context, linkRequest.topicContentLayout, linkRequest.topicAsset, linkRequest.numberOfLevels);
                }
            });
        }
    }

    /**
     * Everything one background link load needs, kept together and stored as the holder's tag.
     */
    private class LinkRequest {

        Context context;

        TopicAsset topicAsset;

        int numberOfLevels;

        TopicContentLayout topicContentLayout;

        LinkRequest(@NonNull Context context, @NonNull TopicAsset topicAsset, @NonNull TopicContentLayout topicContentLayout, int numberOfLevels) {
            this.context = context;
            this.topicAsset = topicAsset;
            this.topicContentLayout = topicContentLayout;
            this.numberOfLevels = numberOfLevels;
        }

        @Override
        public boolean equals(Object object) {

            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }

            LinkRequest linkRequest = (LinkRequest) object;
            // Two requests are equal when they are for the same topic id; the staleness check in
            // LinksLoader uses == and does not go through this.
            return Objects.equals(topicAsset.getId(), linkRequest.topicAsset.getId());
        }

        @Override
        public int hashCode() {
            return Objects.hash(topicAsset.getId());
        }
    }

    /**
     * Callbacks for UI events of the topic views.
     */
    public interface UiUpdate {

        // Called after a subtopic has been expanded and its content row inserted.
        void onSubtopicExpand(@NonNull TopicAsset topicAsset);

        // An accessibility view is available for assigning content description. The key is set to
        // specify which action is currently being accessed.
        void onViewReady(@NonNull String key, @Nullable View view);
    }
}
