/*
 * Runs the study screens end to end under Robolectric. `seed` and `buy` insert rows through the
 * content provider. `open` launches a destination through FragmentFactory from a throwaway host
 * activity, and `started` builds whichever activity was launched, from the intent Robolectric
 * recorded. Loaders and views fill in asynchronously, so `answer`, `backStatus` and the tests wait
 * with `idleUntil`, which polls the main looper. The page helpers find a page's current side as
 * the child of the pager's page fragment. The tests cover flashcards, the question of the day,
 * terminology cards, quiz resume and review, purchases, statistics from a local Backend, the
 * credit lock and the answer rules of each question type.
 */
package com.qualadex.android;

import static com.qualadex.android.TestData.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fragment.FlashcardBackFragment;
import com.qualadex.android.fragment.FlashcardFrontFragment;
import com.qualadex.android.fragment.ReviewFragment;
import com.qualadex.android.fragment.TerminologyBackFragment;
import com.qualadex.android.fragment.TerminologyFrontFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.backend.Backend;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class StudyCardsTest {

    /**
     * The Robolectric application is the single context that the helpers, the content provider
     * calls and the assertions share.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A signed-in user and category 7 with multiple-choice cards 1..n; answer id*10 is the right one. */
    public static void seed(int cards, Object... userPairs) {
        // Prefixes the caller's column/value pairs with "id", 5. For example, seed(1,
        // "current_credits", 0) inserts the user row {"id", 5, "current_credits", 0}.
        Object[] user = new Object[userPairs.length + 2];
        user[0] = "id";
        user[1] = 5;
        System.arraycopy(userPairs, 0, user, 2, userPairs.length);
        insert(DatabaseContract.Users.CONTENT_URI, user);
        // User 5 becomes active, so the answers, streaks and purchases checked later belong to
        // that user.
        UserHelper.setActiveUser(context(), 5);
        insert(DatabaseContract.Categories.CONTENT_URI, "id", 7, "name", "Pharmacology", "category_type_id", 1, "parent_category_id", 0, "position", 1);
        // With cards = 0 only the user and category 7 exist; answerRulesOfEachQuestionType adds
        // its own cards afterwards.
        for (int id = 1; id <= cards; id++) {
            insert(DatabaseContract.Flashcards.CONTENT_URI, "id", id, "category_id", 7, "question", "Question " + id,
                    "question_type", "Multiple Choice", "rationale", "Because " + id, "position", id);
            // For card 2 this gives answer 20 ("Right", correct, first row) and answer 21
            // ("Wrong", second row).
            insert(DatabaseContract.Answers.CONTENT_URI, "id", id * 10, "flashcard_id", id, "text", "Right", "correct", 1, "position", 1);
            insert(DatabaseContract.Answers.CONTENT_URI, "id", id * 10 + 1, "flashcard_id", id, "text", "Wrong", "correct", 0, "position", 2);
        }
    }

    /**
     * Polls at most 500 times with 20 ms sleeps, roughly ten seconds; the sleep lets background
     * loader threads advance between looper idles. It never fails on timeout, so the caller's next
     * assertion is what reports a wait that never finished.
     */
    static void idleUntil(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the destination the way the app does and returns the activity it started. */
    static <T extends Activity> ActivityController<T> open(NavigationItemAsset item, ArrayList<FlashcardAsset> cards) throws Exception {
        // FragmentFactory launches the destination's activity from this set-up host; the host
        // itself is not returned.
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With null cards the overload without a list is used, and the launched activity loads its
        // own cards from the item's ids.
        if (cards == null) {
            FragmentFactory.setFragment(host, item);
        } else {
            FragmentFactory.setFragment(host, item, cards);
        }
        return started();
    }

    /** Starts the activity that the app asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> started() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call consumes one launch.
        // A second call sees the next launch, or null, which fails the assertion below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        // The class comes from the intent's component name and is cast unchecked to whatever T the
        // caller names.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, with the recorded intent as
        // its launch intent.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * resourceId carries the id the destination refers to: category 7 for flashcards and quiz, and
     * card 1 for qotd, term and the discussion deeplink.
     */
    static NavigationItemAsset item(String destination, int resourceId) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        return item;
    }

    static Fragment side(FragmentActivity activity, int page) {
        // Each page fragment is found by the tag "f" plus its page index, and the visible front or
        // back is its child in R.id.container. The result is null while the page has not been
        // created yet.
        Fragment container = activity.getSupportFragmentManager().findFragmentByTag("f" + page);
        return container == null ? null : container.getChildFragmentManager().findFragmentById(R.id.container);
    }

    static String progress(FragmentActivity activity) {
        // The progress bar exposes its text, such as "1 of 2", as its content description.
        return String.valueOf(activity.findViewById(R.id.bar).getContentDescription());
    }

    /** Taps the answer row with the given text on the card's front and submits. */
    public static void answer(FragmentActivity activity, int page, String text) throws InterruptedException {
        // The page reloads its card and category first; an answer given before would go to the old card.
        idleUntil(() -> side(activity, page) instanceof FlashcardFrontFragment
                && !LoaderManager.getInstance(side(activity, page).getParentFragment()).hasRunningLoaders()
                && ((RecyclerView) side(activity, page).getView().findViewById(R.id.recycler_view)).getChildCount() > 2);
        // The wait above ensures more than two rows are bound and no loader is running, so the
        // rows found here belong to the current card.
        View front = side(activity, page).getView();
        RecyclerView list = front.findViewById(R.id.recycler_view);
        ArrayList<View> rows = new ArrayList<>();
        // Matches the visible text, which usually lands on a TextView inside the row rather than
        // on the row itself.
        list.findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(rows.isEmpty());
        View row = rows.get(0);
        // Climbs to the RecyclerView's direct child, because that row view is the one that handles
        // the click.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flip label must already be enabled once an answer is picked, and clicking it submits
        // the answer.
        assertTrue(front.findViewById(R.id.lbl_flip).isEnabled());
        front.findViewById(R.id.lbl_flip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String backStatus(FragmentActivity activity, int page) throws InterruptedException {
        // Waits until the page has flipped to its back and the status label, tagged
        // "tag_question_status", exists.
        idleUntil(() -> side(activity, page) instanceof FlashcardBackFragment
                && side(activity, page).getView().findViewWithTag("tag_question_status") != null);
        return ((TextView) side(activity, page).getView().findViewWithTag("tag_question_status")).getText().toString();
    }

    @Test
    public void answerRightThenWrongSavesStatesMovesProgressAndFinishes() throws Exception {
        seed(2);
        ArrayList<FlashcardAsset> cards = AssetHelper.loadFlashcards(context(), 7, false);
        ViewPagerActivity activity = StudyCardsTest.<ViewPagerActivity>open(item("flashcards", 7), cards).get();
        // Two seeded cards, so the first page reads "1 of 2".
        assertEquals("1 of 2", progress(activity));

        answer(activity, 0, "Right");
        assertEquals("Correct", backStatus(activity, 0));
        // Not bought: the explanation is locked.
        assertEquals(View.VISIBLE, side(activity, 0).getView().findViewById(R.id.rationale_overlay_lock).getVisibility());
        // The answer to card 1 is stored as correct, which starts a streak of one.
        assertEquals(Boolean.TRUE, AssetHelper.loadFlashcard(context(), 1, 7, true, false, false).getCorrect());
        assertEquals(1, AssetHelper.getLongestStreak(context(), null));
        CategoryAsset category = AssetHelper.loadCategory(context().getContentResolver(), 7, true, false);
        // With one of two cards answered, category 7 is in progress rather than completed.
        assertEquals(CategoryStatus.getInstance(context()).inProgress, category.getCategoryStatusId());
        assertEquals(1, category.getStreakCount());

        // Tagging green both saves card 1's status and moves the pager to page 1.
        side(activity, 0).getView().findViewById(R.id.tag_green).performClick();
        idleUntil(() -> activity.getCurrentIndex() == 1);
        assertEquals("2 of 2", progress(activity));
        assertEquals(FlashcardStatus.getInstance(context()).green,
                AssetHelper.loadFlashcard(context(), 1, 7, true, false, false).getFlashcardState().getFlashcardStatusId());

        answer(activity, 1, "Wrong");
        assertEquals("Incorrect", backStatus(activity, 1));
        assertEquals(Boolean.FALSE, AssetHelper.loadFlashcard(context(), 2, 7, true, false, false).getCorrect());
        // Answering the last card completes the category even though that card was answered wrong.
        assertEquals(CategoryStatus.getInstance(context()).completed,
                AssetHelper.loadCategory(context().getContentResolver(), 7, true, false).getCategoryStatusId());
        // Tagging the last card ends the session, so the activity finishes.
        side(activity, 1).getView().findViewById(R.id.tag_red).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void questionOfTheDayShowsItsResultAndKeepsGoing() throws Exception {
        seed(2);
        // The dashboard's widget gives only the card's id and category.
        NavigationItemAsset qotd = item("qotd", 1);
        qotd.getExtraBundle().putInt("extra_category_id", 7);
        ViewPagerActivity activity = StudyCardsTest.<ViewPagerActivity>open(qotd, null).get();
        answer(activity, 0, "Wrong");
        assertEquals("Incorrect", backStatus(activity, 0));
        side(activity, 0).getView().findViewById(R.id.tag_red).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After a wrong answer, the result dialog, tagged "CustomDialogFragment", shows the
        // cant_win_em_all text.
        DialogFragment result = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
        ArrayList<View> texts = new ArrayList<>();
        result.getDialog().getWindow().getDecorView().findViewsWithText(texts, context().getString(R.string.cant_win_em_all), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(texts.isEmpty());
        // The positive button launches the next screen, whose bundle under KEY_INTENT_EXTRA lists
        // the cards under KEY_ASSETS; its first card is card 2, the one not yet answered.
        result.getDialog().findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ArrayList<FlashcardAsset> unanswered = next.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        assertEquals(2, unanswered.get(0).getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void terminologyCardFlipsAndIsTagged() throws Exception {
        seed(1);
        // For a terminology card the question text is shown as the term and the rationale as the
        // definition.
        ViewPagerActivity activity = StudyCardsTest.<ViewPagerActivity>open(item("term", 1), null).get();
        idleUntil(() -> side(activity, 0) instanceof TerminologyFrontFragment
                && "Question 1".equals(((TextView) side(activity, 0).getView().findViewById(R.id.text_term)).getText().toString()));

        // Tapping the card flips it to its back.
        side(activity, 0).getView().findViewById(R.id.card).performClick();
        idleUntil(() -> side(activity, 0) instanceof TerminologyBackFragment);
        assertEquals("Because 1", ((TextView) side(activity, 0).getView().findViewById(R.id.text_definition)).getText().toString());

        side(activity, 0).getView().findViewById(R.id.tag_yellow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The yellow tag is saved for card 1; the card is read back with category 0 rather than 7.
        assertEquals(FlashcardStatus.getInstance(context()).yellow,
                AssetHelper.loadFlashcard(context(), 1, 0, true, false, false).getFlashcardState().getFlashcardStatusId());
        assertTrue(activity.isFinishing());
    }

    /** Paid for the user: order 1's receipt (category, navigation item and topic 7) is in force, order 2's expired a minute ago. */
    static void buy(int userId) {
        // Order 1 expires a day (86400000 ms) ahead and order 2 expired a minute (60000 ms) ago.
        // Each order covers asset id 6 + order of every listed type, so order 1 covers 7 and order
        // 2 covers 8.
        for (int order = 1; order <= 2; order++) {
            insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", order, "name", "Order " + order);
            insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "purchase_order_id", order, "user_id", userId,
                    "expires_at", System.currentTimeMillis() + (order == 1 ? 86400000 : -60000), "unrealized", 0);
            for (String type : new String[]{"Category", "NavigationItem", "Topic"}) {
                insert(DatabaseContract.PurchaseOrderAssets.CONTENT_URI, "purchase_order_id", order, "asset_type", type, "asset_id", 6 + order);
            }
        }
        // Rebuilds the helper's purchase data at once, so the reads that follow see the rows just
        // inserted.
        PurchaseOrderHelper.getInstance(context()).recreateNow();
    }

    @Test
    public void quizResumesFromADeeplinkAndEndsInItsReviewWithThePicks() throws Exception {
        seed(2);
        buy(5);
        PurchaseOrderHelper.Data data = PurchaseOrderHelper.getInstance(context()).getPurchaseData();
        // Only id 7 counts, because order 2's receipt for id 8 has expired.
        assertEquals(Collections.singleton(7), data.purchasedCategoryIds);
        assertEquals(Collections.singleton(7), data.purchasedNavigationItemIds);
        assertEquals(Collections.singleton(7), data.purchasedTopicIds);
        ViewPagerActivity first = StudyCardsTest.<ViewPagerActivity>open(item("quiz", 7), null).get();
        // One card is answered, then the test waits for the move to page 1 and finishes the
        // activity with the quiz half done.
        answer(first, 0, "Right");
        idleUntil(() -> first.getCurrentIndex() == 1);
        first.finish();

        // Left after one question, the quiz resumes at the next, also from a deeplink.
        FragmentFactory.startDeeplinkNavigationItem(Robolectric.buildActivity(FragmentActivity.class).setup().get(), item("quiz_categories", 7));
        ViewPagerActivity activity = StudyCardsTest.<ViewPagerActivity>started().get();
        assertEquals("2 of 2", progress(activity));
        answer(activity, 1, "Wrong");
        // Answering the quiz's last card finishes at once, with no tag tap, and launches the
        // review in a ViewActivity.
        assertTrue(activity.isFinishing());

        FragmentActivity reviewActivity = StudyCardsTest.<ViewActivity>started().get();
        Fragment fragment = reviewActivity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(fragment instanceof ReviewFragment);
        View view = fragment.getView();
        RecyclerView list = view.findViewById(R.id.recycler_view);
        // Waits for both cards and the category title, then runs main-looper tasks posted up to a
        // second ahead before the score is read.
        idleUntil(() -> list.getAdapter().getItemCount() == 2
                && "Pharmacology".contentEquals(((TextView) view.findViewById(R.id.lbl_quiz_title)).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One right out of two, from the two activities' answers taken together.
        assertEquals("1 of 2", ((TextView) view.findViewById(R.id.score)).getText().toString());

        // The reviewed card marks the wrong pick.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ViewPagerActivity card = StudyCardsTest.<ViewPagerActivity>started().get();
        assertEquals("Incorrect", backStatus(card, 1));
        assertNotNull(side(card, 1).getView().findViewWithTag("1::incorrect"));
    }

    @Test
    public void boughtCardOpenedOnItsDiscussionShowsThePicksAndExplanation() throws Exception {
        seed(1);
        buy(5);
        // Card 1 is first answered right in flashcards mode, then reopened through the discussion
        // deeplink by its card id.
        answer(StudyCardsTest.<ViewPagerActivity>open(item("flashcards", 7), AssetHelper.loadFlashcards(context(), 7, false)).get(), 0, "Right");
        FragmentFactory.startDeeplinkNavigationItem(Robolectric.buildActivity(FragmentActivity.class).setup().get(), item("internal_discussion_flashcard", 1));
        ViewPagerActivity card = StudyCardsTest.<ViewPagerActivity>started().get();
        assertEquals("Correct", backStatus(card, 0));
        assertNotNull(side(card, 0).getView().findViewWithTag("0::correct"));
        // The card is bought, so the explanation's lock overlay is gone.
        assertEquals(View.GONE, side(card, 0).getView().findViewById(R.id.rationale_overlay_lock).getVisibility());
    }

    /**
     * Registers synchronously against the API's registrations endpoint and returns the
     * authentication_token from the JSON response.
     */
    private static String register(String email) {
        String user = new NetworkClient.Builder(context()).setMethod(NetworkClient.Method.POST).setUrl(NetworkClient.API_URL + "registrations")
                .setRequestBody("{\"email\":\"" + email + "\",\"password\":\"secret\"}").buildAndRunSynchronously().content;
        return JsonParser.parseString(user).getAsJsonObject().get("authentication_token").getAsString();
    }

    /**
     * The h1500dp qualifier gives a tall screen for the back's statistics and discussion views.
     */
    @Test
    @Config(qualifiers = "h1500dp")
    public void boughtCardShowsStatisticsOfEveryUserAndItsDiscussion() throws Exception {
        // The local Backend holds one discussion for card 1 and one for card 2. Setting
        // backend.url before register points the network calls at it.
        Backend backend = new Backend("{\"discussions\":[{\"flashcard_id\":1,\"user_name\":\"Bo\",\"content\":\"Mind the dose\"},"
                + "{\"flashcard_id\":2,\"content\":\"Other card\"}]}");
        System.setProperty("backend.url", backend.getUrl());
        // Another user answered right; this one, who bought the card, answers wrong.
        seed(1, "authentication_token", register("bo@example.com"));
        answer(StudyCardsTest.<ViewPagerActivity>open(item("flashcards", 7), AssetHelper.loadFlashcards(context(), 7, false)).get(), 0, "Right");
        // User 6 registers, becomes active, buys and answers wrong, so two users' answers are on
        // record.
        insert(DatabaseContract.Users.CONTENT_URI, "id", 6, "authentication_token", register("ann@example.com"));
        UserHelper.setActiveUser(context(), 6);
        buy(6);
        ViewPagerActivity activity = StudyCardsTest.<ViewPagerActivity>open(item("flashcards", 7), AssetHelper.loadFlashcards(context(), 7, false)).get();
        answer(activity, 0, "Wrong");
        // Only the wait matters here; the status text is not checked.
        backStatus(activity, 0);
        View back = side(activity, 0).getView();
        // Waits for the statistics to arrive, runs five seconds of posted work, then stops the
        // backend.
        idleUntil(() -> ((TextView) back.findViewById(R.id.total_answered)).getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        backend.stop();
        assertEquals(View.GONE, back.findViewById(R.id.rationale_overlay_lock).getVisibility());
        assertEquals("Answered 2 times", ((TextView) back.findViewById(R.id.total_answered)).getText().toString());
        // Two answers with one right give 50%.
        assertEquals("50% correct", ((TextView) back.findViewById(R.id.percent_correct)).getText().toString());
        ArrayList<View> views = new ArrayList<>();
        back.findViewsWithText(views, "50%", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(3, views.size()); // each answer's share and the banner

        // findViewsWithText appends to the list, so the three "50%" views stay at indexes 0 to 2
        // and the discussion header lands at index 3. Only card 1's discussion counts, which gives
        // "(1)".
        back.findViewsWithText(views, "Discussion (1)", View.FIND_VIEWS_WITH_TEXT);
        ((View) views.get(3).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the discussion shows its one post, making five matched views in all.
        back.findViewsWithText(views, "Mind the dose", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(5, views.size());
    }

    @Test
    public void noCreditsLeftLocksTheCard() throws Exception {
        // Rate limiting is on with zero credits, so opening a card shows the lock dialog at once.
        seed(1, "rate_limiting_enabled", 1, "current_credits", 0);
        ArrayList<FlashcardAsset> cards = AssetHelper.loadFlashcards(context(), 7, false);
        ViewPagerActivity activity = StudyCardsTest.<ViewPagerActivity>open(item("flashcards", 7), cards).get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment lock = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
        assertNotNull(lock);

        // The positive button launches another screen while the card activity stays open.
        lock.getDialog().findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // The neutral button closes the card activity.
        lock.getDialog().findViewById(R.id.button_neutral).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Marks an answer selected if its id is among the given ids, keeping any earlier selection. It
     * then stores the raw typed answer and returns Utils' verdict.
     */
    private static boolean judge(int flashcardId, String rawAnswerData, int... selectedAnswerIds) {
        FlashcardAsset card = AssetHelper.loadFlashcard(context(), flashcardId, 0, true, true, false);
        for (AnswerAsset answer : card.getAnswers()) {
            for (int id : selectedAnswerIds) {
                answer.setSelected(answer.isSelected() || answer.getId() == id);
            }
        }
        card.getFlashcardState().setRawAnswerData(rawAnswerData);
        return Utils.isAnsweredCorrectly(context(), card);
    }

    /**
     * Answers come in triples of text, correct flag and an extra value. A String extra goes to
     * matrix_grid_correct and anything else to correct_order. Answer ids are id * 10 + index, so
     * card 1's A, B and C are 10, 11 and 12.
     */
    private static void card(int id, String type, Object... answers) {
        insert(DatabaseContract.Flashcards.CONTENT_URI, "id", id, "category_id", 7, "question", "Q", "question_type", type);
        for (int i = 0; i < answers.length; i += 3) {
            insert(DatabaseContract.Answers.CONTENT_URI, "id", id * 10 + i / 3, "flashcard_id", id, "text", answers[i],
                    "correct", answers[i + 1], answers[i + 2] instanceof String ? "matrix_grid_correct" : "correct_order", answers[i + 2], "position", i);
        }
    }

    @Test
    public void answerRulesOfEachQuestionType() {
        seed(0);
        // SATA passes only for exactly the correct set {10, 11}; a subset, a superset or no pick
        // fails.
        card(1, "SATA", "A", 1, 0, "B", 1, 0, "C", 0, 0);
        assertTrue(judge(1, null, 10, 11));
        assertFalse(judge(1, null, 10));
        assertFalse(judge(1, null, 10, 11, 12));
        assertFalse(judge(1, null));

        card(2, "Numeric Entry", "12.5 mg", 1, 0);
        // "12.50 mg" matches "12.5 mg", while 13 and no entry do not.
        assertTrue(judge(2, "12.50 mg"));
        assertFalse(judge(2, "13"));
        assertFalse(judge(2, null));

        card(3, "Fractional Numeric Entry", "3/4", 1, 0);
        // A fraction must match as written: 6/8 fails although it equals 3/4.
        assertTrue(judge(3, "3/4"));
        assertFalse(judge(3, "6/8"));

        card(4, "Hotspot");
        // Card 4's hotspot spans 10 to 20 on both axes. The point 20,10 lies on its edge and
        // passes, while 21,15 is past x2 and fails.
        insert(DatabaseContract.Hotspots.CONTENT_URI, "id", 1, "flashcard_id", 4, "width", 100, "height", 100, "x1", 10, "y1", 10, "x2", 20, "y2", 20);
        assertTrue(judge(4, "20,10"));
        assertFalse(judge(4, "21,15"));
        assertFalse(judge(4, null));

        // The answers are stored as Second, First, Third with correct_order 2, 1, 3, so the
        // unchanged order is wrong. Card 7's answers are already in order 1, 2 and pass.
        card(5, "Ordered Response", "Second", 0, 2, "First", 0, 1, "Third", 0, 3);
        assertFalse(judge(5, null));
        card(7, "Ordered Response", "First", 0, 1, "Second", 0, 2);
        assertTrue(judge(7, null));

        // Each row's correct cells are given as a JSON-like list. The grid passes only once both
        // rows' picks match, not after the first alone.
        card(6, "Matrix Grid", "Row 1", 0, "[true,false]", "Row 2", 0, "[false,true]");
        FlashcardAsset grid = AssetHelper.loadFlashcard(context(), 6, 0, true, false, false);
        grid.getAnswers().get(0).getMatrixGridSelected().set(0, true);
        assertFalse(Utils.isAnsweredCorrectly(context(), grid));
        grid.getAnswers().get(1).getMatrixGridSelected().set(1, true);
        assertTrue(Utils.isAnsweredCorrectly(context(), grid));
    }
}
