package com.qualadex.android.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;

import java.util.ArrayList;

/**
 * Base adapter of the pager activities: one page per asset, plus the tab views for pagers that
 * show tabs.
 */
public abstract class BasePagerAdapter extends FragmentStateAdapter {

    protected final FragmentActivity mActivity;

    protected final ArrayList<Asset> mAssets = new ArrayList<>();

    public BasePagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * Replaces the pages. The count changes at once, so the pager can move to a page right after.
     */
    public void setAssets(@Nullable ArrayList<? extends Asset> assets) {
        Debug.v("assets: %d", assets == null ? 0 : assets.size());
        mAssets.clear();
        if (assets != null) {
            mAssets.addAll(assets);
        }
        notifyDataSetChanged();
    }

    /**
     * Whether an asset follows the given position in the full list, whatever the pager shows.
     */
    public boolean hasNext(int position) {
        return position < mAssets.size() - 1;
    }

    @Override
    public int getItemCount() {
        return mAssets.size();
    }

    /**
     * The custom view of a tab: a title and an icon.
     */
    @NonNull
    public View getTabCustomView() {
        return LayoutInflater.from(mActivity).inflate(R.layout.view_pager_tab, null);
    }

    @Nullable
    public String getTabTitle(int position, boolean active) {
        return null;
    }

    @Nullable
    public Drawable getTabDrawable(int position, boolean active) {
        return null;
    }
}
