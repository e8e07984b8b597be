package com.qualadex.android.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;

/**
 * The image row of a hotspot card, with the user's target and, on the back, the correct one. The
 * targets share the image's parent, whose top left is the image's.
 */
public class HotSpotHolder extends RecyclerView.ViewHolder {

    ImageView hotspotImage;

    ImageView hotspotTarget;

    View hotspotTargetCorrect;

    HotSpotHolder(@NonNull View itemView) {
        super(itemView);
        hotspotImage = itemView.findViewById(R.id.hotspot_image);
        hotspotTarget = itemView.findViewById(R.id.hotspot_target);
        hotspotTargetCorrect = itemView.findViewById(R.id.hotspot_target_correct);
    }
}
