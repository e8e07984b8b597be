/*
 * Shows a list dialog of upgrade choices built from its arguments and reports the tapped one
 * through a listener. newInstance stores the catalog pages and whether the base plan is offered.
 * onCreateDialog builds two parallel lists, choices and labels, so the index the dialog reports
 * maps straight to the chosen page. The listener is not kept in the arguments, so a re-created
 * dialog needs it set again.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CatalogPageAsset;

import java.util.ArrayList;

/**
 * Lets the user choose which plan to upgrade to: one of the catalog pages, or the base plan.
 */
public class UpgradePlanSectionDialogFragment extends SuperDialogFragment {

    private static final String ARGS_CATALOG_PAGES = "args_catalog_pages";
    private static final String ARGS_IS_BASE_PLAN = "args_is_base_plan";

    /**
     * Told about the choice; the base plan is passed as null.
     */
    public interface OnItemSelectedNotification {
        void onItemSelected(@Nullable CatalogPageAsset itemSelected);
    }

    @Nullable
    private OnItemSelectedNotification mOnItemSelectedNotification;

    public static UpgradePlanSectionDialogFragment newInstance(@NonNull ArrayList<CatalogPageAsset> catalogPages, boolean isBasePlan) {
        final UpgradePlanSectionDialogFragment fragment = new UpgradePlanSectionDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(ARGS_CATALOG_PAGES, catalogPages);
        arguments.putBoolean(ARGS_IS_BASE_PLAN, isBasePlan);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setOnItemSelectedNotification(@Nullable OnItemSelectedNotification onItemSelectedNotification) {
        mOnItemSelectedNotification = onItemSelectedNotification;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Bundle arguments = requireArguments();
        // The class loader is set so the Bundle can unparcel CatalogPageAsset items, including
        // after the arguments are restored from saved state.
        arguments.setClassLoader(CatalogPageAsset.class.getClassLoader());
        final ArrayList<CatalogPageAsset> catalogPages = arguments.getParcelableArrayList(ARGS_CATALOG_PAGES);
        final ArrayList<CatalogPageAsset> choices = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();
        // When offered, the base plan goes first and is stored as null, so a tap on index 0 passes
        // null to the listener.
        if (arguments.getBoolean(ARGS_IS_BASE_PLAN)) {
            choices.add(null);
            labels.add(getString(R.string.upgrade_plan_base_plan));
        }
        // With no page list, the dialog shows only the base plan, or no items at all when the base
        // plan is not offered.
        if (catalogPages != null) {
            for (CatalogPageAsset catalogPage : catalogPages) {
                choices.add(catalogPage);
                labels.add(catalogPage.getTitle());
            }
        }

        return new AlertDialog.Builder(mContext)
                .setTitle(R.string.upgrade_plan_title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    // which indexes choices and labels alike because both lists grew in the same
                    // order. For example, with the base plan and two pages, which = 2 is the
                    // second page.
                    final CatalogPageAsset itemSelected = choices.get(which);
                    Debug.v("itemSelected: %s", itemSelected);
                    if (mOnItemSelectedNotification != null) {
                        mOnItemSelectedNotification.onItemSelected(itemSelected);
                    }
                })
                .create();
    }
}
