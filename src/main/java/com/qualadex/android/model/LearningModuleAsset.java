/*
 * Maps a learning module's title between the server's JSON (the exposed field), a database row and
 * a Parcel, on top of whatever BaseAsset handles. The Cursor constructor reads the table-qualified
 * column listed in PROJECTION, getContentValues writes the bare column name, and the Parcel
 * constructor reads back in the same order writeToParcel writes.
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
 * A learning module: a guided sequence of topics and questions.
 */
@Api(path = "learning_modules")
public class LearningModuleAsset extends BaseAsset {
  /**
   * Table-qualified column names; the Cursor constructor looks up these exact strings, so a query
   * must expose its columns under these names.
   */
  public static final String[] PROJECTION = new String[]{
          "learning_modules.id",
          "learning_modules.title",
  };

  public static final Parcelable.Creator<LearningModuleAsset> CREATOR = new Parcelable.Creator<LearningModuleAsset>() {
    @Override
    public LearningModuleAsset createFromParcel(Parcel in) {
      return new LearningModuleAsset(in);
    }

    @Override
    public LearningModuleAsset[] newArray(int size) {
      return new LearningModuleAsset[size];
    }
  };

  @Expose
  private String title;

  public LearningModuleAsset() {
    // Default constructor.
  }

  protected LearningModuleAsset(Parcel in) {
    // Base fields are read first because writeToParcel writes the base fields before the title;
    // the two orders must match.
    super(in);

    title = in.readString();
  }

  public LearningModuleAsset(Cursor cursor) {
    super(cursor);

    int columnIndex = cursor.getColumnIndex("learning_modules.title");
    // A cursor without this column leaves the title null instead of failing.
    if (columnIndex != -1) {
      title = cursor.getString(columnIndex);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass rather than instanceof, so an instance of a subclass never equals a plain one,
    // which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    LearningModuleAsset that = (LearningModuleAsset) o;
    return Objects.equals(title, that.title);
  }

  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    contentValues.put("title", title);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.LearningModules.CONTENT_URI;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), title);
  }

  @NonNull
  @Override
  public String toString() {
    return "LearningModuleAsset{id=" + id + ", title=" + title + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeString(title);
  }
}
