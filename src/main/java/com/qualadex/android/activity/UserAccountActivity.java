package com.qualadex.android.activity;

import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.BaseUserAccountFragment;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Hosts the account screens ("user_account", chosen by "key_user_action") and the important-dates
 * onboarding ("exam_date", "grad_date", "grad_status"). Started by the splash for request 71, it
 * answers with a result code once the user is signed in or signed up.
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
     * Signs the user in with an email and password, or with one of the tokens.
     * Signing in needs the backend, which this form of the app does not reach yet: the screen says
     * so and stays open.
     */
    public void signIn(@Nullable String email,
                       @Nullable String password,
                       @Nullable String facebookAuthenticationToken,
                       @Nullable String googleAuthenticationToken,
                       @Nullable String adminLoginToken,
                       boolean isNewUser) {
        Debug.v("email: %s", email);
        showNotAvailable();
    }

    /**
     * Registers a new account; guests send an empty password.
     * Like signIn, this needs the backend: the screen says so and stays open.
     */
    public void signUp(@Nullable String firstName, @Nullable String email, @Nullable String password) {
        Debug.v("email: %s", email);
        showNotAvailable();
    }

    private void showNotAvailable() {
        Toast.makeText(mContext, R.string.not_available, Toast.LENGTH_LONG).show();

        // The screen disabled its buttons when the action started.
        final Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof BaseUserAccountFragment) {
            ((BaseUserAccountFragment) fragment).enableAllButtons(true);
        }
    }
}
