/*
 * Maps a named text product variable from the server's JSON to a row under the product_vars
 * content URI, adding only its name and value to the base values.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A server-defined product variable, as text by name.
 */
@Api(path = "product_vars")
public class ProductVarAsset extends BaseAsset {
  @Expose
  private String name;

  @Expose
  private String value;

  @Override
  public ContentValues getContentValues() {
    // Keys are the bare column names.
    ContentValues contentValues = super.getContentValues();
    contentValues.put("name", name);
    contentValues.put("value", value);
    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.ProductVars.CONTENT_URI;
  }
}
