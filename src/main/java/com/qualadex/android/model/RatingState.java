/*
 * Holds one rating_states row and moves it between JSON, the database and Parcels. rateable_id and
 * rateable_type together name the rated object. rating is a nullable Integer so that "no vote"
 * survives every path: the Cursor constructor checks for SQL NULL, the Parcel code uses writeValue
 * and readValue, and getContentValues puts null as it is.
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
 * The user's rating of a {@link Rateable}. For the "updown" rating type, 1 is an up vote, 0 a
 * down vote and null no vote.
 */
@Api(path = "rating_states")
public class RatingState extends BaseAsset {
  /**
   * The Cursor constructor matches these prefixed names. Columns left out of a query keep their
   * field defaults.
   */
  public static final String[] PROJECTION = new String[]{
          "rating_states.id",
          "rating_states.rateable_id",
          "rating_states.rateable_type",
          "rating_states.rating_type",
          "rating_states.rating",
  };

  public static final Parcelable.Creator<RatingState> CREATOR = new Parcelable.Creator<RatingState>() {
    @Override
    public RatingState createFromParcel(Parcel in) {
      return new RatingState(in);
    }

    @Override
    public RatingState[] newArray(int size) {
      return new RatingState[size];
    }
  };

  @Expose
  private int rateable_id;

  @Expose
  @Rateable.Type
  private String rateable_type;

  @Expose
  @Rateable.RatingType
  private String rating_type;

  @Expose
  private Integer rating;

  public RatingState() {
    // Default constructor.
  }

  /**
   * Builds a state on the device without setting id. While id is 0, getContentValues drops the id
   * column and the database assigns one on insert.
   */
  public RatingState(int rateableId, @Rateable.Type String rateableType, @Rateable.RatingType String ratingType,
                     @Nullable Integer rating) {
    rateable_id = rateableId;
    rateable_type = rateableType;
    rating_type = ratingType;
    this.rating = rating;
  }

  /**
   * Must mirror the order of writeToParcel. readValue returns null where writeValue was given
   * null, so a missing vote stays missing.
   */
  protected RatingState(Parcel in) {
    super(in);

    rateable_id = in.readInt();
    rateable_type = in.readString();
    rating_type = in.readString();
    rating = (Integer) in.readValue(Integer.class.getClassLoader());
  }

  public RatingState(Cursor cursor) {
    super(cursor);

    int columnIndex = cursor.getColumnIndex("rating_states.rateable_id");
    if (columnIndex != -1) {
      rateable_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("rating_states.rateable_type");
    if (columnIndex != -1) {
      rateable_type = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("rating_states.rating_type");
    if (columnIndex != -1) {
      rating_type = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("rating_states.rating");
    // Without the isNull check, getInt would read a stored NULL as 0, turning "no vote" into a
    // down vote.
    if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
      rating = cursor.getInt(columnIndex);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // After the base part, the rated object, both types and the rating are compared.
    // Objects.equals handles null strings and a null rating.
    if (!super.equals(o)) return false;
    RatingState that = (RatingState) o;
    return rateable_id == that.rateable_id
            && Objects.equals(rateable_type, that.rateable_type)
            && Objects.equals(rating_type, that.rating_type)
            && Objects.equals(rating, that.rating);
  }

  /**
   * A state made on the device has no id yet, so an insert lets the database assign it; a stored
   * or downloaded one keeps its id, so an insert replaces the row.
   */
  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    if (id == 0) {
      contentValues.remove("id");
    }
    contentValues.put("rateable_id", rateable_id);
    contentValues.put("rateable_type", rateable_type);
    contentValues.put("rating_type", rating_type);
    // A null rating is stored as SQL NULL, which the Cursor constructor reads back as null.
    contentValues.put("rating", rating);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.RatingStates.CONTENT_URI;
  }

  public int getRateableId() {
    return rateable_id;
  }

  public String getRateableType() {
    return rateable_type;
  }

  @Nullable
  public Integer getRating() {
    return rating;
  }

  public String getRatingType() {
    return rating_type;
  }

  @Override
  public int hashCode() {
    // Uses the same values as equals, so equal states hash alike.
    return Objects.hash(super.hashCode(), rateable_id, rateable_type, rating_type, rating);
  }

  /**
   * Only assigns the field. The row changes only when getContentValues is written again.
   */
  public void setRating(@Nullable Integer rating) {
    this.rating = rating;
  }

  @NonNull
  @Override
  public String toString() {
    return "RatingState{rateableId=" + rateable_id + ", rateableType=" + rateable_type + ", ratingType="
            + rating_type + ", rating=" + rating + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeInt(rateable_id);
    dest.writeString(rateable_type);
    dest.writeString(rating_type);
    // writeValue tags the value's type, so both null and a boxed Integer round-trip through
    // readValue.
    dest.writeValue(rating);
  }
}
