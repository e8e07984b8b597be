/*
 * Holds a purchasable order as it moves between the server's JSON, the purchase_orders table and
 * Parcels. The dashboard id array is flattened to comma-separated text for the database by joinIds
 * and read back by parseIds in the Cursor constructor. The Parcel constructor reads the stored
 * fields in the order writeToParcel writes them, then the receipt; the SKU details are attached
 * separately through setSkuDetails. getAppDashboardIds, which getContentValues also uses, turns a
 * null id array into an empty one.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Arrays;

/**
 * Something the user can buy: a subscription plan, a tier or a catalog add-on, sold on Google Play
 * under its product id. Add-ons give access for days_until_expiration days and carry the texts
 * of the dashboard banners shown when the access is about to end or has ended.
 * <p>
 * The SKU details and the purchase receipt are attached at run time; the SKU details do not
 * survive a Parcel. Equality is by id alone (BaseAsset), so an order that went through a Parcel
 * equals the loaded one.
 */
@Api(path = "purchase_orders")
public class PurchaseOrderAsset extends BaseAsset {
  /**
   * Table-qualified column names, the exact strings the Cursor constructor looks up.
   */
  public static final String[] PROJECTION = new String[]{
          "purchase_orders.id",
          "purchase_orders.name",
          "purchase_orders.google_product_id",
          "purchase_orders.purchase_order_type_name",
          "purchase_orders.free",
          "purchase_orders.description_html",
          "purchase_orders.app_dashboard_ids",
          "purchase_orders.days_until_expiration",
          "purchase_orders.expired_banner_text_template",
          "purchase_orders.expired_banner_action_text",
          "purchase_orders.extend_banner_text_template",
          "purchase_orders.extend_banner_action_text",
          "purchase_orders.extend_banner_show_days",
  };

  public static final Parcelable.Creator<PurchaseOrderAsset> CREATOR = new Parcelable.Creator<PurchaseOrderAsset>() {
    @Override
    public PurchaseOrderAsset createFromParcel(Parcel in) {
      return new PurchaseOrderAsset(in);
    }

    @Override
    public PurchaseOrderAsset[] newArray(int size) {
      return new PurchaseOrderAsset[size];
    }
  };

  @Expose
  private String name;

  @Expose
  private String google_product_id;

  @Expose
  private String purchase_order_type_name;

  @Expose
  private boolean free;

  @Expose
  private String description_html;

  /**
   * Starts empty, so an order built by the default constructor has no dashboards rather than a
   * null array.
   */
  @Expose
  private int[] app_dashboard_ids = new int[0];

  @Expose
  private int days_until_expiration;

  @Expose
  private String expired_banner_text_template;

  @Expose
  private String expired_banner_action_text;

  @Expose
  private String extend_banner_text_template;

  @Expose
  private String extend_banner_action_text;

  @Expose
  private int extend_banner_show_days;

  //<editor-fold desc="Additional Attributes Not Stored">
  private SkuDetails skuDetails;
  /**
   * Carried through Parcels but never written to the database row.
   */
  private PurchaseReceiptAsset purchaseReceipt;
  //</editor-fold>

  public PurchaseOrderAsset() {
    // Default constructor.
  }

  protected PurchaseOrderAsset(Parcel in) {
    // Base fields come first, then these in writeToParcel's order; any mismatch shifts every later
    // read.
    super(in);

    name = in.readString();
    google_product_id = in.readString();
    purchase_order_type_name = in.readString();
    free = in.readInt() == 1;
    description_html = in.readString();
    // Null when a null array was written; getAppDashboardIds covers that case.
    app_dashboard_ids = in.createIntArray();
    days_until_expiration = in.readInt();
    expired_banner_text_template = in.readString();
    expired_banner_action_text = in.readString();
    extend_banner_text_template = in.readString();
    extend_banner_action_text = in.readString();
    extend_banner_show_days = in.readInt();
    // The receipt's own class loader is needed to rebuild it; a receipt written as null reads back
    // as null.
    purchaseReceipt = in.readParcelable(PurchaseReceiptAsset.class.getClassLoader());
  }

  /**
   * Each column is optional; one absent from the cursor leaves its field at the default, including
   * the empty dashboard array.
   */
  public PurchaseOrderAsset(Cursor cursor) {
    super(cursor);

    int columnIndex = cursor.getColumnIndex("purchase_orders.name");
    if (columnIndex != -1) {
      name = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("purchase_orders.google_product_id");
    if (columnIndex != -1) {
      google_product_id = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("purchase_orders.purchase_order_type_name");
    if (columnIndex != -1) {
      purchase_order_type_name = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("purchase_orders.free");
    if (columnIndex != -1) {
      // Only the value 1 counts as free; any other value reads as false.
      free = cursor.getInt(columnIndex) == 1;
    }

    columnIndex = cursor.getColumnIndex("purchase_orders.description_html");
    if (columnIndex != -1) {
      description_html = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("purchase_orders.app_dashboard_ids");
    if (columnIndex != -1) {
      // The column holds the joined text written by getContentValues; parseIds turns it back into
      // ids.
      app_dashboard_ids = parseIds(cursor.getString(columnIndex));
    }

    columnIndex = cursor.getColumnIndex("purchase_orders.days_until_expiration");
    if (columnIndex != -1) {
      days_until_expiration = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("purchase_orders.expired_banner_text_template");
    if (columnIndex != -1) {
      expired_banner_text_template = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("purchase_orders.expired_banner_action_text");
    if (columnIndex != -1) {
      expired_banner_action_text = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("purchase_orders.extend_banner_text_template");
    if (columnIndex != -1) {
      extend_banner_text_template = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("purchase_orders.extend_banner_action_text");
    if (columnIndex != -1) {
      extend_banner_action_text = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("purchase_orders.extend_banner_show_days");
    if (columnIndex != -1) {
      extend_banner_show_days = cursor.getInt(columnIndex);
    }
  }

  /**
   * Reads the stored form of the dashboard ids, comma separated, e.g. "3,7". Unreadable entries
   * are skipped.
   */
  @NonNull
  private static int[] parseIds(@Nullable String ids) {
    // Null or empty text, as written for an order with no dashboards, gives an empty array.
    if (TextUtils.isEmpty(ids)) {
      return new int[0];
    }
    // split drops trailing empty strings, so "3,7," gives two parts, while ",3" gives an empty
    // first part that fails to parse and is skipped.
    String[] parts = ids.split(",");
    // Sized for the case where every part parses.
    int[] values = new int[parts.length];
    int count = 0;
    for (String part : parts) {
      try {
        // count advances only on success, so good values pack to the front; for example "3, x,7"
        // fills values with 3 then 7 and leaves count at 2.
        values[count] = Integer.parseInt(part.trim());
        count++;
      } catch (NumberFormatException e) {
        // Skipped.
      }
    }
    // Trims the unused tail left by skipped parts: the example above returns [3, 7].
    return Arrays.copyOf(values, count);
  }

  @NonNull
  private static String joinIds(@NonNull int[] ids) {
    // Inverse of parseIds: [3, 7] becomes "3,7", and an empty array becomes the empty string,
    // which parseIds reads back as an empty array.
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < ids.length; i++) {
      if (i > 0) {
        builder.append(',');
      }
      builder.append(ids[i]);
    }
    return builder.toString();
  }

  /**
   * The dashboards an add-on gives access to; never null.
   */
  @NonNull
  public int[] getAppDashboardIds() {
    // A new empty array is returned each time the field is null; the field itself stays null.
    return app_dashboard_ids != null ? app_dashboard_ids : new int[0];
  }

  @Override
  public ContentValues getContentValues() {
    // Keys are bare column names, unlike the table-qualified names the Cursor constructor reads.
    ContentValues contentValues = super.getContentValues();
    contentValues.put("name", name);
    contentValues.put("google_product_id", google_product_id);
    contentValues.put("purchase_order_type_name", purchase_order_type_name);
    // Put as a boolean; the Cursor constructor reads it back with getInt and compares it to 1.
    contentValues.put("free", free);
    contentValues.put("description_html", description_html);
    // Goes through the getter so a null field is stored as the empty string and joinIds always
    // gets an array.
    contentValues.put("app_dashboard_ids", joinIds(getAppDashboardIds()));
    contentValues.put("days_until_expiration", days_until_expiration);
    contentValues.put("expired_banner_text_template", expired_banner_text_template);
    contentValues.put("expired_banner_action_text", expired_banner_action_text);
    contentValues.put("extend_banner_text_template", extend_banner_text_template);
    contentValues.put("extend_banner_action_text", extend_banner_action_text);
    contentValues.put("extend_banner_show_days", extend_banner_show_days);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.PurchaseOrders.CONTENT_URI;
  }

  /**
   * @return the length of an add-on's access, in days.
   */
  public int getDaysUntilExpiration() {
    return days_until_expiration;
  }

  @Nullable
  public String getDescriptionHtml() {
    return description_html;
  }

  public String getExpiredBannerActionText() {
    return expired_banner_action_text;
  }

  public String getExpiredBannerTextTemplate() {
    return expired_banner_text_template;
  }

  public String getExtendBannerActionText() {
    return extend_banner_action_text;
  }

  /**
   * @return how many days before the access ends the extend banner appears.
   */
  public int getExtendBannerShowDays() {
    return extend_banner_show_days;
  }

  public String getExtendBannerTextTemplate() {
    return extend_banner_text_template;
  }

  public String getGoogleProductId() {
    return google_product_id;
  }

  public String getName() {
    return name;
  }

  @Nullable
  public PurchaseReceiptAsset getPurchaseReceipt() {
    return purchaseReceipt;
  }

  public String getPurchaseOrderTypeName() {
    return purchase_order_type_name;
  }

  @Nullable
  public SkuDetails getSkuDetails() {
    // Set only by setSkuDetails on this instance; null on any order built from a Parcel or a
    // Cursor until then.
    return skuDetails;
  }

  public boolean isFree() {
    return free;
  }

  public void setPurchaseReceipt(@Nullable PurchaseReceiptAsset purchaseReceipt) {
    this.purchaseReceipt = purchaseReceipt;
  }

  public void setSkuDetails(@Nullable SkuDetails skuDetails) {
    this.skuDetails = skuDetails;
  }

  @NonNull
  @Override
  public String toString() {
    return "PurchaseOrderAsset{id=" + id + ", name=" + name + ", googleProductId=" + google_product_id
            + ", free=" + free + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeString(name);
    dest.writeString(google_product_id);
    dest.writeString(purchase_order_type_name);
    dest.writeInt(free ? 1 : 0);
    dest.writeString(description_html);
    // The raw field is written, so a null array stays null across the Parcel.
    dest.writeIntArray(app_dashboard_ids);
    dest.writeInt(days_until_expiration);
    dest.writeString(expired_banner_text_template);
    dest.writeString(expired_banner_action_text);
    dest.writeString(extend_banner_text_template);
    dest.writeString(extend_banner_action_text);
    dest.writeInt(extend_banner_show_days);
    // Written last, matching the Parcel constructor's final read; flags pass through to the
    // receipt.
    dest.writeParcelable(purchaseReceipt, flags);
  }
}
