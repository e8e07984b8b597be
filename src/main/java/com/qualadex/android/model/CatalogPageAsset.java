/*
 * Holds one catalog_pages row, with its title and questionnaire id, and converts it between a
 * Cursor row, a Parcel and ContentValues. The Parcel constructor and writeToParcel share one field
 * order after BaseAsset's id. equals and hashCode use the id plus both columns.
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
 * A page of the in-app catalog that sells add-on purchase orders. Its questionnaire is asked
 * before the page's upgrade screen.
 */
@Api(path = "catalog_pages")
public class CatalogPageAsset extends BaseAsset {
  /**
   * These qualified names match the Cursor constructor's lookups.
   */
  public static final String[] PROJECTION = new String[]{
          "catalog_pages.id",
          "catalog_pages.title",
          "catalog_pages.questionnaire_id",
  };

  public static final Parcelable.Creator<CatalogPageAsset> CREATOR = new Parcelable.Creator<CatalogPageAsset>() {
    @Override
    public CatalogPageAsset createFromParcel(Parcel in) {
      return new CatalogPageAsset(in);
    }

    @Override
    public CatalogPageAsset[] newArray(int size) {
      return new CatalogPageAsset[size];
    }
  };

  @Expose
  private String title;

  @Expose
  private int questionnaire_id;

  public CatalogPageAsset() {
    // Default constructor.
  }

  /**
   * Reads title, then questionnaire_id, after super(in) has taken the id. This must stay in
   * writeToParcel's order.
   */
  protected CatalogPageAsset(Parcel in) {
    super(in);

    title = in.readString();
    questionnaire_id = in.readInt();
  }

  /**
   * A column absent from the cursor leaves title null or questionnaire_id 0.
   */
  public CatalogPageAsset(Cursor cursor) {
    super(cursor);

    int columnIndex = cursor.getColumnIndex("catalog_pages.title");
    if (columnIndex != -1) {
      title = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("catalog_pages.questionnaire_id");
    if (columnIndex != -1) {
      questionnaire_id = cursor.getInt(columnIndex);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // BaseAsset's equals compares class and id first, so pages with different ids never compare
    // equal.
    if (!super.equals(o)) return false;
    CatalogPageAsset that = (CatalogPageAsset) o;
    return Objects.equals(title, that.title)
            && questionnaire_id == that.questionnaire_id;
  }

  @Override
  public ContentValues getContentValues() {
    // Holds the id from BaseAsset plus the two columns under unqualified names, ready for the
    // sync-adapter insert.
    ContentValues contentValues = super.getContentValues();
    contentValues.put("title", title);
    contentValues.put("questionnaire_id", questionnaire_id);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.CatalogPages.CONTENT_URI;
  }

  public int getQuestionnaireId() {
    return questionnaire_id;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public int hashCode() {
    // Covers the same fields as equals.
    return Objects.hash(super.hashCode(), title, questionnaire_id);
  }

  @NonNull
  @Override
  public String toString() {
    return "CatalogPageAsset{id=" + id + ", title=" + title + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The id goes first, matching super(in) in the Parcel constructor.
    super.writeToParcel(dest, flags);

    dest.writeString(title);
    dest.writeInt(questionnaire_id);
  }
}
