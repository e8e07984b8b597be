package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Set-up of the 3-D anatomy viewer. In this form it has nothing to prepare and only logs.
 */
public final class HKHelper {

    private static HKHelper sInstance;

    private HKHelper() {
    }

    @NonNull
    public static synchronized HKHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HKHelper();
        }
        return sInstance;
    }

    public void setup(@NonNull Context context) {
        Debug.v();
    }
}
