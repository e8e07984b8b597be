package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public final class HapticFeedbackHelper {

    private HapticFeedbackHelper() {
    }

    /**
     * Performs the feedback on the window of the activity. Other contexts have no window, so
     * nothing happens for them.
     *
     * @param feedbackConstant one of the HapticFeedbackConstants values
     */
    public static void performHapticFeedback(@NonNull Context context, int feedbackConstant) {
        Debug.v("feedbackConstant: %d", feedbackConstant);
        if (context instanceof Activity && ((Activity) context).getWindow() != null) {
            ((Activity) context).getWindow().getDecorView().performHapticFeedback(feedbackConstant);
        }
    }
}
