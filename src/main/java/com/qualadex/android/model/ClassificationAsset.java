/*
 * Writes a classification's name, with the inherited id, into ContentValues for the
 * Classifications content URI. It has no Cursor or Parcel constructor, and the inherited
 * writeToParcel carries only the id.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A user classification, whose id the tiered upgrade screen is chosen by.
 */
@Api(path = "classifications")
public class ClassificationAsset extends BaseAsset {
  @Expose
  private String name;

  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    contentValues.put("name", name);
    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.Classifications.CONTENT_URI;
  }
}
