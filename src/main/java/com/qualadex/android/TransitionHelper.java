package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.transitions.Banner;

/**
 * Transition messages, which move users of this app to another product. The dashboard banner is
 * the JSON of the product var "transition_banner"; without it no banner shows.
 */
public class TransitionHelper {

    private static TransitionHelper sInstance;

    private final Context mContext;

    private TransitionHelper(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    @NonNull
    public static synchronized TransitionHelper getInstance(@NonNull Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new TransitionHelper(context);
        }
        return sInstance;
    }

    /**
     * @return whether the transition banner should be on the dashboard
     */
    public boolean checkForTransitionBanner() {
        Debug.v();
        return getTransitionBanner() != null;
    }

    @Nullable
    public Banner getTransitionBanner() {
        Debug.v();
        return AssetFactory.createAssetFromResponse(Banner.class, AssetHelper.loadProductVar(mContext, "transition_banner", null));
    }
}
