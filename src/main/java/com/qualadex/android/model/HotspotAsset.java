/*
 * Maps one row of the hotspots table, the image and target rectangle of a hotspot card, to an
 * object and back. The Cursor constructor reads each column the query selected. getContentValues
 * writes all of them for the Hotspots content URI. The Parcel pair carries the same fields in a
 * fixed order, which lets a FlashcardAsset parcel its hotspot. Equality and hashing compare every
 * field along with BaseAsset's.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * The image of a hotspot flashcard and its target rectangle (x1, y1) to (x2, y2), in pixels of
 * the image at its full width.
 */
@Api(path = "hotspots")
public class HotspotAsset extends BaseAsset {
  /**
   * Table-qualified, matching the lookups in the Cursor constructor, so these columns can be
   * joined with others without clashing.
   */
  public static final String[] PROJECTION = new String[]{
          "hotspots.id",
          "hotspots.flashcard_id",
          "hotspots.image_url",
          "hotspots.width",
          "hotspots.height",
          "hotspots.x1",
          "hotspots.y1",
          "hotspots.x2",
          "hotspots.y2",
  };

  public static final Parcelable.Creator<HotspotAsset> CREATOR = new Parcelable.Creator<HotspotAsset>() {
    @Override
    public HotspotAsset createFromParcel(Parcel in) {
      return new HotspotAsset(in);
    }

    @Override
    public HotspotAsset[] newArray(int size) {
      return new HotspotAsset[size];
    }
  };

  @Expose
  private int flashcard_id;

  @Expose
  private String image_url;

  /**
   * Full size of the image in pixels. The rectangle corners share that pixel space, so a view
   * showing the image at another width scales them by the shown width over this one. For example,
   * with an 800 pixel image shown 400 wide, x1 200 lands at 100.
   */
  @Expose
  private int width;

  @Expose
  private int height;

  /**
   * Corners of the target, (x1, y1) and (x2, y2). Nothing here orders them or checks them against
   * width and height.
   */
  @Expose
  private int x1;

  @Expose
  private int y1;

  @Expose
  private int x2;

  @Expose
  private int y2;

  public HotspotAsset() {
    // Default constructor.
  }

  /**
   * Reads in writeToParcel's order: BaseAsset's fields, flashcard_id, image_url, width, height,
   * then the four corners.
   */
  protected HotspotAsset(Parcel in) {
    super(in);

    flashcard_id = in.readInt();
    image_url = in.readString();
    width = in.readInt();
    height = in.readInt();
    x1 = in.readInt();
    y1 = in.readInt();
    x2 = in.readInt();
    y2 = in.readInt();
  }

  public HotspotAsset(Cursor cursor) {
    super(cursor);

    // A column the query did not select gives -1 and leaves the field at 0, or null for image_url,
    // so a missing corner reads as 0.
    int columnIndex = cursor.getColumnIndex("hotspots.flashcard_id");
    if (columnIndex != -1) {
      flashcard_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("hotspots.image_url");
    if (columnIndex != -1) {
      image_url = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("hotspots.width");
    if (columnIndex != -1) {
      width = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("hotspots.height");
    if (columnIndex != -1) {
      height = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("hotspots.x1");
    if (columnIndex != -1) {
      x1 = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("hotspots.y1");
    if (columnIndex != -1) {
      y1 = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("hotspots.x2");
    if (columnIndex != -1) {
      x2 = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("hotspots.y2");
    if (columnIndex != -1) {
      y2 = cursor.getInt(columnIndex);
    }
  }

  @Override
  public boolean equals(Object o) {
    // Compares all eight fields plus BaseAsset's, in step with hashCode.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    HotspotAsset that = (HotspotAsset) o;
    return flashcard_id == that.flashcard_id && width == that.width && height == that.height
            && x1 == that.x1 && y1 == that.y1 && x2 == that.x2 && y2 == that.y2
            && Objects.equals(image_url, that.image_url);
  }

  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    // Bare column names of the hotspots table, one for each qualified name in PROJECTION apart
    // from the id.
    contentValues.put("flashcard_id", flashcard_id);
    contentValues.put("image_url", image_url);
    contentValues.put("width", width);
    contentValues.put("height", height);
    contentValues.put("x1", x1);
    contentValues.put("y1", y1);
    contentValues.put("x2", x2);
    contentValues.put("y2", y2);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.Hotspots.CONTENT_URI;
  }

  public int getFlashcardId() {
    return flashcard_id;
  }

  public int getHeight() {
    return height;
  }

  public String getImageUrl() {
    return image_url;
  }

  public int getWidth() {
    return width;
  }

  public int getX1() {
    return x1;
  }

  public int getX2() {
    return x2;
  }

  public int getY1() {
    return y1;
  }

  public int getY2() {
    return y2;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), flashcard_id, image_url, width, height, x1, y1, x2, y2);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    // The order must match the Parcel constructor exactly; a new field goes in at the same place
    // on both sides.
    dest.writeInt(flashcard_id);
    dest.writeString(image_url);
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeInt(x1);
    dest.writeInt(y1);
    dest.writeInt(x2);
    dest.writeInt(y2);
  }
}
