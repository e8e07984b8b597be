package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The app record as a process-wide singleton, read from the apps table on first use. Without a
 * stored row every field keeps its default.
 */
public class App extends AppAsset {
  private static App sInstance;
  private String mAppName;

  private App() {
    // Empty app.
  }

  private App(Cursor cursor) {
    super(cursor);
  }

  /**
   * Drops the loaded record, so the next getInstance reads the table again.
   */
  public static synchronized void destroy() {
    sInstance = null;
  }

  @NonNull
  public static synchronized App getInstance(@NonNull Context context) {
    if (sInstance == null) {
      try (Cursor cursor = context.getContentResolver().query(DatabaseContract.Apps.CONTENT_URI,
              PROJECTION, null, null, null)) {
        sInstance = cursor != null && cursor.moveToFirst() ? new App(cursor) : new App();
      }
      sInstance.mAppName = context.getString(R.string.app_name);
      Debug.v("app: %s", sInstance);
    }
    return sInstance;
  }

  /**
   * @return the stored product name, or the app's own name when none is stored
   */
  @Override
  public String getProductName() {
    return super.getProductName() != null ? super.getProductName() : mAppName;
  }
}
