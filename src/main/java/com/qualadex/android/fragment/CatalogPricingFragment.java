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
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Upgrade screen of a catalog page (an add-on). Catalog pages are not linked to purchase orders
 * in this version, so the page shows its title and that there is nothing to buy yet.
 */
public class CatalogPricingFragment extends BaseUpgradeFragment {

    @Nullable
    private CatalogPageAsset mCatalogPageAsset;

    public static CatalogPricingFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                     @Nullable CatalogPageAsset catalogPageAsset) {
        Debug.v();
        final CatalogPricingFragment fragment = new CatalogPricingFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putParcelable("args_catalog_page", catalogPageAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCatalogPageAsset = getArguments().getParcelable("args_catalog_page");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_upgrade_plan, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.start_btn).setVisibility(View.GONE);
        updateView(0);
    }

    @Override
    public void updateView(int change) {
        if (mView == null) {
            return;
        }
        ((TextView) mView.findViewById(R.id.title)).setText(mCatalogPageAsset != null ? mCatalogPageAsset.getTitle() : null);
        ((TextView) mView.findViewById(R.id.description)).setText(R.string.catalog_no_options);
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        return "Catalog";
    }
}
