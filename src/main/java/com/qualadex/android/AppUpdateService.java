package com.qualadex.android;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * App update notifications. In this form a tap on the notification is only logged; the splash it
 * opens then starts the app as usual.
 */
public final class AppUpdateService {

    private AppUpdateService() {
    }

    public static void notificationClicked(@NonNull Context context, @NonNull Intent intent) {
        Debug.v("action: %s", intent.getAction());
    }
}
