/*
 * Forgot-password screen with one email field, whose keyboard action is Done, and a reset_password
 * button. The button is enabled only while buttons are enabled and the email state is VALID. A tap
 * goes from onClick to onActionButtonClick, which runs the base step and then sends the field text
 * to UserAccountActivity.resetPassword.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Forgot password: asks for the account's email, and the backend sends it a reset link.
 */
public class ResetPasswordFragment extends BaseUserAccountFragment {

    public static ResetPasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        final ResetPasswordFragment fragment = new ResetPasswordFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void enableAllButtons(boolean enable) {
        super.enableAllButtons(enable);
        // An empty or invalid email keeps the button disabled, so the reset request is only sent
        // for a valid address.
        setActionButtonEnabled(enable && mEmailState == InputFieldState.VALID);
    }

    @Override
    void onActionButtonClick() {
        // The base step runs before the request; mContext must be a UserAccountActivity, or the
        // cast throws ClassCastException.
        super.onActionButtonClick();
        ((UserAccountActivity) mContext).resetPassword(getFieldText(mEmailInput));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The base onClick runs for every view; only the reset_password id starts the request.
        if (view.getId() == R.id.reset_password) {
            onActionButtonClick();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reset_password, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Done fits because email is the only field on this screen.
        setupEmailInput(EditorInfo.IME_ACTION_DONE);
        setupActionButton(R.id.reset_password);
    }
}
