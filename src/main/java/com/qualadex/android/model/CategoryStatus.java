/*
 * Resolves the ids of the In Progress and Completed statuses once and hands out one shared
 * instance. getInstance builds it on the first call by scanning every category_statuses row. Later
 * calls return the same object without querying again, whatever Context they pass.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The ids of the category statuses. The ids come from the category_statuses table, matched by
 * name; a status missing there keeps its default id.
 */
public class CategoryStatus {
  private static final String[] PROJECTION = new String[]{"category_statuses.id", "category_statuses.name"};

  private static CategoryStatus sInstance;

  public int inProgress = 1;
  public int completed = 2;

  private CategoryStatus(@NonNull Context context) {
    try (Cursor cursor = context.getContentResolver().query(DatabaseContract.CategoryStatuses.CONTENT_URI,
            PROJECTION, null, null, null)) {
      // With a null cursor both fields keep their defaults. try-with-resources skips closing a
      // null resource and closes the cursor in every other case.
      if (cursor == null) {
        return;
      }
      int idIndex = cursor.getColumnIndex("id");
      int nameIndex = cursor.getColumnIndex("name");
      while (cursor.moveToNext()) {
        int id = cursor.getInt(idIndex);
        String name = cursor.getString(nameIndex);
        // Names match ignoring case. Any other name is skipped, and if two rows match, the later
        // row wins.
        if ("In Progress".equalsIgnoreCase(name)) {
          inProgress = id;
        } else if ("Completed".equalsIgnoreCase(name)) {
          completed = id;
        }
      }
    }
    Debug.v("inProgress: %d, completed: %d", inProgress, completed);
  }

  /**
   * synchronized, so concurrent first calls create only one instance.
   */
  @NonNull
  public static synchronized CategoryStatus getInstance(@NonNull Context context) {
    if (sInstance == null) {
      sInstance = new CategoryStatus(context);
    }
    return sInstance;
  }
}
