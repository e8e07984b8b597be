/*
 * Holds one row of the attachments table and converts it between a Cursor row, a Parcel and
 * ContentValues, and builds the columns for attachment cards. The Parcel constructor and
 * writeToParcel must keep the same field order after BaseAsset's id. ContentValues feed
 * BaseAsset's sync-adapter insert. Besides the five stored columns, it carries a content source,
 * an asset view and a rating state that callers attach through setters. Only the rating state
 * travels through a Parcel. None of the three takes part in equals, hashCode or ContentValues.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * A media or document attachment: image, audio, video, 3-D anatomy or file, identified by the
 * content type of its content_url.
 */
@Api(path = "attachments")
public class AttachmentAsset extends BaseAsset implements AssetDescription, AssetAssociable, Rateable {
  /**
   * These are the same table-qualified names the Cursor constructor looks up, so a query with this
   * projection supplies every stored column.
   */
  public static final String[] PROJECTION = new String[]{
          "attachments.id",
          "attachments.title",
          "attachments.description",
          "attachments.content_content_type",
          "attachments.content_url",
          "attachments.content_source_id",
  };

  /**
   * Rebuilds instances through the Parcel constructor, which reads fields in the order
   * writeToParcel wrote them.
   */
  public static final Parcelable.Creator<AttachmentAsset> CREATOR = new Parcelable.Creator<AttachmentAsset>() {
    @Override
    public AttachmentAsset createFromParcel(Parcel in) {
      return new AttachmentAsset(in);
    }

    @Override
    public AttachmentAsset[] newArray(int size) {
      return new AttachmentAsset[size];
    }
  };

  @Expose
  private String title;

  @Expose
  private String description;

  @Expose
  private String content_content_type;

  @Expose
  private String content_url;

  @Expose
  private int content_source_id;

  //<editor-fold desc="Additional Attributes Not Stored In The Attachments Table">
  private ContentSourceAsset contentSourceAsset;
  /**
   * Set only through setAssetViewAsset and never written to the Parcel, so a copy made from a
   * Parcel has it null, as it does the content source.
   */
  private AssetViewAsset assetViewAsset;
  /**
   * Parceled last. While it is null, getRatingState creates one on demand.
   */
  private RatingState ratingState;
  //</editor-fold>

  public AttachmentAsset() {
    // Default constructor.
  }

  /**
   * Reads in exactly the order writeToParcel writes: the id through super(in), then title,
   * description, content type, URL, source id and rating state. A change on one side must be
   * mirrored on the other, or every later field is read from the wrong bytes.
   */
  protected AttachmentAsset(Parcel in) {
    super(in);

    title = in.readString();
    description = in.readString();
    content_content_type = in.readString();
    content_url = in.readString();
    content_source_id = in.readInt();
    ratingState = in.readParcelable(RatingState.class.getClassLoader());
  }

  /**
   * Each field is set only when its column is in the cursor. A missing column gives index -1 and
   * leaves the field at null or 0 instead of failing, so narrower projections still work. The
   * cursor must already sit on a row.
   */
  public AttachmentAsset(Cursor cursor) {
    super(cursor);

    int columnIndex = cursor.getColumnIndex("attachments.title");
    if (columnIndex != -1) {
      title = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("attachments.description");
    if (columnIndex != -1) {
      description = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("attachments.content_content_type");
    if (columnIndex != -1) {
      content_content_type = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("attachments.content_url");
    if (columnIndex != -1) {
      content_url = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("attachments.content_source_id");
    if (columnIndex != -1) {
      content_source_id = cursor.getInt(columnIndex);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // BaseAsset's equals checks class and id first. The stored columns are compared next, and the
    // source, view and rating state are ignored, matching hashCode.
    if (!super.equals(o)) return false;
    AttachmentAsset that = (AttachmentAsset) o;
    return Objects.equals(title, that.title)
            && Objects.equals(description, that.description)
            && Objects.equals(content_content_type, that.content_content_type)
            && Objects.equals(content_url, that.content_url)
            && content_source_id == that.content_source_id;
  }

  @Override
  public int getAssetId() {
    // Same value as getId; the rateable and associable roles key on the row id.
    return id;
  }

  @Nullable
  @Override
  public AssetViewAsset getAssetViewAsset() {
    return assetViewAsset;
  }

  /**
   * Columns to show attachments as cards; see BaseAsset.getCardsProjection.
   */
  @NonNull
  public static String[] getCardsProjection(@NonNull String referencedObjectTableName) {
    // With referencedObjectTableName "cards" this yields two aliased subqueries. The first is
    // (SELECT title FROM attachments WHERE attachments.id=cards.asset_id AND
    // cards.asset_type='Attachment') attachment_title, and the second is the same shape for
    // content_content_type. "Attachment" equals what getType returns for this class.
    return getCardsProjection("attachments", "Attachment", "attachment_", referencedObjectTableName, "title", "content_content_type");
  }

  public String getContentContentType() {
    return content_content_type;
  }

  @Nullable
  @Override
  public ContentSourceAsset getContentSourceAsset() {
    return contentSourceAsset;
  }

  public int getContentSourceId() {
    return content_source_id;
  }

  public String getContentUrl() {
    return content_url;
  }

  @Override
  public ContentValues getContentValues() {
    // Starts from BaseAsset's values, which hold the id, and adds the stored columns under their
    // unqualified names. BaseAsset.createInsertDatabaseOperations inserts exactly these values.
    ContentValues contentValues = super.getContentValues();
    contentValues.put("title", title);
    contentValues.put("description", description);
    contentValues.put("content_content_type", content_content_type);
    contentValues.put("content_url", content_url);
    contentValues.put("content_source_id", content_source_id);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.Attachments.CONTENT_URI;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String getDisplayTitle() {
    return title;
  }

  @Override
  public String getRateableType() {
    return Rateable.Type.ATTACHMENT;
  }

  /**
   * The user's up/down rating; with none loaded, an empty one for this asset.
   */
  @NonNull
  @Override
  public RatingState getRatingState() {
    if (ratingState == null) {
      // Built from the current id with the UPDOWN rating type and then cached, so repeated calls
      // return the same object.
      ratingState = new RatingState(id, getRateableType(), Rateable.RatingType.UPDOWN, null);
    }
    return ratingState;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields equals compares, so equal attachments always share a hash.
    return Objects.hash(super.hashCode(), title, description, content_content_type, content_url, content_source_id);
  }

  @Override
  public void setAssetViewAsset(@Nullable AssetViewAsset assetViewAsset) {
    this.assetViewAsset = assetViewAsset;
  }

  @Override
  public void setContentSourceAsset(@Nullable ContentSourceAsset contentSourceAsset) {
    this.contentSourceAsset = contentSourceAsset;
  }

  @Override
  public void setRatingState(@NonNull RatingState ratingState) {
    this.ratingState = ratingState;
  }

  @NonNull
  @Override
  public String toString() {
    return "AttachmentAsset{id=" + id + ", title=" + title + ", contentContentType=" + content_content_type + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The id goes first because the Parcel constructor reads it first through super(in).
    super.writeToParcel(dest, flags);

    dest.writeString(title);
    dest.writeString(description);
    dest.writeString(content_content_type);
    dest.writeString(content_url);
    dest.writeInt(content_source_id);
    // A null rating state is written as null and read back as null, so after unparceling
    // getRatingState recreates it lazily.
    dest.writeParcelable(ratingState, flags);
  }
}
