/*
 * Maps navigation items to screens, where the destination string on a NavigationItemAsset picks a
 * fragment for the current activity, an activity class to start, or a direct action. The
 * two-argument setFragment first handles destinations that need data loaded (cards, quizzes,
 * flashcard lists) and passes everything else to the four-argument setFragment. That method asks
 * getNewActivityClass for a target, then either commits a fragment from getFragment into
 * R.id.container or starts the activity with a bundle from buildIntentBundle, for a result when
 * getRequestCode gives a code. Upgrade requests loop: getNewActivityClass resolves catalog
 * options, setupNavigationUpgradeFragment rewrites the item's destination, and setFragment runs
 * again on the same item. Data passes between these steps inside the item's extra bundle, mainly
 * under KEY_EXTRA_BUNDLE_ASSET, so items are changed in place along the way.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.activity.AssetDescriptionActivity;
import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.activity.HKActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.QuestionnaireCatalogActivity;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.TieredSubscriptionActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.dialog.UpgradePlanSectionDialogFragment;
import com.qualadex.android.fragment.AboutFragment;
import com.qualadex.android.fragment.AttachmentsListFragment;
import com.qualadex.android.fragment.BaseFragment;
import com.qualadex.android.fragment.CatalogFragment;
import com.qualadex.android.fragment.CatalogPageFragment;
import com.qualadex.android.fragment.CatalogPricingFragment;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.fragment.ChecklistFragment;
import com.qualadex.android.fragment.ContentSourceFragment;
import com.qualadex.android.fragment.CrossSellFragment;
import com.qualadex.android.fragment.CustomQuizBuilderFragment;
import com.qualadex.android.fragment.CustomQuizListFragment;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.DiscussionsListFragment;
import com.qualadex.android.fragment.GroupingListFragment;
import com.qualadex.android.fragment.HKFragment;
import com.qualadex.android.fragment.ImportantDatesFragment;
import com.qualadex.android.fragment.LearningModulesListFragment;
import com.qualadex.android.fragment.LibraryFragment;
import com.qualadex.android.fragment.LibraryListFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.fragment.PlayerFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.ReviewFragment;
import com.qualadex.android.fragment.SailthruMessageFragment;
import com.qualadex.android.fragment.SailthruMessageStreamFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.SocialProofDetailsFragment;
import com.qualadex.android.fragment.SubscriptionOptionsFragment;
import com.qualadex.android.fragment.SubscriptionPreferredFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.fragment.TransitionMessageFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Factory for fragment initializations.
 */
public class FragmentFactory {

    // *********************************************
    // region ..........................................CONSTANTS
    // *********************************************

    public static final String KEY_INTENT_EXTRA = "key_intent_extra";
    /**
     * Bundle key under which buildIntentBundle stores the navigation item; the whole bundle then
     * travels in the intent under KEY_INTENT_EXTRA.
     */
    public static final String KEY_NAVIGATION_ITEM_ASSET = "key_navigation_item_asset";
    /**
     * Bundle key for the optional asset list; buildIntentBundle writes it even when the list is
     * null.
     */
    public static final String KEY_ASSETS = "key_assets";
    /**
     * Prefix for positional extras: buildIntentBundle appends the index, so the first extra is
     * stored as key_extras0 and the second as key_extras1.
     */
    public static final String KEY_EXTRAS = "key_extras";
    /**
     * Key inside a navigation item's own extra bundle for the asset an upgrade or deeplink screen
     * acts on, such as a PurchaseOrderAsset, CatalogPageAsset or CategoryAsset;
     * setupNavigationUpgradeFragment and showUpgradeScreen write it, while getFragment,
     * getNewActivityClass and startDeeplinkNavigationItem read it.
     */
    public static final String KEY_EXTRA_BUNDLE_ASSET = "key_extra_bundle_asset";

    // endregion

    // *********************************************
    // region .......................GETTERS AND SETTERS
    // *********************************************

    /**
     * Return the fragment with data from the specified navigation item.
     *
     * @param navigationItem navigation item requesting fragment to show
     * @return fragment
     */
    @Nullable
    public static Fragment getFragment(@NonNull NavigationItemAsset navigationItem) {
        // Picks a fragment from the destination string alone; several strings share one fragment
        // class, which receives the item and can tell them apart itself.
        Debug.v("NavigationItem: %s", navigationItem);

        // Stays null for any destination without a case, and for a user_account action without a
        // case; commitFragment treats null as nothing to show.
        BaseFragment fragment = null;

        // Logic to prepare fragment based on the navigation item.
        switch (navigationItem.getNavigationDestination()) {
            // Home, home_reference and dashboard all use the dashboard widget fragment.
            case "home":
            case "home_reference":
            case "dashboard":
                fragment = DashboardWidgetFragment.newInstance(navigationItem);
                break;
            // Flashcard, term and quiz category lists and the quizzes list share the categories
            // header fragment.
            case "flashcard_categories":
            case "term_categories":
            case "quiz_categories":
            case "quizzes":
                fragment = CategoriesHeaderFragment.newInstance(navigationItem);
                break;
            case "messages":
                fragment = SailthruMessageStreamFragment.newInstance(navigationItem);
                break;
            case "internal_sailthru_message":
                fragment = SailthruMessageFragment.newInstance(navigationItem);
                break;
            case "about":
                // About and navigation group screens also receive the item's resource id as a
                // separate argument.
                fragment = AboutFragment.newInstance(navigationItem, navigationItem.getResourceId());
                break;
            case "navigation_group":
                fragment = NavigationFragment.newInstance(navigationItem, navigationItem.getResourceId());
                break;
            case "attachment_categories":
            case "learning_module_categories":
                fragment = CategoriesFragment.newInstance(navigationItem);
                break;
            case "internal_player":
                fragment = PlayerFragment.newInstance(navigationItem);
                break;
            case "discussions":
                fragment = DiscussionsListFragment.newInstance(navigationItem);
                break;
            case "topic":
            case "interactive_case_study":
                fragment = TopicFragment.newInstance(navigationItem);
                break;
            // grad_status records itself as the item's extra source and has no break, so it falls
            // through and opens the same dates fragment as grad_date and exam_date; the item is
            // changed in place.
            case "grad_status":
                navigationItem.setExtraSource("grad_status");
            case "grad_date":
            case "exam_date":
                fragment = ImportantDatesFragment.newInstance(navigationItem);
                break;
            case "interactive_case_studies":
            case "grouping_categories":
                fragment = GroupingListFragment.newInstance(navigationItem);
                break;
            case "cross_sells":
                fragment = CrossSellFragment.newInstance(navigationItem);
                break;
            case "internal_quiz_review":
            case "internal_custom_quiz_review":
            case "internal_quiz_grouping_review":
                fragment = ReviewFragment.newInstance(navigationItem);
                break;
            case "custom_quiz":
                fragment = CustomQuizListFragment.newInstance(navigationItem);
                break;
            case "internal_user_quiz_builder":
                fragment = CustomQuizBuilderFragment.newInstance(navigationItem);
                break;
            case "internal_social_proof_details":
                fragment = SocialProofDetailsFragment.newInstance(navigationItem);
                break;
            case "internal_humankit":
                fragment = HKFragment.newInstance(navigationItem);
                break;
            case "internal_transitions_message":
                fragment = TransitionMessageFragment.newInstance(navigationItem);
                break;
            case "learning_modules":
                fragment = LearningModulesListFragment.newInstance(navigationItem);
                break;
            case "internal_upgrade_fragment_subs_options":
                // The three upgrade fragments read their asset from the extra bundle under
                // KEY_EXTRA_BUNDLE_ASSET, where setupNavigationUpgradeFragment put it, and the
                // cast assumes that type. For the options screen the purchase order can be null:
                // setupNavigationUpgradeFragment picks a base destination, possibly this one, when
                // no preferred purchase order is found, and still stores that null.
                fragment = SubscriptionOptionsFragment.newInstance(navigationItem, (PurchaseOrderAsset) navigationItem.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET));
                break;
            case "internal_upgrade_fragment_subs_preferred":
                fragment = SubscriptionPreferredFragment.newInstance(navigationItem, (PurchaseOrderAsset) navigationItem.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET));
                break;
            case "internal_upgrade_fragment_inapp_catalog":
                fragment = CatalogPricingFragment.newInstance(navigationItem, (CatalogPageAsset) navigationItem.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET));
                break;
            case "user_account":
                // Default to the user profile when no action is given.
                if (navigationItem.getExtraBundle().getInt("key_user_action") == 0) {
                    // An action of 0, which Bundle.getInt also returns when the key is absent, is
                    // replaced with 106 and written back into the item's bundle, so the profile
                    // fragment opens and later reads of this bundle see 106.
                    navigationItem.getExtraBundle().putInt("key_user_action", 106);
                }
                // Each action code maps to one account fragment; a code with no case, such as 102,
                // leaves the fragment null.
                switch (navigationItem.getExtraBundle().getInt("key_user_action")) {
                    case 100:
                        fragment = SignInFragment.newInstance(navigationItem);
                        break;
                    case 101:
                        fragment = SignUpFragment.newInstance(navigationItem);
                        break;
                    case 106:
                        fragment = UserProfileFragment.newInstance(navigationItem);
                        break;
                    case 103:
                        fragment = ResetPasswordFragment.newInstance(navigationItem);
                        break;
                    case 104:
                        fragment = UpdatePasswordFragment.newInstance(navigationItem);
                        break;
                    case 105:
                        fragment = WelcomeFragment.newInstance(navigationItem);
                        break;
                }
                break;
            case "progress":
                fragment = ProgressFragment.newInstance(navigationItem, null);
                break;
            case "library":
                fragment = LibraryFragment.newInstance(navigationItem);
                break;
            case "internal_library_list":
                fragment = LibraryListFragment.newInstance(navigationItem);
                break;
            case "catalog":
                fragment = CatalogFragment.newInstance(navigationItem);
                break;
            case "catalog_page":
                fragment = CatalogPageFragment.newInstance(navigationItem);
                break;
            case "internal_checklist":
                fragment = ChecklistFragment.newInstance(navigationItem);
                break;
            case "internal_content_source":
                fragment = ContentSourceFragment.newInstance(navigationItem);
                break;
            case "attachments":
                fragment = AttachmentsListFragment.newInstance(navigationItem);
                break;
        }

        Debug.v(fragment);

        return fragment;
    }

    /**
     * Returns the navigation destination of the base upgrade screen for the user.
     *
     * @param context context
     * @param user    user asset
     * @return navigation destination
     */
    @NonNull
    public static String getNavigationBaseUpgradeFragmentDestination(@NonNull Context context, @NonNull UserAsset user) {
        // Chooses between the two base subscription screens. The product variable defaults to 0,
        // and any value at or below 0 always gives the options screen; for example a product value
        // of 12 gives the tiered screen only to a user whose classification id is also 12.
        Debug.v();

        int classificationId = AssetHelper.loadProductVar(context, context.getString(R.string.tiered_subscription_classification_id), 0);
        Debug.v("classificationId: %d", classificationId);

        String navigationDestination;
        // Both checks are needed: with the default of 0, a user whose classification id is also 0
        // would otherwise match the tiered screen.
        if (classificationId > 0 && user.getClassificationId() == classificationId) {
            Debug.v("Tiered subscription upgrade screen");
            navigationDestination = "internal_upgrade_fragment_subs_tiered";
        } else {
            Debug.v("Subscription upgrade screen");
            navigationDestination = "internal_upgrade_fragment_subs_options";
        }

        Debug.v("navigationDestination: %s", navigationDestination);

        return navigationDestination;
    }

    // endregion

    // *********************************************
    // region ...................UTILITIES n PRIVATE METHODS
    // *********************************************

    /**
     * Builds the Bundle for starting the next Activity.
     *
     * @param navigationItem   navigation item requiring the launch.
     * @param assets           items used to display the fragment.
     * @param extras           extras to help display the fragment.
     * @return bundle parcelable object used between activities.
     */
    public static Bundle buildIntentBundle(@NonNull NavigationItemAsset navigationItem, @Nullable ArrayList<? extends BaseAsset> assets, @Nullable Parcelable... extras) {
        // Packs the item, the assets and every extra into one bundle, which the target activity
        // gets inside the intent under KEY_INTENT_EXTRA.
        Bundle intentBundle = new Bundle();

        intentBundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItem);
        intentBundle.putParcelableArrayList(KEY_ASSETS, assets);

        // A null extras array and an empty one both add no extra keys. Otherwise extras keep their
        // argument order, so a single ProgressMeterData, as the flashcard paths pass, lands under
        // key_extras0.
        if (extras != null) {
            int i = 0;
            for (Parcelable extra : extras) {
                intentBundle.putParcelable(KEY_EXTRAS + i, extra);
                i++;
            }
        }
        return intentBundle;
    }

    /**
     * Commit the fragment with transaction to an activity.
     *
     * @param fragmentManager fragment manager for the fragment
     * @param fragment        fragment containing data to show
     */
    public static void commitFragment(@NonNull FragmentManager fragmentManager, @Nullable Fragment fragment) {
        // Replaces whatever is in R.id.container with the fragment and tags both the fragment and
        // its back stack entry with its simple class name, so going back restores the previous
        // screen.
        Debug.v(fragment);

        if (fragment != null) {
            String tag = fragment.getClass().getSimpleName();

            // commitAllowingStateLoss lets the commit go through after the activity has saved its
            // state, where commit would throw; the cost is that this transaction can be lost if
            // the activity is later restored.
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        } else {
            // A null fragment, as getFragment returns for an unmatched destination, changes
            // nothing on screen.
            Debug.v("No fragment specified");
        }
    }

    /**
     * Launches the destination upgrade fragment.
     *
     * @param activity            activity requesting to launch the dialog fragment.
     * @param currentNavItemAsset nav item requesting upgrade.
     * @param user                user asset
     * @param catalogPages        catalog pages to choose from
     * @param isBasePlan          whether the option includes the base plan
     */
    private static void checkCatalogOptionsAndStartSpecificUpgradeNavigation(@NonNull Activity activity,
                                                                                 @NonNull final NavigationItemAsset currentNavItemAsset,
                                                                                 @NonNull UserAsset user,
                                                                                 @NonNull ArrayList<CatalogPageAsset> catalogPages,
                                                                                 boolean isBasePlan) {
        // Chooses how to offer the catalog pages found for an asset. Two or more pages, or one
        // page plus the base plan, open the selection dialog. One page without the base plan opens
        // that page's catalog upgrade directly. No pages opens the base upgrade with a null
        // catalog page, even when isBasePlan is true.
        Debug.v();

        if (catalogPages.size() > 1 || (isBasePlan && catalogPages.size() > 0)) {
            Debug.v("Multiple catalog options OR base plan + catalogs");
            displayUserSelectionUpgradeScreen(activity, currentNavItemAsset, user, catalogPages, isBasePlan);
        } else if (catalogPages.size() == 1) {
            Debug.v("Only one catalog option, opening catalog upgrade screen");
            // Only one catalog option, so open the catalog upgrade screen.
            startSpecificUpgradeNavigation(activity, currentNavItemAsset, user, catalogPages.get(0));
        } else {
            Debug.v("No catalogs");
            // No catalogs, open the base upgrade screen.
            startSpecificUpgradeNavigation(activity, currentNavItemAsset, user, null);
        }
    }

    /**
     * Displays the upgrade screen for a destination that has multiple options.
     *
     * @param activity            activity requesting to launch the dialog fragment.
     * @param currentNavItemAsset nav item requesting upgrade.
     * @param user                user asset.
     * @param catalogPages        catalog pages to choose from.
     * @param isBasePlan          whether the option includes the base plan.
     */
    private static void displayUserSelectionUpgradeScreen(@NonNull Activity activity,
                                                          @NonNull final NavigationItemAsset currentNavItemAsset,
                                                          @NonNull UserAsset user,
                                                          @NonNull ArrayList<CatalogPageAsset> catalogPages,
                                                          boolean isBasePlan) {
        // Shows the choice as a cancelable dialog; the upgrade navigation runs from the dialog's
        // selection callback, using the catalog page it reports together with the same item and
        // user.
        Debug.v();

        UpgradePlanSectionDialogFragment dialogFragment = UpgradePlanSectionDialogFragment.newInstance(catalogPages, isBasePlan);
        dialogFragment.setCancelable(true);
        dialogFragment.setOnItemSelectedNotification(itemSelected -> {
            Debug.v("itemSelected: %s", itemSelected);
            startSpecificUpgradeNavigation(activity, currentNavItemAsset, user, itemSelected);
        });
        // The cast requires a FragmentActivity, because the dialog is shown through its support
        // fragment manager.
        dialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(),
                UpgradePlanSectionDialogFragment.class.getSimpleName());
    }

    /**
     * Starts the correct fragment based on the nav item passed in.
     *
     * @param currentNavItemAsset current nav item being started.
     */
    private static void commitFragment(@NonNull Activity activity, @NonNull NavigationItemAsset currentNavItemAsset) {
        // Used when the current activity is already the target class: the fragment built from the
        // item replaces the one in the container and no new activity starts. The activity must be
        // a FragmentActivity for the cast.
        Debug.v();

        commitFragment(((FragmentActivity) activity).getSupportFragmentManager(), getFragment(currentNavItemAsset));
    }

    public static Class<?> getNewActivityClass(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem, @Nullable ArrayList<? extends BaseAsset> assets) {
        // Returns the activity class that should host the item, or null when nothing more should
        // be started. With no assets the destination decides; with assets only internal_exhibit
        // gets its own activity and everything else goes to ViewPagerActivity. The upgrade and
        // email destinations act here directly and return null, so the calling setFragment starts
        // nothing further.
        Debug.v(navigationItem);

        if (assets == null) {
            // A null destination returns null before the switch, since switching on a null string
            // throws.
            if (navigationItem.getNavigationDestination() == null) {
                return null;
            }

            switch (navigationItem.getNavigationDestination()) {
                // This destination and the catalog, preferred, options and tiered upgrade
                // destinations below are the values setupNavigationUpgradeFragment writes, so the
                // second setFragment call of the upgrade flow resolves here to a real activity.
                case "internal_upgrade_fragment_inapp_tiers":
                    return TiersUpgradeActivity.class;
                case "home":
                case "dashboard":
                case "home_reference":
                    return HomeWidgetActivity.class;
                case "search":
                case "topics":
                case "topic_categories":
                case "bookmarks":
                    return SearchActivity.class;
                case "exam_date":
                case "grad_date":
                case "grad_status":
                case "user_account":
                    return UserAccountActivity.class;
                case "internal_asset_description":
                    return AssetDescriptionActivity.class;
                case "internal_upgrade_fragment_inapp_catalog":
                case "internal_upgrade_fragment_subs_preferred":
                case "internal_upgrade_fragment_subs_options":
                    return UpgradeActivity.class;
                case "questionnaire":
                    return QuestionnaireOnboardingActivity.class;
                case "internal_transitions_message":
                    return TransitionActivity.class;
                case "learning_module":
                    return LearningModuleActivity.class;
                case "interactive_case_study":
                    return InteractiveCaseStudyActivity.class;
                case "internal_upgrade_fragment_subs_tiered":
                    return TieredSubscriptionActivity.class;
                case "internal_humankit":
                    return HKActivity.class;
                // quiz only breaks out of the switch, so with no assets it reaches the
                // ViewPagerActivity return at the end instead of the ViewActivity default.
                case "quiz":
                    break;
                case "upgrade":
                case "upgrade_subscription":
                case "purchase_order":
                    // First pass of the upgrade flow. With no stored active user nothing is
                    // opened. When the purchase data has no catalog asset, the base upgrade path
                    // runs with no catalog page; otherwise the asset under KEY_EXTRA_BUNDLE_ASSET
                    // decides which catalog pages to offer.
                    UserAsset user = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));
                    if (user != null) {
                        if (PurchaseOrderHelper.getInstance(activity).getPurchaseData().catalogAsset != null) {
                            // Bundle.get returns whatever was stored, so the cast expects an asset
                            // or null; null matches none of the instanceof checks below and takes
                            // the default branch with no catalog page.
                            BaseAsset catalogOptionAsset = (BaseAsset) navigationItem.getExtraBundle().get(KEY_EXTRA_BUNDLE_ASSET);

                            Debug.v("baseAsset: %s", catalogOptionAsset);

                            // A purchase_order deeplink carries only an id, as the resource id, so
                            // the purchase order is loaded here and replaces whatever the bundle
                            // held.
                            if ("purchase_order".equals(navigationItem.getNavigationDestination())) {
                                // Opening deeplink, baseAsset is only Id.
                                catalogOptionAsset = AssetHelper.loadPurchaseOrder(activity.getContentResolver(), navigationItem.getResourceId());
                            }

                            // A catalog page is used as it is and a purchase order is mapped to
                            // its catalog page; the other asset types collect all catalog pages
                            // and the base plan flag for that asset's id and this user, then let
                            // checkCatalogOptionsAndStartSpecificUpgradeNavigation choose between
                            // the dialog and a direct screen.
                            if (catalogOptionAsset instanceof CatalogPageAsset) {
                                Debug.v("CatalogPageAsset");
                                startSpecificUpgradeNavigation(activity, navigationItem, user, (CatalogPageAsset) catalogOptionAsset);
                            } else if (catalogOptionAsset instanceof PurchaseOrderAsset) {
                                Debug.v("PurchaseOrderAsset");
                                // If the helper yields null, setupNavigationUpgradeFragment
                                // handles it like no catalog page and picks a subscription screen.
                                CatalogPageAsset catalogPage = CatalogHelper.getCatalogPageForAssetTypePurchaseOrder(activity, (PurchaseOrderAsset) catalogOptionAsset, user.getId());
                                startSpecificUpgradeNavigation(activity, navigationItem, user, catalogPage);
                            } else if (catalogOptionAsset instanceof CategoryAsset) {
                                Debug.v("CategoryAsset");
                                ArrayList<CatalogPageAsset> catalogPages = CatalogHelper.getCatalogPagesForAssetTypeCategory(activity, catalogOptionAsset.getId(), user.getId());
                                boolean isBasePlan = CatalogHelper.isBasePlanAssetTypeCategory(activity, catalogOptionAsset.getId(), PurchaseOrderHelper.getInstance(activity).getPurchaseData().purchaseOrderTypeName, user.getClassification());
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItem, user, catalogPages, isBasePlan);
                            } else if (catalogOptionAsset instanceof LearningModuleAsset) {
                                Debug.v("LearningModuleAsset");
                                ArrayList<CatalogPageAsset> catalogPages = CatalogHelper.getCatalogPagesForAssetTypeLearningModule(activity, catalogOptionAsset.getId(), user.getId());
                                boolean isBasePlan = CatalogHelper.isBasePlanAssetTypeLearningModule(activity, catalogOptionAsset.getId(), PurchaseOrderHelper.getInstance(activity).getPurchaseData().purchaseOrderTypeName, user.getClassification());
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItem, user, catalogPages, isBasePlan);
                            } else if (catalogOptionAsset instanceof NavigationItemAsset) {
                                Debug.v("NavigationItemAsset");
                                ArrayList<CatalogPageAsset> catalogPages = CatalogHelper.getCatalogPagesForAssetTypeNavigationItem(activity, catalogOptionAsset.getId(), user.getId());
                                boolean isBasePlan = CatalogHelper.isBasePlanAssetTypeNavigationItem(activity, catalogOptionAsset.getId(), PurchaseOrderHelper.getInstance(activity).getPurchaseData().purchaseOrderTypeName, user.getClassification());
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItem, user, catalogPages, isBasePlan);
                            } else if (catalogOptionAsset instanceof AttachmentAsset) {
                                Debug.v("AttachmentAsset");
                                ArrayList<CatalogPageAsset> catalogPages = CatalogHelper.getCatalogPagesForAssetTypeAttachment(activity, catalogOptionAsset.getId(), user.getId());
                                boolean isBasePlan = CatalogHelper.isBasePlanAssetTypeAttachment(activity, catalogOptionAsset.getId(), PurchaseOrderHelper.getInstance(activity).getPurchaseData().purchaseOrderTypeName, user.getClassification());
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItem, user, catalogPages, isBasePlan);
                            } else if (catalogOptionAsset instanceof TopicAsset) {
                                Debug.v("TopicAsset");
                                ArrayList<CatalogPageAsset> catalogPages = CatalogHelper.getCatalogPagesForAssetTypeTopic(activity, catalogOptionAsset.getId(), user.getId());
                                boolean isBasePlan = CatalogHelper.isBasePlanAssetTypeTopic(activity, catalogOptionAsset.getId(), PurchaseOrderHelper.getInstance(activity).getPurchaseData().purchaseOrderTypeName, user.getClassification());

                                Debug.v("basePlan: %b", isBasePlan);

                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItem, user, catalogPages, isBasePlan);
                            } else if (catalogOptionAsset instanceof FlashcardAsset) {
                                Debug.v("FlashcardAsset");
                                ArrayList<CatalogPageAsset> catalogPages = CatalogHelper.getCatalogPagesForAssetTypeFlashcard(activity, catalogOptionAsset.getId(), user.getId());
                                boolean isBasePlan = CatalogHelper.isBasePlanAssetTypeFlashcard(activity, catalogOptionAsset.getId(), PurchaseOrderHelper.getInstance(activity).getPurchaseData().purchaseOrderTypeName, user.getClassification());
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItem, user, catalogPages, isBasePlan);
                            } else {
                                Debug.v("Other");
                                // Other/default.
                                startSpecificUpgradeNavigation(activity, navigationItem, user, null);
                            }
                        } else {
                            startSpecificUpgradeNavigation(activity, navigationItem, user, null);
                        }
                    }
                    // Null in every case, including when no user is stored, so the caller starts
                    // no activity for the original upgrade item; any upgrade screen comes from the
                    // nested setFragment call.
                    return null;
                case "email":
                    // Open support email app to send email to support
                    new Utils.SupportEmailIntentBuilder(activity).startIntent();
                    return null;
                case "topic":
                    // A topic whose extra parcelable is a TopicAsset of type Case Study opens the
                    // interactive case study activity; every other topic, including one with no
                    // TopicAsset attached, opens ViewActivity.
                    if ((navigationItem.getExtraParcelable() instanceof TopicAsset)) {
                        if ("Case Study".equals(((TopicAsset) navigationItem.getExtraParcelable()).getTopicType())) {
                            return InteractiveCaseStudyActivity.class;
                        } else {
                            return ViewActivity.class;
                        }
                    } else {
                        return ViewActivity.class;
                    }
                default:
                    // Any other destination without assets, including unknown ones, opens
                    // ViewActivity.
                    return ViewActivity.class;
            }
        } else {
            // With assets the destination is only compared with internal_exhibit.
            switch (navigationItem.getNavigationDestination()) {
                case "internal_exhibit":
                    return ExhibitTabActivity.class;
            }
        }

        // Reached with assets for every destination except internal_exhibit, and without assets
        // only for quiz.
        return ViewPagerActivity.class;
    }

    private static int getRequestCode(@Nullable NavigationItemAsset currentNavItemAsset) {
        // Request code for destinations started for a result, where 0 means a normal start. For
        // example grad_date and exam_date both give 78 and questionnaire gives 79; a null item, a
        // null destination or any other destination gives 0.
        int requestCode = 0;

        if (currentNavItemAsset != null && currentNavItemAsset.getNavigationDestination() != null) {
            switch (currentNavItemAsset.getNavigationDestination()) {
                case "internal_user_quiz_builder":
                    requestCode = 74;
                    break;
                case "questionnaire":
                    requestCode = 79;
                    break;
                case "grad_date":
                case "exam_date":
                    requestCode = 78;
                    break;
                case "internal_catalog_questionnaire":
                    requestCode = 81;
                    break;
            }
        }

        return requestCode;
    }

    /**
     * Checks if valid next intent destination exists based on NavigationItemAsset or if it should launch a dialog.
     *
     * @param activity            activity calling for control of the view.
     * @param currentNavItemAsset navigation item to open.
     */
    public static void setFragment(@NonNull final Activity activity, @NonNull final NavigationItemAsset currentNavItemAsset) {
        // Handles destinations that need data loaded or a special launcher before any screen
        // opens; every other destination goes to the four-argument setFragment with no assets. The
        // destination must be non-null, since switching on a null string throws.
        Debug.v(currentNavItemAsset);

        switch (currentNavItemAsset.getNavigationDestination()) {
            case "card":
                // Cards and attachments are loaded by resource id and opened directly without a
                // navigation screen; an attachment that fails to load opens nothing.
                Utils.openCardAsset(activity, AssetHelper.loadCardAsset(activity, currentNavItemAsset.getResourceId()));
                break;
            case "attachment": {
                AttachmentAsset attachment = AssetHelper.loadAttachment(activity, currentNavItemAsset.getResourceId());
                if (attachment != null) {
                    MediaHelper.startMediaAttachments(activity, attachment, null);
                }
                break;
            }
            case "internal_user_quiz_item_quiz_style":
            case "quiz":
            case "internal_user_quiz_item_questions_style":
                // Starts the quiz in the correct Activity.
                QuizUtils.checkForQuizStart(activity, currentNavItemAsset, currentNavItemAsset.getResourceId());
                break;
            case "internal_rete_limit_questions": {
                // The resource id is read as a category type id; it is reused on a new
                // flashcard_categories item, which also gets the dashboard name extra copied from
                // the current item.
                int categoryTypeId = currentNavItemAsset.getResourceId();

                Debug.v("categoryTypeId: %d", categoryTypeId);

                ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcardsRateLimit(activity, categoryTypeId);

                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("flashcard_categories");
                navigationItemAsset.setResourceId(categoryTypeId);

                Utils.copyDashboardNameBundleExtra(currentNavItemAsset, navigationItemAsset);

                // With no flashcards the new item takes the default path, which without assets
                // resolves to ViewActivity. With flashcards they are shuffled and passed as
                // assets, so getNewActivityClass returns ViewPagerActivity, and a
                // ProgressMeterData built from the card count is the only extra.
                if (flashcards.size() == 0) {
                    setFragment(activity, navigationItemAsset);
                } else {
                    // Shuffle cards.
                    Collections.shuffle(flashcards);

                    setFragment(activity, navigationItemAsset, flashcards, new ProgressMeterData(activity, flashcards.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered, null));
                }
                break;
            }
            case "flashcard_category":
            case "flashcard_quickstart": {
                // Return if the resource ID is 0, do not continue.
                if (currentNavItemAsset.getResourceId() == 0) {
                    return;
                }

                // Starts the flashcards in the correct Activity.
                CategoryAsset currentCategory = new CategoryAsset();

                // A category item loads that category and its subcategories of every type; a
                // quickstart item loads from category 0 and keeps only the given type. For example
                // quickstart 3 keeps subcategories whose type id is 3, while category 42 keeps 42
                // and all of its subcategories.
                switch (currentNavItemAsset.getNavigationDestination()) {
                    case "flashcard_category":
                        currentCategory.setId(currentNavItemAsset.getResourceId());
                        currentCategory.setCategoryTypeId(0);
                        break;
                    case "flashcard_quickstart":
                        currentCategory.setId(0);
                        currentCategory.setCategoryTypeId(currentNavItemAsset.getResourceId());
                        break;
                }

                Debug.v("categoryId: %d, categoryTypeId: %d", currentCategory.getId(), currentCategory.getCategoryTypeId());

                ArrayList<FlashcardAsset> flashcardsList = new ArrayList<>();

                ArrayList<CategoryAsset> categoriesSubcategories = AssetHelper.loadCategorySubcategoriesRecursive(activity.getContentResolver(), currentCategory.getId());

                // Insert parent category asset in there, if not a quickstart.
                if (currentCategory.getId() != 0) {
                    // The parent is added only when a category id was given, so its own flashcards
                    // are loaded too; the quickstart path adds nothing here.
                    categoriesSubcategories.add(currentCategory);
                }

                // Purchase data is read once before the loop and shared by every category check.
                PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(activity).getPurchaseData();

                // Loop through subcategories and load flashcards.
                for (CategoryAsset categoryAsset : categoriesSubcategories) {
                    // A type filter of 0 accepts every category; flashcards are loaded only from
                    // purchased categories, so an unpurchased category adds nothing to the list.
                    if (currentCategory.getCategoryTypeId() == 0 || currentCategory.getCategoryTypeId() == categoryAsset.getCategoryTypeId()) {
                        if (purchaseData.purchasedCategoryIds.contains(categoryAsset.getId())) {
                            // Add to total flashcard list.
                            flashcardsList.addAll(AssetHelper.loadFlashcards(activity, categoryAsset.getId(), false));
                        }
                    }
                }

                // Check if flashcards exist.
                if (flashcardsList.size() > 0) {
                    // When the onboarding tour is enabled for this resource id, the flag goes on
                    // the current item's bundle, which travels with the item to the flashcard
                    // screen.
                    if (TourHelper.isTourEnabled(activity, "category_onboarding", currentNavItemAsset.getResourceId())) {
                        currentNavItemAsset.getExtraBundle().putBoolean("key_onboarding_flow", true);
                    }

                    // Randomize before displaying.
                    ArrayList<FlashcardAsset> randomizedFlashcards = Utils.randomizeFlashcards(activity, flashcardsList);

                    // Flashcards exist, proceed with normal activity flow.
                    setFragment(activity, currentNavItemAsset, randomizedFlashcards, new ProgressMeterData(activity, randomizedFlashcards.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered, null));
                } else {
                    // No flashcards available, purchase required.
                    FragmentFactory.showUpgradeScreen(activity);
                }
                break;
            }
            case "topics":
            case "topic_categories":
            case "bookmarks":
                // Search-style destinations go straight to SearchActivity without consulting
                // getNewActivityClass.
                startSearchTabActivity(activity, null, currentNavItemAsset);
                break;
            case "qotd":
            case "term":
            case "flashcard":
            case "internal_discussion_flashcard": {
                // Opens a single card by id; the asset holds only the id and the category id from
                // extra_category_id, which is 0 when that extra is absent. One asset in the list
                // means getNewActivityClass returns ViewPagerActivity.
                FlashcardAsset flashcard = new FlashcardAsset();
                flashcard.setId(currentNavItemAsset.getResourceId());
                flashcard.setCategoryId(currentNavItemAsset.getExtraBundle().getInt("extra_category_id"));

                ArrayList<FlashcardAsset> flashcardsList = new ArrayList<>();
                flashcardsList.add(flashcard);

                setFragment(activity, currentNavItemAsset, flashcardsList, new ProgressMeterData(activity, flashcardsList.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered, null));
                break;
            }
            default:
                // No extras are passed, so no progress meter reaches the target.
                setFragment(activity, currentNavItemAsset, null);
                break;
        }
    }

    /**
     * Shows the navigation item either as a fragment in the current activity or in a new activity.
     *
     * @param activity       activity calling for control of the view.
     * @param navigationItem navigation item to open.
     * @param assets         items used to display the fragment.
     * @param extras         extras to help display the fragment.
     */
    public static void setFragment(@Nullable Activity activity, @Nullable NavigationItemAsset navigationItem, @Nullable ArrayList<? extends BaseAsset> assets, @Nullable Parcelable... extras) {
        // Does nothing when the activity or item is null or the destination is internal_undefined,
        // and nothing when getNewActivityClass returns null, which happens for a null destination
        // and after it has launched the upgrade flow or the email app itself.
        Debug.v("Activity: %s, navigationItem: %s", activity, navigationItem);

        if (activity != null && navigationItem != null && !"internal_undefined".equals(navigationItem.getNavigationDestination())) {
            Class<?> nextActivity = getNewActivityClass(activity, navigationItem, assets);

            Debug.v("class: %s, target: %s", activity.getClass(), nextActivity);

            if (nextActivity != null) {
                // Reuse the current activity when it is already the target.
                if (!(activity instanceof ViewPagerActivity) && activity.getClass() == nextActivity
                        && (getRequestCode(navigationItem) == 0 || activity.getCallingActivity() != null)) {
                    commitFragment(activity, navigationItem);
                } else {
                    startActivity(activity, buildIntentBundle(navigationItem, assets, extras), navigationItem, nextActivity, null);
                }
            }
        }
    }

    /**
     * Sets up the navigation item to open the appropriate upgrade screen.
     *
     * @param context             context
     * @param navigationItemAsset nav item asset to change destination.
     * @param user                user asset.
     * @param catalogPageAsset    catalog page asset to show in the upgrade screen.
     */
    @VisibleForTesting
    public static void setupNavigationUpgradeFragment(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull UserAsset user, @Nullable CatalogPageAsset catalogPageAsset) {
        // Rewrites the item's destination to one specific upgrade screen and stores the asset it
        // needs. The Tiered Pricing type wins over everything, so a catalog page passed in is then
        // ignored and nothing is stored; otherwise a catalog page selects the catalog screen, and
        // without one the preferred purchase order decides between the preferred subscription
        // screen and a base screen.
        Debug.v();

        com.qualadex.android.model.App app = com.qualadex.android.model.App.getInstance(context);

        if ("Tiered Pricing".equals(app.getPurchaseOrderTypeName())) {
            // Tiered upgrade purchase data screen.
            navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_inapp_tiers");
        } else if (catalogPageAsset != null) {
            // Catalog upgrade screen.
            navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_inapp_catalog");
            navigationItemAsset.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, catalogPageAsset);
        } else {
            // Subscription pricing screen.
            UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
            Debug.v("upgradeStatus: %s", upgradeStatus.status);

            PurchaseOrderAsset purchaseOrder = SubscriptionHelper.getPreferredPurchaseOrderAsset(context, user);
            Debug.v("preferred po: %s", purchaseOrder);

            // The base screen is used when no upgrade is available or no preferred purchase order
            // exists; in both branches the purchase order, possibly null, is stored afterwards for
            // the chosen fragment to read.
            if (UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status) || purchaseOrder == null) {
                // Base screen for either classic subs or tiered subs.
                String baseUpgradeDestination = FragmentFactory.getNavigationBaseUpgradeFragmentDestination(context, user);
                navigationItemAsset.setNavigationDestination(baseUpgradeDestination);
            } else {
                // Preferred upgrade purchase order.
                navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_subs_preferred");
            }

            navigationItemAsset.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, purchaseOrder);
        }
    }

    /**
     * Load activity-based upgrade screen.
     *
     * @param context context
     */
    public static void showUpgradeScreen(@NonNull Context context) {
        // Upgrade screen with no asset and no analytics source.
        showUpgradeScreen(context, null, null);
    }

    /**
     * Load activity-based upgrade screen.
     *
     * @param context      context
     * @param sourceType   source type (source location of the upgrade)
     * @param sourceId     source id (associated id for item that has the upgrade)
     */
    public static void showUpgradeScreen(@NonNull Context context, @Nullable String sourceType, @Nullable String sourceId) {
        showUpgradeScreen(context, null, sourceType, sourceId);
    }

    /**
     * Load activity-based upgrade screen.
     *
     * @param context     context
     * @param baseAsset   The upgrade type/object to purchase.
     * @param sourceType  source type (source location of the upgrade)
     * @param sourceId    source id (associated id for item that has the upgrade)
     */
    public static void showUpgradeScreen(@NonNull Context context, @Nullable BaseAsset baseAsset, @Nullable String sourceType, @Nullable String sourceId) {
        // Builds an upgrade item and runs it through setFragment, which reaches the upgrade flow
        // in getNewActivityClass. Only a PurchaseOrderAsset sets the resource id and the purchase
        // order id analytics property; any other asset is still stored under
        // KEY_EXTRA_BUNDLE_ASSET with resource id 0. The context must be an Activity because of
        // the cast below.
        Debug.v("baseAsset: %s", baseAsset);

        int purchaseOrderId = 0;
        HashMap<String, String> eventProperties = new HashMap<>();

        if (baseAsset instanceof PurchaseOrderAsset) {
            PurchaseOrderAsset purchaseOrderAsset = (PurchaseOrderAsset) baseAsset;

            purchaseOrderId = purchaseOrderAsset.getId();

            eventProperties.put(context.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderId));
        }

        NavigationItemAsset currentNavItemAsset = new NavigationItemAsset();
        currentNavItemAsset.setNavigationDestination("upgrade");
        currentNavItemAsset.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, baseAsset);
        currentNavItemAsset.setResourceId(purchaseOrderId);

        Bundle bundle = currentNavItemAsset.getExtraBundle();
        // Source type and id go into the item's bundle under analytics property names and may be
        // null.
        bundle.putString(context.getString(R.string.property_source_type), sourceType);
        bundle.putString(context.getString(R.string.property_source_id), sourceId);

        // The tap event is tracked after navigation, whichever screen, if any, opened.
        setFragment((Activity) context, currentNavItemAsset);

        // Add to analytics.
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade, eventProperties);
    }

    /**
     * Starts an activity for the navigation item.
     *
     * @param activity       activity needing to start a new activity.
     * @param navigationItem navigation item to pass to the activity.
     * @param nextActivity   activity class to start.
     * @param options        activity options.
     */
    private static void startActivity(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem, @NonNull Class<?> nextActivity, @Nullable ActivityOptions options) {
        // Starts the target with a bundle holding only the item, with no assets or extras.
        Debug.v();

        startActivity(activity, buildIntentBundle(navigationItem, null), navigationItem, nextActivity, options);
    }

    /**
     * Starts activities from launch.
     *
     * @param activity            activity needing to start a new activity.
     * @param intentBundle        bundle passed to the new activity.
     * @param currentNavItemAsset navigation item used to pick the request code.
     * @param nextActivity        activity class to start.
     * @param options             activity options.
     */
    private static void startActivity(@NonNull final Activity activity, @NonNull Bundle intentBundle, @Nullable final NavigationItemAsset currentNavItemAsset, @NonNull Class<?> nextActivity, @Nullable ActivityOptions options) {
        // The request code comes from the item, so a null item or a destination without a code
        // starts the activity normally.
        Debug.v();

        Intent intent = new Intent(activity, nextActivity);
        // The target finds the item, assets and extras inside this one nested bundle.
        intent.putExtra(KEY_INTENT_EXTRA, intentBundle);

        // Special flags for home screen.
        if (nextActivity == HomeWidgetActivity.class) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Null options pass a null bundle to the start call.
        Bundle animationBundle = null;
        if (options != null) {
            animationBundle = options.toBundle();
        }

        int requestCode = getRequestCode(currentNavItemAsset);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode, animationBundle);
        } else {
            activity.startActivity(intent, animationBundle);
        }
    }

    /**
     * Start the Asset Description Screen.
     *
     * @param context          context
     * @param assetDescriptions asset descriptions
     * @param index             position of asset in list of asset descriptions
     */
    public static void startAssetDescriptionActivity(@NonNull Context context, @NonNull ArrayList<AssetDescription> assetDescriptions, int index) {
        // Opens the description screen at the given index in the list; internal_asset_description
        // has no request code, so it starts normally. The context must be an Activity because of
        // the cast.
        Debug.v();

        // New navigation for showing Asset Description Screen
        final NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("internal_asset_description");
        navigationItem.getExtraBundle().putInt("key_index", index);
        navigationItem.getExtraBundle().putParcelableArrayList("key_asset_descriptions", assetDescriptions);
        startActivity((Activity) context, navigationItem, AssetDescriptionActivity.class, null);
    }

    public static void startCatalogQuestionnaireForResults(@NonNull Activity activity, @NonNull CatalogPageAsset catalogPageAsset, @NonNull HashMap<String, String> eventProperties) {
        // The catalog page's title, questionnaire id and the page itself go on the item;
        // internal_catalog_questionnaire has request code 81, so the questionnaire starts for a
        // result. The HashMap is stored as a Serializable.
        Debug.v();

        final NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setName(catalogPageAsset.getTitle());
        navigationItem.setNavigationDestination("internal_catalog_questionnaire");
        navigationItem.setResourceId(catalogPageAsset.getQuestionnaireId());
        navigationItem.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, catalogPageAsset);
        navigationItem.getExtraBundle().putString("key_type", "Catalog");
        navigationItem.getExtraBundle().putSerializable("bundle_extra_analytics_properties", eventProperties);

        startActivity(activity, navigationItem, QuestionnaireCatalogActivity.class, null);
    }

    /**
     * Starts specified deeplink item.
     *
     * @param activity  activity initiating the display
     * @param navigationItem  navigation item asset initiating the display
     */
    public static void startDeeplinkNavigationItem(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem) {
        // Marks the item purchased if any stored navigation item with the same destination and
        // resource id is in the purchased set, stopping at the first match, and stores the
        // resource id as the int source id. Some destinations are then handled here and return;
        // the rest, including the upgrade deeplinks after tagging their source type, go through
        // setFragment.
        Debug.v(navigationItem);

        ArrayList<NavigationItemAsset> results = AssetHelper.loadNavigationItems(activity, navigationItem.getNavigationDestination(), navigationItem.getResourceId());

        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(activity).getPurchaseData();
        for (NavigationItemAsset item : results) {
            if (purchaseData.purchasedNavigationItemIds.contains(item.getId())) {
                // User has purchased this nav item, so deeplink should be shown.
                Debug.v("item is purchased");

                navigationItem.setPurchased(true);
                break;
            }
        }

        navigationItem.getExtraBundle().putInt(activity.getString(R.string.property_source_id), navigationItem.getResourceId());

        switch (navigationItem.getNavigationDestination()) {
            case "flashcard_categories":
                Debug.v("Flashcard Category");

                // A category asset in the bundle sends the deeplink to the widget resume helper
                // with that category's flashcards and ends here, even if the category no longer
                // loads; without one, the item falls through to setFragment.
                CategoryAsset categoryAsset = navigationItem.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET);

                Debug.v("categoryAsset: %s", categoryAsset);

                if (categoryAsset != null) {
                    CategoryAsset category = AssetHelper.loadCategory(activity.getContentResolver(), categoryAsset.getId(), false, false);
                    if (category != null) {
                        ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcards(activity, category.getId(), true);

                        AppWidgetResumeHelper.startFlashcardCategories(activity, navigationItem, category, flashcards);
                    }
                    return;
                }
                break;
            case "quiz_categories":
                Debug.v("Quiz Category");
                // Quiz categories go straight to QuizUtils with the resource id.
                QuizUtils.checkForQuizStart(activity, navigationItem, navigationItem.getResourceId());
                return;
            case "qotd":
                Debug.v("Question of the day");

                // The question of the day opens as a one-card list and so lands in
                // ViewPagerActivity; if none loads, nothing opens.
                final FlashcardAsset flashcardAsset = AssetHelper.loadQuestionOfTheDay(activity);
                if (flashcardAsset != null) {
                    setFragment(activity, navigationItem, new ArrayList<FlashcardAsset>() {{
                        add(flashcardAsset);
                    }});
                }
                return;
            case "deck":
                Debug.v("Deck");

                // The deck opens as the only entry of the description screen, at index 0, and is
                // added whatever loadDeckAsset returned.
                final DeckAsset deckAsset = AssetHelper.loadDeckAsset(activity, navigationItem.getResourceId());

                startAssetDescriptionActivity(activity, new ArrayList<AssetDescription>() {
                    {
                        add(deckAsset);
                    }
                }, 0);
                return;
            case "upgrade":
                // The three upgrade deeplinks only record their source type and continue to
                // setFragment, which reaches the upgrade flow in getNewActivityClass;
                // purchase_order there loads the order by resource id.
                navigationItem.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink));
                break;
            case "upgrade_subscription":
                navigationItem.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_subscription_upgrade_deeplink));
                break;
            case "purchase_order":
                navigationItem.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_purchase_order_deeplink));
                break;
            case "topic":
                // A missing topic shows a long toast with its id, an unpurchased one opens the
                // upgrade screen with the deeplink source and the topic id, and only a purchased
                // topic continues to setFragment.
                if (AssetHelper.loadTopicAsset(activity, navigationItem.getResourceId()) == null) {
                    // Topic doesn't exist.
                    String message = activity.getString(R.string.topic_id_doesnt_exist, navigationItem.getResourceId());
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    return;
                }

                PurchaseOrderHelper.Data poData = PurchaseOrderHelper.getInstance(activity).getPurchaseData();
                if (!poData.purchasedTopicIds.contains(navigationItem.getResourceId())) {
                    // Topic is not purchased, so show upgrade screen with proper source type.
                    String sourceType = activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink);
                    String sourceId = String.valueOf(navigationItem.getResourceId());
                    FragmentFactory.showUpgradeScreen(activity, sourceType, sourceId);
                    return;
                }
                break;
        }

        FragmentFactory.setFragment(activity, navigationItem);
    }

    public static void startHomeActivity(@NonNull Activity activity, @NonNull Intent intent, @Nullable SplashLoaderResults loaderResults, @Nullable ActivityOptions options) {
        // An intent with no navigation item opens internal_landing; otherwise the Sailthru message
        // id extra, possibly null, is kept on the item, and an app shortcut launch is tracked with
        // the intent's data.
        Debug.v();

        // Attempt to get navigation item from intent - if not, then proceed as default.
        NavigationItemAsset navItemAsset = Utils.getNavigationItemAssetFromIntent(activity, intent);
        if (navItemAsset == null) {
            navItemAsset = new NavigationItemAsset();
            navItemAsset.setNavigationDestination("internal_landing");
        } else {
            // Add Sailthru message ID if exists.
            navItemAsset.setExtraString(intent.getStringExtra("com.sailthru.mobile.sdk.MESSAGE_ID"));

            if ("com.qualadex.pance.shortcuts".equalsIgnoreCase(intent.getAction())) {
                Debug.v("Opening app shortcut");

                // App icon shortcuts received deeplink data.
                HashMap<String, String> properties = new HashMap<>();
                properties.put(activity.getString(R.string.property_app_shortcut), String.valueOf(intent.getData()));
                Analytics.getInstance().trackEvent(R.string.event_opened_app_shortcut, properties);
            }
        }

        // The splash loader results travel in the same bundle; passing a null item to
        // startActivity gives request code 0, so home is never started for a result.
        Bundle intentBundle = buildIntentBundle(navItemAsset, null);
        intentBundle.putParcelable("args_splash_loader_results", loaderResults);

        startActivity(activity, intentBundle, null, HomeWidgetActivity.class, options);
    }

    /**
     * Starts activity for new user onboarding.
     *
     * @param activity          activity initiating the first sign in.
     * @param navDestination    initial view of user account activity.
     * @param socialProviderId  extra source set on the navigation item.
     */
    public static void startNewUserOnboardingForResults(@NonNull Activity activity, @NonNull String navDestination, @Nullable String socialProviderId, @Nullable ActivityOptions options) {
        // Opens the account screen at the given destination; it starts for a result only when that
        // destination has a request code, for example grad_date gives 78, and normally otherwise.
        Debug.v();

        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(navDestination);
        navigationItemAsset.setExtraSource(socialProviderId);
        navigationItemAsset.setExtraInt(505);

        startActivity(activity, navigationItemAsset, UserAccountActivity.class, options);
    }

    public static void startOnboardingQuestionnaireForResults(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem, @Nullable ActivityOptions options) {
        // Started for a result only when the item's destination has a request code; questionnaire
        // gives 79.
        Debug.v();

        startActivity(activity, navigationItem, QuestionnaireOnboardingActivity.class, options);
    }

    public static void startSearchTabActivity(@NonNull Activity activity, @Nullable ActivityOptions options, @NonNull NavigationItemAsset currentNavItemAsset) {
        // The request code comes from the item's destination; topics, topic_categories and
        // bookmarks have none, so these start normally.
        Debug.v();

        startActivity(activity, currentNavItemAsset, SearchActivity.class, options);
    }

    /**
     * Loads the appropriate upgrade screen.
     *
     * @param activity            activity
     * @param navigationItemAsset nav item to update with correct destination.
     * @param user                user asset.
     * @param catalogOption       catalog option to attach to nav item.
     */
    private static void startSpecificUpgradeNavigation(@NonNull Activity activity,
                                                              @NonNull NavigationItemAsset navigationItemAsset,
                                                              @NonNull UserAsset user,
                                                              @Nullable CatalogPageAsset catalogOption) {
        // Second half of the upgrade flow: once the destination is rewritten, setFragment resolves
        // it to the matching upgrade activity, or reuses the current activity when it already has
        // that class.
        Debug.v();

        // Correctly sets up the nav item to open the specific upgrade screen.
        setupNavigationUpgradeFragment(activity, navigationItemAsset, user, catalogOption);

        // Starts the selected fragment being shown next.
        setFragment(activity, navigationItemAsset);
    }

    /**
     * Loads activity to modify user account information.
     *
     * @param activity     initiating context.
     * @param intent       intent to launch activity.
     * @param options      activity animation.
     * @param snackbarTxt  message to pass to the activity.
     * @param action       action preference for the activity.
     */
    public static void startUserAccountActivityForResults(@NonNull Activity activity, @NonNull Intent intent, @Nullable ActivityOptions options, @Nullable String snackbarTxt, int action) {
        // Always starts UserAccountActivity for a result with request code 71, whatever the
        // action. The new intent copies the data and all extras of the given intent, then
        // KEY_INTENT_EXTRA is overwritten with the account bundle, so this action and message
        // replace any bundle the old intent carried under that key.
        Debug.v();

        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("user_account");
        navigationItemAsset.getExtraBundle().putInt("key_user_action", action);
        navigationItemAsset.getExtraBundle().putString("key_message", snackbarTxt);

        Bundle intentBundle = FragmentFactory.buildIntentBundle(navigationItemAsset, null);

        // Ensures that account activity has all the information regarding the intent.
        Intent userIntent = new Intent(activity, UserAccountActivity.class);
        userIntent.setData(intent.getData());
        userIntent.putExtras(intent);
        userIntent.putExtra(KEY_INTENT_EXTRA, intentBundle);

        activity.startActivityForResult(userIntent, 71, options != null ? options.toBundle() : null);
    }

    // endregion

}
