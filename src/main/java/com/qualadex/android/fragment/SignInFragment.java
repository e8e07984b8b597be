/*
 * Sign-in screen with email and password fields, optional Facebook and Google buttons, a sign-up
 * link and a forgot-password link. onCreate reads bSkipWelcomeScreen from ApptimizeHelper.
 * onCreateView then uses it to pick between two layouts, and onViewCreated uses it to pick which
 * extras to set up. Tapping log in leads to onActionButtonClick and then to
 * UserAccountActivity.signIn. Sign up and forgot password each open a new screen through
 * setFragment, using a copy of the navigation item with a different "key_user_action" value.
 * enableAllButtons enables the log in button only while the field states allow a sign-in.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

public class SignInFragment extends BaseUserAccountFragment {

    /**
     * Puts the navigation item into the arguments under "key_navigation_item_asset".
     */
    public static SignInFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        final SignInFragment signInFragment = new SignInFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        signInFragment.setArguments(arguments);
        return signInFragment;
    }

    //Apptimize.
    private boolean bSkipWelcomeScreen;

    // Views
    private TextView mSignUpButton;
    /**
     * mSignUpButton is assigned only when signups are enabled, so it may stay null.
     * mForgotPassword is assigned at the end of onViewCreated in both cases.
     */
    private TextView mForgotPassword;

    @Override
    public void enableAllButtons(boolean enable) {
        super.enableAllButtons(enable);
        // Example: with enable true, a VALID email and any non-EMPTY password state, log in
        // becomes enabled. An INVALID email or an empty password keeps it disabled.
        setActionButtonEnabled(enable && mEmailState == InputFieldState.VALID && mPasswordState != InputFieldState.EMPTY);
        if (mSignUpButton != null) {
            mSignUpButton.setEnabled(enable);
        }
        // No null check here, so this assumes onViewCreated has already run.
        mForgotPassword.setEnabled(enable);
    }

    @Override
    void onActionButtonClick() {
        super.onActionButtonClick();
        //noinspection ConstantConditions
        ((UserAccountActivity)mContext).signIn(getFieldText(mEmailInput), getFieldText(mPasswordInput), null, null, null, false);
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        super.onClick(view);
        final int id = view.getId();
        // Forgot password and sign up each build a new item from the current one and differ only
        // in the "key_user_action" value put in its extra bundle.
        if (id == R.id.forgot_password) {
            NavigationItemAsset forgotPasswordItem = new NavigationItemAsset(mNavigationItemAsset);
            forgotPasswordItem.getExtraBundle().putInt("key_user_action", 103);
            setFragment(forgotPasswordItem);
            Analytics.getInstance().trackEvent(R.string.event_clicked_on_forgot_password);
        } else if (id == R.id.log_in) {
            onActionButtonClick();
        } else if (id == R.id.sign_up) {
            NavigationItemAsset signUpItem = new NavigationItemAsset(mNavigationItemAsset);
            signUpItem.getExtraBundle().putInt("key_user_action", 101);
            setFragment(signUpItem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here so that onCreateView and onViewCreated agree on which layout and which
        // setup path apply.
        bSkipWelcomeScreen = ApptimizeHelper.skipWelcomeScreen(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final int resId = bSkipWelcomeScreen ? R.layout.fragment_sign_in_alt : R.layout.fragment_sign_in;
        mView = inflater.inflate(resId, container, false);
        return mView;
    }

    @Override
    void onPasswordInputFocusChanged(boolean hasFocus) {
        // Leaving an empty password field shows the "required" error. Any other focus change only
        // updates the field's focused styling.
        if (!hasFocus && mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordInputHolder, mErrorFieldRequired);
        } else {
            setFieldFocused(mPasswordInputHolder, mPasswordInput, hasFocus);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The terms-of-use path skips the tangram check entirely; the graphic is looked up only in
        // the regular layout.
        if (bSkipWelcomeScreen) {
            // Apply Terms of Use text links.
            setupTermsOfUse();
        } else {
            // Hide tangram graphic if we're in alternate welcome flow
            // or if the product var "hide_tangram_graphic" is set.
            final boolean bUseAlternateFlow = ApptimizeHelper.useAlternateWelcomeScreen(mContext);
            // The graphic is hidden if any of three flags is true: the alternate welcome flow,
            // skip welcome, or the "hide_tangram_graphic" product var (default false).
            final boolean bHideTangramGraphic = bUseAlternateFlow || ApptimizeHelper.skipWelcomeScreen(mContext);
            if (bHideTangramGraphic || AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
                view.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
            }
        }

        // Init fields
        setupEmailInput(EditorInfo.IME_ACTION_NEXT);
        setupPasswordInput();
        setupActionButton(R.id.log_in);

        final TextView titleTextView = view.findViewById(R.id.title);

        // Check for disabled signups.
        final boolean disableSignups = AssetHelper.loadProductVar(mContext, getString(R.string.signup_disabled), false);
        // With signups disabled, the title shows the sign_in_screen_detail product var (default
        // ""). Welcome text, email prefill, third-party buttons and the sign-up link are then
        // never set up.
        if(disableSignups) {
            final String signInScreenDetail = AssetHelper.loadProductVar(mContext, getString(R.string.sign_in_screen_detail), "");
            titleTextView.setText(signInScreenDetail);
        } else {
            // Welcome message, with the user's first name if known.
            String welcomeMessage = getString(R.string.welcome_back);
            // Loads the active user's stored record; when there is none, the generic welcome text
            // is kept and nothing is prefilled.
            final UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
            if(userAsset != null) {
                if(!TextUtils.isEmpty(userAsset.getFirstName())) {
                    welcomeMessage = getString(R.string.welcome_back_x, userAsset.getFirstName());
                }

                // Prefill email for accounts using email authentication.
                // Note that we cannot prefill email for Google and Facebook logins because given
                // email could be primary Google or Facebook email (it may not match with the account email).
                if (!TextUtils.isEmpty(userAsset.getEmail()) && TextUtils.isEmpty(userAsset.getFacebookAuthenticationToken()) && TextUtils.isEmpty(userAsset.getGoogleAuthenticationToken())) {
                    setEmailInputValue(userAsset.getEmail());
                }
            }

            titleTextView.setText(welcomeMessage);

            // Hide all login buttons if we are in Guest account.
            if (UserUtils.isGuestAccount(mContext)) {
                // Guest accounts see no third-party login buttons.
                mView.findViewById(R.id.third_party_login_holder).setVisibility(View.GONE);
            } else {
                setupThirdPartyLoginButtons(R.string.log_in_with_facebook, R.string.log_in_with_google);
            }

            // Show "Sign Up" button.
            mSignUpButton = view.findViewById(R.id.sign_up);
            // Guest accounts also get no sign-up link; other accounts get a visible link wired to
            // onClick.
            if (UserUtils.isGuestAccount(mContext)) {
                mSignUpButton.setVisibility(View.GONE);
            } else {
                mSignUpButton.setOnClickListener(this);
                mSignUpButton.setVisibility(View.VISIBLE);
            }

            // Sign up variant for Apptimize flow
            if (bSkipWelcomeScreen) {
                // Builds "don't have an account" text followed by the HTML sign_up_bold text, with
                // the floater_two colour spanning the whole sign-up part.
                Spanned signUpText = Html.fromHtml(getString(R.string.sign_up_bold), Html.FROM_HTML_MODE_COMPACT);
                SpannableString spannableString = new SpannableString(signUpText);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.floater_two)), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                String text = getString(R.string.dont_have_account);
                mSignUpButton.setText(TextUtils.concat(text, spannableString));
            }
        }

        // Show "Forgot password?" button.
        mForgotPassword = view.findViewById(R.id.forgot_password);
        // Wired on both the disabled-signup and regular paths, so the link works in every layout.
        mForgotPassword.setOnClickListener(this);
    }

}
