/*
 * Holds one question card as stored in the flashcards table, with its answers, hotspot, answer
 * state and associated assets attached alongside. The Cursor constructor reads the card's columns
 * and builds a FlashcardState from the same row, so a query that joins flashcard_states yields
 * card and state in one pass. getContentValues writes back only the flashcards columns, turning
 * the matrix grid headers into JSON text. The Parcel pair carries everything, including the
 * attached objects, in a fixed order. Equality and hashing cover the stored columns only.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A question card with its answers. The question type is one of "Multiple Choice", "SATA",
 * "Single Correct SATA", "Blank Text Completion", "Matrix Grid", "Ordered Response", "Hotspot",
 * "Numeric Entry" or "Fractional Numeric Entry".
 * <p>
 * Answers, hotspot, state and associated assets are loaded from their own tables and attached; the
 * state always exists, so a card never answered has a state whose correct is null.
 */
@Api(path = "v3_flashcards")
public class FlashcardAsset extends BaseAsset {
  /**
   * Table-qualified names, matched one for one by the lookups in the Cursor constructor. Answers,
   * hotspot and state live in other tables and are not listed.
   */
  public static final String[] PROJECTION = new String[]{
          "flashcards.id",
          "flashcards.category_id",
          "flashcards.question",
          "flashcards.question_type",
          "flashcards.rationale",
          "flashcards.blank_text_columns",
          "flashcards.matrix_grid_column_headers",
          "flashcards.position",
  };

  public static final Parcelable.Creator<FlashcardAsset> CREATOR = new Parcelable.Creator<FlashcardAsset>() {
    @Override
    public FlashcardAsset createFromParcel(Parcel in) {
      return new FlashcardAsset(in);
    }

    @Override
    public FlashcardAsset[] newArray(int size) {
      return new FlashcardAsset[size];
    }
  };

  @Expose
  private int category_id;

  @Expose
  private String question;

  @Expose
  private String question_type;

  @Expose
  private String rationale;

  /**
   * Answers per group of a blank text completion question.
   */
  @Expose
  private int blank_text_columns;

  /**
   * Header of the answer column first, then one header per grid column.
   */
  @Expose
  private ArrayList<String> matrix_grid_column_headers;

  @Expose
  private int position;

  /**
   * Starts empty, and the Cursor constructor never fills it, so answers loaded from their own
   * table must be attached with setAnswers.
   */
  @Expose
  private ArrayList<AnswerAsset> answers = new ArrayList<>();

  @Expose
  private HotspotAsset hotspot;

  //<editor-fold desc="Additional Attributes Not Stored In The Flashcards Table">
  private FlashcardState flashcardState = new FlashcardState();
  /**
   * Starts empty like answers; the Cursor constructor leaves it untouched, so callers attach
   * associated assets with setAssetAssociables.
   */
  private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();
  //</editor-fold>

  public FlashcardAsset() {
    // Default constructor.
  }

  /**
   * Reads in the same order writeToParcel writes. hotspot and flashcardState come back null if
   * they were null when written.
   */
  protected FlashcardAsset(Parcel in) {
    super(in);

    category_id = in.readInt();
    question = in.readString();
    question_type = in.readString();
    rationale = in.readString();
    blank_text_columns = in.readInt();
    matrix_grid_column_headers = in.createStringArrayList();
    position = in.readInt();
    in.readTypedList(answers, AnswerAsset.CREATOR);
    hotspot = in.readParcelable(HotspotAsset.class.getClassLoader());
    flashcardState = in.readParcelable(FlashcardState.class.getClassLoader());
    in.readList(assetAssociables, AssetAssociable.class.getClassLoader());
  }

  /**
   * Reads the flashcards columns, and the flashcard_states columns when the query joins them.
   */
  public FlashcardAsset(Cursor cursor) {
    super(cursor);

    // A column the query did not select gives -1, and its field keeps its default: 0 for numbers,
    // null for texts.
    int columnIndex = cursor.getColumnIndex("flashcards.category_id");
    if (columnIndex != -1) {
      category_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("flashcards.question");
    if (columnIndex != -1) {
      question = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("flashcards.question_type");
    if (columnIndex != -1) {
      question_type = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("flashcards.rationale");
    if (columnIndex != -1) {
      rationale = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("flashcards.blank_text_columns");
    if (columnIndex != -1) {
      blank_text_columns = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("flashcards.matrix_grid_column_headers");
    if (columnIndex != -1) {
      // Stored as a JSON array of strings.
      String json = cursor.getString(columnIndex);
      // A NULL column leaves the headers null rather than an empty list.
      if (json != null) {
        // Example: ["Answer","Yes","No"] gives three headers, the answer column's first. Malformed
        // text throws JsonSyntaxException, and the headers become null instead of the whole row
        // failing.
        try {
          matrix_grid_column_headers = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        } catch (JsonSyntaxException e) {
          matrix_grid_column_headers = null;
        }
      }
    }

    columnIndex = cursor.getColumnIndex("flashcards.position");
    if (columnIndex != -1) {
      position = cursor.getInt(columnIndex);
    }

    // Built from the same row, so its values are filled only when the query selected
    // flashcard_states columns; otherwise it keeps its defaults, with correct null.
    flashcardState = new FlashcardState(cursor);
    // Ties the state to this card's id even when the row carried no flashcard_states.flashcard_id,
    // as when the query did not join that table.
    flashcardState.setFlashcardId(id);
  }

  /**
   * Compares the flashcards columns only. Answers, hotspot, state and associated assets do not
   * affect equality, in step with hashCode.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    FlashcardAsset that = (FlashcardAsset) o;
    return category_id == that.category_id
            && blank_text_columns == that.blank_text_columns
            && position == that.position
            && Objects.equals(question, that.question)
            && Objects.equals(question_type, that.question_type)
            && Objects.equals(rationale, that.rationale)
            && Objects.equals(matrix_grid_column_headers, that.matrix_grid_column_headers);
  }

  /**
   * Mutable and never null; the order is the order shown.
   */
  @NonNull
  public ArrayList<AnswerAsset> getAnswers() {
    return answers;
  }

  @NonNull
  public ArrayList<AssetAssociable> getAssetAssociables() {
    return assetAssociables;
  }

  public int getBlankTextColumns() {
    return blank_text_columns;
  }

  public int getCategoryId() {
    return category_id;
  }

  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    contentValues.put("category_id", category_id);
    contentValues.put("question", question);
    contentValues.put("question_type", question_type);
    contentValues.put("rationale", rationale);
    contentValues.put("blank_text_columns", blank_text_columns);
    // Stored as JSON text, the form the Cursor constructor parses back. Null headers store SQL
    // NULL.
    contentValues.put("matrix_grid_column_headers", matrix_grid_column_headers == null ? null : new Gson().toJson(matrix_grid_column_headers));
    contentValues.put("position", position);

    return contentValues;
  }

  /**
   * @return the state's result: null while unanswered.
   */
  @Nullable
  public Boolean getCorrect() {
    // Null both when no state is attached and when the attached state has not been answered.
    return flashcardState == null ? null : flashcardState.getCorrect();
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.Flashcards.CONTENT_URI;
  }

  public FlashcardState getFlashcardState() {
    return flashcardState;
  }

  @Nullable
  public HotspotAsset getHotspotAsset() {
    return hotspot;
  }

  @Nullable
  public ArrayList<String> getMatrixGridColumnHeaders() {
    return matrix_grid_column_headers;
  }

  public int getPosition() {
    return position;
  }

  public String getQuestion() {
    return question;
  }

  /**
   * @return "" while only the id is known, so the sides can switch on it before the card loads.
   */
  @NonNull
  public String getQuestionType() {
    return question_type == null ? "" : question_type;
  }

  public String getRationale() {
    return rationale;
  }

  public int getTimeInSeconds() {
    // 0 when no state is attached, the same as a state with no time recorded.
    return flashcardState == null ? 0 : flashcardState.getTimeInSeconds();
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), category_id, question, question_type, rationale,
            blank_text_columns, matrix_grid_column_headers, position);
  }

  /**
   * Replaces the list object, so a list obtained earlier from getAnswers no longer belongs to this
   * card.
   */
  public void setAnswers(@NonNull ArrayList<AnswerAsset> answers) {
    this.answers = answers;
  }

  public void setAssetAssociables(@NonNull ArrayList<AssetAssociable> assetAssociables) {
    this.assetAssociables = assetAssociables;
  }

  public void setCategoryId(int category_id) {
    this.category_id = category_id;
  }

  public void setFlashcardState(FlashcardState flashcardState) {
    this.flashcardState = flashcardState;
  }

  public void setHotspotAsset(@Nullable HotspotAsset hotspot) {
    this.hotspot = hotspot;
  }

  @NonNull
  @Override
  public String toString() {
    return "FlashcardAsset{id=" + id + ", categoryId=" + category_id + ", questionType=" + question_type
            + ", answers=" + answers.size() + ", state=" + flashcardState + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    // The order here must match the Parcel constructor field for field. writeTypedList pairs with
    // readTypedList and AnswerAsset.CREATOR, and writeParcelable pairs with readParcelable.
    dest.writeInt(category_id);
    dest.writeString(question);
    dest.writeString(question_type);
    dest.writeString(rationale);
    dest.writeInt(blank_text_columns);
    dest.writeStringList(matrix_grid_column_headers);
    dest.writeInt(position);
    dest.writeTypedList(answers);
    dest.writeParcelable(hotspot, flags);
    dest.writeParcelable(flashcardState, flags);
    // Read back with readList into the list the field already holds.
    dest.writeList(assetAssociables);
  }
}
