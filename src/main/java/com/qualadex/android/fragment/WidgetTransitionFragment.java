/*
 * Shows a banner's title in the plain widget layout. newInstance stores the banner in the
 * arguments, and onCreateView reads it back from there each time the view is built, so the title
 * returns when the fragment is recreated.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.transitions.Banner;

/**
 * Transition banner at the top of the first dashboard. It has no dashboard widget of its own, so
 * its plain form shows the banner's title.
 */
public class WidgetTransitionFragment extends BaseFragment {
    /**
     * Key shared by newInstance and onCreateView for the banner parcelable.
     */
    private static final String KEY_BANNER = "key_banner";

    public static WidgetTransitionFragment newInstance(@NonNull Banner banner) {
        // The banner's title is read here for the log, so the banner must not be null.
        Debug.v("banner: %s", banner.title);

        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_BANNER, banner);

        final WidgetTransitionFragment fragment = new WidgetTransitionFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_plain, container, false);
        // requireArguments throws when no arguments were set, so this fragment must be built
        // through newInstance. A missing banner leaves the title empty.
        final Banner banner = requireArguments().getParcelable(KEY_BANNER);
        ((TextView) mView.findViewById(R.id.title)).setText(banner != null ? banner.title : null);
        return mView;
    }

    /**
     * Nothing is loaded for a banner, so there is nothing to refresh.
     */
    @Override
    public void updateView(int change) {
        Debug.v();
        // Do nothing
    }
}
