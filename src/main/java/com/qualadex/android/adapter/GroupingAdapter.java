/*
 * Keeps a copy of the navigation items from the last updateData call and shows each as a title
 * row. updateData rebuilds that copy from an untyped list and refreshes every row;
 * onBindViewHolder reads it by position and attaches a tap handler that passes the tapped item to
 * FragmentFactory. The handler acts only when the context is an Activity. The owning navigation
 * item is used only in the log line.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of a grouping list (interactive case studies, grouping categories), one row per
 * group's navigation item; a tap opens the group.
 */
public class GroupingAdapter extends RecyclerView.Adapter<GroupingAdapter.GroupHolder> {

    private final Context mContext;

    private final NavigationItemAsset mNavigationItemAsset;

    /**
     * Filled only by updateData, so later changes to the caller's list do not reach the rows until
     * updateData runs again.
     */
    private final ArrayList<NavigationItemAsset> mGroups = new ArrayList<>();

    public GroupingAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
    }

    /**
     * Replaces the groups; entries that are not navigation items are left out.
     */
    public void updateData(@Nullable List<?> groups) {
        Debug.v("%s: %d groups", mNavigationItemAsset.getNavigationDestination(), groups == null ? 0 : groups.size());
        // Cleared first so a null list leaves the adapter empty instead of keeping the old rows.
        mGroups.clear();
        if (groups != null) {
            for (Object group : groups) {
                // Type filter: a list of [item, "x", null, item] gives two rows, since the string
                // fails the check and null is never an instance of anything.
                if (group instanceof NavigationItemAsset) {
                    mGroups.add((NavigationItemAsset) group);
                }
            }
        }
        // A whole-set refresh, because no per-row difference is worked out.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        final NavigationItemAsset group = mGroups.get(position);
        holder.title.setText(group.getName());
        holder.itemView.setOnClickListener(view -> {
            // Checked when tapped; with any other context, such as an application context, the tap
            // does nothing.
            if (mContext instanceof Activity) {
                FragmentFactory.setFragment((Activity) mContext, group);
            }
        });
    }

    static class GroupHolder extends RecyclerView.ViewHolder {

        final TextView title;

        GroupHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
