package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Important dates account screen ("exam_date", "grad_date", "grad_status"). Shown in its plain
 * form: the navigation item's name.
 */
public class ImportantDatesFragment extends BaseUserAccountFragment {
    public static ImportantDatesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return withArguments(new ImportantDatesFragment(), navigationItemAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = createNavigationItemNameView();
        return mView;
    }
}
