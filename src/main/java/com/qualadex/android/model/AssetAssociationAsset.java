package com.qualadex.android.model;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Links a field of an asset (a card's "rationale", a topic's "content") to an attachment, deck or
 * topic. Only synced and stored; AssetHelper.loadAssetAssociables reads the linked assets.
 */
@Api(path = "asset_associations")
public class AssetAssociationAsset extends BaseAsset {
  @Expose
  private int asset_id;

  @Expose
  private String asset_type;

  @Expose
  private String field;

  @Expose
  private int associable_id;

  @Expose
  private String associable_type;

  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    contentValues.put("asset_id", asset_id);
    contentValues.put("asset_type", asset_type);
    contentValues.put("field", field);
    contentValues.put("associable_id", associable_id);
    contentValues.put("associable_type", associable_type);
    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.AssetAssociations.CONTENT_URI;
  }
}
