/*
 * Backs every table listed in DatabaseContract with a SQLite table of the same name and columns,
 * found by reflection when the class loads. Queries and writes go straight to SQLite, chosen by
 * the URI's first path segment, and inserts use CONFLICT_REPLACE so a row with an existing id
 * replaces the stored one. Writes to user-state tables whose URI lacks the sync-adapter parameter
 * are also handed, with the affected ids, to SyncUtils.upload.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.UserHelper;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves content://AUTHORITY/&lt;table&gt; for every table of DatabaseContract, one SQLite table each,
 * keyed by id. An insert replaces the row with the same id.
 */
public class DatabaseProvider extends ContentProvider {
  /**
   * Table name to columns, filled once in the static block; it drives both the CREATE statements
   * and the URI check in table(uri).
   */
  private static final Map<String, String[]> TABLES = new HashMap<>();

  static {
    // Each public nested class must have static TABLE and COLUMNS fields, read with a null
    // receiver; otherwise class loading fails with the IllegalStateException.
    for (Class<?> table : DatabaseContract.class.getClasses()) {
      try {
        TABLES.put((String) table.getField("TABLE").get(null), (String[]) table.getField("COLUMNS").get(null));
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  private SQLiteOpenHelper mHelper;

  private static class Helper extends SQLiteOpenHelper {
    Helper(Context context) {
      // Version 1 with an empty onUpgrade, so tables are created only when qualadex.db does not
      // exist yet.
      super(context, "qualadex.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      for (Map.Entry<String, String[]> table : TABLES.entrySet()) {
        // For Apps this builds CREATE TABLE apps (id INTEGER PRIMARY KEY, product_name,
        // purchase_order_type_name); id is then the rowid, so an insert without an id gets a new
        // one.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table.getKey() + " (id INTEGER PRIMARY KEY");
        for (String column : table.getValue()) {
          if (!column.equals("id")) {
            // Ids take INTEGER affinity, so that they match the text selectionArgs.
            sql.append(", ").append(column).append(column.endsWith("_id") ? " INTEGER" : "");
          }
        }
        db.execSQL(sql.append(')').toString());
      }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
  }

  @NonNull
  private static String table(@NonNull Uri uri) {
    final String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
    if (!TABLES.containsKey(table)) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return table;
  }

  @Override
  public boolean onCreate() {
    mHelper = new Helper(getContext());
    return true;
  }

  @Nullable
  @Override
  public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
    return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
  }

  @Nullable
  @Override
  public String getType(@NonNull Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
    // REPLACE removes a stored row with the same id before inserting, which lets a downloaded
    // record overwrite the old one; the result is the row's id, or -1 on failure.
    final long id = mHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    upload(uri, NetworkClient.Method.POST, values, Collections.singletonList(id));
    return id == -1 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
  }

  @Override
  public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
    final SQLiteDatabase db = mHelper.getWritableDatabase();
    // Each insert gets this same database object and so joins the transaction; an exception rolls
    // back every row. The count returned is values.length, not the number of rows stored.
    db.beginTransaction();
    try {
      for (ContentValues value : values) {
        insert(uri, value);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return values.length;
  }

  @Override
  public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    // Ids are read before deleting, since afterwards the selection would match nothing to upload.
    upload(uri, NetworkClient.Method.DELETE, null, ids(uri, selection, selectionArgs));
    return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
  }

  @Override
  public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
           @Nullable String[] selectionArgs) {
    // Ids are gathered first because the new values may change the columns the selection tests, so
    // the same selection after the update could miss those rows.
    final List<Long> ids = ids(uri, selection, selectionArgs);
    final int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    upload(uri, NetworkClient.Method.POST, values, ids);
    return count;
  }

  /**
   * @return whether the write changes the user's state and does not come from the sync
   */
  private static boolean isLocalState(@NonNull Uri uri) {
    // Any value of the parameter, "false" included, marks the write as coming from the sync.
    return uri.getQueryParameter(DatabaseContractHelper.PARAMETER_CALLER_IS_SYNC_ADAPTER) == null && SyncUtils.isState(table(uri));
  }

  /**
   * @return the ids of the rows that a local write of the user's state changes; none for other writes
   */
  @NonNull
  private List<Long> ids(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    final List<Long> ids = new ArrayList<>();
    if (isLocalState(uri)) {
      try (Cursor cursor = query(uri, new String[]{"id"}, selection, selectionArgs, null)) {
        while (cursor.moveToNext()) {
          ids.add(cursor.getLong(0));
        }
      }
    }
    return ids;
  }

  /**
   * Sends a write of the user's state that does not come from the sync to the backend.
   */
  private void upload(@NonNull Uri uri, @NonNull NetworkClient.Method method, @Nullable ContentValues values, @NonNull List<Long> ids) {
    if (isLocalState(uri)) {
      SyncUtils.upload(getContext(), table(uri), method, values, ids);
    }
  }

  /**
   * Answers "active_user" with the active user's id, for the callers that only hold a ContentResolver.
   */
  @Override
  public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
    final Bundle bundle = new Bundle();
    // The method name is not checked: any name is answered with the active user's id under that
    // same key.
    bundle.putInt(method, UserHelper.getActiveUser(getContext()));
    return bundle;
  }
}
