package com.qualadex.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.UserAsset;

import java.util.Collections;

/**
 * Onboarding questionnaire ("questionnaire"), started by the splash for request 79, which goes on
 * to home on RESULT_OK and closes the app on anything else. It asks the question whose flashcard
 * id is the navigation item's resource id; tapping an answer saves it, classifies the user with it,
 * downloads the user's data and creates the free receipt, then answers RESULT_OK.
 */
public class QuestionnaireOnboardingActivity extends ViewActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        final FlashcardAsset question = mNavigationItemAsset == null ? null
                : AssetHelper.loadFlashcard(this, mNavigationItemAsset.getResourceId(), 0, false, false, false);
        if (question == null) {
            // Nothing to answer counts as done.
            setResult(Activity.RESULT_OK);
            return;
        }

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView questionView = new TextView(this);
        questionView.setText(Html.fromHtml(question.getQuestion(), Html.FROM_HTML_MODE_COMPACT));
        layout.addView(questionView);
        for (AnswerAsset answerAsset : question.getAnswers()) {
            final Button button = new Button(this);
            button.setText(answerAsset.getText());
            button.setOnClickListener(view -> {
                QuestionnaireHelper.saveQuestionnaireStateLocalResponses(this, UserHelper.getActiveUser(this),
                        question.getId(), Collections.singleton(answerAsset.getText()));
                new Thread(() -> {
                    // The steps of the default classification in SplashActivityLoader.
                    final UserAsset user = AssetHelper.loadUser(this, UserHelper.getActiveUser(this));
                    QuestionnaireHelper.updateUserClassification(this, user, answerAsset.getText());
                    QuestionnaireHelper.downloadUserRelatedData(this, user);
                    QuestionnaireHelper.createFreeClassificationPurchaseReceipt(this, user);
                    runOnUiThread(() -> {
                        setResult(Activity.RESULT_OK);
                        finish();
                    });
                }).start();
            });
            layout.addView(button);
        }
        ((ViewGroup) findViewById(R.id.container)).addView(layout);
    }
}
