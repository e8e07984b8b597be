/*
 * Dialog that inflates whatever layout the caller passes and fills its optional text, count and
 * button views from loader data kept on this instance. newInstance is the only path that sets
 * mData and mNotification: it assigns them straight to fields, and it puts only the layout id in
 * the arguments. When the dialog is re-created, the layout survives but the data does not, so
 * onCreate dismisses the dialog and onViewCreated leaves the views unfilled. The button closes the
 * dialog and then, if a notification was given, passes the same data to its showStatsDialog.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.PossibilityOfPassingLoader;

/**
 * Shows the possibility-of-passing message or stats layout for the widget's data. The message's
 * button hands over to the next step, when there is one.
 */
public class PossibilityOfPassingDialog extends DialogFragment {

    /**
     * Arguments key for the layout resource id; an int fits in the Bundle, so unlike the data it
     * outlives re-creation.
     */
    private static final String ARGS_LAYOUT = "args_layout";

    /**
     * Not parcelable, so kept only on this instance; a re-created dialog closes itself.
     */
    @Nullable
    private PossibilityOfPassingLoader.Data mData;
    /**
     * Optional target for the button; when null, the button only closes the dialog.
     */
    @Nullable
    private WidgetPossibilityOfPassingFragment.Notification mNotification;

    public static PossibilityOfPassingDialog newInstance(@NonNull PossibilityOfPassingLoader.Data data,
                                                         @LayoutRes int layoutRes,
                                                         @Nullable WidgetPossibilityOfPassingFragment.Notification notification) {
        final PossibilityOfPassingDialog dialog = new PossibilityOfPassingDialog();
        final Bundle arguments = new Bundle();
        arguments.putInt(ARGS_LAYOUT, layoutRes);
        dialog.setArguments(arguments);
        dialog.mData = data;
        dialog.mNotification = notification;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mData == null) {
            Debug.v("No data after re-creation");
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(requireArguments().getInt(ARGS_LAYOUT), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Same null case as onCreate: the view can still be built for a dismissed re-created
        // dialog, and nothing here may read mData then.
        if (mData == null) {
            return;
        }

        // Every view is looked up and checked, so a layout that lacks text, count or button skips
        // that part instead of failing.
        final TextView text = view.findViewById(R.id.text);
        if (text != null) {
            text.setText(mData.detailInfo);
        }
        final TextView count = view.findViewById(R.id.count);
        if (count != null) {
            // The percentage is formatted through the value_percent string resource.
            count.setText(getString(R.string.value_percent, mData.percentage));
        }
        final View button = view.findViewById(R.id.button);
        if (button != null) {
            button.setOnClickListener(v -> {
                final PossibilityOfPassingLoader.Data data = mData;
                final WidgetPossibilityOfPassingFragment.Notification notification = mNotification;
                // The dialog closes first, and the stats dialog is requested after that with the
                // data captured just before.
                dismiss();
                if (notification != null) {
                    notification.showStatsDialog(data);
                }
            });
        }
    }
}
