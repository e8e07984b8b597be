/*
 * Builds a tip fragment from two resource ids. newInstance stores the image and text ids in its
 * arguments, and onCreateView reads them back to fill the inflated layout. Because the ids live in
 * the arguments, a fragment re-created by the fragment manager shows the same tip.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.qualadex.android.R;

/**
 * A tip shown over a card: an image and a short text. It is added into a container of the card and
 * removed by its host.
 */
public class TipsDialog extends Fragment {

    /**
     * newInstance and onCreateView share these argument keys, so changing one side alone breaks
     * the lookup.
     */
    private static final String ARGS_IMAGE = "args_image";
    private static final String ARGS_TEXT = "args_text";

    public static TipsDialog newInstance(@DrawableRes int image, @StringRes int text) {
        final TipsDialog fragment = new TipsDialog();
        final Bundle arguments = new Bundle();
        arguments.putInt(ARGS_IMAGE, image);
        arguments.putInt(ARGS_TEXT, text);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment manager adds the
        // returned view to the container.
        final View view = inflater.inflate(R.layout.dialog_tips, container, false);
        // requireArguments throws if the fragment was built without newInstance.
        final Bundle arguments = requireArguments();
        ((ImageView) view.findViewById(R.id.image)).setImageResource(arguments.getInt(ARGS_IMAGE));
        ((TextView) view.findViewById(R.id.text)).setText(arguments.getInt(ARGS_TEXT));
        return view;
    }
}
