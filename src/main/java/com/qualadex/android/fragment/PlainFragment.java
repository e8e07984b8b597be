package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A screen shown in its plain form: the navigation item's name.
 */
public abstract class PlainFragment extends BaseFragment {
    static <T extends PlainFragment> T withArguments(@NonNull T fragment, @NonNull NavigationItemAsset navigationItemAsset, int... resourceId) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        final Bundle arguments = new Bundle();
        arguments.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        if (resourceId.length > 0) {
            arguments.putInt("key_resource_id", resourceId[0]);
        }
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
    }
}
