package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private SplashActivity mSplash;

    /** Launches the splash as the launcher does and returns the screen it opens. */
    private Intent launch() throws InterruptedException {
        mSplash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        return next();
    }

    private Intent next() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(mSplash).getNextStartedActivity();
            Thread.sleep(next == null ? 50 : 0);
        }
        assertNotNull(next);
        return next;
    }

    private static NavigationItemAsset navigationItem(Intent intent) {
        Bundle bundle = intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        bundle.setClassLoader(NavigationItemAsset.class.getClassLoader());
        return bundle.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
    }

    @Test
    public void routesByStoredUser() throws InterruptedException {
        // No user: the account screen's welcome, since sign-up is not disabled; the A/B reviews show.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(ApptimizeHelper.KEY_SPLASH_SCREEN_REVIEWS, "[{\"title\":\"Passed!\"}]").commit();
        Intent next = launch();
        assertEquals(View.VISIBLE, mSplash.findViewById(R.id.review).getVisibility());
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().clear().commit();
        assertEquals(UserAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(105, navigationItem(next).getExtraBundle().getInt("key_user_action"));

        // A stored user without a token: sign in.
        ContentValues user = new ContentValues();
        user.put("id", 1);
        user.put("email", "sam@example.com");
        mContext.getContentResolver().insert(DatabaseContract.Users.CONTENT_URI, user);
        UserHelper.setActiveUser(mContext, 1);
        next = launch();
        assertEquals(100, navigationItem(next).getExtraBundle().getInt("key_user_action"));

        // With a token: the test date is asked once, then home with the loader's results.
        user.put("authentication_token", "token");
        mContext.getContentResolver().insert(DatabaseContract.Users.CONTENT_URI, user);
        next = launch();
        assertEquals(UserAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("exam_date", navigationItem(next).getNavigationDestination());

        // A stored questionnaire not yet answered comes next; answering it goes on to home.
        ContentValues values = new ContentValues();
        values.put("id", 5);
        values.put("navigation_destination", "questionnaire");
        values.put("resource_id", 50);
        mContext.getContentResolver().insert(DatabaseContract.NavigationItems.CONTENT_URI, values);
        values = new ContentValues();
        values.put("id", 50);
        values.put("question", "Focus?");
        mContext.getContentResolver().insert(DatabaseContract.Flashcards.CONTENT_URI, values);
        values = new ContentValues();
        values.put("id", 51);
        values.put("flashcard_id", 50);
        values.put("text", "Cardiology");
        mContext.getContentResolver().insert(DatabaseContract.Answers.CONTENT_URI, values);
        next = launch();
        assertEquals(QuestionnaireOnboardingActivity.class.getName(), next.getComponent().getClassName());
        Activity questionnaire = Robolectric.buildActivity(QuestionnaireOnboardingActivity.class, next).setup().get();
        ViewGroup answers = (ViewGroup) ((ViewGroup) questionnaire.findViewById(R.id.container)).getChildAt(0);
        answers.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(questionnaire).getResultCode());
        assertEquals(List.of("Cardiology"), QuestionnaireHelper.getQuestionnaireStateLocalResponses(mContext, 1, 50));
        shadowOf(mSplash).receiveResult(next, Activity.RESULT_OK, null);
        next = next();
        assertEquals(HomeWidgetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("internal_landing", navigationItem(next).getNavigationDestination());
        assertNotNull(next.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable("args_splash_loader_results"));
    }
}
