/*
 * Maps one answer between cursor rows, ContentValues for writes, Gson-exposed fields for the API
 * and Parcels. matrix_grid_correct is the only list that is stored: it is JSON text in the
 * database and a boolean array in Parcels, through readBooleanList and writeBooleanList. The
 * Parcel constructor has to read values in exactly the order writeToParcel writes them, after the
 * BaseAsset part. equals and hashCode compare stored fields only, so on-screen state such as
 * selected never makes two answers differ. The matrix grid selection lists are created on first
 * access, sized to matrix_grid_correct.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * One answer of a flashcard. For a matrix grid question each answer is a row, and
 * matrix_grid_correct holds one entry per column.
 * <p>
 * selected, hidden, expanded and the matrix grid selections are the user's input on screen. They
 * are not stored in the database but travel with the answer through Parcels.
 */
@Api(path = "answers")
public class AnswerAsset extends BaseAsset {
  /**
   * Names are table-qualified because the Cursor constructor looks columns up by these same names;
   * a query has to expose them this way or the fields stay at their defaults.
   */
  public static final String[] PROJECTION = new String[]{
          "answers.id",
          "answers.flashcard_id",
          "answers.text",
          "answers.rationale",
          "answers.correct",
          "answers.correct_order",
          "answers.navigation_item_id",
          "answers.matrix_grid_correct",
          "answers.position",
  };

  /**
   * Android rebuilds answers from Parcels through this creator, which hands each Parcel to the
   * protected Parcel constructor.
   */
  public static final Parcelable.Creator<AnswerAsset> CREATOR = new Parcelable.Creator<AnswerAsset>() {
    @Override
    public AnswerAsset createFromParcel(Parcel in) {
      return new AnswerAsset(in);
    }

    @Override
    public AnswerAsset[] newArray(int size) {
      return new AnswerAsset[size];
    }
  };

  @Expose
  private int flashcard_id;

  /**
   * The answer's content as HTML.
   */
  @Expose
  private String text;

  @Expose
  private String rationale;

  @Expose
  private boolean correct;

  @Expose
  private int correct_order;

  /**
   * The navigation item a questionnaire answer recommends.
   */
  @Expose
  private int navigation_item_id;

  /**
   * One entry per grid column, true where that column is correct; null for answers that are not
   * grid rows.
   */
  @Expose
  private ArrayList<Boolean> matrix_grid_correct;

  @Expose
  private int position;

  //<editor-fold desc="Additional Attributes Not Stored">
  private boolean selected;
  private boolean hidden;
  private boolean expanded;
  /**
   * Both grid lists start null and are created by their getters, sized to matrix_grid_correct.
   */
  private ArrayList<Boolean> matrixGridSelected;
  private ArrayList<Boolean> matrixGridHidden;
  //</editor-fold>

  public AnswerAsset() {
    // Default constructor.
  }

  /**
   * Reads in exactly the order writeToParcel writes: the BaseAsset part, then the stored fields,
   * then the on-screen state. Changing one side without the other shifts every later value.
   */
  protected AnswerAsset(Parcel in) {
    super(in);

    flashcard_id = in.readInt();
    text = in.readString();
    rationale = in.readString();
    // Booleans travel as 1 or 0; any other int reads as false.
    correct = in.readInt() == 1;
    correct_order = in.readInt();
    navigation_item_id = in.readInt();
    // readBooleanList gives null back for a list written as null, so a non-grid answer stays
    // distinct from a grid with no columns.
    matrix_grid_correct = readBooleanList(in);
    position = in.readInt();
    selected = in.readInt() == 1;
    hidden = in.readInt() == 1;
    expanded = in.readInt() == 1;
    matrixGridSelected = readBooleanList(in);
    matrixGridHidden = readBooleanList(in);
  }

  public AnswerAsset(Cursor cursor) {
    super(cursor);

    // Every column is optional: getColumnIndex returns -1 when the query did not select it, and
    // the field then keeps its default of 0, false or null.
    int columnIndex = cursor.getColumnIndex("answers.flashcard_id");
    if (columnIndex != -1) {
      flashcard_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("answers.text");
    if (columnIndex != -1) {
      text = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("answers.rationale");
    if (columnIndex != -1) {
      rationale = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("answers.correct");
    if (columnIndex != -1) {
      // Only the stored value 1 reads as true.
      correct = cursor.getInt(columnIndex) == 1;
    }

    columnIndex = cursor.getColumnIndex("answers.correct_order");
    if (columnIndex != -1) {
      correct_order = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("answers.navigation_item_id");
    if (columnIndex != -1) {
      navigation_item_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("answers.matrix_grid_correct");
    if (columnIndex != -1) {
      // Stored as a JSON array, e.g. [true,false,false].
      String json = cursor.getString(columnIndex);
      if (json != null) {
        try {
          // The TypeToken keeps the generic type, so Gson builds an ArrayList of Boolean rather
          // than a raw list.
          matrix_grid_correct = new Gson().fromJson(json, new TypeToken<ArrayList<Boolean>>() {}.getType());
        } catch (JsonSyntaxException e) {
          // Malformed JSON leaves the answer without grid data instead of failing the whole row.
          matrix_grid_correct = null;
        }
      }
    }

    columnIndex = cursor.getColumnIndex("answers.position");
    if (columnIndex != -1) {
      position = cursor.getInt(columnIndex);
    }
  }

  @Nullable
  private static ArrayList<Boolean> readBooleanList(Parcel in) {
    // writeBooleanArray writes a negative length for null, and createBooleanArray returns null for
    // it, which this method passes on.
    boolean[] values = in.createBooleanArray();
    if (values == null) {
      return null;
    }
    ArrayList<Boolean> list = new ArrayList<>(values.length);
    for (boolean value : values) {
      list.add(value);
    }
    return list;
  }

  private static void writeBooleanList(Parcel dest, @Nullable ArrayList<Boolean> list) {
    if (list == null) {
      dest.writeBooleanArray(null);
      return;
    }
    // Copies into a primitive array, where a null element becomes false because
    // Boolean.TRUE.equals(null) is false; e.g. [true, null] is written and read back as [true,
    // false].
    boolean[] values = new boolean[list.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = Boolean.TRUE.equals(list.get(i));
    }
    dest.writeBooleanArray(values);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The BaseAsset part, including id, has to match before the stored fields are compared;
    // selected, hidden, expanded and the grid selections are not compared.
    if (!super.equals(o)) return false;
    AnswerAsset that = (AnswerAsset) o;
    return flashcard_id == that.flashcard_id
            && correct == that.correct
            && correct_order == that.correct_order
            && navigation_item_id == that.navigation_item_id
            && position == that.position
            && Objects.equals(text, that.text)
            && Objects.equals(rationale, that.rationale)
            && Objects.equals(matrix_grid_correct, that.matrix_grid_correct);
  }

  /**
   * The expected value of a numeric entry question, read from the answer's plain text.
   */
  @NonNull
  public AnswerNumericEntry getAnswerAsNumericEntry() {
    // Goes through getText, so markup is stripped first; e.g. "<p>12.5 mg</p>" gives numeric
    // "12.5" and unit "mg".
    return new AnswerNumericEntry(getText());
  }

  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    contentValues.put("flashcard_id", flashcard_id);
    contentValues.put("text", text);
    contentValues.put("rationale", rationale);
    contentValues.put("correct", correct);
    contentValues.put("correct_order", correct_order);
    contentValues.put("navigation_item_id", navigation_item_id);
    // A null list stays a null column; otherwise e.g. [true,false,false] is written as that JSON
    // text, the form the Cursor constructor parses back.
    contentValues.put("matrix_grid_correct", matrix_grid_correct == null ? null : new Gson().toJson(matrix_grid_correct));
    contentValues.put("position", position);

    return contentValues;
  }

  public boolean getCorrect() {
    return correct;
  }

  /**
   * The answer's 1-based place in an ordered response question.
   */
  public int getCorrectOrder() {
    return correct_order;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.Answers.CONTENT_URI;
  }

  public int getFlashcardId() {
    return flashcard_id;
  }

  @Nullable
  public ArrayList<Boolean> getMatrixGridCorrect() {
    return matrix_grid_correct;
  }

  /**
   * One entry per matrix grid column, all false until the user chooses, or null for answers that
   * are not matrix grid rows. The list is mutable and kept.
   */
  @Nullable
  public ArrayList<Boolean> getMatrixGridHidden() {
    // Created only when the answer has grid data; e.g. three columns give [false, false, false].
    // The size is fixed at the first call and does not follow later changes to
    // matrix_grid_correct.
    if (matrixGridHidden == null && matrix_grid_correct != null) {
      matrixGridHidden = new ArrayList<>(Collections.nCopies(matrix_grid_correct.size(), false));
    }
    return matrixGridHidden;
  }

  /**
   * Same form as getMatrixGridHidden.
   */
  @Nullable
  public ArrayList<Boolean> getMatrixGridSelected() {
    if (matrixGridSelected == null && matrix_grid_correct != null) {
      matrixGridSelected = new ArrayList<>(Collections.nCopies(matrix_grid_correct.size(), false));
    }
    return matrixGridSelected;
  }

  public int getNavigationItemId() {
    return navigation_item_id;
  }

  public int getPosition() {
    return position;
  }

  /**
   * @return the content as stored, HTML included.
   */
  public String getRawContent() {
    return text;
  }

  public String getRawRationale() {
    return rationale;
  }

  /**
   * @return the content as plain text, without HTML markup and surrounding white space.
   */
  @NonNull
  public String getText() {
    // Null text gives an empty string rather than null; e.g. "<b> 42 </b>" becomes "42" after
    // markup is dropped and the ends are trimmed.
    return text == null ? "" : Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT).toString().trim();
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal answers hash alike.
    return Objects.hash(super.hashCode(), flashcard_id, text, rationale, correct, correct_order,
            navigation_item_id, matrix_grid_correct, position);
  }

  public boolean isExpanded() {
    return expanded;
  }

  public boolean isHidden() {
    return hidden;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @NonNull
  @Override
  public String toString() {
    return "AnswerAsset{id=" + id + ", text=" + text + ", correct=" + correct + ", selected=" + selected + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The BaseAsset part goes first, matching the super(in) call that opens the Parcel
    // constructor.
    super.writeToParcel(dest, flags);

    dest.writeInt(flashcard_id);
    dest.writeString(text);
    dest.writeString(rationale);
    dest.writeInt(correct ? 1 : 0);
    dest.writeInt(correct_order);
    dest.writeInt(navigation_item_id);
    writeBooleanList(dest, matrix_grid_correct);
    dest.writeInt(position);
    // On-screen state follows the stored fields, the order in which the Parcel constructor reads
    // it back.
    dest.writeInt(selected ? 1 : 0);
    dest.writeInt(hidden ? 1 : 0);
    dest.writeInt(expanded ? 1 : 0);
    writeBooleanList(dest, matrixGridSelected);
    writeBooleanList(dest, matrixGridHidden);
  }
}
