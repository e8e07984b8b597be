package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The ids of the flashcard statuses: a card is unanswered until the user tags it red, yellow or
 * green. The ids come from the flashcard_statuses table, matched by name; a status missing there
 * keeps its default id.
 */
public class FlashcardStatus {
  private static final String[] PROJECTION = new String[]{"flashcard_statuses.id", "flashcard_statuses.name"};

  private static FlashcardStatus sInstance;

  public int unanswered = 1;
  public int red = 2;
  public int yellow = 3;
  public int green = 4;

  private FlashcardStatus(@NonNull Context context) {
    try (Cursor cursor = context.getContentResolver().query(DatabaseContract.FlashcardStatuses.CONTENT_URI,
            PROJECTION, null, null, null)) {
      if (cursor == null) {
        return;
      }
      int idIndex = cursor.getColumnIndex("id");
      int nameIndex = cursor.getColumnIndex("name");
      while (cursor.moveToNext()) {
        int id = cursor.getInt(idIndex);
        String name = cursor.getString(nameIndex);
        if ("Unanswered".equalsIgnoreCase(name)) {
          unanswered = id;
        } else if ("Red".equalsIgnoreCase(name)) {
          red = id;
        } else if ("Yellow".equalsIgnoreCase(name)) {
          yellow = id;
        } else if ("Green".equalsIgnoreCase(name)) {
          green = id;
        }
      }
    }
    Debug.v("unanswered: %d, red: %d, yellow: %d, green: %d", unanswered, red, yellow, green);
  }

  /**
   * Drops the loaded ids, so the next getInstance reads the table again.
   */
  public static synchronized void destroy() {
    sInstance = null;
  }

  @NonNull
  public static synchronized FlashcardStatus getInstance(@NonNull Context context) {
    if (sInstance == null) {
      sInstance = new FlashcardStatus(context);
    }
    return sInstance;
  }
}
