/*
 * Plays one attachment in a VideoView with a media controller. getAttachment chooses the source:
 * the description host's current asset when the host has assets, otherwise the navigation item's
 * extra parcelable. Playback starts in onViewCreated, pauses in onPause and stops in onDestroyView
 * or notifyFinish. When the host exists, the end of playback is reported to it and the full-screen
 * button toggles its orientation. The other host notifications are ignored.
 */
package com.qualadex.android.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetDescriptionChildNotifications;
import com.qualadex.android.AssetDescriptionHostNotifications;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Plays an audio or video attachment: the asset description screen's current one, or the one the
 * navigation item carries when shown on its own.
 */
public class PlayerFragment extends BaseFragment implements AssetDescriptionChildNotifications {

    /**
     * Null before onViewCreated and after onDestroyView; every use checks for that.
     */
    private VideoView mVideoView;

    public static PlayerFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        final PlayerFragment fragment = new PlayerFragment();
        final Bundle arguments = new Bundle();
        // Only the navigation item is stored; the attachment is resolved when the view is created.
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    private AssetDescriptionHostNotifications getDescriptionHost() {
        // Null when the activity is not a description host; then the full-screen button is hidden
        // and finishing is not reported.
        return getActivity() instanceof AssetDescriptionHostNotifications ? (AssetDescriptionHostNotifications) getActivity() : null;
    }

    @Nullable
    private AttachmentAsset getAttachment() {
        final AssetDescriptionHostNotifications host = getDescriptionHost();
        // With a host that has assets, the current asset is used even if it is not an attachment,
        // giving null with no fall back to the extra; a host with an empty list falls through to
        // the extra.
        if (host != null && !host.getAllAssets().isEmpty()) {
            final AssetDescription asset = host.getCurrentAsset();
            return asset instanceof AttachmentAsset ? (AttachmentAsset) asset : null;
        }
        final Parcelable extra = mNavigationItemAsset != null ? mNavigationItemAsset.getExtraParcelable() : null;
        return extra instanceof AttachmentAsset ? (AttachmentAsset) extra : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_player, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mVideoView = view.findViewById(R.id.video_view);
        final MediaController mediaController = new MediaController(mContext);
        // Anchors the playback controls to the video view.
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        mVideoView.setOnCompletionListener(mediaPlayer -> {
            final AssetDescriptionHostNotifications host = getDescriptionHost();
            if (host != null) {
                // Tells the host that playback reached the end, if there is a host.
                host.onFinished();
            }
        });
        // A stream that cannot be played leaves the player empty; the description stays usable.
        mVideoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            Debug.v("what: %d, extra: %d", what, extra);
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            return true;
        });

        final View fullScreen = view.findViewById(R.id.full_screen);
        fullScreen.setOnClickListener(this);
        fullScreen.setVisibility(getDescriptionHost() != null ? View.VISIBLE : View.GONE);

        final AttachmentAsset attachment = getAttachment();
        // A missing attachment or an empty URL leaves the player idle; otherwise playback starts
        // at once.
        if (attachment != null && !TextUtils.isEmpty(attachment.getContentUrl())) {
            mVideoView.setVideoURI(Uri.parse(attachment.getContentUrl()));
            mVideoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only while playing, so a paused or idle player is left as it is.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        if (mVideoView != null) {
            // Stops playback and drops the reference, so later callbacks see null.
            mVideoView.stopPlayback();
            mVideoView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        final AssetDescriptionHostNotifications host = getDescriptionHost();
        if (view.getId() == R.id.full_screen && host != null) {
            // Toggles orientation: the host is asked for portrait when the screen is landscape,
            // and for landscape otherwise, including square.
            final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            host.requestOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void updateView(int change) {
    }

    @Override
    public void assetViewsUpdated() {
    }

    @Override
    public void contentSourceUpdated() {
    }

    @Override
    public void notifyFinish() {
        // Stops playback but keeps the view, so it can still be torn down in onDestroyView.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void indexUpdated() {
    }

    @Override
    public void ratingUpdated() {
    }
}
