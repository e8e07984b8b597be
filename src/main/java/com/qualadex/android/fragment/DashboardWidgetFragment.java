/*
 * Builds a dashboard screen from a list of widget descriptors and shows two optional banners above
 * it. onCreate starts a loader with the fragment's arguments, and onLoadFinished passes the loaded
 * list to createWidgets, which turns each descriptor into a child widget fragment. Search and
 * checklist descriptors are handled separately. onViewCreated binds the coordinator layout and the
 * catalog banner container. Each onResume then re-runs the transition banner check and the catalog
 * banner check, and the catalog check may start a countdown timer. That timer is kept in a field
 * and is cancelled on pause or whenever the catalog banner is hidden.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.TrialCountDownTimer;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DashboardWidgetLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.transitions.Banner;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

public class DashboardWidgetFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions {
    /**
     * Loader id for the dashboard widget list. onCreateLoader and onLoadFinished compare against
     * it and forward any other id to the superclass.
     */
    private static final int LOADER_DASHBOARD = 100;

    /**
     * Floating action menu host, bound in onViewCreated. setupSearchWidget skips configuration
     * while it is still null.
     */
    private CustomCoordinatorLayout mCustomCoordinatorLayout;

    /**
     * Catalog access banner view, bound in onViewCreated. updateCatalogBannerContent checks it for
     * null, but displayCatalogBanner uses it directly, so a catalog check that ends with hiding
     * needs the view to be bound first.
     */
    private View mCatalogBannerContainer;
    /**
     * Only set when the access ends within a day and the countdown branch runs. It is cancelled in
     * onPause and in displayCatalogBanner(false), and the field keeps the cancelled instance.
     */
    private CountDownTimer mCatalogBannerCountDownTimer;

    /**
     * Finds the first catalog purchase order linked to this dashboard id, loads its purchase
     * receipt and catalog page, and picks banner text from the receipt's state. An unrealized
     * receipt gets the start prompt, an expired one gets the expired template, and an active one
     * inside the extend window gets a day count or a live countdown. If no branch sets content,
     * the banner is hidden and any timer is cancelled.
     */
    private void checkCatalogBannerVisibility(int dashboard_id) {
        Debug.v("dashboard_id: %d", dashboard_id);

        // Without a catalog asset the method returns before the hide step, so the banner's current
        // visibility stays as it is.
        if (PurchaseOrderHelper.getInstance(mContext).getPurchaseData().catalogAsset == null) {
            return;
        }

        PurchaseOrderAsset finalPurchaseOrderAsset = null;
        for (PurchaseOrderAsset purchaseOrderAsset : PurchaseOrderHelper.getInstance(mContext)
                .getPurchaseData().catalogPurchaseOrderAssets) {
            int[] appDashboardIds = purchaseOrderAsset.getAppDashboardIds();
            Debug.v("appDashboardIds: %s", Arrays.toString(appDashboardIds));
            // The first order whose dashboard id array contains this id wins because of the break.
            // ArrayUtils.contains returns false for a null array, so such orders are skipped.
            boolean containsId = ArrayUtils.contains(appDashboardIds, dashboard_id);
            Debug.v("containsId: %b", containsId);
            if (containsId) {
                finalPurchaseOrderAsset = purchaseOrderAsset;
                break;
            }
        }
        Debug.v("finalPurchaseOrderAsset: %s", finalPurchaseOrderAsset);

        boolean displayCatalogBanner = false;
        if (finalPurchaseOrderAsset != null) {
            PurchaseReceiptAsset purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptCatalog(mContext,
                    finalPurchaseOrderAsset.getId(), false);
            Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);
            if (purchaseReceiptAsset != null) {
                CatalogPageAsset catalogPageAsset = AssetHelper.loadCatalogPageAssetByPurchaseOrder(mContext,
                        finalPurchaseOrderAsset.getId());
                Debug.v("catalogPageAsset: %s", catalogPageAsset);
                if (catalogPageAsset != null) {
                    // Takes the time once, so the expiry test, the day counts and the countdown
                    // length all use the same instant.
                    long now = System.currentTimeMillis();
                    Date dateNow = new Date(now);
                    Date dateExpires = new Date(purchaseReceiptAsset.getExpiresAt());
                    boolean isExpired = dateExpires.before(dateNow);
                    Debug.v("isExpired: %b", isExpired);
                    // The unrealized test comes before the expiry test, so a receipt whose access
                    // has not started shows the start prompt whatever its expiresAt says.
                    if (purchaseReceiptAsset.isUnrealized()) {
                        Debug.v("Unrealized purchase receipt");
                        // The day count in the prompt comes from the order the receipt points to,
                        // which is loaded again here, not from the order matched above.
                        PurchaseOrderAsset receiptPurchaseOrderAsset = AssetHelper.loadPurchaseOrder(mContext.getContentResolver(),
                                purchaseReceiptAsset.getPurchaseOrderId());
                        if (receiptPurchaseOrderAsset != null) {
                            final String text = mContext.getString(R.string.catalog_want_to_start_your_x_day_access,
                                    receiptPurchaseOrderAsset.getDaysUntilExpiration());
                            final String actionText = mContext.getString(R.string.catalog_im_ready);
                            updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, text, actionText);
                            displayCatalogBanner = true;
                        }
                    } else if (isExpired) {
                        if (!TextUtils.isEmpty(finalPurchaseOrderAsset.getExpiredBannerTextTemplate())) {
                            // Whole days since expiry plus one. Expired 30 hours ago gives 1 + 1 =
                            // 2, and expired five minutes ago gives 0 + 1 = 1.
                            int days = (int) TimeUnit.DAYS.convert(dateNow.getTime() - dateExpires.getTime(), TimeUnit.MILLISECONDS) + 1;
                            Debug.v("days: %s", days);
                            final String text = CatalogHelper.getCatalogSubstitutedString(catalogPageAsset,
                                    finalPurchaseOrderAsset.getExpiredBannerTextTemplate(),
                                    mContext.getString(R.string.addon_banner_days, days));
                            final String actionText = finalPurchaseOrderAsset.getExpiredBannerActionText();
                            updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, text, actionText);
                            displayCatalogBanner = true;
                        }
                    } else if (!TextUtils.isEmpty(finalPurchaseOrderAsset.getExtendBannerTextTemplate())) {
                        // Whole days left plus one. With 2.5 days left this is 2 + 1 = 3, and with
                        // 20 hours left it is 0 + 1 = 1.
                        int days = (int) TimeUnit.DAYS.convert(dateExpires.getTime() - dateNow.getTime(), TimeUnit.MILLISECONDS) + 1;
                        Debug.v("days: %s", days);
                        // The banner appears only inside the configured window. With a window of 3
                        // and 5 days left nothing is set, so the banner is hidden.
                        if (days <= finalPurchaseOrderAsset.getExtendBannerShowDays()) {
                            // A value above 1 means at least a full day remains and a static day
                            // count is shown. Less than 24 hours left gives 1, which switches to
                            // the hours, minutes and seconds countdown.
                            if (days > 1) {
                                Debug.v("static format - x days remaining");
                                final String text = CatalogHelper.getCatalogSubstitutedString(catalogPageAsset,
                                        finalPurchaseOrderAsset.getExtendBannerTextTemplate(),
                                        mContext.getString(R.string.addon_banner_days, days));
                                final String actionText = finalPurchaseOrderAsset.getExtendBannerActionText();
                                updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, text, actionText);
                                displayCatalogBanner = true;
                            } else {
                                Debug.v("countdown format - hours, mins, secs format");
                                // A final copy is needed because finalPurchaseOrderAsset is
                                // reassigned in the loop and cannot be captured by the anonymous
                                // timer class.
                                final PurchaseOrderAsset timerPurchaseOrderAsset = finalPurchaseOrderAsset;
                                // The timer runs for the milliseconds left until expiry, measured
                                // from the same now.
                                mCatalogBannerCountDownTimer = new TrialCountDownTimer(
                                        purchaseReceiptAsset.getExpiresAt() - now) {
                                    @Override
                                    public void updateTimerView(@NonNull TimeHolder timeHolder) {
                                        // Each tick rebuilds the text with the remaining hours,
                                        // minutes and seconds and calls updateCatalogBannerContent
                                        // again. That replaces the click listener, so the
                                        // analytics text matches the last tick.
                                        final String text = CatalogHelper.getCatalogSubstitutedString(catalogPageAsset,
                                                timerPurchaseOrderAsset.getExtendBannerTextTemplate(),
                                                mContext.getString(R.string.addon_banner_timer,
                                                        timeHolder.hours, timeHolder.minutes, timeHolder.seconds));
                                        final String actionText = timerPurchaseOrderAsset.getExtendBannerActionText();
                                        updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, text, actionText);
                                    }

                                    @Override
                                    public void onFinish() {
                                        Debug.v("AddOn time is up");
                                        // When time runs out the whole check runs again. The
                                        // receipt is now expired, so the expired branch applies,
                                        // or the banner is hidden if that template is empty.
                                        checkCatalogBannerVisibility(dashboard_id);
                                    }
                                }.start();
                                // The flag is set as soon as the timer starts, which stops the
                                // hide step below from running while the countdown fills in the
                                // text.
                                displayCatalogBanner = true;
                            }
                        }
                    }
                }
            }
        }

        // Reached when no branch chose content, for example no matching order, a missing receipt
        // or page, or an empty template. It hides the banner and cancels any timer.
        if (!displayCatalogBanner) {
            displayCatalogBanner(false);
        }
    }

    /**
     * Keeps the transition child fragment in step with TransitionHelper. It adds one only when the
     * banner is wanted, none is present yet and a banner object is available, and it removes the
     * present one when the banner is not wanted.
     */
    private void checkForTransitionBanner() {
        Debug.v();
        boolean displayTransitionBanner = TransitionHelper.getInstance(mContext).checkForTransitionBanner();
        Debug.v("displayTransitionBanner: %b", displayTransitionBanner);
        // Looking up the existing fragment first means repeated resumes do not stack duplicate
        // banners.
        Fragment transitionFragment = mChildFragmentManager.findFragmentById(R.id.dashboard_widget_transition);
        Debug.v("transition fragment: %s", transitionFragment);
        if (displayTransitionBanner) {
            if (transitionFragment == null) {
                Banner banner = TransitionHelper.getInstance(mContext).getTransitionBanner();
                if (banner != null) {
                    // Create and add the banner
                    mChildFragmentManager.beginTransaction()
                            .add(R.id.dashboard_widget_transition,
                                    WidgetTransitionFragment.newInstance(banner), null)
                            .commitAllowingStateLoss();
                }
            }
        } else if (transitionFragment != null) {
            // Remove the banner
            mChildFragmentManager.beginTransaction()
                    .remove(transitionFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Maps each descriptor's type string to a widget fragment and adds them to the holder in list
     * order, one transaction each. Null or unrecognised types are skipped, as are types whose gate
     * says disabled.
     */
    private void createWidgets(List<DashboardWidgetAsset> dashboardWidgets) {
        Debug.v("dashboardWidgets: %s", dashboardWidgets);
        // After re-creation the restored widgets are in the holder already.
        final boolean restored = mChildFragmentManager.findFragmentById(R.id.dashboard_widgets_holder) != null;

        // Search and checklist descriptors are handled inside this loop even when restored is
        // true, because they do not go through the add step at the end.
        for (DashboardWidgetAsset dashboardWidget : dashboardWidgets) {
            String widgetType = dashboardWidget.getWidgetType();
            Debug.v("widgetType: %s", widgetType);
            if (widgetType != null) {
                BaseFragment widgetFragment = null;
                switch (widgetType) {
                    case "rate_limit":
                        // A rate limit descriptor yields no widget unless rate limiting is
                        // enabled.
                        if (RateLimitHelper.getInstance(mContext).isRateLimitEnabled()) {
                            widgetFragment = WidgetRateLimitFragment.newInstance(mNavigationItemAsset,
                                    dashboardWidget);
                        }
                        break;
                    case "carousel":
                        widgetFragment = WidgetCarouselFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "block":
                    // Both of these types share the deck widget.
                    case "showcase":
                        widgetFragment = WidgetDeckFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "tiles":
                        widgetFragment = WidgetTilesFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "social_proof":
                        widgetFragment = WidgetSocialProofFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "today":
                        if (!ApptimizeHelper.isTodayWidgetDisabled(mContext)) {
                            widgetFragment = WidgetTodayFragment.newInstance(mNavigationItemAsset,
                                    dashboardWidget);
                        }
                        break;
                    case "search":
                        // Search adds no child fragment. It configures the floating button, and a
                        // press on it reaches onButtonPrimaryClick.
                        setupSearchWidget();
                        break;
                    case "countdown":
                        widgetFragment = WidgetCountdownFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "custom_quiz":
                        widgetFragment = WidgetCustomQuizFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "test_prep":
                        widgetFragment = WidgetTestPrepFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "messages_marquee":
                        widgetFragment = WidgetMessagesMarqueeFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "recommended_queue":
                        widgetFragment = WidgetRecommendedQueueFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "media_library":
                        widgetFragment = WidgetLibraryFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "question_of_the_day":
                        widgetFragment = WidgetQuestionOfTheDayFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "resume":
                        widgetFragment = WidgetResumeFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "directory":
                        widgetFragment = WidgetDirectoryFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "reference":
                        widgetFragment = WidgetReferenceFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "upgrade":
                        if (!ApptimizeHelper.isUpgradeWidgetDisabled(mContext)) {
                            widgetFragment = WidgetUpgradeFragment.newInstance(mNavigationItemAsset,
                                    dashboardWidget);
                        }
                        break;
                    case "catalog":
                        widgetFragment = WidgetCatalogFragment.newInstance(mNavigationItemAsset,
                                dashboardWidget);
                        break;
                    case "checklist":
                        // The checklist goes into its own container with its own duplicate check
                        // instead of the widget holder.
                        setupChecklistWidget(dashboardWidget);
                        break;
                    case "possibility_of_passing":
                        widgetFragment = WidgetPossibilityOfPassingFragment.newInstance(mNavigationItemAsset,
                                        dashboardWidget);
                        break;
                }
                // When the holder already has a fragment, nothing is added. This avoids adding a
                // second set on top of widgets that came back after recreation, and it also covers
                // a later load while widgets are shown.
                if (widgetFragment != null && !restored) {
                    mChildFragmentManager.beginTransaction()
                            .add(R.id.dashboard_widgets_holder, widgetFragment, null)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Hiding also cancels the countdown so it stops rewriting a banner that is no longer visible.
     * Showing leaves the timer alone.
     */
    private void displayCatalogBanner(boolean display) {
        Debug.v();
        if (display) {
            mCatalogBannerContainer.setVisibility(View.VISIBLE);
        } else {
            mCatalogBannerContainer.setVisibility(View.GONE);
            if (mCatalogBannerCountDownTimer != null) {
                mCatalogBannerCountDownTimer.cancel();
            }
        }
    }

    /**
     * New instance dashboard widget fragment.
     *
     * @param navigationItemAsset the navigation item asset
     * @return the dashboard widget fragment
     */
    public static DashboardWidgetFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        DashboardWidgetFragment dashboardWidgetFragment = new DashboardWidgetFragment();
        Bundle args = new Bundle();
        // The same arguments bundle is handed to the dashboard loader in onCreate, so the loader
        // sees the navigation item under this key.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        dashboardWidgetFragment.setArguments(args);
        return dashboardWidgetFragment;
    }

    /**
     * Runs on every resume. A missing index reads as 0 from the Bundle, which makes the transition
     * banner check run. The catalog check uses the navigation item's resource id as the dashboard
     * id.
     */
    private void reloadBanners() {
        int dashboardIndex = mNavigationItemAsset.getExtraBundle().getInt("key_dashboard_index");
        Debug.v("dashboardIndex: %d", dashboardIndex);
        if (dashboardIndex == 0) {
            checkForTransitionBanner();
        }
        checkCatalogBannerVisibility(mNavigationItemAsset.getResourceId());
    }

    private void setupChecklistWidget(@NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v();
        // Only one checklist is ever added. Later calls, even with a different descriptor, do
        // nothing while one is present.
        Fragment checklistFragment = mChildFragmentManager.findFragmentById(R.id.dashboard_widget_onboarding_tasks);
        if (checklistFragment == null) {
            // Create and add the checklist fragment
            mChildFragmentManager.beginTransaction()
                    .add(R.id.dashboard_widget_onboarding_tasks,
                            WidgetChecklistFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset), null)
                    .commitAllowingStateLoss();
        }
    }

    private void setupSearchWidget() {
        Debug.v();
        if (mCustomCoordinatorLayout != null) {
            // Registers this fragment as the menu's action listener, which is how the primary
            // button press reaches onButtonPrimaryClick.
            mCustomCoordinatorLayout.setupMenu(1, null, this);
            mCustomCoordinatorLayout.setFabIcon(R.drawable.icon_search,
                    Utils.getSearchWidgetColor(mContext));
        }
    }

    /**
     * Writes the banner text, underlines and sets the action text, replaces the click listener and
     * shows the banner. The listener captures this call's receipt and text. Because every call
     * replaces it, the most recent call decides what a click does and reports.
     */
    private void updateCatalogBannerContent(@NonNull CatalogPageAsset catalogPageAsset,
                                            @NonNull PurchaseReceiptAsset purchaseReceiptAsset,
                                            @NonNull CharSequence text,
                                            @Nullable String actionText) {
        Debug.v();
        if (mCatalogBannerContainer != null) {
            TextView textView = mCatalogBannerContainer.findViewById(R.id.text);
            textView.setText(text);

            TextView actionTextTextView = mCatalogBannerContainer.findViewById(R.id.action_text);
            // Underline CTA
            actionTextTextView.setPaintFlags(actionTextTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            actionTextTextView.setText(actionText);

            // Clicking an unrealized banner opens the activation dialog. Any other banner builds
            // an upgrade deeplink, and both paths send a selected-banner analytics event.
            mCatalogBannerContainer.setOnClickListener(v -> {
                Debug.v();
                HashMap<String,String> params = new HashMap<>();
                params.put(getString(R.string.property_source_id), String.valueOf(mNavigationItemAsset.getResourceId()));
                params.put(getString(R.string.property_source_name), mNavigationItemAsset.getName());
                params.put(getString(R.string.property_source_type), mNavigationItemAsset.getNavigationDestination());
                if (purchaseReceiptAsset.isUnrealized()) {
                    CatalogHelper.displayActivatePurchaseReceiptDialog(mContext, purchaseReceiptAsset,
                            new HashMap<>(params), success -> {
                                // parseBoolean is true only for "true" in any letter case, so null
                                // or any other string counts as failure.
                                boolean isSuccessful = Boolean.parseBoolean(success);
                                if (isSuccessful) {
                                    // Create/recreate the dashboard
                                    CatalogHelper.openDashboard((Activity) mContext, mNavigationItemAsset.getResourceId());
                                }
                            });
                } else {
                    Uri uri = Utils.createDeeplinkUri(CatalogHelper.openCatalogUpgradeScreen(mContext,
                            catalogPageAsset, 1));
                    // After expiry this is negative, and the seconds reported then stay 0.
                    long expiresInMillis = purchaseReceiptAsset.getExpiresAt() - System.currentTimeMillis();
                    long expiresInSeconds = 0;
                    if (expiresInMillis > 0) {
                        expiresInSeconds = TimeUnit.MILLISECONDS.toSeconds(expiresInMillis);
                    }
                    params.put(getString(R.string.property_time_left_on_banner), String.valueOf(expiresInSeconds));
                    params.put(getString(R.string.property_link_link_destination), uri.toString());
                }
                // Added on both paths, so the event records the banner text that was shown when
                // the listener was set.
                params.put(getString(R.string.property_text), text.toString());
                Analytics.getInstance().trackEvent(R.string.event_selected_banner, params);
            });
            displayCatalogBanner(true);
        }
    }

    @Override
    public void onButtonAssetTrayClick() {
        Debug.v();
        // Do nothing
    }

    @Override
    public void onButtonPrimaryClick() {
        Debug.v();
        // The primary button is the search button set up in setupSearchWidget.
        Utils.openSearchViaWidget(mContext);
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
        Debug.v();
        // Do nothing
    }

    @Override
    public void onClick(View v) {
        Debug.v();
        // Do nothing
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the fragment's arguments, which hold the navigation item, to the loader so
        // onCreateLoader can build the dashboard loader from them.
        mLoaderManager.initLoader(LOADER_DASHBOARD, getArguments(), this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();
        if (id == LOADER_DASHBOARD) {
            // The loader receives the arguments bundle given to initLoader.
            return new DashboardWidgetLoader(mContext, args);
        } else {
            return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment system adds the
        // returned view itself.
        mView = inflater.inflate(R.layout.fragment_dashboard_widget,
                container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();
        Debug.v(id);
        if (LOADER_DASHBOARD == id) {
            // The loader for this id delivers a list of widget descriptors, and the cast relies on
            // that.
            createWidgets((List<DashboardWidgetAsset>) data);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        // Do nothing
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown while paused. onResume re-runs the banner checks and, if less than a
        // day still remains, creates a new timer.
        if (mCatalogBannerCountDownTimer != null) {
            mCatalogBannerCountDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        // Banners are rebuilt on every resume, so changes in expiry or activation since the last
        // visit are picked up.
        super.onResume();
        Debug.v();

        // Refresh banners
        reloadBanners();

        HashMap<String,String> params = new HashMap<>();
        params.put(getString(R.string.property_nav_item_name), mNavigationItemAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_viewed_dashboard, params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Both views must be bound before onResume calls reloadBanners, because the catalog banner
        // path reads mCatalogBannerContainer.
        mCustomCoordinatorLayout = view.findViewById(R.id.floating_action_menu_view);
        mCatalogBannerContainer = view.findViewById(R.id.catalog_banner);
    }

    @Override
    public void sendMenuAnalytics(int index) {
        Debug.v();
        // Do nothing
    }

    @Override
    public void updateView(int flavor) {
        Debug.v();
        // Do nothing
    }
}
