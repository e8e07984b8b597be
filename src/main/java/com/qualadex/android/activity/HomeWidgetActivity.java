package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Home: hosts the dashboard. It is started by FragmentFactory.startHomeActivity with
 * "internal_landing" or with the navigation item of a deeplink, plus the splash loader results;
 * both open the default dashboard, and a deeplink is then followed from there.
 */
public class HomeWidgetActivity extends ViewActivity {

    private static final String ARGS_SPLASH_LOADER_RESULTS = "args_splash_loader_results";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        if (savedInstanceState != null || mNavigationItemAsset == null) {
            return;
        }

        final Bundle intentBundle = getIntent().getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        final SplashLoaderResults splashLoaderResults = intentBundle == null ? null : intentBundle.getParcelable(ARGS_SPLASH_LOADER_RESULTS);
        Debug.v("splashLoaderResults: %s", splashLoaderResults);

        if (!isDashboard(mNavigationItemAsset) && !"internal_landing".equals(mNavigationItemAsset.getNavigationDestination())) {
            // A deeplink opens on top of the dashboard.
            FragmentFactory.startDeeplinkNavigationItem(this, mNavigationItemAsset);
        } else if (splashLoaderResults != null && splashLoaderResults.showUpgrade) {
            // The upgrade offer is shown once.
            UserHelper.setHasViewedUpgradeScreenPopup(mContext, true);
            FragmentFactory.showUpgradeScreen(mContext);
        }
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        if (isDashboard(mNavigationItemAsset)) {
            return super.createFragment();
        }

        // "internal_landing" and deeplinks open the stored "home" item's dashboard or, without one,
        // the first dashboard (no resource id).
        NavigationItemAsset homeNavigationItemAsset = AssetHelper.loadFirstNavigationItem(this, "home");
        if (homeNavigationItemAsset == null) {
            homeNavigationItemAsset = new NavigationItemAsset();
            homeNavigationItemAsset.setNavigationDestination("home");
        }
        return FragmentFactory.getFragment(homeNavigationItemAsset);
    }

    private static boolean isDashboard(@Nullable NavigationItemAsset navigationItemAsset) {
        if (navigationItemAsset == null || navigationItemAsset.getNavigationDestination() == null) {
            return false;
        }
        switch (navigationItemAsset.getNavigationDestination()) {
            case "home":
            case "home_reference":
            case "dashboard":
                return true;
            default:
                return false;
        }
    }
}
