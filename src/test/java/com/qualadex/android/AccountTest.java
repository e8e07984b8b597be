/*
 * Runs the account flows end to end in Robolectric against a Backend that each test starts, with
 * the app pointed at it through the backend.url system property. Each screen is reached the way
 * the app reaches it: FragmentFactory starts an activity for a result, and the activity is built
 * from the intent that call fired. Network results are awaited in waitFor by idling the main
 * looper. Every outcome is checked on screen and also in the stored active user or on the server.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.user.UserRegistration;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The account jobs against the backend replacement: guest account, sign in, sign up, field rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private Backend mBackend;

    /**
     * Each test gets its own Backend instance, and the app is pointed at its URL before any screen
     * is built.
     */
    @Before
    public void startBackend() throws Exception {
        mBackend = new Backend(null);
        System.setProperty("backend.url", mBackend.getUrl());
    }

    /**
     * JUnit runs this after every test, including failed ones, so no server is left running into
     * the next test.
     */
    @After
    public void stopBackend() {
        mBackend.stop();
    }

    /**
     * Polls up to 200 times with a 50 ms sleep, about 10 s in all. Each round idles the main
     * looper so that results posted back from network threads get delivered. The final assert
     * turns a timeout into a failure instead of letting the test go on with the condition still
     * false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the account screen for the action as the splash does (request 71). */
    private Activity openAccountScreen(int action) {
        // A plain Activity acts as the caller, so the intent and its extras come from
        // FragmentFactory itself rather than being built by hand.
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentFactory.startUserAccountActivityForResults(splash, new Intent(), null, null, action);
        // getNextStartedActivityForResult removes the entry it returns, so this reads only the
        // intent fired by the call above.
        Intent intent = shadowOf(splash).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        // Fails on a hidden field, so no test can type into a field the user could not reach, such
        // as the password field a guest does not get.
        assertTrue(field.isShown());
        // Focus moves to the field before its text changes; the field-rule test relies on typing
        // into another field afterwards to take focus away.
        field.requestFocus();
        field.setText(text);
    }

    /** Taps the button as a user can: only when it is enabled. */
    private static void tap(Activity activity, int id) {
        View button = activity.findViewById(id);
        assertTrue(button.isEnabled());
        button.performClick();
    }

    /**
     * Gives null when no user is stored for the active id, as the sign-in test asserts after a
     * failed attempt.
     */
    private UserAsset activeUser() {
        return AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
    }

    @Test
    public void guestAccountIsRegisteredStoredAndActiveThenNamed() throws Exception {
        // The guest's classification comes from this preference, and the assertion below expects
        // the same "Student" value. It is committed before the splash is built.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(ApptimizeHelper.KEY_GUEST_ACCOUNT, "Student").commit();
        // The free purchase order comes with the content that the guest downloads.
        mBackend.stop();
        // Replaces the default server with one holding a single free purchase order, id 4. The URL
        // changes with the new instance, so backend.url is set again.
        mBackend = new Backend("{\"purchase_orders\":[{\"id\":4,\"name\":\"Free\",\"free\":true}]}");
        System.setProperty("backend.url", mBackend.getUrl());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // peek leaves the entry in place, so the getNextStartedActivityForResult call below still
        // finds it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        // No account screen (71): the guest goes on to the important dates (78).
        assertEquals(78, shadowOf(splash).getNextStartedActivityForResult().requestCode);
        // By this point the splash has registered the guest and made it the active user, with no
        // input typed.
        UserAsset guest = activeUser();
        assertTrue(guest.getEmail().endsWith("@guest.example"));
        assertNotNull(guest.getAuthenticationToken());
        assertEquals("Student", guest.getClassification());
        // A receipt id above zero shows that the free order's receipt was stored locally for the
        // guest.
        assertTrue(AssetHelper.loadPurchaseOrder(mContext.getContentResolver(), 4).getPurchaseReceipt().getId() > 0);

        // The guest signs up with a name and an email only, and keeps the account.
        Activity activity = openAccountScreen(101);
        // Action 101 shows the sign-up form. For a guest the password field is hidden, so type()
        // on R.id.password would fail here.
        assertEquals(View.GONE, activity.findViewById(R.id.password_holder).getVisibility());
        type(activity, R.id.first_name, "Ann");
        type(activity, R.id.email, "ann@example.com");
        tap(activity, R.id.create_account);
        // The screen finishing marks the end of the round trip, so the result code is read only
        // after that.
        waitFor(activity::isFinishing);
        assertEquals(202, shadowOf(activity).getResultCode());
        // The id is unchanged: sign-up updates the guest record rather than creating a second
        // user.
        assertEquals(guest.getId(), activeUser().getId());
        assertEquals("ann@example.com", activeUser().getEmail());
        assertEquals("Ann", activeUser().getFirstName());
    }

    @Test
    public void answeredQuestionnaireClassifiesTheUserAndCreatesTheFreeReceipt() throws Exception {
        mBackend.stop();
        // Seeds order 4 with one asset linking it to category 7, plus a card in that category.
        // Opening category 7 later shows whether the free plan is in force.
        mBackend = new Backend("{\"purchase_orders\":[{\"id\":4,\"name\":\"Free\",\"free\":true}],"
                + "\"purchase_order_assets\":[{\"id\":1,\"purchase_order_id\":4,\"asset_type\":\"Category\",\"asset_id\":7}],"
                + "\"categories\":[{\"id\":7,\"name\":\"Basics\"}],\"v3_flashcards\":[{\"id\":1,\"category_id\":7}]}");
        System.setProperty("backend.url", mBackend.getUrl());
        Activity signUp = openAccountScreen(101);
        type(signUp, R.id.first_name, "Ann");
        type(signUp, R.id.email, "ann@example.com");
        type(signUp, R.id.password, "secret123");
        tap(signUp, R.id.create_account);
        waitFor(signUp::isFinishing);
        // Flashcard 50, with its single answer, is the questionnaire that the navigation item
        // below points at through its resource id.
        TestData.insert(DatabaseContract.Flashcards.CONTENT_URI, "id", 50, "question", "Focus?");
        TestData.insert(DatabaseContract.Answers.CONTENT_URI, "id", 51, "flashcard_id", 50, "text", "Cardiology");

        // Started as the splash starts it (request 79).
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination("questionnaire");
        item.setResourceId(50);
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentFactory.startOnboardingQuestionnaireForResults(splash, item, null);
        // The tap below hits the second child of the container's first row. The classification
        // asserted afterwards shows that this picks the "Cardiology" answer.
        Activity questionnaire = Robolectric.buildActivity(QuestionnaireOnboardingActivity.class,
                shadowOf(splash).getNextStartedActivityForResult().intent).setup().get();
        ((ViewGroup) ((ViewGroup) questionnaire.findViewById(R.id.container)).getChildAt(0)).getChildAt(1).performClick();
        waitFor(questionnaire::isFinishing);
        // RESULT_OK comes once the answer has been handled and the screen closes.
        assertEquals(Activity.RESULT_OK, shadowOf(questionnaire).getResultCode());
        // The free plan counts at once: its category opens the cards.
        Activity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentFactory.setFragment(home, StudyCardsTest.item("flashcard_category", 7));
        // The check is that starting category 7 opens ViewPagerActivity, the card screen, for this
        // user.
        assertEquals(ViewPagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        UserAsset user = activeUser();
        assertEquals("Cardiology", user.getClassification());
        // What the backend holds: the classified user and the free receipt.
        assertEquals("Cardiology", SyncUtils.downloadStates(mContext, user, UserAsset.class).assets.get(0).getClassification());
        assertEquals(4, SyncUtils.downloadStates(mContext, user, PurchaseReceiptAsset.class).assets.get(0).getPurchaseOrderId());
    }

    @Test
    public void signInChecksThePassword() throws Exception {
        // Registers Ann directly through the API, so the sign-in screen starts with an existing
        // account and no active user.
        assertTrue(new NetworkClient.Builder(mContext).setMethod(NetworkClient.Method.POST)
                .setUrl(NetworkClient.API_URL + "registrations")
                .setRequestBody(new UserRegistration("Ann", "ann@example.com", "secret123").toString())
                .buildAndRunSynchronously().successful);
        // Action 100 shows the sign-in form, which has the log_in button.
        Activity activity = openAccountScreen(100);
        type(activity, R.id.email, "ann@example.com");
        type(activity, R.id.password, "wrong-password");
        tap(activity, R.id.log_in);
        // Waits for the toast rather than for the screen to finish, since a rejected sign-in keeps
        // the screen open.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong email or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(activeUser());

        // The same screen is reused for the second try; only the password changes.
        type(activity, R.id.password, "secret123");
        tap(activity, R.id.log_in);
        waitFor(activity::isFinishing);
        // Sign-in ends with 201, while sign-up in the other tests ends with 202.
        assertEquals(201, shadowOf(activity).getResultCode());
        assertEquals("Ann", activeUser().getFirstName());
        assertNotNull(activeUser().getAuthenticationToken());
    }

    @Test
    public void signUpRegistersTheAccountOnce() throws Exception {
        // Two passes with identical input. The first creates the account; the second, on a fresh
        // screen, must be refused by the server.
        for (int attempt = 0; attempt < 2; attempt++) {
            Activity activity = openAccountScreen(101);
            type(activity, R.id.first_name, "Bob");
            type(activity, R.id.email, "bob@example.com");
            type(activity, R.id.password, "secret123");
            tap(activity, R.id.create_account);
            if (attempt == 0) {
                waitFor(activity::isFinishing);
                assertEquals(202, shadowOf(activity).getResultCode());
                assertEquals("bob@example.com", activeUser().getEmail());
                assertNotNull(activeUser().getAuthenticationToken());
            } else {
                // The duplicate is reported by toast and the screen stays open.
                waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals("An account with this email already exists.", ShadowToast.getTextOfLatestToast());
                assertFalse(activity.isFinishing());
            }
        }
    }

    @Test
    public void fieldRulesKeepTheButtonDisabledAndShowTheError() {
        Activity activity = openAccountScreen(100);
        View logIn = activity.findViewById(R.id.log_in);
        TextInputLayout emailHolder = activity.findViewById(R.id.email_holder);
        TextInputLayout passwordHolder = activity.findViewById(R.id.password_holder);

        // The required-field error on the email appears once typing moves focus to the password
        // field.
        type(activity, R.id.email, "");
        type(activity, R.id.password, "secret123");
        assertEquals(mContext.getString(R.string.error_field_required), emailHolder.getError());
        assertFalse(logIn.isEnabled());

        // A non-empty but malformed address gets the invalid-email text instead, and the button
        // stays disabled.
        type(activity, R.id.email, "ann@example");
        type(activity, R.id.password, "secret123");
        assertEquals(mContext.getString(R.string.error_email_invalid), emailHolder.getError());
        assertFalse(logIn.isEnabled());

        type(activity, R.id.email, "ann@example.com");
        type(activity, R.id.password, "");
        // Typing into the email again takes focus off the emptied password field, which brings up
        // the password field's error.
        type(activity, R.id.email, "ann@example.com");
        assertEquals(mContext.getString(R.string.error_field_required), passwordHolder.getError());
        assertFalse(logIn.isEnabled());

        type(activity, R.id.password, "secret123");
        // The button enables only once both fields pass.
        assertTrue(logIn.isEnabled());

        // The third-party buttons are stand-ins: they sign nobody in, and the screen says so.
        tap(activity, R.id.provider_login_first);
        assertEquals(mContext.getString(R.string.third_party_login_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(activeUser());
    }
}
