package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

/**
 * Onboarding tours: a few steps, each a bubble under a view of the screen, shown once. A tour is
 * on until its last step has been shown.
 */
public final class TourHelper {

    private static final String PREF_TOUR_COMPLETED = "tour_completed_";
    private static final String PREF_TOUR_STEP_SHOWN = "tour_step_shown_";

    private TourHelper() {
    }

    /**
     * @param id the resource the tour would run on
     */
    public static boolean isTourEnabled(@NonNull Context context, @NonNull String tourName, int id) {
        boolean enabled = !getPreferences(context).getBoolean(PREF_TOUR_COMPLETED + tourName, false);
        Debug.v("tourName: %s, id: %d, enabled: %b", tourName, id, enabled);
        return enabled;
    }

    /**
     * Shows the step once, as a bubble under its anchor view.
     *
     * @param anchorView    the view to show the step under, or null to find it by anchorViewTag
     * @param anchorViewTag the tag of the anchor view in the activity's window
     * @param lastStep      whether this step ends the tour
     */
    public static void checkForTour(@NonNull Context context, @NonNull String tourName, @NonNull String title,
                                    @NonNull String text, @Nullable View anchorView, @Nullable String anchorViewTag,
                                    boolean lastStep, int step) {
        Debug.v("tourName: %s, step: %d", tourName, step);

        SharedPreferences preferences = getPreferences(context);
        String stepKey = PREF_TOUR_STEP_SHOWN + tourName + "_" + step;
        if (!isTourEnabled(context, tourName, 0) || preferences.getBoolean(stepKey, false)) {
            return;
        }

        View anchor = anchorView;
        if (anchor == null && context instanceof Activity && ((Activity) context).getWindow() != null) {
            anchor = ((Activity) context).getWindow().getDecorView().findViewWithTag(anchorViewTag);
        }
        if (anchor == null) {
            Debug.v("No anchor view");
            return;
        }

        SharedPreferences.Editor editor = preferences.edit().putBoolean(stepKey, true);
        if (lastStep) {
            editor.putBoolean(PREF_TOUR_COMPLETED + tourName, true);
        }
        editor.apply();

        final View finalAnchor = anchor;
        // The anchor may not be attached to its window yet when a screen is being set up.
        anchor.post(() -> {
            if (finalAnchor.isAttachedToWindow()) {
                View content = LayoutInflater.from(context).inflate(R.layout.popup_tour_step, null);
                ((TextView) content.findViewById(R.id.title)).setText(title);
                ((TextView) content.findViewById(R.id.text)).setText(text);

                PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                content.setOnClickListener(v -> popupWindow.dismiss());
                popupWindow.showAsDropDown(finalAnchor);
            }
        });
    }

    private static SharedPreferences getPreferences(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
