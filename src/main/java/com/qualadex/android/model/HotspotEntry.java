package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A point the user placed on a hotspot image, in image pixels. Its text form "x,y" is what the
 * flashcard state stores as raw answer data.
 */
public class HotspotEntry {
  private final int x;
  private final int y;

  public HotspotEntry(int x, int y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Parses the "x,y" form written by toString.
   *
   * @return the entry, or null when the text is empty or not in that form.
   */
  @Nullable
  static HotspotEntry fromString(@Nullable String rawAnswerData) {
    if (rawAnswerData == null) {
      return null;
    }
    String[] parts = rawAnswerData.split(",");
    if (parts.length != 2) {
      return null;
    }
    try {
      return new HotspotEntry(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  /**
   * @return whether the point lies in the hotspot's target rectangle, edges included.
   */
  public boolean isAnsweredCorrectly(@NonNull HotspotAsset hotspotAsset) {
    return x >= hotspotAsset.getX1() && x <= hotspotAsset.getX2()
            && y >= hotspotAsset.getY1() && y <= hotspotAsset.getY2();
  }

  @NonNull
  @Override
  public String toString() {
    return x + "," + y;
  }
}
