/*
 * Maps the app's product record between cursor rows, ContentValues, API fields and Parcels.
 * product_name and purchase_order_type_name are stored. subscriptionTrialPeriod travels only in
 * Parcels and takes part in equals, hashCode and toString, but it never reaches ContentValues or
 * the cursor constructor, so a record read from the database has it at 0 until
 * setSubscriptionTrialPeriod is called. The Parcel constructor reads its values in the order
 * writeToParcel writes them.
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
 * The app's product record: its name and how it sells, e.g. "Subscription" or "Tiered Pricing".
 * The subscription trial period (days) is not stored; the splash loader sets it from the store's
 * SKUs, and it stays 0 when no trial is offered.
 */
@Api(path = "apps")
public class AppAsset extends BaseAsset {
  /**
   * Qualified names match the lookups in the Cursor constructor; the trial period has no column
   * here.
   */
  public static final String[] PROJECTION = new String[]{
          "apps.id",
          "apps.product_name",
          "apps.purchase_order_type_name",
  };

  public static final Parcelable.Creator<AppAsset> CREATOR = new Parcelable.Creator<AppAsset>() {
    @Override
    public AppAsset createFromParcel(Parcel in) {
      return new AppAsset(in);
    }

    @Override
    public AppAsset[] newArray(int size) {
      return new AppAsset[size];
    }
  };

  @Expose
  private String product_name;

  @Expose
  private String purchase_order_type_name;

  /**
   * Not exposed to Gson, not in PROJECTION and not written to ContentValues, so every database or
   * API load starts it at 0.
   */
  private int subscriptionTrialPeriod;

  public AppAsset() {
    // Default constructor.
  }

  /**
   * Reads in writeToParcel's order, with the trial period last after the two stored strings.
   */
  protected AppAsset(Parcel in) {
    super(in);

    product_name = in.readString();
    purchase_order_type_name = in.readString();
    subscriptionTrialPeriod = in.readInt();
  }

  public AppAsset(Cursor cursor) {
    super(cursor);

    // getColumnIndex returns -1 for a column the query did not select, and the field then stays
    // null.
    int columnIndex = cursor.getColumnIndex("apps.product_name");
    if (columnIndex != -1) {
      product_name = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("apps.purchase_order_type_name");
    if (columnIndex != -1) {
      purchase_order_type_name = cursor.getString(columnIndex);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    AppAsset appAsset = (AppAsset) o;
    // Includes the trial period, so a record read back from the database, where it is 0, is not
    // equal to the same record after a non-zero period was set.
    return subscriptionTrialPeriod == appAsset.subscriptionTrialPeriod
            && Objects.equals(product_name, appAsset.product_name)
            && Objects.equals(purchase_order_type_name, appAsset.purchase_order_type_name);
  }

  @Override
  public ContentValues getContentValues() {
    // The trial period is left out because the table has no column for it.
    ContentValues contentValues = super.getContentValues();
    contentValues.put("product_name", product_name);
    contentValues.put("purchase_order_type_name", purchase_order_type_name);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.Apps.CONTENT_URI;
  }

  public String getProductName() {
    return product_name;
  }

  public String getPurchaseOrderTypeName() {
    return purchase_order_type_name;
  }

  /**
   * @return the longest free trial of the app's subscriptions in days, 0 for none.
   */
  public int getSubscriptionTrialPeriod() {
    return subscriptionTrialPeriod;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), product_name, purchase_order_type_name, subscriptionTrialPeriod);
  }

  public void setSubscriptionTrialPeriod(int subscriptionTrialPeriod) {
    this.subscriptionTrialPeriod = subscriptionTrialPeriod;
  }

  @NonNull
  @Override
  public String toString() {
    return "AppAsset{id=" + id + ", productName=" + product_name + ", purchaseOrderTypeName="
            + purchase_order_type_name + ", subscriptionTrialPeriod=" + subscriptionTrialPeriod + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeString(product_name);
    dest.writeString(purchase_order_type_name);
    dest.writeInt(subscriptionTrialPeriod);
  }
}
