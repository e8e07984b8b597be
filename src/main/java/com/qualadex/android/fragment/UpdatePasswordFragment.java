/*
 * Screen for changing the signed-in user's password: one password field and an update_password
 * button. The button is enabled whenever buttons are enabled and the field is not empty, so a
 * too-short password can still be submitted and get an error. On a tap, a password that is not
 * VALID shows the invalid-password error on its holder and stops. A valid one runs the base step
 * and is then sent to UserAccountActivity.updatePassword.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Update password: asks the signed-in user for a new password of at least 8 characters.
 */
public class UpdatePasswordFragment extends BaseUserAccountFragment {

    public static UpdatePasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        final UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void enableAllButtons(boolean enable) {
        super.enableAllButtons(enable);
        // Unlike the reset screen, this requires only a non-empty field, so validation happens on
        // click instead of by disabling the button.
        setActionButtonEnabled(enable && mPasswordState != InputFieldState.EMPTY);
    }

    @Override
    void onActionButtonClick() {
        // Returns before the base step, so an invalid password triggers neither it nor the
        // request.
        if (mPasswordState != InputFieldState.VALID) {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
            return;
        }
        // mContext must be a UserAccountActivity, or the cast throws ClassCastException.
        super.onActionButtonClick();
        ((UserAccountActivity) mContext).updatePassword(getFieldText(mPasswordInput));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The base onClick runs first for every view; only the update_password id submits.
        if (view.getId() == R.id.update_password) {
            onActionButtonClick();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_update_password, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupPasswordInput();
        setupActionButton(R.id.update_password);
    }
}
