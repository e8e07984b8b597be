package com.qualadex.android.adapter;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter side of an ItemTouchHelper: the fragment's touch callback forwards drags and swipes here.
 */
public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout);

    void onItemMove(int fromPosition, int toPosition);

    void onItemSelected(RecyclerView.ViewHolder viewHolder);

    void onClearView(RecyclerView.ViewHolder viewHolder);
}
