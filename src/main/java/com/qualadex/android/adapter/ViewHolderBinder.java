package com.qualadex.android.adapter;

/**
 * A view holder that binds itself from the adapter's data at its current position.
 */
public interface ViewHolderBinder {

    void bind();
}
