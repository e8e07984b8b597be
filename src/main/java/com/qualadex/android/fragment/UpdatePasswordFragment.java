package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Update password: asks for a new password of at least 8 characters. Storing it needs the
 * backend, which this version does not reach; the screen says so.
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
        setActionButtonEnabled(enable && mPasswordState != InputFieldState.EMPTY);
    }

    @Override
    void onActionButtonClick() {
        if (mPasswordState != InputFieldState.VALID) {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
            return;
        }
        super.onActionButtonClick();
        Toast.makeText(mContext, R.string.needs_connection, Toast.LENGTH_LONG).show();
        enableAllButtons(true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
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
