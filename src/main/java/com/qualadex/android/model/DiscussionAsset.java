package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment in the discussion of a flashcard, with its replies. Discussions are read from the
 * backend and not stored. isExpanded says whether the replies are shown.
 */
@Api(path = "discussions")
public class DiscussionAsset {
  @Expose
  private int id;

  @Expose
  private String user_name;

  /**
   * The comment as HTML.
   */
  @Expose
  private String content;

  @Expose
  public List<DiscussionAsset> replies = new ArrayList<>();

  public boolean isExpanded;

  public String getContent() {
    return content;
  }

  public int getId() {
    return id;
  }

  public String getUserName() {
    return user_name;
  }

  @NonNull
  @Override
  public String toString() {
    return "DiscussionAsset{id=" + id + ", userName=" + user_name + ", replies=" + (replies == null ? 0 : replies.size()) + "}";
  }
}
