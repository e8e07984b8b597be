package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;

/**
 * Generic host of the screen FragmentFactory.getFragment gives for the navigation item, shown in
 * R.id.container. A destination without a screen leaves the container empty, with the item's name
 * in the toolbar.
 */
public class ViewActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_view;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // On recreation the fragment manager restores the screen itself.
        if (savedInstanceState == null && mNavigationItemAsset != null) {
            FragmentFactory.commitFragment(mFragmentManager, createFragment());
        }
    }

    /**
     * The first screen to show.
     */
    @Nullable
    protected Fragment createFragment() {
        return FragmentFactory.getFragment(mNavigationItemAsset);
    }

    @Override
    public void onBackPressed() {
        Debug.v();

        // commitFragment puts even the first screen on the back stack. Popping that one would leave
        // an empty container, so the activity closes instead.
        if (mFragmentManager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
