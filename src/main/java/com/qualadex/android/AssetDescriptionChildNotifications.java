package com.qualadex.android;

/**
 * Calls from AssetDescriptionActivity to the fragments it hosts in its header and content
 * containers.
 */
public interface AssetDescriptionChildNotifications {

    void assetViewsUpdated();

    void contentSourceUpdated();

    /**
     * The host is about to finish.
     */
    void notifyFinish();

    /**
     * The host moved to another asset; read it again through
     * {@link AssetDescriptionHostNotifications#getCurrentAsset()}.
     */
    void indexUpdated();

    void ratingUpdated();
}
