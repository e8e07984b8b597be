package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.GregorianCalendar;

/**
 * Important dates account screen: "exam_date" asks the estimated test date, "grad_date" and
 * "grad_status" the expected graduation date. Continue stores the date on the user (the user
 * row's upload sends it to the backend), Skip goes on without one. The splash waits for
 * "exam_date" and "grad_date" (request 78); "grad_status" starts with no request, so it goes on
 * to home itself.
 */
public class ImportantDatesFragment extends BaseUserAccountFragment {
    private DatePicker mDatePicker;

    public static ImportantDatesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new ImportantDatesFragment(), navigationItemAsset);
    }

    private boolean isTestDate() {
        return "exam_date".equals(mNavigationItemAsset.getNavigationDestination());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView title = createNavigationItemNameView();
        title.setText(isTestDate() ? R.string.important_dates_test : R.string.important_dates_graduation);
        layout.addView(title);
        mDatePicker = new DatePicker(mContext);
        layout.addView(mDatePicker);
        for (int text : new int[]{R.string.continue_label, R.string.skip}) {
            final Button button = new Button(mContext);
            button.setText(text);
            button.setOnClickListener(view -> done(text == R.string.continue_label));
            layout.addView(button);
        }
        mView = layout;
        return mView;
    }

    /**
     * Continue (save) or Skip; Back goes on as Skip does.
     */
    public void done(boolean save) {
        if (save) {
            final UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
            final long date = new GregorianCalendar(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth()).getTimeInMillis();
            if (isTestDate()) {
                user.setEstimatedTestDate(date);
            } else {
                user.setExpectedGraduationDate(date);
            }
            mContext.getContentResolver().update(DatabaseContract.Users.CONTENT_URI, user.getContentValues(), "id=?",
                    new String[]{String.valueOf(user.getId())});
        }
        final Activity activity = requireActivity();
        if ("grad_status".equals(mNavigationItemAsset.getNavigationDestination())) {
            FragmentFactory.startHomeActivity(activity, activity.getIntent(), null, null);
        }
        activity.finish();
    }
}
