/*
 * Creates the attachments screen, a PlainFragment that carries its navigation item in its
 * arguments.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Attachments list screen ("attachments").
 */
public class AttachmentsListFragment extends PlainFragment {
    public static AttachmentsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // No resource id is given, so no key_resource_id argument is stored.
        return withArguments(new AttachmentsListFragment(), navigationItemAsset);
    }
}
