/*
 * Draws the host activity's current asset and passes taps back to the host, which owns the asset
 * list, the index and the ratings. Each change the host reports (index, rating, views or content
 * source) calls updateView, which rebuilds every part of the screen from the host's state. The
 * fragment therefore keeps no asset state of its own. Without a host implementing
 * AssetDescriptionHostNotifications, taps do nothing and nothing is drawn.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetDescriptionChildNotifications;
import com.qualadex.android.AssetDescriptionHostNotifications;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AssetViewAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Rateable;

/**
 * Describes the host's current asset (deck or attachment): title, description, source and views,
 * with its up/down rating, a deck's cards (a tap opens one) and the way to the previous and next
 * asset.
 */
public class AssetDescriptionFragment extends BaseFragment implements AssetDescriptionChildNotifications {

    public static AssetDescriptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        final AssetDescriptionFragment fragment = new AssetDescriptionFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    private AssetDescriptionHostNotifications getDescriptionHost() {
        // Returns null when the fragment is detached or the activity is not a host; callers then
        // return without doing anything.
        return getActivity() instanceof AssetDescriptionHostNotifications ? (AssetDescriptionHostNotifications) getActivity() : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in mView so updateView can find its child views when later
        // notifications arrive.
        mView = inflater.inflate(R.layout.fragment_asset_description, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.btn_previous).setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        view.findViewById(R.id.upvote).setOnClickListener(this);
        view.findViewById(R.id.downvote).setOnClickListener(this);
        // Draws the current asset at once; updateView does not use its argument, so 0 is only a
        // placeholder value.
        updateView(0);
    }

    @Override
    public void onClick(View view) {
        final AssetDescriptionHostNotifications host = getDescriptionHost();
        if (host == null) {
            return;
        }
        final int id = view.getId();
        // updateView disables the buttons at the ends of the list, so these taps move only within
        // its range.
        if (id == R.id.btn_previous) {
            host.setCurrentIndex(host.getCurrentIndex() - 1);
        } else if (id == R.id.btn_next) {
            host.setCurrentIndex(host.getCurrentIndex() + 1);
        } else if (id == R.id.upvote) {
            // A second tap on the chosen vote clears it.
            host.saveRating(view.isSelected() ? null : 1, R.string.value_upvote);
        } else if (id == R.id.downvote) {
            // 1 means an upvote and 0 a downvote, the same values updateView uses to select the
            // buttons.
            host.saveRating(view.isSelected() ? null : 0, R.string.value_downvote);
        }
    }

    @Override
    public void updateView(int change) {
        final AssetDescriptionHostNotifications host = getDescriptionHost();
        // Notifications can arrive before the view is created or after detach, so these guards
        // make the method do nothing then.
        if (!isAdded() || mView == null || host == null || host.getAllAssets().isEmpty()) {
            return;
        }
        final AssetDescription asset = host.getCurrentAsset();

        ((TextView) mView.findViewById(R.id.title)).setText(asset.getDisplayTitle());
        // A null or empty description clears the text instead of being parsed as HTML.
        final String description = asset.getDescription();
        ((TextView) mView.findViewById(R.id.description)).setText(TextUtils.isEmpty(description)
                ? null : Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));

        final TextView contentSource = mView.findViewById(R.id.content_source);
        final ContentSourceAsset contentSourceAsset = asset.getContentSourceAsset();
        // The source line appears only for a source with a name; GONE also removes the space it
        // takes.
        if (contentSourceAsset != null && !TextUtils.isEmpty(contentSourceAsset.getName())) {
            contentSource.setText(getString(R.string.content_source_x, contentSourceAsset.getName()));
            contentSource.setVisibility(View.VISIBLE);
        } else {
            contentSource.setVisibility(View.GONE);
        }

        final TextView views = mView.findViewById(R.id.views);
        final AssetViewAsset assetViewAsset = asset.getAssetViewAsset();
        // The views line is hidden when the asset has no view data.
        if (assetViewAsset != null) {
            views.setText(getString(R.string.views_x, assetViewAsset.getViews()));
            views.setVisibility(View.VISIBLE);
        } else {
            views.setVisibility(View.GONE);
        }

        final View rating = mView.findViewById(R.id.rating);
        if (asset instanceof Rateable) {
            // A null rating selects neither button. For example, rating 1 selects only upvote,
            // which lets a second upvote tap in onClick clear the vote.
            final Integer value = ((Rateable) asset).getRatingState().getRating();
            mView.findViewById(R.id.upvote).setSelected(value != null && value == 1);
            mView.findViewById(R.id.downvote).setSelected(value != null && value == 0);
            rating.setVisibility(View.VISIBLE);
        } else {
            rating.setVisibility(View.GONE);
        }

        final ViewGroup cards = mView.findViewById(R.id.cards);
        // The card rows are rebuilt from scratch on each update, so rows from a previous asset do
        // not remain.
        cards.removeAllViews();
        if (asset instanceof DeckAsset) {
            for (AssetAssociable card : ((DeckAsset) asset).getCards()) {
                final TextView cardView = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, cards, false);
                cardView.setText(card.getDisplayTitle());
                // The lambda captures this row's card, and requireActivity is called only when the
                // row is tapped.
                cardView.setOnClickListener(view -> Utils.openCardAsset(requireActivity(), card));
                cards.addView(cardView);
            }
        }

        // The position is shown 1-based. For example, index 2 of 5 assets reads 3 of 5, with both
        // buttons enabled; at index 4, next is hidden.
        final int index = host.getCurrentIndex();
        final int count = host.getAllAssets().size();
        ((TextView) mView.findViewById(R.id.position)).setText(getString(R.string.x_of_y, index + 1, count));
        setNavigationButton(R.id.btn_previous, index > 0);
        setNavigationButton(R.id.btn_next, index < count - 1);
    }

    private void setNavigationButton(int id, boolean enabled) {
        final View button = mView.findViewById(id);
        button.setEnabled(enabled);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift at the
        // ends of the list.
        button.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void assetViewsUpdated() {
        updateView(0);
    }

    @Override
    public void contentSourceUpdated() {
        updateView(0);
    }

    /**
     * The host finishing needs no redraw, so this notification is ignored.
     */
    @Override
    public void notifyFinish() {
    }

    @Override
    public void indexUpdated() {
        updateView(0);
    }

    @Override
    public void ratingUpdated() {
        updateView(0);
    }
}
