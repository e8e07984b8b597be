package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Both annotations below use SOURCE retention. The allowed strings are checked only by lint at
 * build time, and any String is accepted at runtime. Values are case-sensitive.
 */
public interface Rateable {
  /**
   * The type of {@link Rateable} object.
   */
  @StringDef({Type.ATTACHMENT, Type.DISCUSSION, Type.TOPIC, Type.V3FLASHCARD})
  @Retention(RetentionPolicy.SOURCE)
  @interface Type {
    public static final String ATTACHMENT = "Attachment";
    public static final String DISCUSSION = "Discussion";
    public static final String TOPIC = "Topic";
    public static final String V3FLASHCARD = "V3Flashcard";
  }

  /**
   * The type of rating for a {@link Rateable} object.
   */
  @StringDef({RatingType.UPDOWN})
  @Retention(RetentionPolicy.SOURCE)
  @interface RatingType {
    public static final String UPDOWN = "updown";
  }

  int getId();

  /**
   * @return {@link Type} of Rateable object
   * @see Type
   */
  String getRateableType();

  /**
   * @return RatingState
   * @see RatingState
   */
  @NonNull
  RatingState getRatingState();

  /**
   * @param ratingState RatingState
   * @see RatingState
   */
  void setRatingState(@NonNull RatingState ratingState);
}
