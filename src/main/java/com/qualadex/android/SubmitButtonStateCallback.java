package com.qualadex.android;

/**
 * Lets an answer adapter ask its fragment to enable or disable the submit button after the user's
 * input changed.
 */
public interface SubmitButtonStateCallback {

    void updateSubmitButtonState();
}
