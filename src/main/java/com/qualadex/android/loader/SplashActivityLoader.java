/*
 * Prepares the app behind a splash screen on a background thread and returns a SplashLoaderResults
 * that tells the screen what to show next. loadInBackground resets the App and flashcard
 * singletons and loads the active user. When there is no user, it may register a guest account.
 * For an existing user it syncs states, sends analytics identity, and refreshes subscription
 * purchases and the trial length through startBillingClient. It then decides onboarding and
 * upgrade prompts. It pads the run to a minimum splash time, and onStartLoading reuses the cached
 * result so the whole sequence runs only once per loader instance.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.apptimize.Apptimize;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.TimePeriod;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.user.BaseSerializer;
import com.qualadex.android.model.user.UserRegistration;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SplashActivityLoader extends AsyncTaskLoader<SplashLoaderResults> {

    /**
     * Minimum splash duration in milliseconds; loadInBackground sleeps only for whatever part of
     * it the loading work has not already used.
     */
    private static final long START_DELAY = 1000;

    /**
     * Launch options read by key in loadInBackground; may be null, in which case every option
     * falls back to false or is skipped.
     */
    private final Bundle mArgs;

    /**
     * Cached result, set only when a load completes without cancellation; onStartLoading checks it
     * to avoid reloading.
     */
    private SplashLoaderResults mSplashLoaderResults;

    public SplashActivityLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        mArgs = args;
    }

    /**
     * Connects a BillingClient and releases countDownLatch once per branch of billing work: the
     * subscription purchase query, and the trial-period lookup. The caller blocks on the latch, so
     * every path must count down, or the caller waits out its full timeout. releaseCount is the
     * total releases owed when setup fails or the service disconnects, so the caller is freed at
     * once.
     */
    private void startBillingClient(final Context context,
                                    final ArrayList<PurchaseOrderAsset> subsPOs,
                                    final int releaseCount,
                                    final SkuDetailsParams finalSkuDetailsParams,
                                    final AppAsset appAsset,
                                    final CountDownLatch countDownLatch) {
        Debug.v("Starting billing client");
        final BillingClient billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        // no-op
                    }
                })
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // On failed setup neither branch runs, so the else releases all releaseCount
                // counts together.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // only subscriptions are queried, in-app purchases are ignored
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                            (result, purchases) -> {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchases) {
                                PurchaseHelper.processPurchase(context, billingClient, purchase, subsPOs, null, true);
                            }
                        }
                        // Released whatever the result code, so a failed purchase query still
                        // frees the caller.
                        releaseLatch(1);
                    });

                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,
                            (result, s) -> {
                        // With no usable purchase history, the user cannot have used a trial, so
                        // the trial period is looked up directly.
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                s != null && s.size() != 0) {
                            // the user may have already purchased a subscription, so find SKUs the user
                            // has purchased from the history and query those SKUs to see if they have a trial period
                            ArrayList<String> previousSkus = new ArrayList<>();
                            for (PurchaseHistoryRecord record : s) {
                                Debug.v("Previously purchased sku: %s", record);
                                previousSkus.add(PurchaseHelper.getSkuFromPurchaseHistoryRecord(record));
                            }
                            billingClient.querySkuDetailsAsync(
                                    SkuDetailsParams.newBuilder()
                                            .setType(BillingClient.SkuType.SUBS)
                                            .setSkusList(previousSkus)
                                            .build(),
                                    (result1, skuDetailsList) -> {
                                if (result1.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                        skuDetailsList != null) {
                                    boolean didHaveTrialPeriod = false;
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        // check to see if the Sku has a free trial period
                                        // if it does, the user already started a trial period
                                        // do not update the trial period in this case
                                        String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
                                        if (!TextUtils.isEmpty(freeTrialPeriod)) {
                                            didHaveTrialPeriod = true;
                                            break;
                                        }
                                    }
                                    // Any previously bought SKU with a non-empty free trial period
                                    // means a trial was already used; then the stored trial period
                                    // stays as it is and only the latch is released.
                                    if (!didHaveTrialPeriod) {
                                        setSubscriptionTrialPeriod();
                                    } else {
                                        releaseLatch(1);
                                    }
                                } else {
                                    setSubscriptionTrialPeriod();
                                }
                            });
                        } else {
                            setSubscriptionTrialPeriod();
                        }
                    });
                } else {
                    releaseLatch(releaseCount);
                }
            }

            // Queries the configured subscription SKUs and stores the longest trial in days on
            // appAsset, for example SKUs with P3D and P7D store 7. When the params are null or the
            // query fails, nothing is stored, but the latch is still released.
            private void setSubscriptionTrialPeriod() {
                Debug.v();
                if (finalSkuDetailsParams != null) {
                    billingClient.querySkuDetailsAsync(finalSkuDetailsParams,
                            (billingResult, skuDetailsList) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                skuDetailsList != null) {
                            // if more than one subscription is returned, save the largest trial period value
                            int largestTrialPeriod = 0;
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
                                // convert "P7D" into 7, the trial period's value
                                int trialPeriod = TimePeriod.parse(freeTrialPeriod).getDays();
                                if (largestTrialPeriod < trialPeriod) {
                                    largestTrialPeriod = trialPeriod;
                                }
                            }
                            Debug.v("Trial Period %s", largestTrialPeriod);
                            appAsset.setSubscriptionTrialPeriod(largestTrialPeriod);
                        }
                        releaseLatch(1);
                    });
                } else {
                    releaseLatch(1);
                }
            }

            // Counts down count times. The client is closed just before the last outstanding
            // count, so it stays open until both branches finish. Extra countDown calls on a latch
            // already at zero have no effect.
            private void releaseLatch(int count) {
                for (int i = 0; i < count; i++) {
                    if (countDownLatch.getCount() == 1) {
                        billingClient.endConnection();
                    }
                    countDownLatch.countDown();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                releaseLatch(releaseCount);
            }
        });
    }

    /**
     * Runs the classification update, the user-data download and the free receipt creation in that
     * order, then sends an identify call with an empty property map.
     */
    private void updateUserClassificationAndCreateReceipts(@NonNull Context context,
                                                           @NonNull UserAsset userAsset,
                                                           @NonNull String defaultClassification) {
        Debug.v("Updating user classification and creating free purchase receipt");
        QuestionnaireHelper.updateUserClassification(context, userAsset, defaultClassification);
        QuestionnaireHelper.downloadUserRelatedData(context, userAsset);
        QuestionnaireHelper.createFreeClassificationPurchaseReceipt(context, userAsset);
        final HashMap<String, String> map = new HashMap<>();
        Analytics.getInstance().identify(map);
    }

    @Override
    protected void onStartLoading() {
        // A loader restarted after a completed load returns the cached result instead of repeating
        // the network and billing work.
        if (mSplashLoaderResults == null) {
            forceLoad();
        }
    }

    @Override
    public SplashLoaderResults loadInBackground() {
        Debug.v();
        final long start = System.currentTimeMillis();
        final SplashLoaderResults splashLoaderResults = new SplashLoaderResults();

        final Context context = getContext();
        // The App and FlashcardStatus singletons are reset and then re-obtained before any other
        // work here uses them.
        App.destroy();
        App.getInstance(context);
        FlashcardStatus.destroy();
        FlashcardStatus.getInstance(context);

        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        // No active user: a non-empty guest-account flag triggers a synchronous registration. Its
        // value is later used as the guest's classification.
        if (userAsset == null) {
            // if there is no user yet and an apptimize guest account flag exists,
            // skip onboarding and create a guest account here
            final String guestAccount = ApptimizeHelper.getGuestAccount(context);
            if (!TextUtils.isEmpty(guestAccount)) {
                Debug.v("Skipping onboarding and creating guest user");
                String guestUuid = UUID.randomUUID().toString();
                String guestEmail = guestUuid + "@guest.example";
                String firstName = "Guest";
                String plainTextPassword = guestUuid;
                BaseSerializer serializer = new UserRegistration(firstName, guestEmail, plainTextPassword);
                Debug.v("userRegistration: %s", serializer);
                Response response = new NetworkClient.Builder(context)
                        .setMethod(NetworkClient.Method.POST)
                        .setUrl("https://backend.example/api/v3/registrations")
                        .setRequestBody(serializer.toString())
                        .buildAndRunSynchronously();
                Debug.v("response: %s", response);
                // Each step, from registration through building the asset and downloading states,
                // must succeed before the guest becomes the active user; otherwise userAsset stays
                // null and the user-specific block below is skipped.
                if (response.successful) {
                    userAsset = AssetFactory.createAssetFromResponse(UserAsset.class, response.content);
                    Debug.v("guestUser: %s", userAsset);
                    if (userAsset != null) {
                        userAsset.setEmail(guestEmail);
                        // use the user asset to download state assets for the user
                        AssetData assetData = SyncUtils.downloadStates(context, userAsset, UserAsset.class);
                        // The downloaded state replaces the registration asset, and only its first
                        // entry is used.
                        if (assetData.successful && assetData.assets.size() > 0) {
                            userAsset = (UserAsset) assetData.assets.get(0);
                            if (userAsset != null) {
                                // set the new user as the active user
                                UserHelper.setActiveUser(context, userAsset.getId());
                                // create a new free purchase receipt
                                updateUserClassificationAndCreateReceipts(context, userAsset, guestAccount);
                            }
                        }
                    }
                }
            }
        }

        SyncUtils.setupSyncAccount(context);

        PurchaseOrderHelper.getInstance(context).recreateNow();

        UserUtils.restoreUserForAppReset(context);

        if (userAsset != null) {
            boolean forceSync;
            boolean pushNotificationTrigger = false;

            // Missing keys read as false from the Bundle, the same as having no args.
            if (mArgs != null) {
                pushNotificationTrigger = mArgs.getBoolean("args_sailthru_notification");
                forceSync = mArgs.getBoolean("args_force_sync");
            } else {
                forceSync = false;
            }

            Debug.v("pushNotificationTrigger: %b; forceSync: %b", pushNotificationTrigger, forceSync);

            // A launch from a push notification skips the startup sync and state download unless a
            // forced sync is also requested.
            if (!pushNotificationTrigger || forceSync) {
                boolean shouldSyncOnStartup = (userAsset.isTester() || userAsset.isPreviewer());
                Debug.v("shouldSyncOnStartup: %b", shouldSyncOnStartup);

                // for testers and previewers, sync all content on startup
                if (shouldSyncOnStartup) {
                    Debug.v("Starting sync");
                    SyncUtils.syncContent();
                }

                // download user states once on startup
                Debug.v("Starting state download");
                SyncUtils.downloadStates(context, userAsset);
                SyncUtils.updateSyncLogic(context, userAsset);
            }

            // reload user asset after the sync logic is updated
            userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            if (userAsset != null) {
                final HashMap<String, String> map = new HashMap<>();
                if (mArgs != null) {
                    String propertyResultCode = context.getString(R.string.property_result_code);
                    // The result code is stored on the results and sent as an analytics property
                    // at once; a missing key gives 0.
                    map.put(propertyResultCode, String.valueOf(splashLoaderResults.userAccountResultCode = mArgs.getInt(propertyResultCode)));
                }
                map.put(context.getString(R.string.first_name), userAsset.getFirstName());
                Analytics.getInstance().identify(map);
                // opt user out of A/B testing
                if (userAsset.isABTestOptOut()) {
                    Apptimize.disable();
                }
            }

            AppAsset appAsset = App.getInstance(context);
            SkuDetailsParams skuDetailsParams = null;
            // SKU details are only queried for subscription apps
            if ("Subscription".equals(appAsset.getPurchaseOrderTypeName())) {
                ArrayList<PurchaseOrderAsset> purchaseOrderAssets = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(),
                        "Subscription");
                if (purchaseOrderAssets.size() != 0) {
                    ArrayList<String> iapSKUs = new ArrayList<>();
                    for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrderAssets) {
                        iapSKUs.add(purchaseOrderAsset.getGoogleProductId());
                    }

                    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                    skuDetailsParams = builder.setType(BillingClient.SkuType.SUBS).setSkusList(iapSKUs).build();
                }
            }
            final SkuDetailsParams finalSkuDetailsParams = skuDetailsParams;

            // subscription purchase orders used when processing existing purchases
            ArrayList<PurchaseOrderAsset> subs =
                    AssetHelper.loadAllPurchaseOrders(context.getContentResolver(),
                            "Subscription");
            try {
                // one release for the purchases query and one for the trial period lookup
                int waitCount = 2;
                final CountDownLatch countDownLatch = new CountDownLatch(waitCount);
                // the billing client is started on the main thread
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                // The billing client is started on the main looper while this background thread
                // blocks on the latch.
                mainThreadHandler.post(() -> startBillingClient(
                        context, subs, waitCount, finalSkuDetailsParams, appAsset, countDownLatch));
                Debug.v("Waiting for billing client. Timeout 20 seconds");
                // The return value is ignored: after 20 seconds the load continues whether or not
                // billing finished, and a late trial period may not be set yet.
                countDownLatch.await(20, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // check if the user needs to go through an onboarding questionnaire
            Debug.v("Checking onboarding questionnaire");
            // A non-empty default classification that differs from the user's current one
            // reclassifies the user. An empty one asks for a questionnaire navigation item
            // instead. A matching one does neither, so no questionnaire item is set.
            if (userAsset != null) {
                String apptimizeDefaultClassification = ApptimizeHelper.getDefaultClassification(context);
                Debug.v("apptimizeDefaultClassification: %s", apptimizeDefaultClassification);
                if (!TextUtils.isEmpty(apptimizeDefaultClassification)) {
                    String userClassification = userAsset.getClassification();
                    Debug.v("userClassification: %s", userClassification);
                    // if the previous classification does not match the default, update the user classification
                    if (!Objects.equals(userClassification, apptimizeDefaultClassification)) {
                        updateUserClassificationAndCreateReceipts(context, userAsset, apptimizeDefaultClassification);
                    }
                } else {
                    splashLoaderResults.questionnaireNavigationItem = QuestionnaireHelper.getQuestionnaireNavigationItem(context, userAsset);
                }
            }
        }

        HKHelper.getInstance().setup(context);

        // Delay between splash screen and dashboard screen
        long elapsed = System.currentTimeMillis() - start;
        long delay = START_DELAY;

        // With the review test flag the minimum becomes 4000 ms instead of 1000 ms.
        if (mArgs != null) {
            boolean abTestReviews = mArgs.getBoolean("args_ab_test_reviews");
            if (abTestReviews) {
                delay = START_DELAY * 4;
            }
        }

        // Time already spent counts toward the minimum. For example, 1300 ms of work gives -300,
        // so there is no sleep; with the 4000 ms minimum the sleep is 2700 ms.
        delay -= elapsed;
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Debug.v(e);
            }
        }

        // A canceled load returns null and leaves the cache empty, so the next start loads again.
        if (isLoadInBackgroundCanceled()) {
            Debug.v("loading canceled");
            return null;
        }

        Debug.v("time: %dms", (System.currentTimeMillis() - start));

        // if the user has an active Free purchase order and no active Paid purchase orders,
        // then set the flag to pop up a modal that tells them there is an upgrade offer.
        if (!UserHelper.hasViewedUpgradeScreenPopup(context)) {
            final Analytics analytics = Analytics.getInstance();
            final int localyticsDimensionAsInt = analytics.getLocalyticsDimensionAsInt(9);
            if (localyticsDimensionAsInt > 1) {
                final PurchaseOrderAsset highestNonTrialActivePurchaseOrder =
                        UserHelper.getUpgradeStatus(context).highestNonTrialActivePurchaseOrder;
                splashLoaderResults.showUpgrade = highestNonTrialActivePurchaseOrder != null
                        && highestNonTrialActivePurchaseOrder.isFree();
            }
        }

        return mSplashLoaderResults = splashLoaderResults;
    }

}
