/*
 * Maps one question-of-the-day record between server JSON, the local content provider, Android
 * parcels and database cursors, adding a date, a flashcard id and a category id to the fields
 * BaseAsset handles. The Cursor and Parcel constructors fill these three fields after the
 * superclass reads its own. writeToParcel writes them in the same order, so both sides must change
 * together. getContentValues feeds createInsertDatabaseOperations, and
 * createDeleteDatabaseOperations finds the row by its inherited id. Both build their operations
 * against getDatabaseUri marked as a sync-adapter call.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "qotds")
public class QuestionOfTheDayAsset extends BaseAsset {
  public static final String DATE_FORMAT = "yyyy-MM-dd";
  /**
   * Columns for a join of flashcards, their states and questions of the day; only the flashcard id
   * goes through formatQueryDistinctParameter, and the rest are plain table-qualified names.
   */
  public static final String[] PROJECTION_FLASHCARD = new String[]{
          DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
          "flashcards.question",
          "flashcard_states.correct",
          "flashcard_states.mobile_created_at",
          "question_of_the_days.category_id"
  };
  public static final int DAY_START_OFFSET_HOURS = 3;
  public static final Parcelable.Creator<QuestionOfTheDayAsset> CREATOR = new Parcelable.Creator<QuestionOfTheDayAsset>() {
    @Override
    public QuestionOfTheDayAsset createFromParcel(Parcel in) {
      return new QuestionOfTheDayAsset(in);
    }

    @Override
    public QuestionOfTheDayAsset[] newArray(int size) {
      return new QuestionOfTheDayAsset[size];
    }
  };
  @Expose
  private String date;

  @Expose
  private int v3_flashcard_id;

  @Expose
  private int category_id;

  public QuestionOfTheDayAsset() {
    // Empty constructor.
  }

  public QuestionOfTheDayAsset(Parcel in) {
    // The superclass must read first because it also writes first in writeToParcel; reading these
    // three fields before super would shift every value read from the parcel.
    super(in);

    date = in.readString();
    v3_flashcard_id = in.readInt();
    category_id = in.readInt();
  }

  public QuestionOfTheDayAsset(Cursor cursor) {
    super(cursor);

    // getColumnIndex returns -1 for a column the query did not select, so a missing column leaves
    // the field at its default: null for date and 0 for the two ints.
    int columnIndex = cursor.getColumnIndex("question_of_the_days.date");
    if (columnIndex != -1) {
      date = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("question_of_the_days.v3_flashcard_id");
    if (columnIndex != -1) {
      v3_flashcard_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("question_of_the_days.category_id");
    if (columnIndex != -1) {
      category_id = cursor.getInt(columnIndex);
    }
  }

  @Override
  public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
    ArrayList<ContentProviderOperation> operations = new ArrayList<>();

    // One delete, scoped to the row whose id column equals this asset's inherited id, passed as a
    // string selection argument.
    operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
            .withSelection("id=?", new String[]{String.valueOf(id)})
            .build());

    return operations;
  }

  @Override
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
    // Base fields must also match, so two records with equal date and ids but different inherited
    // state are unequal; hashCode mixes in super.hashCode() to stay consistent with this.
    if (!super.equals(o)) return false;
    QuestionOfTheDayAsset that = (QuestionOfTheDayAsset) o;
    return v3_flashcard_id == that.v3_flashcard_id
            && category_id == that.category_id
            && Objects.equals(date, that.date);
  }

  public int getCategoryId() {
    return category_id;
  }

  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    // Keys here are bare column names, unlike the table-qualified names the Cursor constructor
    // looks up.
    contentValues.put("date", date);
    contentValues.put("v3_flashcard_id", v3_flashcard_id);
    contentValues.put("category_id", category_id);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.QuestionOfTheDays.CONTENT_URI;
  }

  public String getDate() {
    return date;
  }

  public int getV3FlashcardId() {
    return v3_flashcard_id;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), date, v3_flashcard_id, category_id);
  }

  public void setCategoryId(int category_id) {
    this.category_id = category_id;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setV3FlashcardId(int v3_flashcard_id) {
    this.v3_flashcard_id = v3_flashcard_id;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeString(date);
    dest.writeInt(v3_flashcard_id);
    dest.writeInt(category_id);
  }
}
