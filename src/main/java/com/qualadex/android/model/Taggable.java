/*
 * Declares the tag-id access an asset needs and builds the shared query projection for tagged
 * assets.
 */
package com.qualadex.android.model;

import com.qualadex.android.Utils;

public interface Taggable {
  /**
   * Prepends the two tags_assets columns to the card projections of attachments, topics and decks
   * for the given table.
   */
  static String[] getProjection(String referencedObjectTableName) {
    return Utils.mergeStringArrays(new String[]{"tags_assets.asset_type", "tags_assets.asset_title"},
            AttachmentAsset.getCardsProjection(referencedObjectTableName),
            TopicAsset.getCardsProjection(referencedObjectTableName),
            DeckAsset.getCardsProjection(referencedObjectTableName));
  }

  int[] getTagIds();

  void setTagIds(int[] tagIds);

  String getType();
}
