package com.qualadex.android.model;

import android.os.Parcelable;

/**
 * An asset linked from other content, e.g. an attachment or topic referenced in a flashcard's
 * rationale, shown as a chip the user can open.
 */
public interface AssetAssociable extends Parcelable {
  int getAssetId();

  String getDisplayTitle();

  String getType();
}
