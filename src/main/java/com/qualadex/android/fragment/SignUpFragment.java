/*
 * Builds the sign-up screen and sends the entered first name, email and password to the hosting
 * UserAccountActivity. onCreate reads bSkipWelcomeScreen, and that flag then picks the layout in
 * onCreateView and the title, subtitle and log-in wiring in onViewCreated, so the three must run
 * in that order. The first-name field is inflated from a ViewStub, and a TextWatcher records its
 * validity in mFirstNameState. Each edit calls enableAllButtons, which combines that state with
 * the base class's email and password states to enable the action button. Guest accounts get no
 * password field and no third-party buttons, and they sign up with an empty password.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The fragment displayed when a user is attempting to
 * sign up for a new account with the app.
 */
public class SignUpFragment extends BaseUserAccountFragment {

    /**
     * Set once in onCreate; it selects both the layout resource and which branch of onViewCreated
     * fills the header.
     */
    private boolean bSkipWelcomeScreen;

    /**
     * Starts EMPTY so the action button stays disabled until the typed name matches the allowed
     * pattern.
     */
    private InputFieldState mFirstNameState = InputFieldState.EMPTY;

    private TextInputEditText mFirstNameInput;

    /**
     * Returns a new instance of this fragment.
     * @param navigationItemAsset NavigationItemAsset for the currently selected nav item.
     * @return The new instance of this fragment.
     */
    public static SignUpFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        SignUpFragment fragment = new SignUpFragment();

        // Save extras
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void enableAllButtons(boolean enabled) {
        super.enableAllButtons(enabled);
        // Guests need only a valid first name and email. Other users also need a non-empty
        // password here, even a too-short one; its validity is checked only on click. For example,
        // a non-guest with a valid name and email and the password "abc" (not EMPTY) gets an
        // enabled button.
        boolean isActionButtonEnabled = false;
        if (UserUtils.isGuestAccount(mContext)) {
            if (enabled && mFirstNameState == InputFieldState.VALID && mEmailState == InputFieldState.VALID) {
                isActionButtonEnabled = true;
            }
            setActionButtonEnabled(isActionButtonEnabled);
        } else {
            if (enabled && mFirstNameState == InputFieldState.VALID && mEmailState == InputFieldState.VALID
                    && mPasswordState != InputFieldState.EMPTY) {
                isActionButtonEnabled = true;
            }
            setActionButtonEnabled(isActionButtonEnabled);
        }
    }

    @Override
    void onActionButtonClick() {
        // Guests sign up with an empty password string. A non-guest whose password is non-empty
        // but not VALID gets the password error instead of a sign-up call, and
        // super.onActionButtonClick is skipped.
        if (UserUtils.isGuestAccount(mContext)) {
            super.onActionButtonClick();
            ((UserAccountActivity) mContext)
                    .signUp(getFieldText(mFirstNameInput), getFieldText(mEmailInput), "");
        } else if (mPasswordState == InputFieldState.VALID) {
            super.onActionButtonClick();
            ((UserAccountActivity) mContext).
                    signUp(getFieldText(mFirstNameInput), getFieldText(mEmailInput), getFieldText(mPasswordInput));
        } else {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        super.onClick(view);
        switch (view.getId()) {
            case R.id.create_account:
                onActionButtonClick();
                break;
            case R.id.log_in:
                Analytics analytics = Analytics.getInstance();
                analytics.trackEvent(R.string.event_tapped_i_have_account_from_welcome);

                // Navigate to the Log In screen
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                // A new NavigationItemAsset is built from the current one and given a user-action
                // extra before being handed to setFragment to show the log-in screen.
                navigationItemAsset.getExtraBundle().putInt("key_user_action", 100);
                setFragment(navigationItemAsset);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before onCreateView, because both view callbacks branch on it.
        bSkipWelcomeScreen = ApptimizeHelper.skipWelcomeScreen(mContext);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(bSkipWelcomeScreen ? R.layout.fragment_sign_up_alt : R.layout.fragment_sign_up, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView titleView = view.findViewById(R.id.title);
        TextView descriptionView = view.findViewById(R.id.subtitle);

        // Only the alternate layout's log-in button gets this fragment as its listener. The
        // standard layout takes its title and subtitle from product variables instead.
        if (bSkipWelcomeScreen) {
            // Get application name
            String productName = App.getInstance(mContext).getProductName();
            titleView.setText(getString(R.string.welcome_to_x, productName));
            descriptionView.setText(getWelcomeScreenTitle(R.string.more_people_prep_with_mastery));

            // Set listener on log in button
            TextView logInButton = view.findViewById(R.id.log_in);
            logInButton.setText(getLogInInsteadText());
            logInButton.setOnClickListener(this);
        } else {
            String title = getString(R.string.sign_up_title);
            String description = getString(R.string.sign_up_screen_subtitle);

            // Each text comes from a product variable whose key is a string resource, with a
            // resource default when it is unset. The result is parsed as HTML.
            String titleText = AssetHelper
                    .loadProductVar(mContext, title, getString(R.string.ready_to_tailor_your_learning));
            String descriptionText = AssetHelper.loadProductVar(mContext, description, getString(R.string.create_your_free_account_to_get_started));
            titleView.setText(Html.fromHtml(titleText, Html.FROM_HTML_MODE_COMPACT));
            descriptionView.setText(Html.fromHtml(descriptionText, Html.FROM_HTML_MODE_COMPACT));

            // The tangram graphic is hidden if either the alternate welcome screen is active or
            // the product variable asks for it (default false).
            if (ApptimizeHelper.useAlternateWelcomeScreen(mContext)
                    || AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
                view.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
            }
        }

        // Inflate input holder
        TextInputLayout firstNameHolder = (TextInputLayout) ((ViewStub) view
                .findViewById(R.id.first_name_holder)).inflate();
        // The ViewStub is replaced by its inflated layout on the freshly created view, so the
        // field is looked up in the returned holder.
        mFirstNameInput = firstNameHolder.findViewById(R.id.first_name);

        // Set IME options for first name displayed keyboard
        mFirstNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Add TextWatcher for first name
        mFirstNameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
                InputFieldState newState;
                if (TextUtils.isEmpty(text)) {
                    newState = InputFieldState.EMPTY;
                } else {
                    // Only letters, whitespace, periods, commas, apostrophes and hyphens are allowed
                    String regex = "^[A-Za-z\\s.,'-]+$";
                    // For example, "Mary-Jo O'Neil" is VALID, while "Anne2" is INVALID because of
                    // the digit. The new state is stored, and then enableAllButtons(true)
                    // recomputes the button.
                    newState = text.toString().matches(regex)
                            ? InputFieldState.VALID : InputFieldState.INVALID;
                }

                // Set state
                mFirstNameState = newState;

                // Update enabled/error status of fields/buttons
                enableAllButtons(true);
            }

            public void afterTextChanged(Editable editable) {
            }
        });

        // Add focus change listener for first name watcher
        mFirstNameInput.setOnFocusChangeListener((focusedView, hasFocus) -> {
            // Errors appear only when the field loses focus while EMPTY or INVALID. Gaining focus,
            // or leaving with a VALID name, goes through setFieldFocused instead.
            if (!hasFocus && mFirstNameState == InputFieldState.EMPTY) {
                setFieldError(firstNameHolder, mErrorFieldRequired);
            } else if (!hasFocus && mFirstNameState == InputFieldState.INVALID) {
                setFieldError(firstNameHolder, mErrorFirstNameInvalid);
            } else {
                setFieldFocused(firstNameHolder, mFirstNameInput, hasFocus);
            }
        });

        setupEmailInput(EditorInfo.IME_ACTION_NEXT);

        // Setup password input if we aren't logged in anonymously
        if (!UserUtils.isGuestAccount(mContext)) {
            setupPasswordInput();
            mPasswordInputHolder.setHint(getString(R.string.password_8_characters));
        }

        setupActionButton(R.id.create_account);

        // The same guest check as in enableAllButtons and onActionButtonClick, so guests never see
        // third-party sign-up.
        if (UserUtils.isGuestAccount(mContext)) {
            // Hide 3rd party sign up buttons
            View thirdPartyLoginHolder = mView.findViewById(R.id.third_party_login_holder);
            thirdPartyLoginHolder.setVisibility(View.GONE);
        } else {
            setupThirdPartyLoginButtons(R.string.sign_up_with_facebook, R.string.sign_up_with_google);
        }

        setupTermsOfUse();
    }

}
