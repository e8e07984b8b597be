/*
 * Holds one topic row and moves it between JSON, the topics table and Parcels. It also carries
 * state that lives only in memory and in Parcels: the category name from PROJECTION's subquery,
 * loaded subtopics, the expanded flag, the rating state and associated assets. The Cursor
 * constructor fills the stored columns plus category_name, and getContentValues writes back only
 * the six stored fields. Parceling carries every field in one fixed order, and nested subtopics
 * travel recursively through TopicAsset.CREATOR. equals and hashCode look only at the base part
 * and the six stored fields.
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
 * A topic of the reference content, e.g. of type "Reference" or "Case Study". Topics nest
 * through parent_id (0 for a root topic). sub_topic_path lists the ids of the subtopics leading
 * to the part of a topic that was asked for, e.g. "12/40", and is null otherwise.
 * <p>
 * The subtopics are loaded separately and are null until then.
 */
@Api(path = "topics")
public class TopicAsset extends BaseAsset implements Rateable, AssetAssociable {
  /**
   * The Cursor constructor looks up these prefixed names. The last entry is a correlated subquery
   * that gives each row its category's name, or NULL when no category has that id.
   */
  public static final String[] PROJECTION = new String[]{
          "topics.id",
          "topics.title",
          "topics.content",
          "topics.topic_type",
          "topics.parent_id",
          "topics.category_id",
          "topics.sub_topic_path",
          "(SELECT name FROM categories WHERE categories.id=topics.category_id) category_name",
  };

  public static final Parcelable.Creator<TopicAsset> CREATOR = new Parcelable.Creator<TopicAsset>() {
    @Override
    public TopicAsset createFromParcel(Parcel in) {
      return new TopicAsset(in);
    }

    @Override
    public TopicAsset[] newArray(int size) {
      return new TopicAsset[size];
    }
  };

  @Expose
  private String title;

  @Expose
  private String content;

  @Expose
  private String topic_type;

  @Expose
  private int parent_id;

  @Expose
  private int category_id;

  @Expose
  private String sub_topic_path;

  //<editor-fold desc="Additional Attributes Not Stored In The Topics Table">
  /**
   * Read from the category_name alias of PROJECTION.
   */
  private String category_name;
  /**
   * Null means not loaded. The Parcel code keeps null apart from an empty list.
   */
  private ArrayList<TopicAsset> subTopics;
  /**
   * View state only: it is not stored and not compared in equals, but it is carried through
   * Parcels.
   */
  private boolean expanded;
  /**
   * Stays null until setRatingState is called or getRatingState creates a default.
   */
  private RatingState ratingState;
  /**
   * Starts empty rather than null, so the Parcel constructor has a list for readList to fill.
   */
  private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();
  //</editor-fold>

  public TopicAsset() {
    // Default constructor.
  }

  /**
   * Reads in exactly the order writeToParcel writes. Field initializers have run once super(in)
   * returns, so assetAssociables already exists here.
   */
  protected TopicAsset(Parcel in) {
    super(in);

    title = in.readString();
    content = in.readString();
    topic_type = in.readString();
    parent_id = in.readInt();
    category_id = in.readInt();
    sub_topic_path = in.readString();
    category_name = in.readString();
    // Returns null when writeTypedList was given null, so "not loaded" survives the round trip.
    subTopics = in.createTypedArrayList(TopicAsset.CREATOR);
    expanded = in.readInt() == 1;
    ratingState = in.readParcelable(RatingState.class.getClassLoader());
    // Appends the read elements to the existing list, rebuilding them with the AssetAssociable
    // class loader.
    in.readList(assetAssociables, AssetAssociable.class.getClassLoader());
  }

  public TopicAsset(Cursor cursor) {
    super(cursor);

    int columnIndex = cursor.getColumnIndex("topics.title");
    if (columnIndex != -1) {
      title = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("topics.content");
    if (columnIndex != -1) {
      content = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("topics.topic_type");
    if (columnIndex != -1) {
      topic_type = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("topics.parent_id");
    if (columnIndex != -1) {
      parent_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("topics.category_id");
    if (columnIndex != -1) {
      category_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("topics.sub_topic_path");
    if (columnIndex != -1) {
      sub_topic_path = cursor.getString(columnIndex);
    }

    // Alias produced by the PROJECTION subquery, not a table column.
    columnIndex = cursor.getColumnIndex("category_name");
    if (columnIndex != -1) {
      category_name = cursor.getString(columnIndex);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Only the base part and the six stored fields count. Category name, subtopics, expanded flag,
    // rating and associables are ignored.
    if (!super.equals(o)) return false;
    TopicAsset that = (TopicAsset) o;
    return Objects.equals(title, that.title)
            && Objects.equals(content, that.content)
            && Objects.equals(topic_type, that.topic_type)
            && parent_id == that.parent_id
            && category_id == that.category_id
            && Objects.equals(sub_topic_path, that.sub_topic_path);
  }

  @NonNull
  public ArrayList<AssetAssociable> getAssetAssociables() {
    return assetAssociables;
  }

  @Override
  public int getAssetId() {
    // The topic's own id serves as its asset id.
    return id;
  }

  /**
   * Columns to show topics as cards; see BaseAsset.getCardsProjection.
   */
  @NonNull
  public static String[] getCardsProjection(@NonNull String referencedObjectTableName) {
    // Passes the topics table, its title and topic_type columns, and the fixed "Topic" and
    // "topic_" arguments to the shared base builder.
    return getCardsProjection("topics", "Topic", "topic_", referencedObjectTableName, "title", "topic_type");
  }

  public int getCategoryId() {
    return category_id;
  }

  public String getCategoryName() {
    return category_name;
  }

  public String getContent() {
    return content;
  }

  @Override
  public ContentValues getContentValues() {
    // Writes only stored columns. Category name, subtopics, expanded flag, rating state and
    // associables never reach the table.
    ContentValues contentValues = super.getContentValues();
    contentValues.put("title", title);
    contentValues.put("content", content);
    contentValues.put("topic_type", topic_type);
    contentValues.put("parent_id", parent_id);
    contentValues.put("category_id", category_id);
    contentValues.put("sub_topic_path", sub_topic_path);

    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.Topics.CONTENT_URI;
  }

  @Override
  public String getDisplayTitle() {
    return title;
  }

  public int getParentId() {
    return parent_id;
  }

  /**
   * Reads the topic ids of a sub_topic_path, e.g. "12/40" gives [12, 40]. A null or empty path
   * gives an empty list.
   */
  @NonNull
  public static ArrayList<Integer> getPathAsList(@Nullable String subTopicPath) {
    ArrayList<Integer> ids = new ArrayList<>();
    if (subTopicPath != null) {
      // Splits on runs of non-digits, so any separator works. "/12/" gives ["", "12"], and the
      // empty part is skipped. A minus sign also counts as a separator, so "-5" gives 5.
      for (String part : subTopicPath.split("\\D+")) {
        if (!part.isEmpty()) {
          // A digit run beyond the int range makes parseInt throw NumberFormatException.
          ids.add(Integer.parseInt(part));
        }
      }
    }
    return ids;
  }

  @Override
  public String getRateableType() {
    return Rateable.Type.TOPIC;
  }

  /**
   * The user's up/down rating; with none loaded, an empty one for this asset.
   */
  @NonNull
  @Override
  public RatingState getRatingState() {
    // Created once and cached with the id current at the first call. A later change of id does not
    // reach the cached state.
    if (ratingState == null) {
      ratingState = new RatingState(id, getRateableType(), Rateable.RatingType.UPDOWN, null);
    }
    return ratingState;
  }

  public String getSubTopicPath() {
    return sub_topic_path;
  }

  /**
   * @return the subtopics in order, or null when they have not been loaded.
   */
  @Nullable
  public ArrayList<TopicAsset> getSubTopics() {
    return subTopics;
  }

  public String getTitle() {
    return title;
  }

  public String getTopicType() {
    return topic_type;
  }

  @Override
  public int hashCode() {
    // Hashes the same values that equals compares.
    return Objects.hash(super.hashCode(), title, content, topic_type, parent_id, category_id, sub_topic_path);
  }

  public boolean isExpanded() {
    return expanded;
  }

  public void setAssetAssociables(@NonNull ArrayList<AssetAssociable> assetAssociables) {
    this.assetAssociables = assetAssociables;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  @Override
  public void setRatingState(@NonNull RatingState ratingState) {
    this.ratingState = ratingState;
  }

  /**
   * Passing null marks the subtopics as not loaded again.
   */
  public void setSubTopics(@Nullable ArrayList<TopicAsset> subTopics) {
    this.subTopics = subTopics;
  }

  @NonNull
  @Override
  public String toString() {
    return "TopicAsset{id=" + id + ", title=" + title + ", topicType=" + topic_type + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeString(title);
    dest.writeString(content);
    dest.writeString(topic_type);
    dest.writeInt(parent_id);
    dest.writeInt(category_id);
    dest.writeString(sub_topic_path);
    dest.writeString(category_name);
    // A null list is written as a marker that createTypedArrayList turns back into null.
    dest.writeTypedList(subTopics);
    dest.writeInt(expanded ? 1 : 0);
    // ratingState may be null here. writeParcelable records that, and readParcelable returns null
    // for it.
    dest.writeParcelable(ratingState, flags);
    // Each element is written through writeValue, so every AssetAssociable in the list must be a
    // type a Parcel can write.
    dest.writeList(assetAssociables);
  }
}
