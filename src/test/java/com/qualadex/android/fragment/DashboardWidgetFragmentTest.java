/*
 * Robolectric tests of the dashboard fragment that HomeWidgetActivity shows, each seeding rows
 * through content URIs, storing an active user and then opening home the way a launch screen
 * would. Widgets load asynchronously, so the helpers run the main looper in a bounded loop until
 * the expected number of child widget fragments exists or the first widget is visible. mHome
 * always holds the latest home activity, so dashboard() and later lifecycle calls act on whichever
 * openHome started last. The tests cover widget order and filtering, the possibility-of-passing
 * estimate and its lock, reloading after an answer, and the catalog receipt banner.
 */
package com.qualadex.android.fragment;

import static com.qualadex.android.TestData.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.StudyCardsTest;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.App;
import com.qualadex.android.model.QuestionOfTheDayAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DashboardWidgetFragmentTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Replaced by every openHome call; earlier home activities are left running, and dashboard()
     * always reads this one, so it must be called after openHome.
     */
    private ActivityController<HomeWidgetActivity> mHome;

    @Before
    public void resetHelpers() {
        App.destroy();
    }

    /**
     * User 1 with 4 credits; the tests show the rate-limit widget only when rateLimitingEnabled is
     * 1 and its count reading the 4 stored here.
     */
    private void storeUser(int rateLimitingEnabled) {
        insert(DatabaseContract.Users.CONTENT_URI, "id", 1, "authentication_token", "token",
                "rate_limiting_enabled", rateLimitingEnabled, "current_credits", 4);
        UserHelper.setActiveUser(mContext, 1);
    }

    /** Opens home as the splash does, optionally on a deeplinked dashboard, and idles until done. */
    private DashboardWidgetFragment openHome(Uri deeplink, int widgets) throws InterruptedException {
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        // The bare activity plays the launcher: the intent startHomeActivity records on its shadow
        // is replayed below, so home gets the same data and extras the app would give it.
        FragmentFactory.startHomeActivity(splash, new Intent().setData(deeplink), null, null);
        mHome = Robolectric.buildActivity(HomeWidgetActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return dashboard(widgets);
    }

    private DashboardWidgetFragment dashboard(int widgets) throws InterruptedException {
        DashboardWidgetFragment dashboard = (DashboardWidgetFragment) mHome.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // Up to 100 rounds of 50 ms, about five seconds; with widgets at 0 the loop never runs.
        // Nothing fails on timeout here, so a short count surfaces in the caller's assertions.
        for (int i = 0; i < 100 && dashboard.getChildFragmentManager().getFragments().size() < widgets; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Runs whatever is still posted even once the count is reached, so views are bound before
        // the caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    /**
     * Simple class names in child fragment manager order, which the tests compare to the expected
     * layout.
     */
    private static List<String> widgets(DashboardWidgetFragment dashboard) {
        List<String> names = new ArrayList<>();
        for (Fragment fragment : dashboard.getChildFragmentManager().getFragments()) {
            names.add(fragment.getClass().getSimpleName());
        }
        return names;
    }

    @Test
    public void showsStoredWidgetsInOrder() throws InterruptedException {
        String config = "{\"visible\":true,\"questions_remaining_text\":\"questions left\",\"resume_button_text\":\"Go\"}";
        Uri widgets = DatabaseContract.DashboardWidgets.CONTENT_URI;
        // Rows are inserted out of position order; the expected list follows position, so sorting
        // happens in the app, and widget 15 of dashboard 3 must not appear.
        insert(widgets, "id", 11, "dashboard_id", 7, "position", 2, "widget_type", "reference", "navigation_group_id", 5);
        insert(widgets, "id", 12, "dashboard_id", 7, "position", 0, "widget_type", "rate_limit", "config", config);
        insert(widgets, "id", 13, "dashboard_id", 7, "position", 1, "widget_type", "tiles");
        insert(widgets, "id", 14, "dashboard_id", 7, "position", 3, "widget_type", "possibility_of_passing");
        insert(widgets, "id", 15, "dashboard_id", 3, "position", 0, "widget_type", "carousel");
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 31, "name", "Anatomy", "navigation_group_id", 5);
        // With no deeplink the expected widgets are dashboard 7's, the resource this home item
        // names.
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 32, "navigation_destination", "home", "resource_id", 7);

        storeUser(0);
        DashboardWidgetFragment dashboard = openHome(null, 3);
        assertEquals(List.of("WidgetTilesFragment", "WidgetReferenceFragment", "WidgetPossibilityOfPassingFragment"), widgets(dashboard));
        // Index 1 is the reference widget in the order asserted above; its list row shows
        // navigation item 31 of group 5.
        TextView item = ((WidgetBaseFragment) dashboard.getChildFragmentManager().getFragments().get(1)).mRecyclerView.findViewById(R.id.title);
        assertEquals("Anatomy", item.getText().toString());

        storeUser(1);
        // Same widget rows but rate limiting enabled, so the rate_limit widget at position 0 now
        // leads.
        dashboard = openHome(null, 4);
        assertEquals(List.of("WidgetRateLimitFragment", "WidgetTilesFragment", "WidgetReferenceFragment",
                "WidgetPossibilityOfPassingFragment"), widgets(dashboard));
        View rateLimit = dashboard.getChildFragmentManager().getFragments().get(0).requireView();
        assertEquals(View.VISIBLE, rateLimit.getVisibility());
        assertEquals("4", ((TextView) rateLimit.findViewById(R.id.count)).getText().toString());
        assertEquals("questions left", ((TextView) rateLimit.findViewById(R.id.text)).getText().toString());

        // Re-created (e.g. rotated), the dashboard keeps one of each.
        mHome.recreate();
        // dashboard(4) re-reads the fragment from the recreated activity; an exact count of 4
        // fails if restored widgets were added again beside new ones.
        assertEquals(4, widgets(dashboard(4)).size());
    }

    /**
     * Same bounded polling as dashboard(), but on the first widget's visibility; the view is
     * returned even if still hidden.
     */
    private View shownWidget(DashboardWidgetFragment dashboard) throws InterruptedException {
        View view = dashboard.getChildFragmentManager().getFragments().get(0).requireView();
        for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return view;
    }

    @Test
    public void possibilityOfPassingEstimatesFromAnswers() throws InterruptedException {
        storeUser(0);
        insert(DatabaseContract.DashboardWidgets.CONTENT_URI, "id", 14, "dashboard_id", 7, "widget_type", "possibility_of_passing");
        // correct is i % 2, giving 0, 1, 0: one of three right, which the stats show as 33%.
        for (int i = 0; i < 3; i++) {
            insert(DatabaseContract.FlashcardStates.CONTENT_URI, "id", i + 1, "flashcard_id", 40 + i, "user_id", 1, "correct", i % 2);
        }
        DashboardWidgetFragment dashboard = openHome(null, 1);
        View widget = shownWidget(dashboard);
        assertEquals("Based on 3 answered questions", ((TextView) widget.findViewById(R.id.pop_details)).getText().toString());

        // The first estimate: the message, then the stats with the share answered correctly.
        widget.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog lives in the dashboard's child fragment manager; its button moves from the
        // message to the stats within the same dialog.
        dashboard.getChildFragmentManager().findFragmentByTag("PossibilityOfPassingDialog").requireView().findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View stats = dashboard.getChildFragmentManager().findFragmentByTag("PossibilityOfPassingDialog").requireView();
        assertEquals("33%", ((TextView) stats.findViewById(R.id.count)).getText().toString());

        // A paid order the user has not bought locks it: a tap opens the upgrade screen.
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 20, "free", 0);
        // Order 20 is paid and the user holds no receipt for it, so the reopened widget hides its
        // details and a tap starts another activity instead.
        widget = shownWidget(openHome(null, 1));
        assertEquals(View.GONE, widget.findViewById(R.id.pop_details).getVisibility());
        widget.performClick();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void questionOfTheDayAndEstimateShowTheAnswerOnceGiven() throws Exception {
        StudyCardsTest.seed(1);
        // The date is formatted with the app's own format and calendar, so this row is the
        // question for the current day.
        insert(DatabaseContract.QuestionOfTheDays.CONTENT_URI, "id", 1, "v3_flashcard_id", 1, "date",
                new SimpleDateFormat(QuestionOfTheDayAsset.DATE_FORMAT, Locale.US).format(Utils.getQuestionOfTheDayCalendar(true).getTime()));
        insert(DatabaseContract.DashboardWidgets.CONTENT_URI, "id", 16, "dashboard_id", 7, "position", 0, "widget_type", "question_of_the_day");
        insert(DatabaseContract.DashboardWidgets.CONTENT_URI, "id", 14, "dashboard_id", 7, "position", 1, "widget_type", "possibility_of_passing");
        DashboardWidgetFragment dashboard = openHome(null, 2);
        View widget = shownWidget(dashboard);
        TextView estimate = dashboard.getChildFragmentManager().getFragments().get(1).requireView().findViewById(R.id.pop_details);
        View status = widget.findViewById(R.id.status_icon);
        // The status icon's drawable id is read from its content description; icon_radio is the
        // unanswered state.
        assertEquals(String.valueOf(R.drawable.icon_radio), status.getContentDescription());

        widget.findViewById(R.id.question_of_the_day_card).performClick();
        // Home is paused and stopped while the study screen takes the answer, then restarted so
        // both widgets reload.
        mHome.pause().stop();
        StudyCardsTest.answer(StudyCardsTest.<ViewPagerActivity>started().get(), 0, "Right");
        mHome.restart().resume();
        // Back home, both load again.
        for (int i = 0; i < 100 && (estimate.getText().toString().contains(" 0 ") || status.getContentDescription().equals(String.valueOf(R.drawable.icon_radio))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(String.valueOf(R.drawable.icon_radio_correct), status.getContentDescription());
        assertEquals("Based on 1 answered questions", estimate.getText().toString());
    }

    /**
     * Writes receipt 70 for order 20 expiring expiresIn ms from now, then opens dashboard 7 by
     * deeplink; 0 widgets means no wait on children.
     */
    private String banner(long expiresIn, int unrealized) throws InterruptedException {
        insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "id", 70, "purchase_order_id", 20, "user_id", 1,
                "expires_at", System.currentTimeMillis() + expiresIn, "unrealized", unrealized);
        View banner = openHome(Uri.parse("qualadex://dashboard/7"), 0).requireView().findViewById(R.id.catalog_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        return ((TextView) banner.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void catalogBannerFollowsTheReceipt() throws InterruptedException {
        insert(DatabaseContract.Users.CONTENT_URI, "id", 1, "authentication_token", "token", "catalog_pricing_enabled", 1);
        UserHelper.setActiveUser(mContext, 1);
        insert(DatabaseContract.CatalogPages.CONTENT_URI, "id", 60, "title", "Cardio");
        insert(DatabaseContract.CatalogPagePurchaseOrders.CONTENT_URI, "id", 1, "catalog_page_id", 60, "purchase_order_id", 20);
        // Order 20 covers dashboards 3 and 7, lasts 30 days and fills {{title}} and {{value}} into
        // its banner templates; the extend banner shows within 3 days of the end.
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 20, "app_dashboard_ids", "3,7", "days_until_expiration", 30,
                "expired_banner_text_template", "{{title}} ended {{value}} ago", "extend_banner_text_template", "{{title}} ends in {{value}}",
                "extend_banner_show_days", 3);
        long hour = TimeUnit.HOURS.toMillis(1);

        // Expired an hour ago but unrealized, so the banner offers to start the access instead of
        // reporting an end.
        assertEquals("Want to start your 30-day access?", banner(-hour, 1));
        // "I'm ready" realizes the receipt for its 30 days and reopens the dashboard.
        DashboardWidgetFragment dashboard = dashboard(0);
        dashboard.requireView().findViewById(R.id.catalog_banner).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) mHome.get().getSupportFragmentManager().findFragmentByTag("CustomDialogFragment")).requireDialog()
                .findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One day of margin under 30 days keeps the check from depending on when the realized
        // expiry was computed.
        assertTrue(AssetHelper.loadPurchaseReceiptCatalog(mContext, 20, true).getExpiresAt() > System.currentTimeMillis() + 29 * 24 * hour);
        // Realizing replaces the dashboard fragment, so a new instance is found.
        assertNotSame(dashboard, dashboard(0));
        // 49 hours ago is 2 days and 1 hour, shown as 3 days, so a part day counts as a whole.
        assertEquals("Cardio ended 3 days ago", banner(-49 * hour, 0));
        // 49 hours ahead is within the 3 days of extend_banner_show_days, so the extend template
        // is used.
        assertEquals("Cardio ends in 3 days", banner(49 * hour, 0));
        // Under a day the value is a clock; the extra 30 s keeps it above 05:00:00 while the test
        // runs, and only the prefix is checked because the seconds vary.
        assertTrue(banner(5 * hour + 30000, 0).startsWith("Cardio ends in 05:00:"));
    }
}
