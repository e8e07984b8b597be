/*
 * Holds one categories row (name, category type, parent id and position) and converts it between a
 * Cursor row, a Parcel and ContentValues. Apart from that it carries the user's status id, paging
 * index and streak count, set together through setState. These stay 0 until then and are never
 * parceled, stored, compared or hashed. The setters for name, type and parent change what equals
 * and hashCode see.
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
 * A flashcard category. Categories form a tree through parent_category_id (0 for a root), and each
 * belongs to a category type, e.g. questions or terms.
 */
@Api(path = "categories")
public class CategoryAsset extends BaseAsset {
  /**
   * These qualified names match the Cursor constructor's lookups, one per stored column.
   */
  public static final String[] PROJECTION = new String[]{
          "categories.id",
          "categories.name",
          "categories.category_type_id",
          "categories.parent_category_id",
          "categories.position",
  };

  public static final Parcelable.Creator<CategoryAsset> CREATOR = new Parcelable.Creator<CategoryAsset>() {
    @Override
    public CategoryAsset createFromParcel(Parcel in) {
      return new CategoryAsset(in);
    }

    @Override
    public CategoryAsset[] newArray(int size) {
      return new CategoryAsset[size];
    }
  };

  @Expose
  private String name;

  @Expose
  private int category_type_id;

  @Expose
  private int parent_category_id;

  @Expose
  private int position;

  // The user's state, from category_states when loaded with it.
  private int categoryStatusId;
  /**
   * Like categoryStatusId, this and streakCount stay 0 until setState. They are left out of
   * writeToParcel, so an unparceled copy has all three at 0.
   */
  private int pagingIndex;
  private int streakCount;

  public CategoryAsset() {
    // Default constructor.
  }

  /**
   * After super(in) reads the id, this reads name, type, parent and position in writeToParcel's
   * order. One string followed by three ints means a reordering silently shifts values.
   */
  protected CategoryAsset(Parcel in) {
    super(in);

    name = in.readString();
    category_type_id = in.readInt();
    parent_category_id = in.readInt();
    position = in.readInt();
  }

  /**
   * A missing column leaves its field at null or 0. A parent of 0 then reads as a root category.
   */
  public CategoryAsset(Cursor cursor) {
    super(cursor);

    int columnIndex = cursor.getColumnIndex("categories.name");
    if (columnIndex != -1) {
      name = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("categories.category_type_id");
    if (columnIndex != -1) {
      category_type_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("categories.parent_category_id");
    if (columnIndex != -1) {
      parent_category_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("categories.position");
    if (columnIndex != -1) {
      position = cursor.getInt(columnIndex);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The user-state fields are not compared, so the same category with a different status or
    // streak is still equal.
    if (!super.equals(o)) return false;
    CategoryAsset that = (CategoryAsset) o;
    return category_type_id == that.category_type_id
            && parent_category_id == that.parent_category_id
            && position == that.position
            && Objects.equals(name, that.name);
  }

  public int getCategoryTypeId() {
    return category_type_id;
  }

  @Override
  public ContentValues getContentValues() {
    // Only stored columns go in; the user state never reaches the categories table.
    ContentValues contentValues = super.getContentValues();
    contentValues.put("name", name);
    contentValues.put("category_type_id", category_type_id);
    contentValues.put("parent_category_id", parent_category_id);
    contentValues.put("position", position);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.Categories.CONTENT_URI;
  }

  public String getName() {
    return name;
  }

  /**
   * @return the parent's id, or 0 for a root category.
   */
  public int getParentCategoryId() {
    return parent_category_id;
  }

  public int getPosition() {
    return position;
  }

  public int getCategoryStatusId() {
    return categoryStatusId;
  }

  public int getPagingIndex() {
    return pagingIndex;
  }

  public int getStreakCount() {
    return streakCount;
  }

  /**
   * Sets all three state values in one call; no setter exists for any single one.
   */
  public void setState(int categoryStatusId, int pagingIndex, int streakCount) {
    this.categoryStatusId = categoryStatusId;
    this.pagingIndex = pagingIndex;
    this.streakCount = streakCount;
  }

  @Override
  public int hashCode() {
    // Changing name, type or parent through the setters changes this hash, so take an instance out
    // of a hash-based set or map before changing it.
    return Objects.hash(super.hashCode(), name, category_type_id, parent_category_id, position);
  }

  public void setCategoryTypeId(int category_type_id) {
    this.category_type_id = category_type_id;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Passing 0 makes the category a root, as getParentCategoryId reads it.
   */
  public void setParentCategoryId(int parent_category_id) {
    this.parent_category_id = parent_category_id;
  }

  @NonNull
  @Override
  public String toString() {
    return "CategoryAsset{id=" + id + ", name=" + name + ", categoryTypeId=" + category_type_id + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The id goes first, matching super(in).
    super.writeToParcel(dest, flags);

    dest.writeString(name);
    dest.writeInt(category_type_id);
    dest.writeInt(parent_category_id);
    dest.writeInt(position);
  }
}
