package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A record kept in one table of the content provider, identified by its id. Subclasses read and
 * write their own columns after the base id, in the Parcel, Cursor and ContentValues alike.
 */
public abstract class BaseAsset extends Asset {

  @Expose
  protected int id;

  public BaseAsset() {
    // Default constructor.
  }

  protected BaseAsset(Parcel in) {
    id = in.readInt();
  }

  protected BaseAsset(Cursor cursor) {
    int columnIndex = cursor.getColumnIndex("id");
    if (columnIndex != -1) {
      id = cursor.getInt(columnIndex);
    }
  }

  /**
   * One delete of the row with this asset's id, marked as coming from the sync adapter.
   */
  public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
            .withSelection("id=?", new String[]{String.valueOf(id)})
            .build());
    return operations;
  }

  /**
   * One insert of getContentValues, marked as coming from the sync adapter.
   */
  public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
            .withValues(getContentValues())
            .build());
    return operations;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    BaseAsset baseAsset = (BaseAsset) o;
    return id == baseAsset.id;
  }

  public ContentValues getContentValues() {
    ContentValues contentValues = new ContentValues();
    contentValues.put("id", id);
    return contentValues;
  }

  /**
   * @return the content URI of the table this asset is stored in.
   */
  public abstract Uri getDatabaseUri();

  /**
   * Columns to show the assets of a table as cards in a list of assets referenced from another
   * table, whose rows name an asset by asset_id and asset_type. Each column is a subquery aliased
   * with the prefix, e.g. topic_title; it is null on rows that reference another type.
   */
  @NonNull
  static String[] getCardsProjection(@NonNull String table, @NonNull String assetType, @NonNull String prefix,
                                     @NonNull String referencedObjectTableName, @NonNull String... columns) {
    final String from = "FROM " + table + " WHERE " + table + ".id=" + referencedObjectTableName + ".asset_id AND "
            + referencedObjectTableName + ".asset_type='" + assetType + "'";
    final String[] projection = new String[columns.length];
    for (int i = 0; i < columns.length; i++) {
      projection[i] = "(SELECT " + columns[i] + " " + from + ") " + prefix + columns[i];
    }
    return projection;
  }

  public int getId() {
    return id;
  }

  /**
   * The asset type as the backend names it: the class name without "Asset", e.g. "Attachment"
   * for AttachmentAsset or "Deck" for DeckAsset.
   */
  @NonNull
  public String getType() {
    String name = getClass().getSimpleName();
    return name.endsWith("Asset") ? name.substring(0, name.length() - "Asset".length()) : name;
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  public void setId(int id) {
    this.id = id;
  }

  @NonNull
  @Override
  public String toString() {
    return getClass().getSimpleName() + "{id=" + id + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
  }
}
