package com.qualadex.android.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An asset the description screen can show: an attachment or a deck, with its content source
 * (credit) and view statistics loaded separately.
 */
public interface AssetDescription extends Parcelable {
  @Nullable
  AssetViewAsset getAssetViewAsset();

  @Nullable
  ContentSourceAsset getContentSourceAsset();

  int getContentSourceId();

  @Nullable
  String getDescription();

  String getDisplayTitle();

  int getId();

  /**
   * @return "Attachment" or "Deck".
   */
  @NonNull
  String getType();

  void setAssetViewAsset(@Nullable AssetViewAsset assetViewAsset);

  void setContentSourceAsset(@Nullable ContentSourceAsset contentSourceAsset);
}
