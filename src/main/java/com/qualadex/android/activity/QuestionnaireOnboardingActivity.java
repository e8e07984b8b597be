package com.qualadex.android.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;

/**
 * Onboarding questionnaire ("questionnaire"), started by the splash for request 79, which goes on
 * to home on RESULT_OK and closes the app on anything else. FragmentFactory has no screen for it,
 * so it shows the navigation item's name; with no questions to answer it counts as done.
 */
public class QuestionnaireOnboardingActivity extends ViewActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        setResult(Activity.RESULT_OK);
    }
}
