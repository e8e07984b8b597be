package com.qualadex.android.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * The order the user gave the answers of an ordered response question. Its text form is the
 * answer ids in that order, comma separated, e.g. "12,10,11".
 */
public class OrderedResponseEntry {
  private final int[] orderedAnswerIds;

  public OrderedResponseEntry(@NonNull List<AnswerAsset> answers) {
    orderedAnswerIds = new int[answers.size()];
    for (int i = 0; i < answers.size(); i++) {
      orderedAnswerIds[i] = answers.get(i).getId();
    }
  }

  private OrderedResponseEntry(@NonNull int[] orderedAnswerIds) {
    this.orderedAnswerIds = orderedAnswerIds;
  }

  /**
   * Parses the form written by toString. Empty or unreadable text gives an entry without ids.
   */
  @NonNull
  static OrderedResponseEntry fromString(@Nullable String rawAnswerData) {
    if (TextUtils.isEmpty(rawAnswerData)) {
      return new OrderedResponseEntry(new int[0]);
    }
    String[] parts = rawAnswerData.split(",");
    int[] ids = new int[parts.length];
    try {
      for (int i = 0; i < parts.length; i++) {
        ids[i] = Integer.parseInt(parts[i].trim());
      }
    } catch (NumberFormatException e) {
      return new OrderedResponseEntry(new int[0]);
    }
    return new OrderedResponseEntry(ids);
  }

  @NonNull
  public int[] getOrderedAnswerIds() {
    return orderedAnswerIds;
  }

  @NonNull
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < orderedAnswerIds.length; i++) {
      if (i > 0) {
        builder.append(',');
      }
      builder.append(orderedAnswerIds[i]);
    }
    return builder.toString();
  }
}
