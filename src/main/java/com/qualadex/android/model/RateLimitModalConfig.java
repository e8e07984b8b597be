package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * Texts of the out-of-credits dialog, read from a product variable's JSON.
 */
public class RateLimitModalConfig {
  @Expose
  public String title;

  @Expose
  public String subtitle;

  @Expose
  public String button_positive;

  @Expose
  public String button_negative;
}
