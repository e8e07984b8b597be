/*
 * First account screen. It shows a title with the product name and a subtitle, hides the tangram
 * graphic when an experiment or product variable says so, and offers sign-up and log-in buttons.
 * Either button opens a new navigation item built from this one with an int user action in its
 * extra bundle: 101 for sign-up and 100 for log-in. The log-in tap also records an analytics
 * event. The sign-up button is hidden when the signup_disabled product variable is set, and terms
 * of use are set up last.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The first account screen: a greeting with the ways in, sign up or log in.
 */
public class WelcomeFragment extends BaseUserAccountFragment {

    public static WelcomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        final WelcomeFragment fragment = new WelcomeFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void showUserAction(int userAction) {
        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
        // The new item is built from the current one, and only its extra bundle gets the user
        // action, under key_user_action.
        navigationItemAsset.getExtraBundle().putInt("key_user_action", userAction);
        setFragment(navigationItemAsset);
    }

    @Override
    public void onClick(View view) {
        // The base onClick runs for every view, before the sign-up and log-in checks.
        super.onClick(view);
        final int id = view.getId();
        if (id == R.id.sign_up) {
            // Sign-up passes user action 101.
            showUserAction(101);
        } else if (id == R.id.log_in) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_i_have_account_from_welcome);
            // The event is tracked before navigating; log-in passes user action 100.
            showUserAction(100);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_welcome, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.welcome_to_x, App.getInstance(mContext).getProductName()));
        ((TextView) view.findViewById(R.id.subtitle)).setText(getWelcomeScreenTitle(R.string.more_people_prep_with_mastery));

        // Either check alone hides the graphic; the product variable counts as false when it is
        // not set.
        if (ApptimizeHelper.useAlternateWelcomeScreen(mContext)
                || AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
            view.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        final View signUp = view.findViewById(R.id.sign_up);
        signUp.setOnClickListener(this);
        // With sign-ups turned off, logging in is the only way in.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.signup_disabled), false)) {
            signUp.setVisibility(View.GONE);
        }
        view.findViewById(R.id.log_in).setOnClickListener(this);

        // Terms of use are set up after the buttons, whichever buttons are visible.
        setupTermsOfUse();
    }
}
