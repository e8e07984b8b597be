package com.qualadex.android.model;

import android.os.Parcelable;

/**
 * Root of every record the app stores or exchanges with the backend.
 */
public abstract class Asset implements Parcelable {

  public Asset() {
    // Default constructor.
  }
}
