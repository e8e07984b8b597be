/*
 * Shows one terminology flashcard as a two-sided card, swapping a front or back child fragment in
 * R.id.container and recording analytics once the card's data has loaded. Loader results with ids
 * 101 and 102 fill mAsset and mCategoryAsset, which every flip passes to the newly created side.
 * flip is the central step: it moves between sides, turns pager swiping off while the back shows,
 * and for any status other than unanswered it saves the status, colors the pager entry and resets
 * the card. One-time tips, remembered in shared preferences under the side's class name, are
 * scheduled 2000 ms after resume or after the back appears, and hidden 5500 ms after showing.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.TipsDialog;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;

public class TerminologyContainerFragment extends FlashcardContainerFragment {

    public static final int    CAMERA_DISTANCE    = 4000;
    public static final double MIN_CARD_HEIGHT    = 0.4;

    /**
     * Fires the viewed event only when the fragment is resumed and the analytics properties
     * already hold both an asset id and a category id. It is called from resume, from each loader
     * result and on returning to the front, so it runs wherever that set may become complete. It
     * can fire more than once for the same card.
     */
    private void checkTerminologyReady() {

        Debug.v();

        if (mContext != null) {
            boolean containsAssetId = mAnalyticsProperties.containsKey(mContext.getString(R.string.property_asset_id));
            boolean containsCategoryId = mAnalyticsProperties.containsKey(mContext.getString(R.string.property_category_id));

            if (isResumed() && containsAssetId && containsCategoryId) {
                Analytics.getInstance().trackEvent(R.string.event_viewed_terminology, mAnalyticsProperties);
            }
        }
    }

    /**
     * Opens a support email whose subject carries the product name and the current asset id, then
     * logs the improvement event. mContext must be an Activity and mAsset must already be loaded.
     */
    private void improveThisTerminology() {

        Debug.v();

        new Utils.SupportEmailIntentBuilder((Activity) mContext)
            .setSubject(mContext.getString(R.string.improve_this_terminology_subject, App.getInstance(mContext).getProductName(), mAsset.getId()))
            .setBody(mContext.getString(R.string.improve_this_terminology_body, mAsset.getId()))
            .startIntent();

        Analytics.getInstance().trackEvent(R.string.event_improved_asset, mAnalyticsProperties);
    }

    /**
     * Packs the asset, navigation item, neighbor flags and pager index into the arguments bundle,
     * so they are still there when Android re-creates the fragment.
     */
    public static TerminologyContainerFragment newInstance(int index,
                                                           NavigationItemAsset navigationItemAsset,
                                                           FlashcardAsset assetModel,
                                                           boolean hasNavigationPrevious,
                                                           boolean hasNavigationNext) {
        Debug.v("index: %d, hasNavPrevious: %b, hasNavNext: %b, flashcardAsset: %s", index, hasNavigationPrevious, hasNavigationNext, assetModel);
        TerminologyContainerFragment fragment = new TerminologyContainerFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_id", assetModel);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putBoolean("key_nav_previous", hasNavigationPrevious);
        args.putBoolean("key_nav_next", hasNavigationNext);
        args.putInt("key_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    private void showBack(boolean animate) {
        // The flag is set before the null check, so it changes even when no transaction runs.
        mFlipped = true;

        if (mChildFragmentManager != null && mPagerNavigationCallbacks != null) {
            // Disable pager swiping while the back of the card is shown.
            mPagerNavigationCallbacks.disableSwiping();

            FragmentTransaction fragmentTransaction = mChildFragmentManager.beginTransaction();

            // The first pair animates this change; the second pair runs when this back stack entry
            // is popped.
            if (animate) {
                fragmentTransaction.setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out,
                                                        R.animator.card_flip_right_in, R.animator.card_flip_right_out);
            }

            fragmentTransaction.replace(R.id.container, TerminologyBackFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset), "back");
            fragmentTransaction.addToBackStack(null);
            // Allows the swap after state has been saved; such a change may be lost if the
            // activity is restored.
            fragmentTransaction.commitAllowingStateLoss();

            if (mHandler != null) {
                // Schedules the back-side tip; flip cancels it if the card turns again first.
                mHandler.postDelayed(mRunnableShowTip, 2000);
            }
        }
    }

    /**
     * Mirror of showBack with the animation pairs swapped, so the card turns the other way; unlike
     * showBack it schedules no tip.
     */
    private void showFront(boolean animate) {

        Debug.v();

        mFlipped = false;

        if (mChildFragmentManager != null && mPagerNavigationCallbacks != null) {
            // Re-enable pager swiping while the front of the card is shown.
            mPagerNavigationCallbacks.enableSwiping();

            FragmentTransaction fragmentTransaction = mChildFragmentManager.beginTransaction();

            if (animate) {
                fragmentTransaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                                                        R.animator.card_flip_left_in, R.animator.card_flip_left_out);
            }

            fragmentTransaction.replace(R.id.container, TerminologyFrontFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset), "front");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Traces: on the back with unanswered, it returns to the front and re-checks analytics. On the
     * back with a tag, it returns to the front only if bHasNext is true, but the tag is saved
     * either way. On the front, any status shows the back and logs the rationale event, and a tag
     * is also saved.
     */
    public void flip(boolean animate, int status) {

        Debug.v("flipped: %b, status: %d, animate: %b", mFlipped, status, animate);

        // Cancels a pending tip so a tip meant for the old side cannot appear over the new one.
        mHandler.removeCallbacks(mRunnableShowTip);

        if (mFlipped) {
            // Already flipped; go back to the front if unanswered or if there is a next card.
            if (FlashcardStatus.getInstance(mContext).unanswered == status || bHasNext) {
                showFront(animate);
            }

            if (FlashcardStatus.getInstance(mContext).unanswered == status) {
                checkTerminologyReady();
            }
        } else {
            // Card not already flipped. Flip it.
            showBack(animate);
            Analytics.getInstance().trackEvent(R.string.event_viewed_terminology_rationale, mAnalyticsProperties);
        }

        if (FlashcardStatus.getInstance(mContext).unanswered != status) {
            // The user selected something other than "Unanswered".
            updateFlashcardStatus(status);
            Analytics.getInstance().trackEvent(R.string.event_tagged_terminology, mAnalyticsProperties);
            // Colors this card's pager entry, found by mIndex, with the chosen status.
            mPagerNavigationCallbacks.flashcardColor(mIndex, status);

            resetFlashcard(mContext, (FlashcardAsset) mAsset, false);
        }
    }

    /**
     * Only a TipsDialog in R.id.card_view is removed, which is where showTip adds it; otherwise
     * nothing happens.
     */
    @Override
    protected void hideTip() {

        Debug.v();

        if (mChildFragmentManager != null) {
            Fragment fragment = mChildFragmentManager.findFragmentById(R.id.card_view);
            if (fragment instanceof TipsDialog) {
                FragmentTransaction fragmentTransaction = mChildFragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * The improve link is handled here; every other view goes to the base class.
     */
    @Override
    public void onClick(View view) {

        Debug.v();

        int id = view.getId();
        switch (id) {
            case R.id.text_improve_terminology:
                improveThisTerminology();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_terminology_container, container, false);

        return mView;
    }

    /**
     * Loader 101 delivers the flashcard and 102 its category; each branch updates the view and
     * re-checks analytics, so either may finish first. Data of an unexpected type is ignored, and
     * any other id goes to the base class.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();
        Debug.v("loader: %d, data: %s", id, data);

        switch (id) {
            case 101:
                if (data instanceof FlashcardAsset) {
                    mAsset = (FlashcardAsset) data;
                    addAnalyticsProperty(R.string.property_asset_id, String.valueOf(mAsset.getId()));
                    addAnalyticsProperty(R.string.property_asset_type, String.valueOf(mAsset.getType()));
                    // Resets the card for the newly loaded asset before the view is redrawn.
                    resetFlashcard(mContext, (FlashcardAsset) mAsset, false);
                    updateView(id);
                    checkTerminologyReady();
                    ((Activity) mContext).invalidateOptionsMenu();
                }
                break;
            case 102:
                if (data instanceof CategoryAsset) {
                    mCategoryAsset = (CategoryAsset) data;
                    addAnalyticsProperty(R.string.property_category_id, String.valueOf(mCategoryAsset.getId()));
                    addAnalyticsProperty(R.string.property_category_name, String.valueOf(mCategoryAsset.getName()));
                    updateActionBar();

                    updateView(id);
                    checkTerminologyReady();
                    ((Activity) mContext).invalidateOptionsMenu();
                }
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming can be the last condition the viewed event is waiting for.
        checkTerminologyReady();

        if (mHandler != null) {
            mHandler.postDelayed(mRunnableShowTip, 2000);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        view.findViewById(R.id.text_improve_terminology).setOnClickListener(this);

        // Toggle flipped.
        mFlipped = !mFlipped;
        flip(false, FlashcardStatus.getInstance(mContext).unanswered);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    protected void showTip() {

        Debug.v();

        // Runs only while resumed; the child in R.id.container decides which side's tip applies.
        if (isResumed() && mChildFragmentManager != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Fragment fragment = mChildFragmentManager.findFragmentById(R.id.container);

            if (fragment instanceof TerminologyFrontFragment) {

                Debug.v();

                String name = TerminologyFrontFragment.class.getSimpleName();
                // Defaults to true, so each side's tip shows at most once until the preference is
                // cleared.
                final boolean showPrefs = prefs.getBoolean(name, true);

                if (showPrefs) {
                    prefs.edit().putBoolean(name, false)
                        // We use the most aggressive write option to apply the preference synchronously.  We want to avoid
                        // situations where two tips are being displayed at the same time.
                        .commit();

                    showTip(R.drawable.ic_tips_hand_click, R.string.tips_tap_to_see_the_other_side);

                    // Hides this tip 5500 ms after it appears.
                    mHandler.postDelayed(mRunnableHideTip, 5500);
                }
            } else if (fragment instanceof TerminologyBackFragment) {

                Debug.v();

                String name = TerminologyBackFragment.class.getSimpleName();
                final boolean showPrefs = prefs.getBoolean(name, true);

                if (showPrefs) {
                    prefs.edit().putBoolean(name, false)
                        // We use the most aggressive write option to apply the preference synchronously.  We want to avoid
                        // situations where two tips are being displayed at the same time.
                        .commit();

                    showTip(R.drawable.ic_tips_tag, R.string.tips_select_a_tag_to_continue);

                    mHandler.postDelayed(mRunnableHideTip, 5500);
                }
            }
        }
    }

    /**
     * Adds the dialog over R.id.card_view with a fade and a back stack entry; hideTip searches
     * that same view.
     */
    private void showTip(int imageResId, int textResId) {

        Debug.v();

        TipsDialog dialogFragment = TipsDialog.newInstance(imageResId, textResId);

        if (mChildFragmentManager != null) {
            FragmentTransaction fragmentTransaction = mChildFragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.add(R.id.card_view, dialogFragment)
               .addToBackStack(null)
               .commitAllowingStateLoss();
        }
    }
}
