/*
 * Front side of a terminology card, showing the card's question as the term. A tap on the card
 * asks the parent TerminologyContainerFragment to flip, passing the unanswered status. Its two
 * static helpers are also used by the back side: fromHtml turns card HTML into styled text, and
 * setupCardSide prepares either side's root and card for the flip animation.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;

/**
 * Front of a terminology card: the term. A tap on the card turns it over.
 */
public class TerminologyFrontFragment extends BaseFlashcardFragment {

    /**
     * Assigned in onCreateView; updateView checks it for null because it is still unset before
     * then.
     */
    private TextView mTermView;

    public static TerminologyFrontFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset) {
        Debug.v(flashcardAsset);

        TerminologyFrontFragment fragment = new TerminologyFrontFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_flashcard", flashcardAsset);
        args.putParcelable("key_category", categoryAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The card's HTML as styled text, without paragraph breaks.
     */
    static CharSequence fromHtml(@Nullable String html) {
        // Null becomes empty text; replaceAll strips opening and closing p tags, so "<p>Term</p>"
        // becomes "Term" and no paragraph spacing is added.
        return Html.fromHtml(html == null ? "" : html.replaceAll("</?p>", ""), Html.FROM_HTML_MODE_COMPACT);
    }

    /**
     * Sets up a card side for the flip animators: the camera is moved away so the rotating side
     * is not clipped, and the card keeps a minimum height.
     */
    static void setupCardSide(@NonNull View root, @NonNull View card) {
        float density = root.getResources().getDisplayMetrics().density;
        // Scaled by screen density, so the distance stays proportionate across screens.
        root.setCameraDistance(TerminologyContainerFragment.CAMERA_DISTANCE * density);
        int screenHeight = root.getResources().getDisplayMetrics().heightPixels;
        // The minimum height is a share of screen height truncated to int; for example a factor of
        // 0.5 on a 1920-pixel screen gives 960.
        card.setMinimumHeight((int) (screenHeight * TerminologyContainerFragment.MIN_CARD_HEIGHT));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_terminology_front, container, false);

        View card = mView.findViewById(R.id.card);
        // The listener is on the card view, which is the id onClick checks.
        card.setOnClickListener(this);
        setupCardSide(mView, card);

        mTermView = mView.findViewById(R.id.text_term);

        return mView;
    }

    @Override
    public void onClick(View view) {

        Debug.v();

        // Clicks on other views, or when the parent is not the container, go to super.
        if (view.getId() == R.id.card && getParentFragment() instanceof TerminologyContainerFragment) {
            ((TerminologyContainerFragment) getParentFragment()).flip(true, FlashcardStatus.getInstance(mContext).unanswered);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void updateView(int updateType) {
        Debug.v("updateType: %d", updateType);

        // mTermView is null before onCreateView; the asset check skips binding when no card is
        // set.
        if (mTermView != null && mFlashcardAsset != null) {
            mTermView.setText(fromHtml(mFlashcardAsset.getQuestion()));
        }
    }
}
