package com.qualadex.android.activity;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.fragment.BaseUserAccountFragment;
import com.qualadex.android.fragment.ImportantDatesFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.user.UserRegistration;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUtils;

import java.util.Collections;

/**
 * Hosts the account screens ("user_account", chosen by "key_user_action") and the important-dates
 * onboarding ("exam_date", "grad_date", "grad_status"). Started by the splash for request 71, it
 * answers with a result code once the user is signed in (201) or signed up (202).
 */
public class UserAccountActivity extends ViewActivity {

    private static final String KEY_USER_ACTION = "key_user_action";

    @Nullable
    @Override
    protected Fragment createFragment() {
        // Admin login (107) has no screen of its own in FragmentFactory; it signs in like the
        // sign-in screen does.
        if (mNavigationItemAsset.getExtraBundle().getInt(KEY_USER_ACTION) == 107) {
            final NavigationItemAsset signInNavigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
            signInNavigationItemAsset.getExtraBundle().putInt(KEY_USER_ACTION, 100);
            return FragmentFactory.getFragment(signInNavigationItemAsset);
        }
        return super.createFragment();
    }

    /**
     * Back on an important-dates screen goes on as its Skip does, so "grad_status", whose result
     * the splash does not wait for, still goes home.
     */
    @Override
    public void onBackPressed() {
        final Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof ImportantDatesFragment) {
            ((ImportantDatesFragment) fragment).done(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Signs the user in with an email and password. The tokens stay unused: the third-party
     * sign-in services are only stand-ins that sign nobody in.
     */
    public void signIn(@Nullable String email,
                       @Nullable String password,
                       @Nullable String facebookAuthenticationToken,
                       @Nullable String googleAuthenticationToken,
                       @Nullable String adminLoginToken,
                       boolean isNewUser) {
        Debug.v("email: %s", email);
        final JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        send(NetworkClient.Method.POST, NetworkClient.API_URL + "sessions", body.toString(), isNewUser ? 202 : 201);
    }

    /**
     * Registers a new account; a guest, who sends an empty password, names the guest account.
     */
    public void signUp(@Nullable String firstName, @Nullable String email, @Nullable String password) {
        Debug.v("email: %s", email);
        final String body = new UserRegistration(firstName, email, password).toString();
        if (UserUtils.isGuestAccount(mContext)) {
            final UserAsset guest = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
            send(NetworkClient.Method.PUT, SyncUtils.getApiUrl(UserAsset.class, guest), body, 202);
        } else {
            send(NetworkClient.Method.POST, SyncUtils.getApiUrl(UserRegistration.class, null), body, 202);
        }
    }

    /**
     * Asks the backend to send the account a link to reset its password.
     */
    public void resetPassword(@NonNull String email) {
        final JsonObject body = new JsonObject();
        body.addProperty("email", email);
        send(NetworkClient.Method.POST, NetworkClient.API_URL + "passwords", body.toString(), 0);
    }

    /**
     * Gives the signed-in user a new password.
     */
    public void updatePassword(@NonNull String password) {
        final UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        send(NetworkClient.Method.PUT, SyncUtils.getApiUrl(UserAsset.class, userAsset),
                new UserRegistration(null, null, password).toString(), RESULT_OK);
    }

    /**
     * Runs the request off the main thread. With a result code, the user in the answer is stored
     * and made active and the screen finishes with that code; a failure shows the backend's error.
     */
    private void send(@NonNull NetworkClient.Method method, @NonNull String url, @NonNull String body, int resultCode) {
        new Thread(() -> {
            final Response response = new NetworkClient.Builder(mContext)
                    .setMethod(method)
                    .setUrl(url)
                    .setRequestBody(body)
                    .buildAndRunSynchronously();
            final UserAsset userAsset = response.successful && resultCode != 0
                    ? AssetFactory.createAssetFromResponse(UserAsset.class, response.content) : null;
            if (userAsset != null) {
                SyncUtils.store(mContext, Collections.singletonList(userAsset));
                UserHelper.setActiveUser(mContext, userAsset.getId());
            }
            runOnUiThread(() -> {
                if (userAsset != null) {
                    setResult(resultCode);
                    finish();
                    return;
                }
                Toast.makeText(mContext, response.successful ? getString(R.string.reset_password_sent) : getError(response),
                        Toast.LENGTH_LONG).show();
                // The screen disabled its buttons when the action started.
                final Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
                if (fragment instanceof BaseUserAccountFragment) {
                    ((BaseUserAccountFragment) fragment).enableAllButtons(true);
                }
            });
        }).start();
    }

    @NonNull
    private String getError(@NonNull Response response) {
        try {
            return JsonParser.parseString(response.content).getAsJsonObject().get("error").getAsString();
        } catch (RuntimeException e) {
            return getString(R.string.error_no_server);
        }
    }
}
