/*
 * Reserves a strip under each row and paints it in the divider colour across the list's inner
 * width. The strip's height is the screen density rounded, at least one pixel. Both the offset and
 * the drawing check isIgnoreViewId with the row's view id, so an override skips both the space and
 * the line for those rows.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;

/**
 * A thin divider under each row of a list. Subclasses leave out rows by their view id.
 */
public class RecyclerViewListDivider extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;

    public RecyclerViewListDivider(@NonNull Context context) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.divider));
        // For example, density 2.75 gives 3 px and density 0.75 gives 1 px.
        mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    /**
     * Whether rows with this view id get no divider.
     */
    protected boolean isIgnoreViewId(int viewId) {
        // By default every row gets a divider.
        return false;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, isIgnoreViewId(view.getId()) ? 0 : mHeight);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isIgnoreViewId(child.getId())) {
                // Adding translationY keeps the line with its row while the row is moved, for
                // example by an item animation.
                float top = child.getBottom() + child.getTranslationY();
                canvas.drawRect(left, top, right, top + mHeight, mPaint);
            }
        }
    }
}
