package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The user's daily study goal. Goals and daily counts live in the database; until those are in
 * place the check is only logged.
 */
public final class StudyGoalHelper {

    private StudyGoalHelper() {
    }

    /**
     * Called after each answered question, to tell the user once a day that the goal is reached.
     */
    public static void checkStudyGoalCompletedForToday(@NonNull Context context) {
        Debug.v();
    }
}
