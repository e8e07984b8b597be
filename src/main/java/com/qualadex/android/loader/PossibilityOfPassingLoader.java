package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Loads the possibility-of-passing estimate for the dashboard widget from the active user's
 * answered questions: the share answered correctly. It is locked while an upgrade is available.
 * It loads again each time it starts, so answers given since count.
 */
public class PossibilityOfPassingLoader extends AsyncTaskLoader<PossibilityOfPassingLoader.Data> {

    private static final String KEY_TERMS_ACCEPTED = "possibility_of_passing_terms_accepted";

    /**
     * The user's study statistics the estimate is made from.
     */
    public static class PossibilityOfPassingState {
        private int mQuestionsAnswered;
        private int mQuestionsCorrect;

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
            final PossibilityOfPassingState state = possibilityOfPassingState;
            percentage = state == null || state.mQuestionsAnswered == 0 ? 0 : state.mQuestionsCorrect * 100 / state.mQuestionsAnswered;
        }
    }

    public PossibilityOfPassingLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @NonNull
    @Override
    public Data loadInBackground() {
        Debug.v();
        final Context context = getContext();
        final PossibilityOfPassingState state = new PossibilityOfPassingState();
        try (Cursor cursor = context.getContentResolver().query(DatabaseContract.FlashcardStates.CONTENT_URI, new String[]{"correct"},
                "user_id=? AND correct IS NOT NULL", new String[]{String.valueOf(UserHelper.getActiveUser(context))}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                state.mQuestionsAnswered++;
                state.mQuestionsCorrect += cursor.getInt(0);
            }
        }
        final Data data = new Data();
        data.possibilityOfPassingState = state;
        data.locked = UserHelper.getUpgradeStatus(context).status == UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE;
        data.type = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_TERMS_ACCEPTED, false) ? 3
                : state.mQuestionsAnswered > 0 ? 2 : 1;
        data.detailInfo = context.getString(R.string.possibility_of_passing_detail, state.mQuestionsAnswered);
        if (data.type == 3) {
            data.setupForUI(context);
        }
        return data;
    }
}
