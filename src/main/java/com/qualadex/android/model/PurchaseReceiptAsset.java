/*
 * Holds one purchase receipt row and moves it between JSON (the @Expose fields), the
 * purchase_receipts table and Parcels. The Cursor constructor reads columns by their
 * table-prefixed names, as listed in PROJECTION, and skips any the query left out, so those fields
 * keep their defaults. getContentValues writes the same fields back under unprefixed names for the
 * URI from getDatabaseUri. writeToParcel and the Parcel constructor must keep one field order
 * after the base class's part.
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
 * Proof that the user holds a purchase order. An unrealized receipt is bought access that has not
 * been started yet. A receipt with id 0 has never been stored: it marks an order the user already
 * owns on Google Play.
 */
@Api(path = "purchase_receipts")
public class PurchaseReceiptAsset extends BaseAsset {
  /**
   * These are the names the Cursor constructor looks up. A query with another projection leaves
   * the unmatched fields at their defaults.
   */
  public static final String[] PROJECTION = new String[]{
          "purchase_receipts.id",
          "purchase_receipts.purchase_order_id",
          "purchase_receipts.user_id",
          "purchase_receipts.expires_at",
          "purchase_receipts.unrealized",
  };

  public static final Parcelable.Creator<PurchaseReceiptAsset> CREATOR = new Parcelable.Creator<PurchaseReceiptAsset>() {
    @Override
    public PurchaseReceiptAsset createFromParcel(Parcel in) {
      return new PurchaseReceiptAsset(in);
    }

    @Override
    public PurchaseReceiptAsset[] newArray(int size) {
      return new PurchaseReceiptAsset[size];
    }
  };

  @Expose
  private int purchase_order_id;

  @Expose
  private int user_id;

  /**
   * When the access ends, in epoch milliseconds; 0 for no end.
   */
  @Expose
  private long expires_at;

  @Expose
  private boolean unrealized;

  public PurchaseReceiptAsset() {
    // Default constructor.
  }

  /**
   * Reads in the order writeToParcel writes: the base part, order id, user id, expiry, then the
   * flag as an int where only 1 means true.
   */
  protected PurchaseReceiptAsset(Parcel in) {
    super(in);

    purchase_order_id = in.readInt();
    user_id = in.readInt();
    expires_at = in.readLong();
    unrealized = in.readInt() == 1;
  }

  public PurchaseReceiptAsset(Cursor cursor) {
    super(cursor);

    int columnIndex = cursor.getColumnIndex("purchase_receipts.purchase_order_id");
    if (columnIndex != -1) {
      purchase_order_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("purchase_receipts.user_id");
    if (columnIndex != -1) {
      user_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("purchase_receipts.expires_at");
    if (columnIndex != -1) {
      expires_at = cursor.getLong(columnIndex);
    }

    // The flag is kept as an integer column, and only 1 reads as true, so 0 or NULL gives false.
    columnIndex = cursor.getColumnIndex("purchase_receipts.unrealized");
    if (columnIndex != -1) {
      unrealized = cursor.getInt(columnIndex) == 1;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Compares the base part first, then the four fields of this class.
    if (!super.equals(o)) return false;
    PurchaseReceiptAsset that = (PurchaseReceiptAsset) o;
    return purchase_order_id == that.purchase_order_id
            && user_id == that.user_id
            && expires_at == that.expires_at
            && unrealized == that.unrealized;
  }

  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    contentValues.put("purchase_order_id", purchase_order_id);
    contentValues.put("user_id", user_id);
    contentValues.put("expires_at", expires_at);
    // The Cursor constructor reads this back with getInt and tests it for 1, so it relies on true
    // being stored as 1.
    contentValues.put("unrealized", unrealized);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.PurchaseReceipts.CONTENT_URI;
  }

  public long getExpiresAt() {
    return expires_at;
  }

  public int getPurchaseOrderId() {
    return purchase_order_id;
  }

  public int getUserId() {
    return user_id;
  }

  @Override
  public int hashCode() {
    // Hashes the same values that equals compares, so equal receipts hash alike.
    return Objects.hash(super.hashCode(), purchase_order_id, user_id, expires_at, unrealized);
  }

  public boolean isUnrealized() {
    return unrealized;
  }

  public void setExpiresAt(long expires_at) {
    this.expires_at = expires_at;
  }

  public void setPurchaseOrderId(int purchase_order_id) {
    this.purchase_order_id = purchase_order_id;
  }

  public void setUnrealized(boolean unrealized) {
    this.unrealized = unrealized;
  }

  public void setUserId(int user_id) {
    this.user_id = user_id;
  }

  @NonNull
  @Override
  public String toString() {
    return "PurchaseReceiptAsset{id=" + id + ", purchaseOrderId=" + purchase_order_id + ", expiresAt="
            + expires_at + ", unrealized=" + unrealized + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeInt(purchase_order_id);
    dest.writeInt(user_id);
    dest.writeLong(expires_at);
    // Encoded as 1 or 0 because the Parcel constructor reads it back with readInt.
    dest.writeInt(unrealized ? 1 : 0);
  }
}
