/*
 * Runs the app's sync against a local Backend that each test starts with its own JSON content.
 * start registers a user over HTTP, stores that user through SyncUtils as the app would, and makes
 * it the active user. After that, request acts as any other client of the backend, and launch
 * drives the splash until it opens its next screen. The tests then check the results in three
 * places: the provider tables, the screens that open, and what the backend reports back. start
 * must run first in every test, because stopBackend in @After calls stop on mBackend.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Data in and out: content and the user's states come from the backend replacement through the
 * app's own sync, and what the user spends goes back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * A JSON fragment without outer braces: category 7, one multiple-choice card 1, and its
     * answers 10 "Right" (correct) and 11 "Wrong". Tests append further keys after a comma, and
     * start wraps the result in braces.
     */
    private static final String CARDS = "\"categories\":[{\"id\":7,\"name\":\"Pharmacology\",\"category_type_id\":1,\"position\":1}],"
            + "\"v3_flashcards\":[{\"id\":1,\"category_id\":7,\"question\":\"Q\",\"question_type\":\"Multiple Choice\",\"position\":1}],"
            + "\"answers\":[{\"id\":10,\"flashcard_id\":1,\"text\":\"Right\",\"correct\":true,\"position\":1},"
            + "{\"id\":11,\"flashcard_id\":1,\"text\":\"Wrong\",\"correct\":false,\"position\":2}]";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private Backend mBackend;
    /**
     * Stays null until registration returns, so the registration request itself is sent without a
     * token.
     */
    private String mToken;

    @After
    public void stopBackend() {
        mBackend.stop();
    }

    /** Starts the backend with the content and signs a new user in on the device, as the account screen stores it. */
    private void start(String content) throws Exception {
        // The system property is set before the first request, so the address of the new backend
        // is in place when the app's network code runs.
        mBackend = new Backend("{" + content + "}");
        System.setProperty("backend.url", mBackend.getUrl());
        // The registration reply is one JSON object; both its authentication_token and its id are
        // read below.
        JsonObject user = request(NetworkClient.Method.POST, "registrations", "{\"email\":\"ann@example.com\",\"password\":\"pw\"}").getAsJsonObject();
        mToken = user.get("authentication_token").getAsString();
        SyncUtils.store(mContext, Collections.singletonList(AssetFactory.createAssetFromResponse(UserAsset.class, user.toString())));
        UserHelper.setActiveUser(mContext, user.get("id").getAsInt());
    }

    /** What another client of the backend (a purchase, an admin) does there. */
    private JsonElement request(NetworkClient.Method method, String path, String body) {
        // Example: with token "t" and path "user", the URL is API_URL +
        // "user?authentication_token=t".
        String url = NetworkClient.API_URL + path + (mToken == null ? "" : "?authentication_token=" + mToken);
        // Runs on the calling thread and parses the response body, so the result can be used on
        // the next line.
        return JsonParser.parseString(new NetworkClient.Builder(mContext).setMethod(method).setUrl(url).setRequestBody(body)
                .buildAndRunSynchronously().content);
    }

    /** Launches the app as the launcher does and gives the screen that the splash opens. */
    private static Intent launch() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // peek only checks that the splash has started something; the get below then takes that
        // intent off the queue.
        StudyCardsTest.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void boughtCategoryAndProductVarsArriveThroughTheSync() throws Exception {
        // Beyond the cards, the content holds a Subscription app, order 3 selling category 7, and
        // the disable_test_date_screen product var.
        start(CARDS + ",\"apps\":[{\"id\":1,\"purchase_order_type_name\":\"Subscription\"}],"
                + "\"purchase_orders\":[{\"id\":3,\"name\":\"Full\",\"purchase_order_type_name\":\"Subscription\"}],"
                + "\"purchase_order_assets\":[{\"id\":1,\"purchase_order_id\":3,\"asset_type\":\"Category\",\"asset_id\":7}],"
                + "\"product_vars\":[{\"id\":1,\"name\":\"disable_test_date_screen\",\"value\":\"true\"}]");
        // The receipt is made on the backend with the user's token, so it can reach the device
        // only through the start-up sync.
        request(NetworkClient.Method.POST, "purchase_receipts", "{\"purchase_order_id\":3}");

        // The product var skips the test date screen on the first start.
        assertEquals(HomeWidgetActivity.class.getName(), launch().getComponent().getClassName());
        // A bare FragmentActivity hosts the navigation. Opening category 7 is expected to start
        // the card pager directly, since the bought category is unlocked.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentFactory.setFragment(home, StudyCardsTest.item("flashcard_category", 7));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ViewPagerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachStartReplacesTheDownloadedStates() throws Exception {
        start(CARDS);
        // One flashcard state and one rating state exist on the backend before the first start.
        request(NetworkClient.Method.POST, "flashcard_states", "{\"flashcard_id\":1,\"correct\":true}");
        request(NetworkClient.Method.POST, "rating_states", "{\"rateable_id\":1,\"rateable_type\":\"Flashcard\",\"rating\":1}");
        // Two starts in a row: a count of 1 after the second proves the download replaced the
        // rows, whereas appending would leave 2.
        for (int start = 0; start < 2; start++) {
            launch();
            for (Uri uri : new Uri[]{DatabaseContract.FlashcardStates.CONTENT_URI, DatabaseContract.RatingStates.CONTENT_URI}) {
                // Null projection, selection and order mean every column of every row.
                try (Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null)) {
                    assertEquals(1, cursor.getCount());
                }
            }
        }
    }

    @Test
    public void spentCreditStaysSpentAfterARestartAndReachesTheBackend() throws Exception {
        start(CARDS);
        // Rate limiting with 3 credits is set on the backend before the launch downloads the user.
        request(NetworkClient.Method.PUT, "user", "{\"rate_limiting_enabled\":true,\"current_credits\":3}");
        launch();
        assertEquals(3, RateLimitHelper.getInstance(mContext).getCurrentCredits());

        // Opens the pager on category 7's cards; answering card 0 correctly should spend one
        // credit.
        ViewPagerActivity activity = StudyCardsTest.<ViewPagerActivity>open(StudyCardsTest.item("flashcards", 7),
                AssetHelper.loadFlashcards(mContext, 7, false)).get();
        StudyCardsTest.answer(activity, 0, "Right");
        // The spend reaches the backend asynchronously, so this polls until GET user, which
        // returns an array with the user first, reports 3 − 1 = 2.
        StudyCardsTest.idleUntil(() -> request(NetworkClient.Method.GET, "user", null).getAsJsonArray().get(0)
                .getAsJsonObject().get("current_credits").getAsInt() == 2);
        assertEquals(2, request(NetworkClient.Method.GET, "user", null).getAsJsonArray().get(0)
                .getAsJsonObject().get("current_credits").getAsInt());

        // The start-up download serves the spent credit back.
        launch();
        // If the local value had come back as 3, the relaunch would have overwritten the spend
        // with stale server data.
        assertEquals(2, RateLimitHelper.getInstance(mContext).getCurrentCredits());
    }
}
