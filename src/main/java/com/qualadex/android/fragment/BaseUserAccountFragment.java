package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;

/**
 * Base of the account screens: the email and password fields with their validation states and
 * errors, the action button, the terms-of-use links and the third-party sign-in buttons.
 */
public abstract class BaseUserAccountFragment extends BaseFragment {

    private static final int PASSWORD_MIN_LENGTH = 8;

    protected InputFieldState mEmailState = InputFieldState.EMPTY;
    protected InputFieldState mPasswordState = InputFieldState.EMPTY;

    protected TextInputLayout mEmailInputHolder;
    protected TextInputEditText mEmailInput;
    /**
     * Null when the screen has no password field (guests signing up).
     */
    protected TextInputLayout mPasswordInputHolder;
    protected TextInputEditText mPasswordInput;

    protected String mErrorFieldRequired;
    protected String mErrorEmailInvalid;
    protected String mErrorFirstNameInvalid;
    protected String mErrorPasswordInvalid;

    private View mActionButton;
    private View mFirstProviderButton;
    private View mSecondProviderButton;

    /**
     * False until the view is set up and restored; field changes before that only update the
     * states, so subclasses never see enableAllButtons while their views are half bound.
     */
    private boolean bViewReady;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mErrorFieldRequired = getString(R.string.error_field_required);
        mErrorEmailInvalid = getString(R.string.error_email_invalid);
        mErrorFirstNameInvalid = getString(R.string.error_first_name_invalid);
        mErrorPasswordInvalid = getString(R.string.error_password_invalid);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The first button state, computed once every view of the subclass exists.
        bViewReady = true;
        enableAllButtons(true);
    }

    @Override
    public void onDestroyView() {
        bViewReady = false;
        super.onDestroyView();
    }

    /**
     * Enables or disables the base's own controls. Subclasses add their buttons and set the action
     * button from the field states.
     */
    public void enableAllButtons(boolean enable) {
        Debug.v("enable: %b", enable);
        if (mEmailInput != null) {
            mEmailInput.setEnabled(enable);
        }
        if (mPasswordInput != null) {
            mPasswordInput.setEnabled(enable);
        }
        if (mFirstProviderButton != null) {
            mFirstProviderButton.setEnabled(enable);
        }
        if (mSecondProviderButton != null) {
            mSecondProviderButton.setEnabled(enable);
        }
    }

    private void refreshButtons() {
        if (bViewReady) {
            enableAllButtons(true);
        }
    }

    void setActionButtonEnabled(boolean enabled) {
        if (mActionButton != null) {
            mActionButton.setEnabled(enabled);
            mActionButton.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    /**
     * Common work before the subclass sends its request: the keyboard goes away and the buttons
     * are disabled until the host answers.
     */
    void onActionButtonClick() {
        Debug.v();
        Utils.hideKeyboard(mContext, mView);
        if (mView != null) {
            mView.clearFocus();
        }
        enableAllButtons(false);
    }

    void onPasswordInputFocusChanged(boolean hasFocus) {
        if (!hasFocus && mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mPasswordState == InputFieldState.INVALID) {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        } else {
            setFieldFocused(mPasswordInputHolder, mPasswordInput, hasFocus);
        }
    }

    /**
     * The field's text; names and emails are trimmed, the password is kept as typed.
     */
    @NonNull
    String getFieldText(@Nullable TextInputEditText input) {
        if (input == null || input.getText() == null) {
            return "";
        }
        final String text = input.getText().toString();
        return input == mPasswordInput ? text : text.trim();
    }

    void setFieldError(@Nullable TextInputLayout holder, @Nullable String error) {
        if (holder != null) {
            holder.setError(error);
        }
    }

    void setFieldFocused(@Nullable TextInputLayout holder, @Nullable TextInputEditText input, boolean focused) {
        if (holder != null) {
            holder.setError(null);
            holder.setErrorEnabled(false);
        }
        if (input != null) {
            input.setSelected(focused);
        }
    }

    void setupEmailInput(int imeOptions) {
        mEmailInputHolder = mView.findViewById(R.id.email_holder);
        mEmailInput = mView.findViewById(R.id.email);
        mEmailInput.setImeOptions(imeOptions);
        mEmailInput.addTextChangedListener(new FieldWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                final String email = editable.toString().trim();
                if (email.isEmpty()) {
                    mEmailState = InputFieldState.EMPTY;
                } else {
                    mEmailState = Patterns.EMAIL_ADDRESS.matcher(email).matches()
                            ? InputFieldState.VALID : InputFieldState.INVALID;
                }
                refreshButtons();
            }
        });
        mEmailInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus && mEmailState == InputFieldState.EMPTY) {
                setFieldError(mEmailInputHolder, mErrorFieldRequired);
            } else if (!hasFocus && mEmailState == InputFieldState.INVALID) {
                setFieldError(mEmailInputHolder, mErrorEmailInvalid);
            } else {
                setFieldFocused(mEmailInputHolder, mEmailInput, hasFocus);
            }
        });
    }

    void setEmailInputValue(@Nullable String email) {
        if (mEmailInput != null) {
            // The watcher updates mEmailState.
            mEmailInput.setText(email);
        }
    }

    void setupPasswordInput() {
        mPasswordInputHolder = mView.findViewById(R.id.password_holder);
        // Sign-up layouts hide the field until it is set up: guests are asked for no password.
        mPasswordInputHolder.setVisibility(View.VISIBLE);
        mPasswordInput = mView.findViewById(R.id.password);
        mPasswordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPasswordInput.addTextChangedListener(new FieldWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    mPasswordState = InputFieldState.EMPTY;
                } else {
                    mPasswordState = editable.length() >= PASSWORD_MIN_LENGTH
                            ? InputFieldState.VALID : InputFieldState.INVALID;
                }
                refreshButtons();
            }
        });
        mPasswordInput.setOnFocusChangeListener((view, hasFocus) -> onPasswordInputFocusChanged(hasFocus));
        mPasswordInput.setOnEditorActionListener((view, actionId, event) -> {
            // Goes through the button's own click, the one path that submits.
            if (actionId == EditorInfo.IME_ACTION_DONE && mActionButton != null && mActionButton.isEnabled()) {
                mActionButton.performClick();
                return true;
            }
            return false;
        });
    }

    /**
     * The subclass handles the click of the action button in its onClick.
     */
    void setupActionButton(@IdRes int viewId) {
        mActionButton = mView.findViewById(viewId);
        mActionButton.setOnClickListener(this);
    }

    void setupThirdPartyLoginButtons(@StringRes int firstText, @StringRes int secondText) {
        final View holder = mView.findViewById(R.id.third_party_login_holder);
        if (holder == null) {
            return;
        }
        holder.setVisibility(View.VISIBLE);
        mFirstProviderButton = setupProviderButton(holder, R.id.provider_login_first, firstText);
        mSecondProviderButton = setupProviderButton(holder, R.id.provider_login_second, secondText);
    }

    @Nullable
    private View setupProviderButton(@NonNull View holder, @IdRes int id, @StringRes int text) {
        final TextView button = holder.findViewById(id);
        if (button != null) {
            button.setText(text);
            button.setOnClickListener(this);
        }
        return button;
    }

    void setupTermsOfUse() {
        final TextView termsOfUse = mView.findViewById(R.id.terms_of_use);
        if (termsOfUse != null) {
            termsOfUse.setText(Html.fromHtml(getString(R.string.terms_of_use_text), Html.FROM_HTML_MODE_COMPACT));
            termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @NonNull
    CharSequence getWelcomeScreenTitle(@StringRes int title) {
        return Html.fromHtml(getString(title), Html.FROM_HTML_MODE_COMPACT);
    }

    /**
     * "Already have an account? Log in", with the link part bold and coloured.
     */
    @NonNull
    CharSequence getLogInInsteadText() {
        final SpannableString logIn = new SpannableString(Html.fromHtml(getString(R.string.log_in_bold), Html.FROM_HTML_MODE_COMPACT));
        logIn.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.floater_two)),
                0, logIn.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return TextUtils.concat(getString(R.string.already_have_account), logIn);
    }

    /**
     * Handles the base's own views. The third-party sign-in is not part of this version: the
     * buttons only say so, and nobody is signed in.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.provider_login_first || id == R.id.provider_login_second) {
            Debug.v("third-party sign-in not available");
            Toast.makeText(mContext, R.string.third_party_login_not_available, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void updateView(int change) {
    }

    private abstract static class FieldWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }
    }
}
