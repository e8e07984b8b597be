/*
 * Defines the fixed set of widget type strings as a source-only StringDef annotation. String
 * parameters, fields or return values annotated with WidgetType are then checked by lint against
 * these constants, without any runtime enum object.
 */
package com.qualadex.android.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Every constant declared below must also be listed here, or lint rejects it at annotated sites;
 * RetentionPolicy.SOURCE means the annotation is gone after compilation, so nothing is enforced at
 * runtime.
 */
@StringDef({WidgetType.BLOCK, WidgetType.CAROUSEL, WidgetType.CATALOG, WidgetType.CHECKLIST,
        WidgetType.COUNTDOWN, WidgetType.CUSTOM_QUIZ, WidgetType.DIRECTORY, WidgetType.MEDIA_LIBRARY,
        WidgetType.MESSAGES_MARQUEE, WidgetType.POSSIBILITY_OF_PASSING,
        WidgetType.QUESTION_OF_THE_DAY, WidgetType.RATE_LIMIT, WidgetType.RECOMMENDED_QUEUE,
        WidgetType.REFERENCE, WidgetType.RESUME, WidgetType.SEARCH, WidgetType.SHOWCASE,
        WidgetType.SOCIAL_PROOF, WidgetType.TEST_PREP, WidgetType.TILES, WidgetType.TODAY,
        WidgetType.UPGRADE})
@Retention(RetentionPolicy.SOURCE)
public @interface WidgetType {
  // Values are lowercase snake_case strings, and anything compared against them must match
  // exactly, with no case folding.
  public static final String BLOCK = "block";
  public static final String CAROUSEL = "carousel";
  public static final String CATALOG = "catalog";
  public static final String CHECKLIST = "checklist";
  public static final String COUNTDOWN = "countdown";
  public static final String CUSTOM_QUIZ = "custom_quiz";
  public static final String DIRECTORY = "directory";
  public static final String MEDIA_LIBRARY = "media_library";
  public static final String MESSAGES_MARQUEE = "messages_marquee";
  public static final String POSSIBILITY_OF_PASSING = "possibility_of_passing";
  public static final String QUESTION_OF_THE_DAY = "question_of_the_day";
  public static final String RATE_LIMIT = "rate_limit";
  public static final String RECOMMENDED_QUEUE = "recommended_queue";
  public static final String REFERENCE = "reference";
  public static final String RESUME = "resume";
  public static final String SEARCH = "search";
  public static final String SHOWCASE = "showcase";
  public static final String SOCIAL_PROOF = "social_proof";
  public static final String TEST_PREP = "test_prep";
  public static final String TILES = "tiles";
  public static final String TODAY = "today";
  public static final String UPGRADE = "upgrade";
}
