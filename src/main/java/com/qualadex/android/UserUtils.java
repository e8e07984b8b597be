package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.model.UserAsset;

/**
 * Helpers about the kind of user that is signed in.
 */
public final class UserUtils {

    /** Guest accounts are registered with an email at this domain (see SplashActivityLoader). */
    private static final String GUEST_EMAIL_DOMAIN = "@guest.example";

    private UserUtils() {
    }

    /**
     * @return true when the active user is an automatically created guest account
     */
    public static boolean isGuestAccount(@NonNull Context context) {
        final UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        return userAsset != null && userAsset.getEmail() != null && userAsset.getEmail().endsWith(GUEST_EMAIL_DOMAIN);
    }

    /**
     * Brings the signed-in user back after the app's data was reset. In this form there is
     * nothing kept outside the database, so it only logs.
     */
    public static void restoreUserForAppReset(@NonNull Context context) {
        Debug.v();
    }
}
