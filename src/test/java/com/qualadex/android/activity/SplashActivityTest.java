/*
 * Checks where SplashActivity sends the user as stored state builds up within a single test. Each
 * launch builds a fresh splash and uses next to wait for the screen it starts, then consumes that
 * intent. Results from child screens go back through receiveResult, after which next reads the
 * splash's following step. Order matters: each stage keeps the rows of the one before, and the
 * second user is copied from the first user's values, token included.
 */
package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.preference.PreferenceManager;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.TestData;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Replaced on every launch; next always reads the latest splash.
     */
    private SplashActivity mSplash;

    /** Launches the splash as the launcher does and returns the screen it opens. */
    private Intent launch() throws InterruptedException {
        mSplash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        return next();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds 50 ms apart, about 15 s, idling the main looper each time. The final
        // assertTrue fails the test if the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private Intent next() throws InterruptedException {
        await(() -> shadowOf(mSplash).peekNextStartedActivity() != null);
        return shadowOf(mSplash).getNextStartedActivity();
    }

    /** Opens the date screen, sets 20 May 2031 and taps Continue, or Skip. */
    private static Activity answerDates(Intent intent, boolean save) {
        // By index, the first child of the container holds the DatePicker at 1, Continue at 2 and
        // Skip at 3. Month 4 is May because DatePicker months start at zero.
        Activity dates = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) dates.findViewById(R.id.container)).getChildAt(0);
        ((DatePicker) screen.getChildAt(1)).updateDate(2031, 4, 20);
        screen.getChildAt(save ? 2 : 3).performClick();
        assertTrue(dates.isFinishing());
        return dates;
    }

    private static NavigationItemAsset navigationItem(Intent intent) {
        Bundle bundle = intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        // Set before reading so the bundle can rebuild NavigationItemAsset from its parcel.
        bundle.setClassLoader(NavigationItemAsset.class.getClassLoader());
        return bundle.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
    }

    @Test
    public void routesByStoredUser() throws InterruptedException {
        // No user: the account screen's welcome, since sign-up is not disabled; the A/B reviews show.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(ApptimizeHelper.KEY_SPLASH_SCREEN_REVIEWS, "[{\"title\":\"Passed!\"}]").commit();
        // Paused and resumed before its load ends (a dialog, the shade), the splash still goes on.
        mSplash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().pause().resume().get();
        // Waits the same way as after a plain launch, showing that the pause/resume did not stop
        // the routing.
        Intent next = next();
        assertEquals(View.VISIBLE, mSplash.findViewById(R.id.review).getVisibility());
        // Cleared so the review setting cannot shape later launches.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().clear().commit();
        assertEquals(UserAccountActivity.class.getName(), next.getComponent().getClassName());
        // With no stored user the action is 105; with a user but no token it is 100.
        assertEquals(105, navigationItem(next).getExtraBundle().getInt("key_user_action"));

        // A stored user without a token: sign in.
        ContentValues user = new ContentValues();
        // One ContentValues is reused below, so each later insert carries these fields plus
        // whatever is added.
        user.put("id", 1);
        user.put("email", "sam@example.com");
        mContext.getContentResolver().insert(DatabaseContract.Users.CONTENT_URI, user);
        UserHelper.setActiveUser(mContext, 1);
        next = launch();
        assertEquals(100, navigationItem(next).getExtraBundle().getInt("key_user_action"));

        // With a token: the test date is asked once; the date screen stores it and the splash goes on to home.
        user.put("authentication_token", "token");
        // Row 1 is inserted again, now with a token, and the next launch is expected to see it.
        mContext.getContentResolver().insert(DatabaseContract.Users.CONTENT_URI, user);
        next = launch();
        assertEquals(UserAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("exam_date", navigationItem(next).getNavigationDestination());
        answerDates(next, true);
        // Compared with local midnight of 20 May 2031, since GregorianCalendar uses the default
        // time zone.
        assertEquals(new GregorianCalendar(2031, 4, 20).getTimeInMillis(), AssetHelper.loadUser(mContext, 1).getEstimatedTestDate());
        // Hands the date screen's OK back to the splash, which then continues to home.
        shadowOf(mSplash).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(HomeWidgetActivity.class.getName(), next().getComponent().getClassName());

        // A graduate's date screen starts with no request: skipped, it goes on to home itself.
        TestData.insert(DatabaseContract.ProductVars.CONTENT_URI, "name", "gradOnboarding", "value", "true");
        // User 2 inherits the token, and the gradOnboarding var sends it to grad_status instead of
        // exam_date.
        user.put("id", 2);
        mContext.getContentResolver().insert(DatabaseContract.Users.CONTENT_URI, user);
        UserHelper.setActiveUser(mContext, 2);
        next = launch();
        assertEquals("grad_status", navigationItem(next).getNavigationDestination());
        Activity dates = answerDates(next, false);
        assertEquals(HomeWidgetActivity.class.getName(), shadowOf(dates).getNextStartedActivity().getComponent().getClassName());
        // Skip saves nothing, so the expected graduation date stays 0.
        assertEquals(0, AssetHelper.loadUser(mContext, 2).getExpectedGraduationDate());
        // Back there goes on as Skip does.
        dates = Robolectric.buildActivity(UserAccountActivity.class, next).setup().get();
        dates.onBackPressed();
        assertEquals(HomeWidgetActivity.class.getName(), shadowOf(dates).getNextStartedActivity().getComponent().getClassName());

        // A stored questionnaire not yet answered comes next; answering it goes on to home.
        ContentValues values = new ContentValues();
        // Navigation item 5 points at card 50, whose single answer 51 is "Cardiology".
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
        // The child at index 1 of the first view in the container is tapped as the answer; the
        // screen finishes asynchronously.
        answers.getChildAt(1).performClick();
        await(questionnaire::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(questionnaire).getResultCode());
        // The answer is kept locally under user 2 and questionnaire 50.
        assertEquals(List.of("Cardiology"), QuestionnaireHelper.getQuestionnaireStateLocalResponses(mContext, 2, 50));
        // After the questionnaire's OK, home opens on internal_landing and carries the splash
        // loader's results.
        shadowOf(mSplash).receiveResult(next, Activity.RESULT_OK, null);
        next = next();
        assertEquals(HomeWidgetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("internal_landing", navigationItem(next).getNavigationDestination());
        assertNotNull(next.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable("args_splash_loader_results"));
    }
}
