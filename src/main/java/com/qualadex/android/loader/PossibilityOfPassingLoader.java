package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;

/**
 * Loads the possibility-of-passing estimate for the dashboard widget. The user's study statistics
 * behind the estimate are not kept in this form of the app yet, so the data has no detail text,
 * which keeps the widget hidden.
 */
public class PossibilityOfPassingLoader extends AsyncTaskLoader<PossibilityOfPassingLoader.Data> {

    private static final String KEY_TERMS_ACCEPTED = "possibility_of_passing_terms_accepted";

    /**
     * The user's study statistics the estimate is made from.
     */
    public static class PossibilityOfPassingState {
        private int mQuestionsAnswered;

        public int getQuestionsAnswered() {
            return mQuestionsAnswered;
        }
    }

    public static class Data {
        /**
         * 1: the introduction; 2: the first estimate is ready; 3: terms accepted, statistics
         * can be shown.
         */
        public int type;
        /**
         * The estimate needs an upgrade.
         */
        public boolean locked;
        /**
         * Text of the widget card; null hides the widget.
         */
        @Nullable
        public CharSequence detailInfo;
        public int percentage;
        @Nullable
        public PossibilityOfPassingState possibilityOfPassingState;

        public void acceptTerms(@NonNull Context context, boolean accepted) {
            Debug.v("accepted: %b", accepted);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_TERMS_ACCEPTED, accepted).apply();
        }

        public void setupForUI(@NonNull Context context) {
            Debug.v();
            // Without statistics there is nothing to estimate from.
            percentage = 0;
        }
    }

    private Data mData;

    public PossibilityOfPassingLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mData == null) {
            forceLoad();
        }
    }

    @NonNull
    @Override
    public Data loadInBackground() {
        Debug.v();
        final Data data = new Data();
        data.type = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(KEY_TERMS_ACCEPTED, false) ? 3 : 1;
        return mData = data;
    }
}
