/*
 * Links a catalog page to a purchase order by their ids. It writes both, with the inherited id,
 * into ContentValues for the CatalogPagePurchaseOrders content URI. Only the implicit default
 * constructor exists, and parceling carries just the id.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A purchase order that a catalog page sells.
 */
@Api(path = "catalog_page_purchase_orders")
public class CatalogPagePurchaseOrderAsset extends BaseAsset {
  @Expose
  private int catalog_page_id;

  @Expose
  private int purchase_order_id;

  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    contentValues.put("catalog_page_id", catalog_page_id);
    contentValues.put("purchase_order_id", purchase_order_id);
    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.CatalogPagePurchaseOrders.CONTENT_URI;
  }
}
