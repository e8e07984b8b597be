package com.qualadex.android.provider;

import android.net.Uri;

import androidx.annotation.NonNull;

public final class DatabaseContractHelper {
  /**
   * Query parameter set on URIs written by the sync layer, so the provider can tell server data
   * from local edits that still have to be uploaded.
   */
  public static final String PARAMETER_CALLER_IS_SYNC_ADAPTER = "caller_is_sync_adapter";

  private DatabaseContractHelper() {
  }

  /**
   * Prefixes a projection column with DISTINCT. It only works on the first column of a
   * projection; the result column keeps the bare column name, e.g. "id" for "flashcards.id".
   */
  @NonNull
  public static String formatQueryDistinctParameter(@NonNull String column) {
    return "DISTINCT " + column;
  }

  @NonNull
  public static Uri setUriAsCalledFromSyncAdapter(@NonNull Uri uri) {
    return uri.buildUpon()
            .appendQueryParameter(PARAMETER_CALLER_IS_SYNC_ADAPTER, "true")
            .build();
  }
}
