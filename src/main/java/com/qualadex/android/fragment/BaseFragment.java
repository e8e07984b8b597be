package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Base of the app's screens. It keeps the host activity, the navigation item from the arguments
 * and the loader and fragment managers that subclasses use from their own onCreate on.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    /**
     * The host activity; subclasses cast it to their activity.
     */
    protected Context mContext;
    protected View mView;
    protected NavigationItemAsset mNavigationItemAsset;
    protected LoaderManager mLoaderManager;
    protected FragmentManager mChildFragmentManager;
    protected FragmentManager mFragmentManager;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = getActivity() != null ? getActivity() : context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        final Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.setClassLoader(getClass().getClassLoader());
            mNavigationItemAsset = arguments.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        }
        mLoaderManager = LoaderManager.getInstance(this);
        mChildFragmentManager = getChildFragmentManager();
        mFragmentManager = getParentFragmentManager();
    }

    /**
     * Opens the navigation item, in place when it belongs to the current activity.
     */
    protected void setFragment(@NonNull NavigationItemAsset navigationItemAsset) {
        final Activity activity = getActivity();
        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    protected void setToolbarTitle(@Nullable String title) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setToolbarTitle(title);
        }
    }

    /**
     * Puts the navigation item, and the resource id where one is given, into the fragment's arguments.
     */
    static <T extends BaseFragment> T withArguments(@NonNull T fragment, @NonNull NavigationItemAsset navigationItemAsset, int... resourceId) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        final Bundle arguments = new Bundle();
        arguments.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        if (resourceId.length > 0) {
            arguments.putInt("key_resource_id", resourceId[0]);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The plain form of a screen: a centred text with the navigation item's name.
     */
    protected TextView createNavigationItemNameView() {
        final TextView textView = new TextView(mContext);
        final int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setText(mNavigationItemAsset != null ? mNavigationItemAsset.getName() : null);
        return textView;
    }

    @Override
    public void onClick(View view) {
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, @Nullable Bundle args) {
        throw new IllegalArgumentException("Unknown loader id: " + id);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v("loader: %d", loader.getId());
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }

    /**
     * Redraws the screen for the given loader id or change.
     */
    public abstract void updateView(int change);
}
