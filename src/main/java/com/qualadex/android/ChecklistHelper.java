package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The user's onboarding checklists. Checklist states live in the database and on the backend;
 * until those are in place the calls are only logged.
 */
public final class ChecklistHelper {

    private ChecklistHelper() {
    }

    /**
     * Starts a checklist state for the user's checklist of the given classification (e.g.
     * "Onboarding", "AddOn"), unless it already has one.
     */
    public static void createNewClassificationChecklistState(@NonNull Context context, @NonNull String checklistClassification) {
        Debug.v("checklistClassification: %s", checklistClassification);
    }

    /**
     * Marks the checklist item with this action done.
     */
    public static void completedChecklistAction(@NonNull Context context, @NonNull String action) {
        Debug.v("action: %s", action);
    }

    /**
     * Reports progress on a counted checklist item, such as answered questions.
     */
    public static void completedChecklistAction(@NonNull Context context, @NonNull String action, int count) {
        Debug.v("action: %s, count: %d", action, count);
    }
}
