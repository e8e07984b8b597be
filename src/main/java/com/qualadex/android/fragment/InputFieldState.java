package com.qualadex.android.fragment;

/**
 * Validation state of an input field on the account screens.
 */
public enum InputFieldState {
    EMPTY,
    INVALID,
    VALID
}
