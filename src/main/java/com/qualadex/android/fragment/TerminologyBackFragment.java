/*
 * Back side of a terminology card. It inflates its layout, applies the card setup shared with
 * TerminologyFrontFragment, and shows the card's question as the term and its rationale as the
 * definition, both through the front's fromHtml. Each of the red, yellow and green tags maps to
 * the matching FlashcardStatus value and asks the parent TerminologyContainerFragment to flip with
 * that status. Clicks on other views, or any click when the parent is not that container, go to
 * the base class.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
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
 * Back of a terminology card: the term and its definition, and the tags that move the study on.
 */
public class TerminologyBackFragment extends BaseFlashcardFragment {

    /**
     * Both views are assigned in onCreateView and stay null before it.
     */
    private TextView mTermView;
    private TextView mDefinitionView;

    public static TerminologyBackFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset) {
        Debug.v(flashcardAsset);

        TerminologyBackFragment fragment = new TerminologyBackFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_flashcard", flashcardAsset);
        args.putParcelable("key_category", categoryAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_terminology_back, container, false);

        // Uses the same camera distance and minimum height as the front, so both sides line up
        // during the flip.
        TerminologyFrontFragment.setupCardSide(mView, mView.findViewById(R.id.card));

        mTermView = mView.findViewById(R.id.text_term);
        mDefinitionView = mView.findViewById(R.id.text_definition);
        mView.findViewById(R.id.tag_red).setOnClickListener(this);
        mView.findViewById(R.id.tag_yellow).setOnClickListener(this);
        mView.findViewById(R.id.tag_green).setOnClickListener(this);

        return mView;
    }

    @Override
    public void onClick(View view) {

        Debug.v();

        int id = view.getId();
        // Tag clicks are handled here only when the parent is a TerminologyContainerFragment;
        // otherwise they fall through to super.
        if ((id == R.id.tag_red || id == R.id.tag_yellow || id == R.id.tag_green)
                && getParentFragment() instanceof TerminologyContainerFragment) {
            FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(mContext);
            // Red maps to red and yellow to yellow; any other tag that reaches this point is
            // green.
            int status = id == R.id.tag_red ? flashcardStatus.red
                    : id == R.id.tag_yellow ? flashcardStatus.yellow : flashcardStatus.green;
            ((TerminologyContainerFragment) getParentFragment()).flip(true, status);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void updateView(int updateType) {
        Debug.v("updateType: %d", updateType);

        // The views exist only after onCreateView, which the mView check covers; the term comes
        // from getQuestion and the definition from getRationale.
        if (mView != null && mFlashcardAsset != null) {
            mTermView.setText(TerminologyFrontFragment.fromHtml(mFlashcardAsset.getQuestion()));
            mDefinitionView.setText(TerminologyFrontFragment.fromHtml(mFlashcardAsset.getRationale()));
        }
    }
}
