package com.qualadex.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Base of the app's activities. It reads the navigation item and assets that FragmentFactory puts
 * in the intent, sets the layout from {@link #getContentView()} and keeps the optional toolbar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The activity itself; callers cast it to Activity and FragmentActivity.
     */
    protected Context mContext;
    protected FragmentManager mFragmentManager;
    protected LoaderManager mLoaderManager;

    /**
     * Null when the activity was not started through FragmentFactory, e.g. from the launcher.
     */
    @Nullable
    protected NavigationItemAsset mNavigationItemAsset;
    @Nullable
    protected ArrayList<Asset> mAssets;

    @Nullable
    private Toolbar mToolbar;

    @LayoutRes
    public abstract int getContentView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mContext = this;

        super.onCreate(savedInstanceState);
        Debug.v();

        mFragmentManager = getSupportFragmentManager();
        mLoaderManager = LoaderManager.getInstance(this);

        // Written by FragmentFactory.buildIntentBundle.
        final Bundle intentBundle = getIntent().getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        if (intentBundle != null) {
            intentBundle.setClassLoader(getClassLoader());
            mNavigationItemAsset = intentBundle.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
            mAssets = intentBundle.getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        }
        Debug.v("navigationItemAsset: %s", mNavigationItemAsset);

        setContentView(getContentView());

        // Not every layout has a toolbar; the splash, for one, has none.
        mToolbar = findViewById(R.id.toolbar);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Set here rather than in onCreate, so subclasses that also show the title have their views
        // by now.
        if (mNavigationItemAsset != null) {
            setToolbarTitle(mNavigationItemAsset.getName());
        }
    }

    /**
     * Whether the toolbar shows the title; subclasses that show it elsewhere return false.
     */
    boolean displayToolbarTitle() {
        return true;
    }

    public void setToolbarTitle(@Nullable String title) {
        final CharSequence shownTitle = displayToolbarTitle() ? title : null;

        if (mToolbar != null) {
            mToolbar.setTitle(shownTitle);
        } else {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(shownTitle);
            }
        }
    }

    protected void hideToolbar(boolean hide) {
        Debug.v("hide: %b", hide);

        if (mToolbar != null) {
            mToolbar.setVisibility(hide ? View.GONE : View.VISIBLE);
        } else {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if (hide) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }
        }
    }

    /**
     * Shows the dialog for a pending or running content or app update. No update runs in this
     * form of the app, so there is nothing to show.
     */
    protected void checkForSyncUpgradeDialogStatus() {
        Debug.v();
    }

    /**
     * Whether a content or app update is running; the splash waits while it is.
     */
    protected boolean isUpdateInProgress() {
        return false;
    }
}
