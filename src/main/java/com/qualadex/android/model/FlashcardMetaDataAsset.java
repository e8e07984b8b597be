package com.qualadex.android.model;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;
import java.util.List;

/**
 * Community statistics of a flashcard, read from the backend: how many users answered it, how
 * many of them correctly, and the share of users who chose each answer.
 */
@Api(path = "flashcard_meta_data")
public class FlashcardMetaDataAsset {
  @Expose
  public int num_answered;

  @Expose
  public int num_answered_correctly;

  @Expose
  public List<AnswerStat> answer_stats = new ArrayList<>();

  public static class AnswerStat {
    @Expose
    public int answer_id;

    /**
     * From 0 to 100.
     */
    @Expose
    public int percentage;
  }
}
