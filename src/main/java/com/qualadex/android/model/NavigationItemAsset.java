/*
 * Carries one navigation entry between the server's JSON, the navigation_items table and Parcels.
 * The five stored fields besides the id travel all three ways. The extras exist only in memory and
 * in Parcels, so an item read from a Cursor has them at their defaults. The copy constructor, the
 * Parcel constructor and writeToParcel must all be updated when a field is added, and the Parcel
 * pair must read and write in exactly the same order.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Arrays;
import java.util.Objects;

/**
 * One entry of the app's navigation: a destination string plus the resource it opens. Its meaning
 * depends on the destination, e.g. a dashboard id for "home" or a category id for
 * "flashcard_category".
 * <p>
 * The extras (bundle, int, ints, source, string, parcelable and the purchased flag) are not stored
 * in the database. They travel with the item through Parcels, e.g. in an Intent.
 */
@Api(path = "navigation_items")
public class NavigationItemAsset extends BaseAsset {
  /**
   * Table-qualified column names, the exact strings the Cursor constructor looks up.
   */
  public static final String[] PROJECTION = new String[]{
          "navigation_items.id",
          "navigation_items.name",
          "navigation_items.navigation_destination",
          "navigation_items.resource_id",
          "navigation_items.navigation_group_id",
          "navigation_items.position",
  };

  public static final Parcelable.Creator<NavigationItemAsset> CREATOR = new Parcelable.Creator<NavigationItemAsset>() {
    @Override
    public NavigationItemAsset createFromParcel(Parcel in) {
      return new NavigationItemAsset(in);
    }

    @Override
    public NavigationItemAsset[] newArray(int size) {
      return new NavigationItemAsset[size];
    }
  };

  @Expose
  private String name;

  @Expose
  private String navigation_destination;

  @Expose
  private int resource_id;

  @Expose
  private int navigation_group_id;

  @Expose
  private int position;

  //<editor-fold desc="Additional Attributes Not Stored">
  private Bundle extraBundle;
  private int extraInt;
  /**
   * setExtraInts keeps the caller's array by reference, so later changes to that array show here;
   * only the copy constructor clones it.
   */
  private int[] extraInts;
  private String extraSource;
  private String extraString;
  private Parcelable extraParcelable;
  private boolean purchased;
  //</editor-fold>

  public NavigationItemAsset() {
    // Default constructor.
  }

  /**
   * Copies every field. The extra bundle is copied too, so changes to the copy's bundle leave the
   * source unchanged.
   */
  public NavigationItemAsset(@NonNull NavigationItemAsset source) {
    // The implicit no-argument super() cannot see source, so the id is copied by hand.
    id = source.id;
    name = source.name;
    navigation_destination = source.navigation_destination;
    resource_id = source.resource_id;
    navigation_group_id = source.navigation_group_id;
    position = source.position;
    // new Bundle(Bundle) copies the mappings, so adding or removing keys on either side leaves the
    // other alone, but mutable values held inside the bundle stay shared.
    extraBundle = source.extraBundle == null ? null : new Bundle(source.extraBundle);
    extraInt = source.extraInt;
    // Cloned for the same reason; extraParcelable below is shared by reference.
    extraInts = source.extraInts == null ? null : source.extraInts.clone();
    extraSource = source.extraSource;
    extraString = source.extraString;
    extraParcelable = source.extraParcelable;
    purchased = source.purchased;
  }

  protected NavigationItemAsset(Parcel in) {
    super(in);

    // Runs after super(in) has read the base fields, in the same order writeToParcel writes them.
    name = in.readString();
    navigation_destination = in.readString();
    resource_id = in.readInt();
    navigation_group_id = in.readInt();
    position = in.readInt();
    // The class loader lets Parcelable values inside the bundle be rebuilt; a bundle written as
    // null reads back as null.
    extraBundle = in.readBundle(NavigationItemAsset.class.getClassLoader());
    extraInt = in.readInt();
    // Gives null when a null array was written, so a null extraInts survives the round trip.
    extraInts = in.createIntArray();
    extraSource = in.readString();
    extraString = in.readString();
    extraParcelable = in.readParcelable(NavigationItemAsset.class.getClassLoader());
    // Written as 1 or 0; any other value reads as false.
    purchased = in.readInt() == 1;
  }

  public NavigationItemAsset(Cursor cursor) {
    super(cursor);

    int columnIndex = cursor.getColumnIndex("navigation_items.name");
    // Each column is optional: a projection that omits it leaves the field at its default, null or
    // 0.
    if (columnIndex != -1) {
      name = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("navigation_items.navigation_destination");
    if (columnIndex != -1) {
      navigation_destination = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("navigation_items.resource_id");
    if (columnIndex != -1) {
      resource_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("navigation_items.navigation_group_id");
    if (columnIndex != -1) {
      navigation_group_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("navigation_items.position");
    if (columnIndex != -1) {
      position = cursor.getInt(columnIndex);
    }
  }

  /**
   * Compares the stored fields and the scalar extras. The extra bundle and parcelable are left
   * out, since Bundle compares by identity.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing classes means a subclass never equals a NavigationItemAsset, which keeps equals
    // symmetric.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    NavigationItemAsset that = (NavigationItemAsset) o;
    // Primitive fields compare with ==, strings through Objects.equals so two nulls match, and the
    // int arrays by content through Arrays.equals.
    return resource_id == that.resource_id
            && navigation_group_id == that.navigation_group_id
            && position == that.position
            && extraInt == that.extraInt
            && purchased == that.purchased
            && Objects.equals(name, that.name)
            && Objects.equals(navigation_destination, that.navigation_destination)
            && Arrays.equals(extraInts, that.extraInts)
            && Objects.equals(extraSource, that.extraSource)
            && Objects.equals(extraString, that.extraString);
  }

  @Override
  public ContentValues getContentValues() {
    // Keys are bare column names, unlike the table-qualified names the Cursor constructor reads.
    ContentValues contentValues = super.getContentValues();
    contentValues.put("name", name);
    contentValues.put("navigation_destination", navigation_destination);
    contentValues.put("resource_id", resource_id);
    contentValues.put("navigation_group_id", navigation_group_id);
    contentValues.put("position", position);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.NavigationItems.CONTENT_URI;
  }

  /**
   * The same mutable bundle on every call, created on first use.
   */
  @NonNull
  public Bundle getExtraBundle() {
    // Created lazily, so an item that never uses extras writes a null bundle to Parcels; after a
    // round trip this again creates an empty one.
    if (extraBundle == null) {
      extraBundle = new Bundle();
    }
    return extraBundle;
  }

  public int getExtraInt() {
    return extraInt;
  }

  @Nullable
  public int[] getExtraInts() {
    return extraInts;
  }

  @Nullable
  public Parcelable getExtraParcelable() {
    return extraParcelable;
  }

  @Nullable
  public String getExtraSource() {
    return extraSource;
  }

  @Nullable
  public String getExtraString() {
    return extraString;
  }

  public String getName() {
    return name;
  }

  public int getNavigationGroupId() {
    return navigation_group_id;
  }

  @Nullable
  public String getNavigationDestination() {
    return navigation_destination;
  }

  public int getPosition() {
    return position;
  }

  public int getResourceId() {
    return resource_id;
  }

  @Override
  public int hashCode() {
    // Covers the same fields as equals. Arrays.hashCode is needed because an int array's own
    // hashCode is by identity, which would give equal items different hashes.
    return Objects.hash(super.hashCode(), name, navigation_destination, resource_id, navigation_group_id,
            position, extraInt, Arrays.hashCode(extraInts), extraSource, extraString, purchased);
  }

  public boolean isPurchased() {
    return purchased;
  }

  public void setExtraInt(int extraInt) {
    this.extraInt = extraInt;
  }

  /**
   * The array is kept as given, not copied.
   */
  public void setExtraInts(@Nullable int[] extraInts) {
    this.extraInts = extraInts;
  }

  public void setExtraParcelable(@Nullable Parcelable extraParcelable) {
    this.extraParcelable = extraParcelable;
  }

  public void setExtraSource(@Nullable String extraSource) {
    this.extraSource = extraSource;
  }

  public void setExtraString(@Nullable String extraString) {
    this.extraString = extraString;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNavigationDestination(@Nullable String navigation_destination) {
    this.navigation_destination = navigation_destination;
  }

  public void setNavigationGroupId(int navigation_group_id) {
    this.navigation_group_id = navigation_group_id;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  /**
   * Items built from a Cursor start with this false, since the flag is not part of the row.
   */
  public void setPurchased(boolean purchased) {
    this.purchased = purchased;
  }

  public void setResourceId(int resource_id) {
    this.resource_id = resource_id;
  }

  @NonNull
  @Override
  public String toString() {
    return "NavigationItemAsset{id=" + id + ", name=" + name + ", destination=" + navigation_destination
            + ", resourceId=" + resource_id + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeString(name);
    dest.writeString(navigation_destination);
    dest.writeInt(resource_id);
    dest.writeInt(navigation_group_id);
    dest.writeInt(position);
    // The order here must match the Parcel constructor field for field; reordering either side
    // shifts every later value.
    dest.writeBundle(extraBundle);
    dest.writeInt(extraInt);
    dest.writeIntArray(extraInts);
    dest.writeString(extraSource);
    dest.writeString(extraString);
    // flags are passed on so the nested Parcelable is written with the same flags as this item.
    dest.writeParcelable(extraParcelable, flags);
    dest.writeInt(purchased ? 1 : 0);
  }
}
