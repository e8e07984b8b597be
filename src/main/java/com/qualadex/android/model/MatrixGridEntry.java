package com.qualadex.android.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells the user selected in a matrix grid question. Its text form has one group per row,
 * "answerId:column,column", groups separated by ";", e.g. "5:0;6:1,2;7:" for a row with no
 * selection. Columns count from 0.
 */
public class MatrixGridEntry {
  private final String rawAnswerData;

  public MatrixGridEntry(@NonNull List<AnswerAsset> answers) {
    StringBuilder builder = new StringBuilder();
    for (int row = 0; row < answers.size(); row++) {
      AnswerAsset answer = answers.get(row);
      if (row > 0) {
        builder.append(';');
      }
      builder.append(answer.getId()).append(':');

      ArrayList<Boolean> selected = answer.getMatrixGridSelected();
      if (selected != null) {
        boolean first = true;
        for (int column = 0; column < selected.size(); column++) {
          if (Boolean.TRUE.equals(selected.get(column))) {
            if (!first) {
              builder.append(',');
            }
            builder.append(column);
            first = false;
          }
        }
      }
    }
    rawAnswerData = builder.toString();
  }

  @NonNull
  @Override
  public String toString() {
    return rawAnswerData;
  }
}
