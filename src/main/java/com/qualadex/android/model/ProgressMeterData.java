package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * The progress of a study pager: the current index, each card's tag status and each card's
 * result (correct or incorrect), plus the counts carried over from earlier rounds of the same deck
 * (the "completed" counts), which count only when completedAll is set.
 */
public class ProgressMeterData implements Parcelable {
  public static final Parcelable.Creator<ProgressMeterData> CREATOR = new Parcelable.Creator<ProgressMeterData>() {
    @Override
    public ProgressMeterData createFromParcel(Parcel in) {
      return new ProgressMeterData(in);
    }

    @Override
    public ProgressMeterData[] newArray(int size) {
      return new ProgressMeterData[size];
    }
  };

  private static final int RESULT_NONE = -1;
  private static final int RESULT_INCORRECT = 0;
  private static final int RESULT_CORRECT = 1;

  private int index;
  private final int completedGreen;
  private final int completedYellow;
  private final int completedRed;
  private final int completedCorrect;
  private final int completedIncorrect;
  private final boolean completedAll;
  private final int greenStatus;
  private final int yellowStatus;
  private final int redStatus;
  private final int[] statuses;
  private final int[] results;

  /**
   * @param total         the number of cards.
   * @param defaultStatus the flashcard status every card starts with, unless statuses says
   *                      otherwise.
   * @param statuses      the cards' statuses to start with, or null.
   */
  public ProgressMeterData(@NonNull Context context, int total, int completedGreen, int completedYellow,
                           int completedRed, int completedCorrect, int completedIncorrect, boolean completedAll,
                           int defaultStatus, @Nullable int[] statuses) {
    this.completedGreen = completedGreen;
    this.completedYellow = completedYellow;
    this.completedRed = completedRed;
    this.completedCorrect = completedCorrect;
    this.completedIncorrect = completedIncorrect;
    this.completedAll = completedAll;

    FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);
    greenStatus = flashcardStatus.green;
    yellowStatus = flashcardStatus.yellow;
    redStatus = flashcardStatus.red;

    this.statuses = new int[Math.max(total, 0)];
    Arrays.fill(this.statuses, defaultStatus);
    if (statuses != null) {
      System.arraycopy(statuses, 0, this.statuses, 0, Math.min(statuses.length, this.statuses.length));
    }
    results = new int[this.statuses.length];
    Arrays.fill(results, RESULT_NONE);
  }

  protected ProgressMeterData(Parcel in) {
    index = in.readInt();
    completedGreen = in.readInt();
    completedYellow = in.readInt();
    completedRed = in.readInt();
    completedCorrect = in.readInt();
    completedIncorrect = in.readInt();
    completedAll = in.readInt() == 1;
    greenStatus = in.readInt();
    yellowStatus = in.readInt();
    redStatus = in.readInt();
    statuses = in.createIntArray();
    results = in.createIntArray();
  }

  private int count(int[] values, int value) {
    int count = 0;
    for (int v : values) {
      if (v == value) {
        count++;
      }
    }
    return count;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public int getCompletedCorrect() {
    return completedCorrect;
  }

  public int getCompletedGreen() {
    return completedGreen;
  }

  public int getCompletedIncorrect() {
    return completedIncorrect;
  }

  public int getCompletedRed() {
    return completedRed;
  }

  public int getCompletedYellow() {
    return completedYellow;
  }

  /**
   * @return the number of cards answered correctly in this round.
   */
  public int getCorrect() {
    return count(results, RESULT_CORRECT);
  }

  /**
   * @return the number of cards tagged green in this round.
   */
  public int getGreen() {
    return count(statuses, greenStatus);
  }

  public int getIncorrect() {
    return count(results, RESULT_INCORRECT);
  }

  public int getIndex() {
    return index;
  }

  public int getRed() {
    return count(statuses, redStatus);
  }

  public int getYellow() {
    return count(statuses, yellowStatus);
  }

  public boolean isCompletedAll() {
    return completedAll;
  }

  /**
   * Records the result of the card at index; an index outside the deck is ignored.
   */
  public void setCorrect(int index, boolean correct) {
    if (index >= 0 && index < results.length) {
      results[index] = correct ? RESULT_CORRECT : RESULT_INCORRECT;
    }
  }

  public void setIndex(int index) {
    this.index = index;
  }

  /**
   * Records the flashcard status the card at index was tagged with; an index outside the deck is
   * ignored.
   */
  public void setStatus(@NonNull Context context, int index, int statusId) {
    if (index >= 0 && index < statuses.length) {
      statuses[index] = statusId;
    }
  }

  @NonNull
  @Override
  public String toString() {
    return "ProgressMeterData{index=" + index + ", total=" + statuses.length + ", green=" + getGreen()
            + ", yellow=" + getYellow() + ", red=" + getRed() + ", correct=" + getCorrect()
            + ", incorrect=" + getIncorrect() + ", completedAll=" + completedAll + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(index);
    dest.writeInt(completedGreen);
    dest.writeInt(completedYellow);
    dest.writeInt(completedRed);
    dest.writeInt(completedCorrect);
    dest.writeInt(completedIncorrect);
    dest.writeInt(completedAll ? 1 : 0);
    dest.writeInt(greenStatus);
    dest.writeInt(yellowStatus);
    dest.writeInt(redStatus);
    dest.writeIntArray(statuses);
    dest.writeIntArray(results);
  }
}
