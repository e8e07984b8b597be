/*
 * Base for screens with no content of their own. onCreateView returns the view from
 * createNavigationItemNameView, and updateView only logs, so loader changes never redraw anything.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;

/**
 * A screen shown in its plain form: the navigation item's name.
 */
public abstract class PlainFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = createNavigationItemNameView();
        return mView;
    }

    @Override
    public void updateView(int change) {
        Debug.v();
    }
}
