/*
 * Dashboard widget that loads a possibility-of-passing result and opens dialogs about it. onCreate
 * starts the loader with the fragment's arguments, onLoadFinished keeps the result in mData and
 * shows or hides the card, and the card's click handler reads mData to pick a path. A locked
 * result opens the upgrade screen; types 1 and 2 open the message dialog, which is handed
 * showStatsDialog as its Notification callback; type 3 opens the stats dialog directly. Clicks
 * that arrive before a result is loaded, or with any other type, do nothing.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.PossibilityOfPassingLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

public class WidgetPossibilityOfPassingFragment extends WidgetBaseFragment {
    /**
     * Loader id shared by onCreate, onCreateLoader and onLoadFinished; any other id is passed to
     * the base class in both callbacks.
     */
    private static final int LOADER_POSSIBILITY_OF_PASSING = 100;

    private TextView mPossibilityOfPassingDetails;
    private ImageView mIcon;

    /**
     * Latest loader result; stays null until the first load finishes, and every click path checks
     * it before use.
     */
    private PossibilityOfPassingLoader.Data mData;

    private void displayDialog(@NonNull PossibilityOfPassingLoader.Data data, @LayoutRes int layoutRes, @Nullable Notification notification) {
        Debug.v();
        final DialogFragment dialog = PossibilityOfPassingDialog.newInstance(data, layoutRes, notification);
        // Shown through the shared fragment manager, tagged with the dialog's simple class name.
        dialog.show(mFragmentManager, dialog.getClass().getSimpleName());
    }

    public static WidgetPossibilityOfPassingFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                                 @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        final WidgetPossibilityOfPassingFragment fragment = new WidgetPossibilityOfPassingFragment();
        WidgetPossibilityOfPassingFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    private void showMessageDialog() {
        Debug.v();

        // The beta-screen event is logged on every call, even when mData is null and no dialog
        // opens.
        Analytics.getInstance().trackEvent(R.string.event_viewed_beta_screen);

        if (mData != null) {
            // this::showStatsDialog fits the Notification interface, so the message dialog is
            // given a way to open the stats dialog for the same data.
            displayDialog(mData, R.layout.fragment_possibility_of_passing_message, this::showStatsDialog);
        }
    }

    private void showStatsDialog(@NonNull PossibilityOfPassingLoader.Data data) {
        Debug.v();

        // Type 2 is the initial calculation.
        if (2 == data.type) {
            data.acceptTerms(mContext, true);

            data.setupForUI(mContext);

            final HashMap<String, String> properties = new HashMap<>();
            properties.put(mContext.getString(R.string.property_number_of_questions),
                    data.possibilityOfPassingState == null ? null : String.valueOf(data.possibilityOfPassingState.getQuestionsAnswered()));
            properties.put(mContext.getString(R.string.property_possibility_percentage),
                    String.valueOf(data.percentage));
            Analytics.getInstance().trackEvent(R.string.event_calculated_initial_score, properties);
        } else {
            // Any other type, for example 1 coming through the message dialog or 3 from a direct
            // click, only logs the score-factors event before the same stats dialog opens.
            Analytics.getInstance().trackEvent(R.string.event_viewed_score_factors_screen);
        }

        displayDialog(data, R.layout.fragment_possibility_of_passing_stats, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The fragment's arguments, set by setArguments in newInstance, become the args passed to
        // onCreateLoader.
        mLoaderManager.initLoader(LOADER_POSSIBILITY_OF_PASSING, getArguments(), this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_POSSIBILITY_OF_PASSING: {
                return new PossibilityOfPassingLoader(mContext, args);
            }
        }

        return super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_possibility_of_passing, container, false);

        // Setup appearance for this fragment.
        setupView(mDashboardWidgetAsset.getWidgetType());

        mPossibilityOfPassingDetails = mView.findViewById(R.id.pop_details);
        mIcon = mView.findViewById(R.id.pop_icon);

        // Clicks are ignored until mData is loaded; locked is checked before type, so a locked
        // type-3 result still goes to the upgrade screen.
        mView.setOnClickListener(view -> {
            if (mData != null) {
                if (mData.locked) {
                    FragmentFactory.showUpgradeScreen(mContext);
                } else if (1 == mData.type || 2 == mData.type) {
                    showMessageDialog();
                } else if (3 == mData.type) {
                    showStatsDialog(mData);
                }
            }
        });

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        final int id = loader.getId();
        Debug.v(id);

        switch (id) {
            case LOADER_POSSIBILITY_OF_PASSING: {
                mData = (PossibilityOfPassingLoader.Data) data;
                // A null result or one with no detailInfo hides the whole widget. Otherwise the
                // widget is shown, and when locked the details text is hidden and the lock icon
                // replaces the arrow.
                if (mData != null && mData.detailInfo != null) {
                    mPossibilityOfPassingDetails.setText(mData.detailInfo);
                    mPossibilityOfPassingDetails.setVisibility(mData.locked ? View.GONE : View.VISIBLE);
                    mIcon.setImageResource(mData.locked ? R.drawable.icon_lock : R.drawable.ic_card_arrow);
                    mView.setVisibility(View.VISIBLE);
                } else {
                    mView.setVisibility(View.GONE);
                }
                break;
            }
            default: {
                super.onLoadFinished(loader, data);
            }
        }
    }

    /**
     * Callback type passed to PossibilityOfPassingDialog.newInstance; in this fragment it is
     * filled by showStatsDialog.
     */
    public interface Notification {
        void showStatsDialog(@NonNull PossibilityOfPassingLoader.Data data);
    }
}
