/*
 * Holds one content_sources row (name, description and URL) and converts it between a Cursor row,
 * a Parcel and ContentValues. All three columns take part in equals and hashCode alongside the id,
 * while toString shows only id and name. The Parcel constructor must read in the order
 * writeToParcel writes.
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
 * The source an attachment or deck comes from, credited on the description screen.
 */
@Api(path = "content_sources")
public class ContentSourceAsset extends BaseAsset {
  /**
   * These qualified names match the Cursor constructor's lookups, one per stored column.
   */
  public static final String[] PROJECTION = new String[]{
          "content_sources.id",
          "content_sources.name",
          "content_sources.description",
          "content_sources.url",
  };

  /**
   * Rebuilds instances through the Parcel constructor.
   */
  public static final Parcelable.Creator<ContentSourceAsset> CREATOR = new Parcelable.Creator<ContentSourceAsset>() {
    @Override
    public ContentSourceAsset createFromParcel(Parcel in) {
      return new ContentSourceAsset(in);
    }

    @Override
    public ContentSourceAsset[] newArray(int size) {
      return new ContentSourceAsset[size];
    }
  };

  @Expose
  private String name;

  @Expose
  private String description;

  @Expose
  private String url;

  public ContentSourceAsset() {
    // Default constructor.
  }

  /**
   * Reads name, description and url after the id, in writeToParcel's order. All three are strings,
   * so a swapped order gives no error, only wrong values.
   */
  protected ContentSourceAsset(Parcel in) {
    super(in);

    name = in.readString();
    description = in.readString();
    url = in.readString();
  }

  /**
   * A column missing from the cursor leaves its field null.
   */
  public ContentSourceAsset(Cursor cursor) {
    super(cursor);

    int columnIndex = cursor.getColumnIndex("content_sources.name");
    if (columnIndex != -1) {
      name = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("content_sources.description");
    if (columnIndex != -1) {
      description = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("content_sources.url");
    if (columnIndex != -1) {
      url = cursor.getString(columnIndex);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // BaseAsset's equals compares class and id before the three columns.
    if (!super.equals(o)) return false;
    ContentSourceAsset that = (ContentSourceAsset) o;
    return Objects.equals(name, that.name)
            && Objects.equals(description, that.description)
            && Objects.equals(url, that.url);
  }

  @Override
  public ContentValues getContentValues() {
    // Holds the id from BaseAsset plus the three columns under unqualified names.
    ContentValues contentValues = super.getContentValues();
    contentValues.put("name", name);
    contentValues.put("description", description);
    contentValues.put("url", url);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.ContentSources.CONTENT_URI;
  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields equals compares.
    return Objects.hash(super.hashCode(), name, description, url);
  }

  @NonNull
  @Override
  public String toString() {
    return "ContentSourceAsset{id=" + id + ", name=" + name + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The id goes first, matching super(in).
    super.writeToParcel(dest, flags);

    dest.writeString(name);
    dest.writeString(description);
    dest.writeString(url);
  }
}
