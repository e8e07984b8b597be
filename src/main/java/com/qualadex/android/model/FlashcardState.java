/*
 * Holds the user's answer to one flashcard as a row of flashcard_states. The Cursor constructor
 * reads the state's columns from a row that may also hold the card's. getContentValues writes them
 * back and drops the id of a state that has none yet. The Parcel pair carries them with correct
 * packed into an int. Helpers turn the raw answer data into its hotspot or ordered response form,
 * with a fallback when nothing is stored, and setAnswerIds packs an int array into the comma
 * separated answer_ids text.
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

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The user's answer state of one flashcard. correct is null until the card has been answered.
 * The raw answer data holds the answer of the special question types in the text form of
 * {@link HotspotEntry}, {@link OrderedResponseEntry} or {@link MatrixGridEntry}, or the typed
 * value of a numeric entry.
 */
@Api(path = "flashcard_states")
public class FlashcardState extends BaseAsset {
  /**
   * Qualified by table, so these columns can sit beside the flashcards columns in one joined
   * query. The state's own id is not listed.
   */
  public static final String[] PROJECTION = new String[]{
          "flashcard_states.flashcard_id",
          "flashcard_states.user_id",
          "flashcard_states.flashcard_status_id",
          "flashcard_states.correct",
          "flashcard_states.raw_answer_data",
          "flashcard_states.time_in_seconds",
          "flashcard_states.mobile_created_at",
          "flashcard_states.mobile_updated_at",
          "flashcard_states.answer_ids",
  };

  public static final Parcelable.Creator<FlashcardState> CREATOR = new Parcelable.Creator<FlashcardState>() {
    @Override
    public FlashcardState createFromParcel(Parcel in) {
      return new FlashcardState(in);
    }

    @Override
    public FlashcardState[] newArray(int size) {
      return new FlashcardState[size];
    }
  };

  @Expose
  private int flashcard_id;

  @Expose
  private int user_id;

  @Expose
  private int flashcard_status_id;

  /**
   * Boxed so that null can mean not yet answered, apart from true and false.
   */
  @Expose
  private Boolean correct;

  @Expose
  private String raw_answer_data;

  @Expose
  private int time_in_seconds;

  @Expose
  private long mobile_created_at;

  @Expose
  private long mobile_updated_at;

  /**
   * The ids of the chosen answers, comma separated.
   */
  @Expose
  private String answer_ids;

  /**
   * Every field declared here starts at its default: correct null, numbers 0 and texts null, as
   * for a card never answered.
   */
  public FlashcardState() {
    // Default constructor.
  }

  /**
   * Reads in writeToParcel's order. correct arrives as an int: -1 gives null, 1 gives true, and
   * any other value gives false.
   */
  protected FlashcardState(Parcel in) {
    super(in);

    flashcard_id = in.readInt();
    user_id = in.readInt();
    flashcard_status_id = in.readInt();
    int correctValue = in.readInt();
    // Example: a state written with correct false sends 0, which reads back as false, not null.
    correct = correctValue == -1 ? null : correctValue == 1;
    raw_answer_data = in.readString();
    time_in_seconds = in.readInt();
    mobile_created_at = in.readLong();
    mobile_updated_at = in.readLong();
  }

  /**
   * Reads the flashcard_states columns of a query that usually joins flashcards, so the id column
   * is left alone: in such a join it is the flashcard's id.
   */
  public FlashcardState(Cursor cursor) {
    // The cursor is not passed to BaseAsset, so its columns are not read into inherited fields.
    // Each column below is read only when the query selected it.
    int columnIndex = cursor.getColumnIndex("flashcard_states.flashcard_id");
    if (columnIndex != -1) {
      flashcard_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("flashcard_states.user_id");
    if (columnIndex != -1) {
      user_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("flashcard_states.flashcard_status_id");
    if (columnIndex != -1) {
      flashcard_status_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("flashcard_states.correct");
    // A NULL column leaves correct null rather than false, so an unanswered row stays unanswered;
    // getInt alone could not tell NULL from 0.
    if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
      correct = cursor.getInt(columnIndex) == 1;
    }

    columnIndex = cursor.getColumnIndex("flashcard_states.raw_answer_data");
    if (columnIndex != -1) {
      raw_answer_data = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("flashcard_states.time_in_seconds");
    if (columnIndex != -1) {
      time_in_seconds = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("flashcard_states.mobile_created_at");
    if (columnIndex != -1) {
      mobile_created_at = cursor.getLong(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("flashcard_states.mobile_updated_at");
    if (columnIndex != -1) {
      mobile_updated_at = cursor.getLong(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("flashcard_states.answer_ids");
    if (columnIndex != -1) {
      answer_ids = cursor.getString(columnIndex);
    }
  }

  @Override
  public boolean equals(Object o) {
    // The boxed correct is compared with Objects.equals, so two unanswered states match on it.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    FlashcardState that = (FlashcardState) o;
    return flashcard_id == that.flashcard_id
            && user_id == that.user_id
            && flashcard_status_id == that.flashcard_status_id
            && time_in_seconds == that.time_in_seconds
            && mobile_created_at == that.mobile_created_at
            && mobile_updated_at == that.mobile_updated_at
            && Objects.equals(correct, that.correct)
            && Objects.equals(raw_answer_data, that.raw_answer_data);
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
    contentValues.put("flashcard_id", flashcard_id);
    contentValues.put("user_id", user_id);
    contentValues.put("flashcard_status_id", flashcard_status_id);
    // A null Boolean stores SQL NULL, which the Cursor constructor reads back as a null correct.
    contentValues.put("correct", correct);
    contentValues.put("raw_answer_data", raw_answer_data);
    contentValues.put("time_in_seconds", time_in_seconds);
    contentValues.put("mobile_created_at", mobile_created_at);
    contentValues.put("mobile_updated_at", mobile_updated_at);
    contentValues.put("answer_ids", answer_ids);

    return contentValues;
  }

  /**
   * @return true or false once answered, null before.
   */
  @Nullable
  public Boolean getCorrect() {
    return correct;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.FlashcardStates.CONTENT_URI;
  }

  @Nullable
  public String getAnswerIds() {
    return answer_ids;
  }

  public int getFlashcardId() {
    return flashcard_id;
  }

  public int getFlashcardStatusId() {
    return flashcard_status_id;
  }

  public long getMobileCreatedAt() {
    return mobile_created_at;
  }

  public long getMobileUpdatedAt() {
    return mobile_updated_at;
  }

  @Nullable
  public String getRawAnswerData() {
    return raw_answer_data;
  }

  /**
   * The stored hotspot answer, or an entry at (-1, -1), outside every image, when there is none.
   */
  @NonNull
  public HotspotEntry getRawAnswerDataAsHotspotEntry() {
    HotspotEntry hotspotEntry = HotspotEntry.fromString(raw_answer_data);
    // fromString may return null, and the fallback keeps the result non-null for callers that draw
    // or compare the point.
    return hotspotEntry != null ? hotspotEntry : new HotspotEntry(-1, -1);
  }

  /**
   * The stored answer order; with no raw answer data the entry holds no ids.
   */
  @NonNull
  public OrderedResponseEntry getRawAnswerDataAsOrderedResponseEntry() {
    return OrderedResponseEntry.fromString(raw_answer_data);
  }

  public int getTimeInSeconds() {
    return time_in_seconds;
  }

  public int getUserId() {
    return user_id;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), flashcard_id, user_id, flashcard_status_id, correct,
            raw_answer_data, time_in_seconds, mobile_created_at, mobile_updated_at);
  }

  public void setAnswerIds(@Nullable int[] answerIds) {
    // Example: {3, 7, 12} becomes "3,7,12". An empty array gives text with no ids, and null clears
    // the column.
    answer_ids = answerIds == null ? null
            : Arrays.stream(answerIds).mapToObj(String::valueOf).collect(Collectors.joining(","));
  }

  public void setCorrect(@Nullable Boolean correct) {
    this.correct = correct;
  }

  public void setFlashcardId(int flashcard_id) {
    this.flashcard_id = flashcard_id;
  }

  public void setFlashcardStatusId(int flashcard_status_id) {
    this.flashcard_status_id = flashcard_status_id;
  }

  public void setMobileCreatedAt(long mobile_created_at) {
    this.mobile_created_at = mobile_created_at;
  }

  public void setMobileUpdatedAt(long mobile_updated_at) {
    this.mobile_updated_at = mobile_updated_at;
  }

  public void setRawAnswerData(@Nullable String raw_answer_data) {
    this.raw_answer_data = raw_answer_data;
  }

  public void setTimeInSeconds(int time_in_seconds) {
    this.time_in_seconds = time_in_seconds;
  }

  public void setUserId(int user_id) {
    this.user_id = user_id;
  }

  @NonNull
  @Override
  public String toString() {
    return "FlashcardState{flashcardId=" + flashcard_id + ", statusId=" + flashcard_status_id
            + ", correct=" + correct + ", rawAnswerData=" + raw_answer_data + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    // Same order as the Parcel constructor reads; changing one side alone shifts every later
    // field.
    dest.writeInt(flashcard_id);
    dest.writeInt(user_id);
    dest.writeInt(flashcard_status_id);
    // -1 for null, 1 for true, 0 for false, the three values the Parcel constructor decodes.
    dest.writeInt(correct == null ? -1 : correct ? 1 : 0);
    dest.writeString(raw_answer_data);
    dest.writeInt(time_in_seconds);
    dest.writeLong(mobile_created_at);
    dest.writeLong(mobile_updated_at);
  }
}
