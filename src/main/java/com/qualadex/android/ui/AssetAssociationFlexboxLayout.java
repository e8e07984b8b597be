package com.qualadex.android.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.adapter.TopicAdapter;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapping row of chips, one per asset associated with a field of an asset (for example the
 * rationale of a question). A tap opens the associated asset; the listener is told first.
 */
public class AssetAssociationFlexboxLayout extends ChipGroup {

    public interface OnAssociationClickListener {
        void onAssociationClick(@NonNull AssetAssociable assetAssociable);
    }

    public AssetAssociationFlexboxLayout(@NonNull Context context) {
        this(context, null);
    }

    public AssetAssociationFlexboxLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    /**
     * Shows the associations of the asset's field; hides the layout when there are none.
     */
    public void setAssociations(@Nullable List<? extends AssetAssociable> associables,
                                @NonNull String fieldName,
                                int assetId,
                                @Nullable OnAssociationClickListener listener) {
        Debug.v("field: %s, assetId: %d, associations: %d", fieldName, assetId, associables == null ? 0 : associables.size());

        removeAllViews();
        if (associables == null || associables.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }

        for (AssetAssociable associable : associables) {
            Chip chip = new Chip(getContext());
            chip.setText(associable.getDisplayTitle());
            chip.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onAssociationClick(associable);
                }
                openAssociation(associables, associable);
            });
            addView(chip);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Attachments and decks open in the asset description screen, among the other associations of
     * that kind; topics open in a topic screen.
     */
    private void openAssociation(@NonNull List<? extends AssetAssociable> associables, @NonNull AssetAssociable associable) {
        if (!(getContext() instanceof Activity)) {
            return;
        }

        if (associable instanceof AssetDescription) {
            ArrayList<AssetDescription> assetDescriptions = new ArrayList<>();
            for (AssetAssociable item : associables) {
                if (item instanceof AssetDescription) {
                    assetDescriptions.add((AssetDescription) item);
                }
            }
            FragmentFactory.startAssetDescriptionActivity(getContext(), assetDescriptions, assetDescriptions.indexOf(associable));

        } else if (associable instanceof TopicAsset) {
            TopicAsset topicAsset = (TopicAsset) associable;
            TopicAdapter.openTopic(getContext(), topicAsset, topicAsset.getCategoryId(), 0);
        }
    }
}
