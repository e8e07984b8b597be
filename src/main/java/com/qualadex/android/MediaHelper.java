package com.qualadex.android;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Media types of attachments, read from their content type (a MIME type such as "audio/mpeg").
 */
public final class MediaHelper {

    private MediaHelper() {
    }

    public static boolean isAttachmentMediaTypeAudioVideo(@NonNull AttachmentAsset attachmentAsset) {
        String mediaType = attachmentAsset.getContentContentType();
        return isMediaTypeAudio(mediaType) || isMediaTypeVideo(mediaType);
    }

    public static boolean isMediaTypeAudio(@Nullable String mediaType) {
        return hasPrefix(mediaType, "audio/");
    }

    public static boolean isMediaTypeVideo(@Nullable String mediaType) {
        return hasPrefix(mediaType, "video/");
    }

    public static boolean isMediaTypeImage(@Nullable String mediaType) {
        return hasPrefix(mediaType, "image/");
    }

    /**
     * 3-D anatomy models carry "humankit" in their content type.
     */
    public static boolean isMediaTypeHumankit(@Nullable String mediaType) {
        return mediaType != null && mediaType.toLowerCase(Locale.US).contains("humankit");
    }

    /**
     * Opens the attachment in the asset description screen.
     *
     * @param attachments the attachments to move through, or null for this attachment alone
     */
    public static void startMediaAttachments(@NonNull Activity activity, @NonNull AttachmentAsset attachmentAsset,
                                             @Nullable ArrayList<AttachmentAsset> attachments) {
        Debug.v("attachment: %d", attachmentAsset.getId());

        ArrayList<AssetDescription> assetDescriptions = new ArrayList<>();
        if (attachments == null || !attachments.contains(attachmentAsset)) {
            assetDescriptions.add(attachmentAsset);
        } else {
            assetDescriptions.addAll(attachments);
        }
        FragmentFactory.startAssetDescriptionActivity(activity, assetDescriptions,
                assetDescriptions.indexOf(attachmentAsset));
    }

    private static boolean hasPrefix(@Nullable String mediaType, @NonNull String prefix) {
        return mediaType != null && mediaType.toLowerCase(Locale.US).startsWith(prefix);
    }
}
