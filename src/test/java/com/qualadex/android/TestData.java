package com.qualadex.android;

import android.content.ContentValues;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

/**
 * Stores a row through the app's provider as the sync does: numbers as numbers, the rest as text.
 */
public final class TestData {
    private TestData() {
    }

    public static void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Number) {
                values.put((String) pairs[i], ((Number) pairs[i + 1]).longValue());
            } else {
                values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }
}
