/*
 * Maps one row of the decks table to an object and back. The Cursor constructor fills the three
 * stored columns. getContentValues writes them out for the Decks content URI. The Parcel pair
 * carries them along with the card list. Cards, the content source and the view are attached by
 * callers through setters and are never read from or written to the table. Equality and hashing
 * build on BaseAsset's and add only the three stored columns.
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

import java.util.ArrayList;
import java.util.Objects;

/**
 * A deck: a titled collection of cards (attachments, topics or other decks).
 */
@Api(path = "decks")
public class DeckAsset extends BaseAsset implements AssetDescription, AssetAssociable {
  /**
   * Names are qualified with the table so they stay distinct in joined queries; the Cursor
   * constructor looks up these same qualified names.
   */
  public static final String[] PROJECTION = new String[]{
          "decks.id",
          "decks.title",
          "decks.description",
          "decks.content_source_id",
  };

  public static final Parcelable.Creator<DeckAsset> CREATOR = new Parcelable.Creator<DeckAsset>() {
    @Override
    public DeckAsset createFromParcel(Parcel in) {
      return new DeckAsset(in);
    }

    @Override
    public DeckAsset[] newArray(int size) {
      return new DeckAsset[size];
    }
  };

  @Expose
  private String title;

  @Expose
  private String description;

  @Expose
  private int content_source_id;

  //<editor-fold desc="Additional Attributes Not Stored In The Decks Table">
  private ArrayList<AssetAssociable> cards = new ArrayList<>();
  /**
   * This field and assetViewAsset are set only through their setters and are not written to a
   * Parcel, so a copy read back from one has both null.
   */
  private ContentSourceAsset contentSourceAsset;
  private AssetViewAsset assetViewAsset;
  //</editor-fold>

  public DeckAsset() {
    // Default constructor.
  }

  /**
   * Reads in exactly the order writeToParcel writes: BaseAsset's fields, title, description,
   * content_source_id, then cards. Changing one side alone misaligns every later field.
   */
  protected DeckAsset(Parcel in) {
    super(in);

    title = in.readString();
    description = in.readString();
    content_source_id = in.readInt();
    in.readList(cards, AssetAssociable.class.getClassLoader());
  }

  /**
   * Each column is optional: getColumnIndex gives -1 when the query did not select it, and the
   * field then keeps its default, null for the texts and 0 for content_source_id.
   */
  public DeckAsset(Cursor cursor) {
    super(cursor);

    int columnIndex = cursor.getColumnIndex("decks.title");
    if (columnIndex != -1) {
      title = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("decks.description");
    if (columnIndex != -1) {
      description = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("decks.content_source_id");
    if (columnIndex != -1) {
      content_source_id = cursor.getInt(columnIndex);
    }
  }

  /**
   * Compares the stored columns only, so two decks with the same row but different card lists are
   * equal, in step with hashCode.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    DeckAsset that = (DeckAsset) o;
    return Objects.equals(title, that.title)
            && Objects.equals(description, that.description)
            && content_source_id == that.content_source_id;
  }

  @Override
  public int getAssetId() {
    return id;
  }

  @Nullable
  @Override
  public AssetViewAsset getAssetViewAsset() {
    return assetViewAsset;
  }

  /**
   * The deck's cards in order; never null.
   */
  @NonNull
  public ArrayList<AssetAssociable> getCards() {
    return cards;
  }

  /**
   * Columns to show decks as cards; see BaseAsset.getCardsProjection.
   */
  @NonNull
  public static String[] getCardsProjection(@NonNull String referencedObjectTableName) {
    // Hands BaseAsset's builder the decks table, its type label, a column prefix and the title and
    // description columns used for display.
    return getCardsProjection("decks", "Deck", "deck_", referencedObjectTableName, "title", "description");
  }

  @Nullable
  @Override
  public ContentSourceAsset getContentSourceAsset() {
    return contentSourceAsset;
  }

  public int getContentSourceId() {
    return content_source_id;
  }

  /**
   * Keys are bare column names, unlike the table-qualified names of PROJECTION, because they
   * address columns of the decks table itself.
   */
  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    contentValues.put("title", title);
    contentValues.put("description", description);
    contentValues.put("content_source_id", content_source_id);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.Decks.CONTENT_URI;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String getDisplayTitle() {
    return title;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), title, description, content_source_id);
  }

  @Override
  public void setAssetViewAsset(@Nullable AssetViewAsset assetViewAsset) {
    this.assetViewAsset = assetViewAsset;
  }

  public void setCards(@Nullable ArrayList<AssetAssociable> cards) {
    // Null becomes an empty list, so getCards keeps its non-null promise.
    this.cards = cards != null ? cards : new ArrayList<>();
  }

  @Override
  public void setContentSourceAsset(@Nullable ContentSourceAsset contentSourceAsset) {
    this.contentSourceAsset = contentSourceAsset;
  }

  @NonNull
  @Override
  public String toString() {
    return "DeckAsset{id=" + id + ", title=" + title + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeString(title);
    dest.writeString(description);
    dest.writeInt(content_source_id);
    // Written with writeList and read back with readList, so each card must be a type a Parcel can
    // write, such as a Parcelable.
    dest.writeList(cards);
  }
}
