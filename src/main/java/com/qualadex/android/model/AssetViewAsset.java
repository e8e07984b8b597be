/*
 * Maps the view count of one asset between cursor rows, ContentValues, API fields and Parcels. The
 * viewed asset is given by asset_id together with asset_type, both separate from the record's own
 * BaseAsset id. Each representation carries the same three fields after the BaseAsset part, and
 * the Parcel constructor reads them in the order writeToParcel writes them.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * How often an asset has been viewed, shown on the description screen.
 */
@Api(path = "asset_views")
public class AssetViewAsset extends BaseAsset {
  /**
   * Qualified names match the lookups in the Cursor constructor, which skips any column the query
   * did not select.
   */
  public static final String[] PROJECTION = new String[]{
          "asset_views.id",
          "asset_views.asset_id",
          "asset_views.asset_type",
          "asset_views.views",
  };

  public static final Parcelable.Creator<AssetViewAsset> CREATOR = new Parcelable.Creator<AssetViewAsset>() {
    @Override
    public AssetViewAsset createFromParcel(Parcel in) {
      return new AssetViewAsset(in);
    }

    @Override
    public AssetViewAsset[] newArray(int size) {
      return new AssetViewAsset[size];
    }
  };

  /**
   * Id of the viewed asset, not of this record.
   */
  @Expose
  private int asset_id;

  /**
   * A String, so it stays null when the cursor lacks the column or the API leaves it out; equals
   * compares it with Objects.equals for that reason.
   */
  @Expose
  private String asset_type;

  /**
   * Stays 0 when the column is missing from the cursor.
   */
  @Expose
  private int views;

  public AssetViewAsset() {
    // Default constructor.
  }

  /**
   * Reads asset_id, asset_type and views in the same order writeToParcel writes them; a change on
   * one side shifts every later value.
   */
  protected AssetViewAsset(Parcel in) {
    super(in);

    asset_id = in.readInt();
    asset_type = in.readString();
    views = in.readInt();
  }

  public AssetViewAsset(Cursor cursor) {
    super(cursor);

    // getColumnIndex returns -1 for a column that was not selected, and the field then keeps its
    // default.
    int columnIndex = cursor.getColumnIndex("asset_views.asset_id");
    if (columnIndex != -1) {
      asset_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("asset_views.asset_type");
    if (columnIndex != -1) {
      asset_type = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("asset_views.views");
    if (columnIndex != -1) {
      views = cursor.getInt(columnIndex);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    AssetViewAsset that = (AssetViewAsset) o;
    // views is compared too, so the same asset with a changed count is not equal to the earlier
    // record.
    return asset_id == that.asset_id
            && Objects.equals(asset_type, that.asset_type)
            && views == that.views;
  }

  public int getAssetId() {
    return asset_id;
  }

  public String getAssetType() {
    return asset_type;
  }

  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    contentValues.put("asset_id", asset_id);
    contentValues.put("asset_type", asset_type);
    contentValues.put("views", views);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.AssetViews.CONTENT_URI;
  }

  public int getViews() {
    return views;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields equals compares, so equal records hash alike.
    return Objects.hash(super.hashCode(), asset_id, asset_type, views);
  }

  @NonNull
  @Override
  public String toString() {
    return "AssetViewAsset{id=" + id + ", assetId=" + asset_id + ", assetType=" + asset_type + ", views=" + views + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The BaseAsset part goes first, matching the super(in) call in the Parcel constructor.
    super.writeToParcel(dest, flags);

    dest.writeInt(asset_id);
    dest.writeString(asset_type);
    dest.writeInt(views);
  }
}
