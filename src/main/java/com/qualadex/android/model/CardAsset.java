/*
 * Maps a card's deck id, referenced asset id and type, and position into ContentValues for
 * BaseAsset's sync-adapter insert into the Cards content URI. It has no Cursor or Parcel
 * constructor, and the inherited writeToParcel writes only the id.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A deck's card: the attachment, topic or deck it names, at its position.
 */
@Api(path = "cards")
public class CardAsset extends BaseAsset {
  @Expose
  private int deck_id;

  @Expose
  private int asset_id;

  @Expose
  private String asset_type;

  @Expose
  private int position;

  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    contentValues.put("deck_id", deck_id);
    contentValues.put("asset_id", asset_id);
    contentValues.put("asset_type", asset_type);
    contentValues.put("position", position);
    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.Cards.CONTENT_URI;
  }
}
