/*
 * Maps one link between a purchase order and an asset it unlocks. asset_type and asset_id together
 * name the asset, and getContentValues writes them as a row of the purchase order assets table.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A category, navigation item or topic that a purchase order unlocks.
 */
@Api(path = "purchase_order_assets")
public class PurchaseOrderAssetAsset extends BaseAsset {
  @Expose
  private int purchase_order_id;

  @Expose
  private String asset_type;

  @Expose
  private int asset_id;

  /**
   * Extends the base columns with the three link fields, under their unprefixed column names.
   */
  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    contentValues.put("purchase_order_id", purchase_order_id);
    contentValues.put("asset_type", asset_type);
    contentValues.put("asset_id", asset_id);
    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.PurchaseOrderAssets.CONTENT_URI;
  }
}
