package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * A user review shown on the splash screen, read from the A/B JSON. Empty fields are not shown;
 * a rating of 0 hides the stars.
 */
public class SplashScreenReviewAsset {
  @Expose
  public String title;

  @Expose
  public String text;

  @Expose
  public String author;

  @Expose
  public String date;

  /**
   * Stars, from 0 to 5.
   */
  @Expose
  public float rating;
}
