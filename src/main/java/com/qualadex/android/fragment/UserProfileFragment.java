package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * User profile account screen ("user_account" with user action 106). Shown in its plain form: the
 * navigation item's name.
 */
public class UserProfileFragment extends BaseUserAccountFragment {
    public static UserProfileFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new UserProfileFragment(), navigationItemAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = createNavigationItemNameView();
        return mView;
    }
}
