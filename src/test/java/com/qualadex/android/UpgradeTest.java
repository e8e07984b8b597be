/*
 * Checks which upgrade screen opens and what it shows, using rows written straight into the app's
 * provider. setUp resets the app's singletons and stores classification 12, active user 7 in it,
 * one free and two paid Subscription orders, and a Subscription app. Each test adds further rows
 * and then calls FragmentFactory.showUpgradeScreen through open, which captures the started
 * intent; screen reduces that intent to an activity name plus fragment class. Rows that feed
 * purchase-order data only take effect after PurchaseOrderHelper.recreateNow, and the app row only
 * after App.destroy, so these calls follow each change. Billing is unavailable under the test, so
 * purchase attempts end at the billing-unavailable message.
 */
package com.qualadex.android;

import static com.qualadex.android.TestData.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.activity.TieredSubscriptionActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.provider.DatabaseContract;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * One host activity per test instance; the intents it starts and the dialogs it shows collect
     * on it and are read through its shadow.
     */
    private final Activity mContext = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * Reuses app id 1 on each call, and the tests expect the newest type to apply once the cached
     * app and orders are rebuilt.
     */
    private void app(String purchaseOrderTypeName) {
        insert(DatabaseContract.Apps.CONTENT_URI, "id", 1, "purchase_order_type_name", purchaseOrderTypeName);
        App.destroy();
        PurchaseOrderHelper.getInstance(mContext).recreateNow();
    }

    /**
     * The free flag is stored as a number (1 or 0) because TestData keeps Number values numeric.
     */
    private void order(int id, String name, String sku, int free) {
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", id, "name", name, "google_product_id", sku,
                "purchase_order_type_name", "Subscription", "free", free);
    }

    /**
     * The app's singletons outlive a test; each test starts and ends with fresh ones.
     */
    @After
    public void reset() {
        App.destroy();
    }

    @Before
    public void setUp() {
        // Also run before each test, so singletons left over from earlier work in the same process
        // cannot leak into this one.
        reset();
        // The user's classification text matches this row, which is how the
        // tiered_subscription_classification_id value "12" later applies to user 7.
        insert(DatabaseContract.Classifications.CONTENT_URI, "id", 12, "name", "Nursing");
        insert(DatabaseContract.Users.CONTENT_URI, "id", 7, "email", "a@b.c", "classification", "Nursing",
                "catalog_pricing_enabled", 1);
        UserHelper.setActiveUser(mContext, 7);
        // One free order and two paid ones; the option screens are expected to list only the two
        // paid ones.
        order(1, "Free", "free", 1);
        order(2, "Monthly", "monthly", 0);
        order(3, "Yearly", "yearly", 0);
        app("Subscription");
    }

    /**
     * Opens the upgrade screen as the app does and gives the screen it starts.
     */
    private Intent open(BaseAsset asset) {
        // Returns the intent of the started activity, or null when showUpgradeScreen starts none
        // and shows a dialog instead.
        FragmentFactory.showUpgradeScreen(mContext, asset, "test", null);
        return shadowOf(mContext).getNextStartedActivity();
    }

    private static NavigationItemAsset item(Intent intent) {
        return intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
    }

    private static String screen(Intent intent) {
        // Example results: ".activity.UpgradeActivity/SubscriptionOptionsFragment", or
        // ".activity.TieredSubscriptionActivity" alone when getFragment returns null. The short
        // class name is relative to the package and starts with a dot.
        Fragment fragment = FragmentFactory.getFragment(item(intent));
        return intent.getComponent().getShortClassName() + (fragment == null ? "" : "/" + fragment.getClass().getSimpleName());
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so that posted dialogs and UI updates happen
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chooserPicksTheScreen() {
        // None of the inputs: the subscription options.
        assertEquals(".activity.UpgradeActivity/SubscriptionOptionsFragment", screen(open(null)));

        // Catalog page 5 sells catalog order 4 through the link table. The description is stored
        // as HTML and must show as plain text.
        insert(DatabaseContract.CatalogPages.CONTENT_URI, "id", 5, "title", "Add-on");
        CatalogPageAsset page = AssetHelper.loadCatalogPages(mContext).get(0);
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 4, "name", "Cases", "purchase_order_type_name", "Catalog",
                "description_html", "<b>30 days</b> of cases");
        insert(DatabaseContract.CatalogPagePurchaseOrders.CONTENT_URI, "id", 1, "catalog_page_id", 5, "purchase_order_id", 4);
        // Order 4 is invisible to the chooser until the purchase-order data is rebuilt.
        PurchaseOrderHelper.getInstance(mContext).recreateNow();
        // A locked card that no catalog page sells: the subscription options.
        assertEquals(".activity.UpgradeActivity/SubscriptionOptionsFragment", screen(open(new FlashcardAsset())));
        Intent intent = open(page);
        assertEquals(".activity.UpgradeActivity/CatalogPricingFragment", screen(intent));
        // Building the activity from the captured intent shows that the catalog fragment renders
        // the page title, the description with its tags stripped, and a visible start button.
        Activity catalog = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        assertEquals("Add-on", ((TextView) catalog.findViewById(R.id.title)).getText().toString());
        assertEquals("30 days of cases", ((TextView) catalog.findViewById(R.id.description)).getText().toString());
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.start_btn).getVisibility());

        // Classification 12 is the user's own, so with no inputs the chooser now moves to the
        // tiered subscription screen.
        insert(DatabaseContract.ProductVars.CONTENT_URI, "id", 1, "name", "tiered_subscription_classification_id", "value", "12");
        assertEquals(".activity.TieredSubscriptionActivity", screen(open(null)));

        // An active free order makes the first paid order the preferred one.
        insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "id", 1, "purchase_order_id", 1, "user_id", 7, "expires_at", 0);
        // The receipt for free order 1 has expires_at 0, and the test expects it to count as
        // active for user 7. The asset passed along is order 2, Monthly, not 3.
        intent = open(null);
        assertEquals(".activity.UpgradeActivity/SubscriptionPreferredFragment", screen(intent));
        assertEquals(2, ((PurchaseOrderAsset) item(intent).getExtraBundle().getParcelable(FragmentFactory.KEY_EXTRA_BUNDLE_ASSET)).getId());

        // The same catalog page now leads to the tiers screen because the app's type changed.
        app("Tiered Pricing");
        assertEquals(".activity.TiersUpgradeActivity", screen(open(page)));
    }

    @Test
    public void cardOfACategorySoldByTwoCatalogPagesOpensThePlanChoice() {
        // Pages 5 and 6 each get a catalog order (id page × 10, so 50 and 60), a link row, and an
        // asset row selling category 9.
        for (int page = 5; page <= 6; page++) {
            insert(DatabaseContract.CatalogPages.CONTENT_URI, "id", page, "title", "Add-on " + page);
            insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", page * 10, "purchase_order_type_name", "Catalog", "free", 0);
            insert(DatabaseContract.CatalogPagePurchaseOrders.CONTENT_URI, "id", page, "catalog_page_id", page, "purchase_order_id", page * 10);
            insert(DatabaseContract.PurchaseOrderAssets.CONTENT_URI, "id", page, "purchase_order_id", page * 10, "asset_type", "Category", "asset_id", 9);
        }
        // The monthly plan holds the category too: the base plan is one of the choices.
        insert(DatabaseContract.PurchaseOrderAssets.CONTENT_URI, "id", 7, "purchase_order_id", 2, "asset_type", "Category", "asset_id", 9);
        // Card 90 belongs to category 9; the card asset passed to open carries only the id.
        insert(DatabaseContract.Flashcards.CONTENT_URI, "id", 90, "category_id", 9);
        PurchaseOrderHelper.getInstance(mContext).recreateNow();
        FlashcardAsset card = new FlashcardAsset();
        card.setId(90);
        // With several plans selling the category, no activity starts; the chooser dialog appears
        // only after the main looper runs.
        assertNull(open(card));
        idle();
        ListView choices = ((AlertDialog) ((DialogFragment) ((FragmentActivity) mContext).getSupportFragmentManager()
                .findFragmentByTag("UpgradePlanSectionDialogFragment")).requireDialog()).getListView();
        // Three choices: the base plan, labelled "Full membership", first, then the two pages, so
        // "Add-on 6" is at index 2. Picking it opens catalog pricing.
        assertEquals(3, choices.getCount());
        assertEquals("Full membership", choices.getItemAtPosition(0));
        assertEquals("Add-on 6", choices.getItemAtPosition(2));
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        assertEquals(".activity.UpgradeActivity/CatalogPricingFragment", screen(shadowOf(mContext).getNextStartedActivity()));
    }

    @Test
    public void optionsScreenListsStoredPlansAndUnlocksNothing() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(UpgradeActivity.class, open(null)).setup().get();
        ViewGroup rows = activity.findViewById(R.id.options_holder);
        // Rows are filled asynchronously. The loop waits up to 200 rounds 10 ms apart, about 2 s,
        // then the count check fails if they are still missing.
        for (int i = 0; i < 200 && rows.getChildCount() == 0; i++) {
            idle();
            Thread.sleep(10);
        }
        // The paid orders, not the free one.
        assertEquals(2, rows.getChildCount());
        // Each row's content description is its order name, Monthly before Yearly.
        assertEquals("Monthly", rows.getChildAt(0).getContentDescription());
        assertEquals("Yearly", rows.getChildAt(1).getContentDescription());

        // The message comes from string resources, so the check holds whatever its wording is.
        String unavailable = activity.getString(R.string.billing_unavailable);
        TextView message = activity.findViewById(R.id.billing_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(unavailable, message.getText().toString());

        // Choosing Yearly and starting ends in the same message as a toast. The screen stays open,
        // no subscription is recorded, and an upgrade is still offered.
        rows.getChildAt(1).performClick();
        activity.findViewById(R.id.start_btn).performClick();
        idle();
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(activity));
        assertEquals(UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE, UserHelper.getUpgradeStatus(activity).status);
        // Another account's receipt on the device changes nothing for the active user.
        insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "id", 9, "purchase_order_id", 3, "user_id", 8, "expires_at", 0);
        // Receipts are matched to the active user 7, so one for user 8 leaves the status
        // unchanged.
        assertEquals(UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE, UserHelper.getUpgradeStatus(activity).status);
    }

    /**
     * Builds the requested type from open(null)'s intent even when the chooser would pick another
     * class. It polls until the pager has an adapter, then idles once more so the tabs exist.
     */
    private <T extends TieredSubscriptionActivity> T tiers(Class<T> type) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, open(null)).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        return activity;
    }

    @Test
    public void tierScreenShowsOnePagePerTier() throws InterruptedException {
        // Two pages, for orders 2 and 3, since the free order is left out; Yearly is the tab
        // selected at first.
        insert(DatabaseContract.ProductVars.CONTENT_URI, "id", 1, "name", "tiered_subscription_classification_id", "value", "12");
        TieredSubscriptionActivity activity = tiers(TieredSubscriptionActivity.class);
        assertEquals(2, ((ViewPager2) activity.findViewById(R.id.view_pager)).getAdapter().getItemCount());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        assertEquals("Yearly", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        // Billing is unavailable: the page says so and its button stays disabled.
        TextView message = activity.findViewById(R.id.billing_message);
        assertEquals(activity.getString(R.string.billing_unavailable), message.getText().toString());
        assertFalse(activity.findViewById(R.id.button).isEnabled());

        // A single tier chosen by the A/B setting: one page, no tabs.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putInt(ApptimizeHelper.KEY_TIERED_PRICING_SINGLE_PURCHASE_ORDER_ID, 2).commit();
        // commit writes synchronously, so the freshly built activity reads order 2 as the single
        // tier.
        activity = tiers(TieredSubscriptionActivity.class);
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.view_pager)).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void tieredPricingAppListsThePaidOrdersOfItsType() throws InterruptedException {
        // Orders 5 and 6 carry the app's new type, and only they become tabs; Subscription orders
        // 2 and 3 do not.
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 5, "name", "Basic", "purchase_order_type_name", "Tiered Pricing", "free", 0);
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 6, "name", "Pro", "purchase_order_type_name", "Tiered Pricing", "free", 0);
        app("Tiered Pricing");
        TabLayout tabs = tiers(TiersUpgradeActivity.class).findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Basic", tabs.getTabAt(0).getText());
        assertEquals("Pro", tabs.getTabAt(1).getText());
    }

    @Test
    public void timePeriodParses() {
        // ISO-8601 periods: weeks turn into days (P1W gives 7), years into months (P1Y gives 12),
        // and days add no months. Empty and null input give zero instead of failing.
        assertEquals(7, TimePeriod.parse("P7D").getDays());
        assertEquals(0, TimePeriod.parse("P7D").toTotalMonths());
        assertEquals(1, TimePeriod.parse("P1M").toTotalMonths());
        assertEquals(12, TimePeriod.parse("P1Y").toTotalMonths());
        assertEquals(7, TimePeriod.parse("P1W").getDays());
        assertEquals(0, TimePeriod.parse("").getDays());
        assertEquals(0, TimePeriod.parse("").toTotalMonths());
        assertEquals(0, TimePeriod.parse(null).getDays());
    }
}
