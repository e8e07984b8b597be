package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.transitions.Banner;

/**
 * Transition messages, which move users of this app to another product. They come from the
 * backend; until that is in place there is none, so no banner shows.
 */
public class TransitionHelper {

    private static TransitionHelper sInstance;

    private TransitionHelper() {
    }

    @NonNull
    public static synchronized TransitionHelper getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new TransitionHelper();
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
        return null;
    }
}
