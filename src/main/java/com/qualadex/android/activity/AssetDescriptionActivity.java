/*
 * Shows one asset at a time from a list passed in the navigation item's extra bundle: a
 * description fragment in the content container and, for audio/video attachments, a player
 * fragment in the header container. setCurrentIndex drives it by reloading the asset at the new
 * position, storing it back in the list, loading its rating, notifying the fragments and
 * restarting two loaders whose results are attached to the current asset. Fragments call back
 * through the host interface to read the list and index, save ratings, change orientation or
 * report that playback finished. For audio/video assets, landscape turns the header into a
 * fullscreen player.
 */
package com.qualadex.android.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetDescriptionChildNotifications;
import com.qualadex.android.AssetDescriptionHostNotifications;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.AssetDescriptionFragment;
import com.qualadex.android.fragment.PlayerFragment;
import com.qualadex.android.loader.AssetViewLoader;
import com.qualadex.android.loader.ContentSourceLoader;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AssetViewAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.Rateable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts an {@link AssetDescriptionFragment} and, for audio/video attachments, a player header
 * for a list of assets, notifying children through {@link AssetDescriptionChildNotifications}.
 */
public class AssetDescriptionActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, AssetDescriptionHostNotifications {

    /**
     * Extras key under which the caller puts the parcelable list of assets to step through; it is
     * read once in onCreate.
     */
    public static final String KEY_ASSET_DESCRIPTIONS = "key_asset_descriptions";

    /**
     * Extras key for the starting position. setCurrentIndex writes the current position back under
     * it, so a recreated activity resumes on the same asset. When it is absent, 0 is used.
     */
    public static final String KEY_INDEX = "key_index";

    /**
     * Loader ids that onCreateLoader and onLoadFinished match on to tell the content-source loader
     * from the asset-view loader.
     */
    private static final int LOADER_CONTENT_SOURCE = 101;
    private static final int LOADER_ASSET_VIEW = 102;

    /**
     * setCurrentIndex replaces entries in place with their freshly loaded versions, and loader
     * results are attached to the entry at mIndex.
     */
    private ArrayList<AssetDescription> mAssetDescriptions = new ArrayList<>();
    /**
     * Position in mAssetDescriptions of the shown asset. getCurrentAsset relies on it being a
     * valid position, which setCurrentIndex checks before storing a new value.
     */
    private int mIndex = 0;
    private View mHeaderContainer;

    @Override
    public int getContentView() {
        return R.layout.activity_asset_description;
    }

    /**
     * Puts a new description fragment for the navigation item into the content container,
     * replacing any existing one, and records the transaction on the back stack. The state-loss
     * commit lets this run even after the activity's state has been saved.
     */
    private void addFragmentAssetDescription() {
        Debug.v();

        // Add asset description to fragment container.
        AssetDescriptionFragment fragment = AssetDescriptionFragment.newInstance(mNavigationItemAsset);
        mFragmentManager.beginTransaction()
                .replace(R.id.container_content, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * This and the other notify methods only reach fragments that implement the child notification
     * interface. Any other fragment, or an empty container, is skipped silently.
     */
    private void notifyAssetViewUpdate() {
        Debug.v();

        Fragment fragment = mFragmentManager.findFragmentById(R.id.container_content);
        if (fragment instanceof AssetDescriptionChildNotifications) {
            ((AssetDescriptionChildNotifications) fragment).assetViewsUpdated();
        }
    }

    private void notifyContentSourceUpdate() {
        Debug.v();

        Fragment fragment = mFragmentManager.findFragmentById(R.id.container_content);
        if (fragment instanceof AssetDescriptionChildNotifications) {
            ((AssetDescriptionChildNotifications) fragment).contentSourceUpdated();
        }
    }

    /**
     * Tells both the header player and the content fragment that the activity is about to finish.
     * onBackPressed calls it just before finish().
     */
    private void notifyFinish() {
        Debug.v();

        Fragment fragment = mFragmentManager.findFragmentById(R.id.container_header);
        if (fragment instanceof AssetDescriptionChildNotifications) {
            ((AssetDescriptionChildNotifications) fragment).notifyFinish();
        }

        fragment = mFragmentManager.findFragmentById(R.id.container_content);
        if (fragment instanceof AssetDescriptionChildNotifications) {
            ((AssetDescriptionChildNotifications) fragment).notifyFinish();
        }
    }

    /**
     * The content fragment is told first, then the toolbar title is set from the now-current
     * asset, so mIndex must already hold the new position.
     */
    private void notifyIndexUpdate() {
        Debug.v();

        Fragment fragment = mFragmentManager.findFragmentById(R.id.container_content);
        if (fragment instanceof AssetDescriptionChildNotifications) {
            ((AssetDescriptionChildNotifications) fragment).indexUpdated();
        }

        setToolbarTitle(getCurrentAsset().getDisplayTitle());
    }

    /**
     * Both containers are told, so the header player receives rating changes as well as the
     * content fragment.
     */
    private void notifyRatingUpdate() {
        Debug.v();

        Fragment fragment = mFragmentManager.findFragmentById(R.id.container_content);
        if (fragment instanceof AssetDescriptionChildNotifications) {
            ((AssetDescriptionChildNotifications) fragment).ratingUpdated();
        }

        fragment = mFragmentManager.findFragmentById(R.id.container_header);
        if (fragment instanceof AssetDescriptionChildNotifications) {
            ((AssetDescriptionChildNotifications) fragment).ratingUpdated();
        }
    }

    /**
     * Used when entering landscape so that only the header player stays on screen. Nothing happens
     * if the content container is empty.
     */
    private void removeFragmentAssetDescription() {
        Debug.v();

        Fragment fragment = mFragmentManager.findFragmentById(R.id.container_content);
        if (fragment != null) {
            mFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Decides the header from the current asset. Only an attachment whose media type is audio or
     * video gets a visible header with a new player fragment: a video attachment shows the player,
     * while a deck or an image attachment hides the container.
     */
    private void setupHeaderFragment() {
        Debug.v();

        boolean supports = false;

        AssetDescription assetDescription = getCurrentAsset();
        if (assetDescription instanceof AttachmentAsset) {
            AttachmentAsset attachmentAsset = (AttachmentAsset) assetDescription;
            supports = MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset);
        }

        if (supports) {
            mHeaderContainer.setVisibility(View.VISIBLE);

            // replace discards any player already in the header, so moving between two audio/video
            // assets always yields a fresh player fragment.
            PlayerFragment fragment = PlayerFragment.newInstance(mNavigationItemAsset);
            mFragmentManager.beginTransaction()
                    .replace(R.id.container_header, fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            mHeaderContainer.setVisibility(View.GONE);

            // A player left from an earlier media asset goes with it.
            Fragment fragment = mFragmentManager.findFragmentById(R.id.container_header);
            if (fragment != null) {
                mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Applies the same audio/video test as setupHeaderFragment. It gates both the
     * orientation-driven layout switch and the back-button handling in landscape.
     */
    private boolean supportsLandscapeFullscreen() {
        Debug.v();

        // Fullscreen support is currently only supported by AV media.
        boolean supports = false;

        AssetDescription assetDescription = getCurrentAsset();
        if (assetDescription instanceof AttachmentAsset) {
            AttachmentAsset attachmentAsset = (AttachmentAsset) assetDescription;
            supports = MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset);
        }

        return supports;
    }

    /**
     * Switches between two layouts of the header container. Portrait re-adds the description
     * fragment, pins the header to the top with a 16:9 ratio, clears the fullscreen window flag
     * and shows the toolbar. Landscape removes the description, stretches the header from the
     * parent's top to its bottom, sets the fullscreen flag and hides the toolbar. Any other
     * orientation value changes nothing.
     */
    private void updateOrientationUi(int orientation) {
        Debug.v("orientation: %d", orientation);

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            addFragmentAssetDescription();

            FrameLayout frameLayout = findViewById(R.id.container_header);
            ConstraintLayout constraintLayout = findViewById(R.id.asset_description_activity);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
            layoutParams.dimensionRatio = getString(R.string.aspect_ratio_16_9);
            layoutParams.topToTop = constraintLayout.getId();
            // UNSET clears the bottom constraint, so the 16:9 ratio sets the height instead of the
            // parent.
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;

            WindowManager.LayoutParams windowAttributes = getWindow().getAttributes();
            // Clears only the fullscreen bit, leaving the other window flags as they were.
            windowAttributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(windowAttributes);

            hideToolbar(false);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            removeFragmentAssetDescription();

            FrameLayout frameLayout = findViewById(R.id.container_header);
            ConstraintLayout constraintLayout = findViewById(R.id.asset_description_activity);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
            // With no ratio and both vertical edges bound to the parent, the header takes the full
            // screen height.
            layoutParams.dimensionRatio = null;
            layoutParams.topToTop = constraintLayout.getId();
            layoutParams.bottomToBottom = constraintLayout.getId();

            WindowManager.LayoutParams windowAttributes = getWindow().getAttributes();
            windowAttributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(windowAttributes);

            hideToolbar(true);
        }
    }

    @NonNull
    @Override
    public ArrayList<AssetDescription> getAllAssets() {
        // Returns the field itself rather than a copy, so any change a caller makes to the list is
        // seen by the activity.
        return mAssetDescriptions;
    }

    @NonNull
    @Override
    public AssetDescription getCurrentAsset() {
        // Throws if mIndex is outside the list, for example when the list passed in is empty.
        return mAssetDescriptions.get(mIndex);
    }

    @Override
    public int getCurrentIndex() {
        return mIndex;
    }

    @Override
    public void onBackPressed() {
        Debug.v();

        // For audio/video assets in landscape, the first back press only requests portrait, and
        // onConfigurationChanged turns that back into the portrait layout. A second press then
        // finishes the activity.
        if (supportsLandscapeFullscreen() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Leave fullscreen by returning to portrait instead of finishing.
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            notifyFinish();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Debug.v();

        // Non-media assets keep their layout on rotation; only audio/video assets switch between
        // the portrait and fullscreen layouts.
        if (supportsLandscapeFullscreen()) {
            updateOrientationUi(newConfig.orientation);
        }
    }

    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        Debug.v();

        // Grab index and asset descriptions. This activity supports dynamically going
        // through a collection of assets based on the provided index.
        Bundle extras = mNavigationItemAsset.getExtraBundle();
        // A missing index defaults to 0, the first asset.
        mIndex = extras.getInt(KEY_INDEX, 0);
        mAssetDescriptions = extras.getParcelableArrayList(KEY_ASSET_DESCRIPTIONS);

        Debug.v("mIndex: %d, mAssetDescriptions: %s", mIndex, mAssetDescriptions);

        mHeaderContainer = findViewById(R.id.container_header);

        // Header and orientation setup run only on a fresh start. On recreation the fragment
        // manager restores the fragments, and the layout is not reapplied here.
        if (instanceState == null) {
            setupHeaderFragment();
            updateOrientationUi(getResources().getConfiguration().orientation);
        }
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, @Nullable Bundle args) {
        Debug.v();

        // Each loader is built from the asset that is current when it is created, which is why
        // setCurrentIndex destroys and recreates both loaders after moving.
        switch (id) {
            case LOADER_CONTENT_SOURCE:
                return new ContentSourceLoader(mContext, getCurrentAsset().getContentSourceId());

            case LOADER_ASSET_VIEW:
                return new AssetViewLoader(mContext, getCurrentAsset().getId(), getCurrentAsset().getType());

            default:
                // Unknown ids get a bare Loader, which loads nothing of its own.
                return new Loader<>(mContext);
        }
    }

    /**
     * Called by a child when playback finishes. Rotating back to portrait leaves the fullscreen
     * player.
     */
    @Override
    public void onFinished() {
        Debug.v();

        // If the device is in landscape, force it into portrait now that the player has finished.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v(loader);

        // Results are type-checked before use, so a null or unexpected result leaves the asset and
        // the fragments unchanged. Valid results are stored on whichever asset is current when
        // they arrive.
        switch (loader.getId()) {
            case LOADER_CONTENT_SOURCE:
                if (data instanceof ContentSourceAsset) {
                    getCurrentAsset().setContentSourceAsset((ContentSourceAsset) data);
                    notifyContentSourceUpdate();
                }

                break;

            case LOADER_ASSET_VIEW:
                if (data instanceof AssetViewAsset) {
                    getCurrentAsset().setAssetViewAsset((AssetViewAsset) data);
                    notifyAssetViewUpdate();
                }

                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        Debug.v();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-runs the full load for the same position on every resume. Because the index does not
        // change, the header fragment is not rebuilt here.
        setCurrentIndex(mIndex);
    }

    @Override
    public void requestOrientation(int orientation) {
        Debug.v("orientation: %d", orientation);

        setRequestedOrientation(orientation);
    }

    @Override
    public void saveRating(@Nullable Integer newRating, @StringRes int ratingLabel) {
        // Only assets implementing Rateable are rated. The rating is stored under the "updown"
        // kind, then an analytics event is sent: a null newRating counts as a removed rating, and
        // any value counts as a rating. For example, rating a video attachment sends the rated
        // event with the asset type set to the video label and the rated property set to
        // ratingLabel's string.
        Debug.v("newRating: %s", newRating);

        AssetDescription assetDescription = getCurrentAsset();
        if (assetDescription instanceof Rateable) {
            // Stays empty for assets without a known media type.
            String assetType = "";
            // Media types are checked in the order audio, video, image, 3D anatomy, and the first
            // match names the type.
            if (assetDescription instanceof AttachmentAsset) {
                String mediaType = ((AttachmentAsset) assetDescription).getContentContentType();
                if (MediaHelper.isMediaTypeAudio(mediaType)) {
                    assetType = mContext.getString(R.string.value_audio);
                } else if (MediaHelper.isMediaTypeVideo(mediaType)) {
                    assetType = mContext.getString(R.string.value_video);
                } else if (MediaHelper.isMediaTypeImage(mediaType)) {
                    assetType = mContext.getString(R.string.value_image);
                } else if (MediaHelper.isMediaTypeHumankit(mediaType)) {
                    assetType = mContext.getString(R.string.value_3D_anatomy);
                }
            }

            AssetHelper.saveRatingState(mContext, (Rateable) assetDescription, "updown", newRating);

            HashMap<String, String> properties = new HashMap<>();
            properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(assetDescription.getId()));
            properties.put(mContext.getString(R.string.property_asset_title), assetDescription.getDisplayTitle());
            properties.put(mContext.getString(R.string.property_asset_type), assetType);
            properties.put(mContext.getString(R.string.property_rated), mContext.getString(ratingLabel));

            Analytics.getInstance().trackEvent(newRating != null ? R.string.event_rated_asset : R.string.event_removed_asset_rating, properties);

            Debug.v("Save rating %s to asset id %d", newRating, assetDescription.getId());

            notifyRatingUpdate();
        }
    }

    @Override
    public void setCurrentIndex(int index) {
        // Out-of-range positions are ignored entirely, so a negative index, or one equal to the
        // list size, changes nothing.
        Debug.v("index: %s", index);

        if (index >= 0 && index < getAllAssets().size()) {
            // Recorded before mIndex changes, so only a real move rebuilds the header; resuming on
            // the same position keeps the existing player.
            final boolean moved = index != mIndex;
            mIndex = index;

            // Maintain our state even if the activity stops.
            mNavigationItemAsset.getExtraBundle().putInt(KEY_INDEX, mIndex);

            AssetDescription newAsset = getCurrentAsset();

            // Load data sets for deck and attachments.
            switch (newAsset.getType()) {
                // Attachments and decks are reloaded by id to get their full data; other types
                // keep the list entry unchanged.
                case "Attachment":
                    newAsset = AssetHelper.loadAttachment(mContext, newAsset.getId());
                    Debug.v("attachmentAsset: %s", newAsset);
                    break;

                case "Deck":
                    // Cards are attached only when the deck itself loads. A null deck keeps the
                    // list entry below.
                    DeckAsset deckAsset = AssetHelper.loadDeckAsset(mContext, newAsset.getId());
                    Debug.v("deckAsset: %s", deckAsset);
                    if (deckAsset != null) {
                        deckAsset.setCards(AssetHelper.loadCardAssets(mContext, deckAsset.getId()));
                    }

                    newAsset = deckAsset;
                    break;
            }

            // If the reload returns null, the list entry at the new position is shown as it is.
            if (newAsset == null) {
                newAsset = getCurrentAsset();
            }
            // Update with new asset.
            getAllAssets().set(mIndex, newAsset);

            // Load asset rating.
            if (newAsset instanceof Rateable) {
                // The rating is loaded onto the same object that was just stored in the list, so
                // the list entry carries it.
                AssetHelper.loadRatingStateForAssetId(mContext.getContentResolver(), (Rateable) newAsset, "updown");
            }

            // Notify fragments and update UI.
            notifyIndexUpdate();
            notifyRatingUpdate();
            // The header follows the asset: a player for audio/video, hidden otherwise.
            if (moved) {
                setupHeaderFragment();
            }

            // Reload content source and asset views data.
            mLoaderManager.destroyLoader(LOADER_CONTENT_SOURCE);
            // initLoader alone would reuse an existing loader built for the previous asset, so
            // each loader is destroyed first. forceLoad then starts a load right away.
            mLoaderManager.initLoader(LOADER_CONTENT_SOURCE, null, this).forceLoad();
            mLoaderManager.destroyLoader(LOADER_ASSET_VIEW);
            mLoaderManager.initLoader(LOADER_ASSET_VIEW, null, this).forceLoad();
        }
    }
}
