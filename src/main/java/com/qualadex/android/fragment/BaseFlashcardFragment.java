package com.qualadex.android.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Base of the two sides of a question card. It holds the card, its category and the pager
 * neighbours, and pushes the card into the side's adapter.
 */
public abstract class BaseFlashcardFragment extends BaseFragment {

    /**
     * The very card object of the container page, so answers given here are seen there.
     */
    protected FlashcardAsset mFlashcardAsset;
    protected CategoryAsset mCategoryAsset;
    protected boolean bHasPrevious;
    protected boolean bHasNext;

    protected FlashcardAdapter mFlashcardAdapter;
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLinearLayoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            mFlashcardAsset = arguments.getParcelable("key_flashcard");
            mCategoryAsset = arguments.getParcelable("key_category");
            bHasPrevious = arguments.getBoolean("key_nav_previous");
            bHasNext = arguments.getBoolean("key_nav_next");
        }

        // A side re-created by the fragment manager gets a copy from its arguments; the container
        // holds the card in use.
        final Fragment parent = getParentFragment();
        if (parent instanceof FlashcardContainerFragment) {
            final FlashcardContainerFragment container = (FlashcardContainerFragment) parent;
            if (container.mAsset instanceof FlashcardAsset) {
                mFlashcardAsset = (FlashcardAsset) container.mAsset;
            }
            if (container.mCategoryAsset != null) {
                mCategoryAsset = container.mCategoryAsset;
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Shows the card as it is now, whatever arrived before the view existed.
        updateView(0);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        final PagerNavigationCallbacks callbacks = getActivity() instanceof PagerNavigationCallbacks
                ? (PagerNavigationCallbacks) getActivity() : null;
        if (callbacks == null) {
            return;
        }
        if (id == R.id.btn_previous) {
            callbacks.modelPrevious();
        } else if (id == R.id.btn_next) {
            callbacks.modelNext();
        }
    }

    /**
     * Shows the current card and category in the adapter.
     */
    @Override
    public void updateView(int updateType) {
        Debug.v("updateType: %d", updateType);
        if (mFlashcardAdapter != null) {
            if (mFlashcardAsset != null) {
                mFlashcardAdapter.updateFlashcard(mFlashcardAsset);
            }
            if (mCategoryAsset != null) {
                mFlashcardAdapter.updateCategory(mCategoryAsset);
            }
        }
    }

    /**
     * A thin line under each row of a card, except the last.
     */
    static class RecyclerViewListDividerFlashcard extends RecyclerView.ItemDecoration {

        private final Paint mPaint = new Paint();
        private final int mHeight;

        RecyclerViewListDividerFlashcard(@NonNull Context context) {
            mPaint.setColor(ContextCompat.getColor(context, R.color.divider));
            mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        }

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < parent.getChildCount() - 1; i++) {
                final View child = parent.getChildAt(i);
                final float bottom = child.getBottom() + child.getTranslationY();
                canvas.drawRect(left, bottom - mHeight, right, bottom, mPaint);
            }
        }
    }
}
