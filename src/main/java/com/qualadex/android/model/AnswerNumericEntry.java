package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The expected value of a numeric entry answer, read from the answer's text. "12.5 mg" gives
 * numeric "12.5" and unit "mg"; a fraction "3/4" gives numerator "3" and denominator "4". Parts
 * the text does not have are empty strings.
 */
public class AnswerNumericEntry {
  private String numeric = "";
  private String unit = "";
  private String numerator = "";
  private String denominator = "";

  public AnswerNumericEntry(@Nullable String text) {
    if (text == null) {
      return;
    }
    String value = text.trim();
    int slash = value.indexOf('/');
    if (slash != -1) {
      numerator = value.substring(0, slash).trim();
      denominator = value.substring(slash + 1).trim();
      return;
    }
    int space = value.indexOf(' ');
    if (space != -1) {
      numeric = value.substring(0, space);
      unit = value.substring(space + 1).trim();
    } else {
      numeric = value;
    }
  }

  @NonNull
  public String getDenominator() {
    return denominator;
  }

  @NonNull
  public String getNumerator() {
    return numerator;
  }

  @NonNull
  public String getNumeric() {
    return numeric;
  }

  @NonNull
  public String getUnit() {
    return unit;
  }

  @NonNull
  @Override
  public String toString() {
    return "AnswerNumericEntry{numeric=" + numeric + ", unit=" + unit + ", numerator=" + numerator
            + ", denominator=" + denominator + "}";
  }
}
