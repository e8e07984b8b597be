/*
 * Shows the splash screen, runs a background load, and then sends the user to account sign-in,
 * onboarding, a questionnaire or the home screen. onCreate fills in optional branded images and an
 * A/B-tested review, marks the first launch, and starts loader 0 with the intent extras. Each
 * finished load is stored in mLoaderResults and calls launchActivity. launchActivity sends users
 * without an authentication token to the account flow, and sends everyone else through
 * launchHomeActivity's onboarding checks. onActivityResult handles what those screens return: it
 * either restarts the loader with a result code or reruns launchActivity. onPause cancels a
 * running load and onResume forces it again.
 */
package com.qualadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.apptimize.Apptimize;
import com.facebook.FacebookSdk;
import com.qualadex.android.AppUpdateService;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.SplashActivityLoader;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.SplashScreenReviewAsset;
import com.qualadex.android.model.UserAsset;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SplashActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<SplashLoaderResults> {

    /**
     * Preference flag written as true on the first launch in onCreate and left set after that; in
     * this class it is only read for logging.
     */
    public static final String KEY_HAS_OPENED_APP = "HasOpenedApp";
    /**
     * Intent extra set to true when a review is picked for display. onCreate adds it before
     * initLoader, so the loader receives it among its arguments.
     */
    public static final String ARGS_AB_TEST_REVIEWS = "args_ab_test_reviews";

    /**
     * Latest result delivered by the loader, or null before the first load finishes.
     * launchHomeActivity reads it to choose between the questionnaire, the checklists and the home
     * screen.
     */
    private SplashLoaderResults mLoaderResults;
    /**
     * Assigned only when an app icon drawable exists, so a non-null value is what makes
     * setupExitAnimations run the scale-up animation.
     */
    private ImageView mAnimatedIcon;
    /**
     * True when onPause cancelled a load that was still running, so onResume knows it must force a
     * new load.
     */
    private boolean mLoadCancelled;

    @Override
    public int getContentView() {
        return R.layout.activity_splash;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode);

        // Each handled request ends by restarting the loader, rerunning launchActivity or
        // finishing, so the splash screen does not stay on screen with nothing to do.
        switch (requestCode) {
            case 71: // User account management
                switch (resultCode) {
                    case 201:
                    case 202:
                    case 204:
                    case 205:
                    case 206:
                    case 207:
                        // For these result codes the loader restarts with the code in its
                        // arguments. When that load finishes, onLoadFinished stores the new
                        // results and calls launchActivity again. Other result codes for request
                        // 71 are ignored.
                        Bundle args = new Bundle();
                        // Pass on our resultCode to the loader
                        args.putInt(getString(R.string.property_result_code), resultCode);
                        // Reload with the new result code
                        mLoaderManager.restartLoader(0, args, SplashActivity.this);
                        break;
                }
                break;
            case 79: // Onboarding questionnaire
                if (Activity.RESULT_OK == resultCode) {
                    // Questionnaire is done, clear it and retry
                    if (mLoaderResults != null) {
                        // Clearing the item stops launchHomeActivity from opening the
                        // questionnaire a second time when it runs again just below.
                        mLoaderResults.questionnaireNavigationItem = null;
                    }
                    launchActivity();
                } else {
                    // Any other questionnaire result, such as the user backing out, closes the
                    // splash screen.
                    finish();
                }
                break;
            case 78:
                launchActivity();
                break;
        }

    }

    /**
     * Used to show a random review in Splash screen
     *
     * @return a SplashScreenReviewAsset to display
     */
    private SplashScreenReviewAsset getSplashScreenReviewAsset() {
        // Returns null if no review JSON is available, if parsing throws, or if the parsed list is
        // empty. Otherwise it picks one element at random: with 3 reviews, nextInt(3) gives index
        // 0, 1 or 2.
        Debug.v();

        String splashScreenReviewsJson = ApptimizeHelper.getSplashScreenReviews(mContext);
        List<SplashScreenReviewAsset> splashScreenReviewAssets = null;
        if (splashScreenReviewsJson != null) {
            try {
                splashScreenReviewAssets = AssetFactory.createAssetsFromResponse(SplashScreenReviewAsset.class, splashScreenReviewsJson).assets;
                Debug.v("splashScreenReviewAssets: %s", splashScreenReviewAssets);
            } catch (Exception exception) {
                // A malformed payload only logs a warning and leaves the list null, so no review
                // is shown.
                Debug.w(exception);
            }
        }
        SplashScreenReviewAsset splashScreenReviewAsset = null;
        if (splashScreenReviewAssets != null && splashScreenReviewAssets.size() > 0) {
            int randomIndex = new Random().nextInt(splashScreenReviewAssets.size());
            splashScreenReviewAsset = splashScreenReviewAssets.get(randomIndex);
        }
        return splashScreenReviewAsset;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Intent intent = getIntent();
        // Each drawable is looked up by name and compared with 0 below, so a resource that is
        // missing from this build leaves the layout's default views in place.
        final int splashIcon = Utils.getResourceDrawableFromString(mContext, "app_icon");
        final int appName = Utils.getResourceDrawableFromString(mContext, "app_name");
        final int background = Utils.getResourceDrawableFromString(mContext, "background");
        final int companyLogo = Utils.getResourceDrawableFromString(mContext, "company_logo");

        View splashBackground = findViewById(R.id.splash_image);
        if (splashIcon != 0) {
            mAnimatedIcon = findViewById(R.id.animated_icon);
            mAnimatedIcon.setImageResource(splashIcon);
            // Showing either the custom icon or the app name image hides the generic splash image
            // behind it.
            splashBackground.setVisibility(View.INVISIBLE);
        }

        if (appName != 0) {
            ImageView appNameImage = findViewById(R.id.app_name_image);
            appNameImage.setImageResource(appName);
            splashBackground.setVisibility(View.INVISIBLE);
        }

        if (background != 0) {
            ImageView backgroundImage = findViewById(R.id.background);
            backgroundImage.setImageResource(background);
        }

        if (companyLogo != 0) {
            ImageView companyLogoImage = findViewById(R.id.company_logo);
            companyLogoImage.setImageResource(companyLogo);
        }

        // Setup splashscreen AB test
        SplashScreenReviewAsset splashScreenReviewAsset = getSplashScreenReviewAsset();
        // Each review field is shown only when present. Empty strings and ratings of 0 or less
        // leave their views with the layout's default visibility.
        if (splashScreenReviewAsset != null) {
            intent.putExtra(ARGS_AB_TEST_REVIEWS, true);

            // View for review
            View reviewView = findViewById(R.id.review);
            reviewView.setVisibility(View.VISIBLE);

            // Title
            if (!TextUtils.isEmpty(splashScreenReviewAsset.title)) {
                TextView titleView = findViewById(R.id.title);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(splashScreenReviewAsset.title);
            }

            // Rating
            if (splashScreenReviewAsset.rating > 0) {
                RatingBar ratingBar = findViewById(R.id.rating);
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(splashScreenReviewAsset.rating);
            }

            // Text
            if (!TextUtils.isEmpty(splashScreenReviewAsset.text)) {
                TextView textView = findViewById(R.id.text);
                textView.setVisibility(View.VISIBLE);
                textView.setText(splashScreenReviewAsset.text);
            }

            // Author
            if (!TextUtils.isEmpty(splashScreenReviewAsset.author)) {
                TextView authorView = findViewById(R.id.author);
                authorView.setVisibility(View.VISIBLE);
                authorView.setText(splashScreenReviewAsset.author);
            }

            // Date
            if (!TextUtils.isEmpty(splashScreenReviewAsset.date)) {
                TextView dateView = findViewById(R.id.date);
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(splashScreenReviewAsset.date);
            }

        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean hasOpenedAppBefore = prefs.getBoolean(SplashActivity.KEY_HAS_OPENED_APP, false);
        Debug.v("hasOpenedAppBefore: %b", hasOpenedAppBefore);
        if (!hasOpenedAppBefore) {
            // Written only once, on the first launch. apply() saves in the background without
            // blocking onCreate.
            prefs.edit().putBoolean(SplashActivity.KEY_HAS_OPENED_APP, true).apply();
        }

        // Initialize the loader
        mLoaderManager.initLoader(0, intent.getExtras(), this);

        Serializable analyticsResumeAppWidgetClickSerializable = intent.getSerializableExtra("bundle_extras_analytics_resume_app_widget_click");
        // The widget click extra holds a map that is passed on as the event's properties.
        if (analyticsResumeAppWidgetClickSerializable != null) {
            Analytics.getInstance().trackEvent(R.string.event_opened_app_from_widget, (HashMap) analyticsResumeAppWidgetClickSerializable);
        }

        // Taps on the app-update notification are reported to AppUpdateService along with the
        // launching intent.
        if ("com.qualadex.pance.app_update_push_notification".equals(intent.getAction())) {
            AppUpdateService.notificationClicked(mContext, intent);
        }

        // Clear out any cached pre-selected po data on app start
        ApptimizeHelper.clearPreselectedPo(mContext);
    }

    @Override
    @NonNull
    public Loader<SplashLoaderResults> onCreateLoader(int id, Bundle args) {
        Debug.v();
        return new SplashActivityLoader(mContext, args);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SplashLoaderResults> loader) {
        Debug.v();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.v();

        // Stops any load that is still running while the activity is paused; onResume starts it
        // again.
        Loader<SplashLoaderResults> loader = mLoaderManager.getLoader(0);
        if (loader != null) {
            // cancelLoad returns false when nothing was running, and then onResume does not
            // reload.
            mLoadCancelled = loader.cancelLoad();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v();

        if (mLoadCancelled) {
            mLoadCancelled = false;
            // Loader 0 exists at this point because onCreate created it before any pause could
            // happen.
            mLoaderManager.getLoader(0).forceLoad();
        }

        Analytics analytics = Analytics.getInstance();
        analytics.tagScreen(getString(R.string.screen_tag_splash_screen));
    }

    private ActivityOptions setupExitAnimations() {
        ActivityOptions options = null;
        // Without the animated icon, no scale-up runs and null options are returned, so the next
        // activity opens with default transitions.
        if (mAnimatedIcon != null) {
            Animation scaleUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.splash_scale_up);
            mAnimatedIcon.startAnimation(scaleUpAnimation);
            // An enter animation id of 0 means the next screen has no enter animation, while this
            // screen fades out.
            options = ActivityOptions.makeCustomAnimation(SplashActivity.this, 0, R.anim.fade_out);
        }
        return options;
    }

    private void launchActivity() {
        Debug.v();

        checkForSyncUpgradeDialogStatus();

        // The sync-upgrade check runs first, and an update in progress stops the launch entirely.
        // A later result or load will call launchActivity again.
        if (isUpdateInProgress()) {
            Debug.v("Update in progress. Ignoring start.");
            return;
        }

        UserAsset user = AssetHelper.loadUser(this, UserHelper.getActiveUser(this));
        Debug.v("user: %s", user);

        // A missing user or a missing authentication token sends the user to the account flow.
        // Only an authenticated user reaches launchHomeActivity.
        if (user == null || user.getAuthenticationToken() == null) {
            // Set up active purchase order as free
            PurchaseOrderAsset purchaseOrderFreeAsset =  AssetHelper.loadPurchaseOrderFree(getContentResolver());
            if (purchaseOrderFreeAsset != null) {
                Apptimize.setUserAttribute(getString(R.string.property_subscription_purchase_order), purchaseOrderFreeAsset.getName());
            }
            Apptimize.setUserAttribute(getString(R.string.trial), false);

            // The request code passed to the account flow starts at 100. An admin-login deep link
            // sets it to 107. Otherwise, when there are no usable credentials and sign-up is
            // enabled, it becomes 101 or 105 depending on the welcome-screen test. In every other
            // case it stays 100.
            int resultCode = 100;
            if (Utils.isAdminLoginDeeplinkUri(getIntent().getData())) {
                resultCode = 107;
            } else if (user == null || user.getEmail() == null && (TextUtils.isEmpty(user.getFacebookAuthenticationToken()) || !FacebookSdk.isInitialized()) && TextUtils.isEmpty(user.getGoogleAuthenticationToken())) {
                boolean signUpDisabled = AssetHelper.loadProductVar(mContext, getString(R.string.signup_disabled), false);
                Debug.v("signUpDisabled: %b", signUpDisabled);
                // Note: Only if Signup is enabled do we check AB testing variable
                if (!signUpDisabled) {
                    boolean skipWelcomeScreen = ApptimizeHelper.skipWelcomeScreen(mContext);
                    Debug.v("Skip welcome screen: %b", skipWelcomeScreen);
                    resultCode = skipWelcomeScreen ? 101 : 105;
                }
            }

            ActivityOptions activityOptions = setupExitAnimations();
            FragmentFactory.startUserAccountActivityForResults(this, getIntent(), activityOptions, null, resultCode);
        } else {
            launchHomeActivity(user);
        }
    }

    private void launchHomeActivity(@NonNull UserAsset user) {
        ActivityOptions activityOptions = setupExitAnimations();
        // Note: skip onboarding if deeplink
        if (!Utils.isDeeplinkUri(getIntent().getData()) && UserHelper.shouldAskForImportantDates(mContext, user)) {
            boolean isGrad = AssetHelper.loadProductVar(mContext, getString(R.string.gradOnboarding), false);
            boolean disableTestDateScreen = AssetHelper.loadProductVar(mContext, getString(R.string.disable_test_date_screen), false);
            if (isGrad) {
                FragmentFactory.startNewUserOnboardingForResults(this, "grad_status", "grad_status", activityOptions);
                return;
            } else if (!disableTestDateScreen) {
                FragmentFactory.startNewUserOnboardingForResults(this, "exam_date", null, activityOptions);
                return;
            }
        }
        // Each early return hands control to another screen. Its result comes back through
        // onActivityResult, which then reruns launchActivity.
        if (mLoaderResults != null && mLoaderResults.questionnaireNavigationItem != null) {
            FragmentFactory.startOnboardingQuestionnaireForResults(this, mLoaderResults.questionnaireNavigationItem, activityOptions);
            return;
        }
        // Note: create the "Onboarding" checklist for users coming from a sign up
        if (mLoaderResults != null &&
                (mLoaderResults.userAccountResultCode == 202 ||
                        mLoaderResults.userAccountResultCode == 205 ||
                        mLoaderResults.userAccountResultCode == 207)) {
            // Result codes 202, 205 and 207 come from the account flow by way of the loader
            // results. They add the "Onboarding" checklist state before the home screen opens.
            ChecklistHelper.createNewClassificationChecklistState(mContext, "Onboarding");
        }
        // Note: always check for AddOn
        ChecklistHelper.createNewClassificationChecklistState(mContext, "AddOn");
        FragmentFactory.startHomeActivity(this, getIntent(), mLoaderResults, activityOptions);

    }

    @Override
    public void onLoadFinished(@NonNull Loader<SplashLoaderResults> loader, SplashLoaderResults results) {
        Debug.v();
        // Each finished load, including restarts triggered in onActivityResult, replaces the
        // stored results and reruns the launch decision.
        mLoaderResults = results;
        launchActivity();
    }
}
