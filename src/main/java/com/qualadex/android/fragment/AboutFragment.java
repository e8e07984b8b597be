package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * About screen ("about") for the given resource id. Shown in its plain form: the navigation item's
 * name.
 */
public class AboutFragment extends BaseFragment {
    public static AboutFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int resourceId) {
        Debug.v("navigationItemAsset: %s; resourceId: %d", navigationItemAsset, resourceId);

        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putInt("key_resource_id", resourceId);

        final AboutFragment fragment = new AboutFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = createNavigationItemNameView();
        return mView;
    }

    @Override
    public void updateView(int change) {
        Debug.v();
        // Do nothing
    }
}
