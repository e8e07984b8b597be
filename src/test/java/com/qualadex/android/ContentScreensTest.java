/*
 * Each test inserts provider rows directly and then opens a screen through FragmentFactory, either
 * from a bare FragmentActivity or from the previous screen. follow() checks which activity was
 * started and builds it from the same intent. await() covers content that arrives after the first
 * layout. Most checks compare texts(), the shown TextView texts joined depth-first. A hidden,
 * added or reordered view therefore changes the expected string.
 */
package com.qualadex.android;

import static com.qualadex.android.TestData.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.qualadex.android.activity.AssetDescriptionActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.fragment.PlayerFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Up to 500 polls of 10 ms, about 5 s, idling the main looper each time so loader results get
     * delivered. Fails if done is still false at the end.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A bare activity used only as the caller that FragmentFactory starts screens from.
     */
    private static FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Takes and removes the next started intent, checks its target class and builds that activity
     * from it. If nothing was started, the null intent makes this throw before the check.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Each shown TextView adds its text followed by "|". A hidden TextView, a view that is neither
     * TextView nor ViewGroup, and a null view all add "", which lets await keep polling until a
     * view exists.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? ((TextView) view).getText() + "|" : "";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Builds the smallest navigation item FragmentFactory dispatches on: a destination name and a
     * resource id.
     */
    private static NavigationItemAsset item(String destination, int resourceId) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        return item;
    }

    @Test
    public void assetDescriptionShowsTheDeckAndSavesARating() throws Exception {
        // Deck 40 names content source 3 and has a view count of 12; its description holds HTML.
        insert(DatabaseContract.Decks.CONTENT_URI, "id", 40, "title", "Cardiac deck", "description", "<b>Rhythms</b>", "content_source_id", 3);
        insert(DatabaseContract.ContentSources.CONTENT_URI, "id", 3, "name", "ACME Press");
        insert(DatabaseContract.AssetViews.CONTENT_URI, "asset_id", 40, "asset_type", "Deck", "views", 12);
        insert(DatabaseContract.Attachments.CONTENT_URI, "id", 30, "title", "ECG chart", "content_content_type", "image/png");
        insert(DatabaseContract.Attachments.CONTENT_URI, "id", 31, "title", "Heart sounds", "content_content_type", "audio/mpeg");
        insert(DatabaseContract.Topics.CONTENT_URI, "id", 100, "title", "Heart failure");
        // The topic is at position 1 and the attachment at 2, so the deck's card list shows the
        // topic first.
        insert(DatabaseContract.Cards.CONTENT_URI, "id", 1, "deck_id", 40, "asset_id", 30, "asset_type", "Attachment", "position", 2);
        insert(DatabaseContract.Cards.CONTENT_URI, "id", 2, "deck_id", 40, "asset_id", 100, "asset_type", "Topic", "position", 1);
        DeckAsset deck = new DeckAsset();
        deck.setId(40);
        AttachmentAsset attachment = new AttachmentAsset();
        attachment.setId(30);
        AttachmentAsset audio = new AttachmentAsset();
        audio.setId(31);
        // Only ids are set on these assets, and the screen loads the rest from the rows above.
        // Index 0 in the call below opens the deck first, giving "1 of 3".
        ArrayList<AssetDescription> assets = new ArrayList<>(Arrays.asList(deck, attachment, audio));

        FragmentActivity host = host();
        FragmentFactory.startAssetDescriptionActivity(host, assets, 0);
        AssetDescriptionActivity activity = follow(host, AssetDescriptionActivity.class);
        // The view count and the source are filled in after the first layout, so the test waits
        // for both before reading any text.
        await(() -> activity.findViewById(R.id.views).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.content_source).getVisibility() == View.VISIBLE);
        assertEquals("Cardiac deck", text(activity, R.id.title));
        // The bold markup is rendered, so the view holds only the plain text.
        assertEquals("Rhythms", text(activity, R.id.description));
        assertEquals("Source: ACME Press", text(activity, R.id.content_source));
        assertEquals("Views: 12", text(activity, R.id.views));
        assertEquals("1 of 3", text(activity, R.id.position));
        assertEquals(View.GONE, activity.findViewById(R.id.rating).getVisibility());
        // The deck lists its cards; a tap opens one.
        assertEquals("Heart failure|ECG chart|", texts(activity.findViewById(R.id.cards)));
        ((ViewGroup) activity.findViewById(R.id.cards)).getChildAt(0).performClick();
        // Tapping the first card, the topic, opens it in ViewActivity with a TopicFragment.
        assertTrue(follow(activity, ViewActivity.class).getSupportFragmentManager().findFragmentById(R.id.container) instanceof TopicFragment);

        // Next stays on the same screen and moves to the second asset, the image attachment.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("ECG chart", text(activity, R.id.title));
        activity.findViewById(R.id.upvote).performClick();
        assertTrue(activity.findViewById(R.id.upvote).isSelected());
        AttachmentAsset stored = AssetHelper.loadAttachment(mContext, 30);
        // The rating is read back with type "updown"; an upvote is stored as 1.
        AssetHelper.loadRatingStateForAssetId(mContext.getContentResolver(), stored, "updown");
        assertEquals(Integer.valueOf(1), stored.getRatingState().getRating());

        // The player header comes with the audio and goes with it.
        activity.findViewById(R.id.btn_next).performClick();
        // Idled so that the fragment transaction for the header runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_header).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_header) instanceof PlayerFragment);
        // Going back to the image removes the player fragment and hides its container.
        activity.findViewById(R.id.btn_previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.container_header).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.container_header)).getChildCount());
    }

    @Test
    public void explanationChipsOpenTheirAssetsInOneDescriptionScreen() throws Exception {
        StudyCardsTest.seed(1);
        insert(DatabaseContract.Decks.CONTENT_URI, "id", 40, "title", "Cardiac deck");
        insert(DatabaseContract.Attachments.CONTENT_URI, "id", 30, "title", "ECG chart");
        // Two associations on flashcard 1's rationale field, the attachment (id 1) before the deck
        // (id 2). The chips show them in that order.
        insert(DatabaseContract.AssetAssociations.CONTENT_URI, "id", 1, "asset_id", 1, "asset_type", "Flashcard",
                "field", "rationale", "associable_id", 30, "associable_type", "Attachment");
        insert(DatabaseContract.AssetAssociations.CONTENT_URI, "id", 2, "asset_id", 1, "asset_type", "Flashcard",
                "field", "rationale", "associable_id", 40, "associable_type", "Deck");
        FragmentActivity activity = StudyCardsTest.<ViewPagerActivity>open(item("flashcards", 7), AssetHelper.loadFlashcards(mContext, 7, false)).get();
        StudyCardsTest.answer(activity, 0, "Right");
        StudyCardsTest.backStatus(activity, 0);
        ViewGroup chips = StudyCardsTest.side(activity, 0).requireView().findViewById(R.id.associations_holder);
        assertEquals("ECG chart|Cardiac deck|", texts(chips));

        // Tapping the second chip, the deck, opens one description screen that holds both chip
        // assets at index 1, hence "2 of 2".
        chips.getChildAt(1).performClick();
        AssetDescriptionActivity description = follow(activity, AssetDescriptionActivity.class);
        assertEquals("Cardiac deck", text(description, R.id.title));
        assertEquals("2 of 2", text(description, R.id.position));
    }

    @Test
    public void audioAttachmentPlaysInAHeaderThatFillsTheScreenInLandscape() {
        // Attachment 31 has an audio content type, and the assertions below show it opening with a
        // player in the header.
        insert(DatabaseContract.Attachments.CONTENT_URI, "id", 31, "title", "Heart sounds", "content_content_type", "audio/mpeg");
        FragmentActivity host = host();
        FragmentFactory.setFragment(host, item("attachment", 31));
        // The controller is kept so that the configuration change below goes to the same activity.
        ActivityController<AssetDescriptionActivity> controller = Robolectric.buildActivity(AssetDescriptionActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        AssetDescriptionActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_header).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_header) instanceof PlayerFragment);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // In landscape the content container is emptied, the toolbar hidden and the window made
        // fullscreen, leaving only the header.
        controller.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.container_content)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Back does not close the screen in this state; it requests portrait instead.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void topicShowsItsSubtopicsLinksAndRating() throws Exception {
        // Topic 100 is a top-level topic in category 7, with subtopics 101 and 102. Topic 103, a
        // case study, is a child of 102.
        insert(DatabaseContract.Topics.CONTENT_URI, "id", 100, "title", "Heart failure", "content", "<p>Overview</p>", "parent_id", 0, "category_id", 7);
        insert(DatabaseContract.Topics.CONTENT_URI, "id", 101, "title", "Signs", "content", "Edema", "parent_id", 100);
        insert(DatabaseContract.Topics.CONTENT_URI, "id", 102, "title", "Drugs", "content", "Diuretics help", "parent_id", 100);
        insert(DatabaseContract.Topics.CONTENT_URI, "id", 103, "title", "Mr. Smith", "content", "A case", "parent_id", 102, "topic_type", "Case Study");

        FragmentActivity host = host();
        FragmentFactory.setFragment(host, item("topic", 100));
        ViewActivity activity = follow(host, ViewActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Four rows at first: the title with its overview, the Signs and Drugs headers at
        // positions 1 and 2, and a last row with no shown text.
        await(() -> list.getChildCount() == 4);
        assertEquals("Heart failure|Overview|Signs|Drugs|", texts(list));

        // Opening Drugs at position 2 inserts its content row, with its text and a link to its
        // case study.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(() -> texts(list).contains("Mr. Smith"));
        assertEquals("Heart failure|Overview|Signs|Drugs|Diuretics help|Mr. Smith|", texts(list));
        // A header toggles its own row after the rows above it have moved: Signs opens, Drugs
        // closes, Signs closes, Drugs opens, its divider gone.
        for (int position : new int[]{1, 3, 1, 2}) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> texts(list).contains("Mr. Smith"));
        // An open header hides its divider.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.divider).getVisibility());
        ((ViewGroup) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.links_container)).getChildAt(0).performClick();
        assertEquals(InteractiveCaseStudyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A downvote on the rating row stores 0 for topic 100 under "updown".
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.downvote).performClick();
        TopicAsset stored = AssetHelper.loadTopicAsset(mContext, 100);
        AssetHelper.loadRatingStateForAssetId(mContext.getContentResolver(), stored, "updown");
        assertEquals(Integer.valueOf(0), stored.getRatingState().getRating());
    }

    private static String tab(SearchActivity activity, int position) throws InterruptedException {
        ((ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(position, false);
        Supplier<View> view = () -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
            return fragment == null ? null : fragment.getView();
        };
        // Every tab ends with the suggest-a-topic row.
        await(() -> texts(view.get()).endsWith("Suggest a topic|"));
        return texts(view.get());
    }

    @Test
    public void searchTabsListTheStoredTopics() throws Exception {
        // Category 9 has no topics and does not appear in the categories tab.
        insert(DatabaseContract.Categories.CONTENT_URI, "id", 7, "name", "Cardiac", "position", 1);
        insert(DatabaseContract.Categories.CONTENT_URI, "id", 8, "name", "Respiratory", "position", 2);
        insert(DatabaseContract.Categories.CONTENT_URI, "id", 9, "name", "No topics", "position", 3);
        // Topic 101 has a parent, so the first tab lists only the top-level topics 100 and 200.
        insert(DatabaseContract.Topics.CONTENT_URI, "id", 100, "title", "Heart failure", "parent_id", 0, "category_id", 7);
        insert(DatabaseContract.Topics.CONTENT_URI, "id", 101, "title", "Signs", "parent_id", 100, "category_id", 7);
        insert(DatabaseContract.Topics.CONTENT_URI, "id", 200, "title", "Asthma", "parent_id", 0, "category_id", 8);
        // This tags-assets row on topic 200 is what puts Asthma alone in the bookmarks tab at
        // first.
        insert(DatabaseContract.TagsAssets.CONTENT_URI, "tag_id", 1, "asset_id", 200, "asset_type", "Topic");

        FragmentActivity host = host();
        FragmentFactory.setFragment(host, item("bookmarks", 0));
        SearchActivity activity = follow(host, SearchActivity.class);
        // A "bookmarks" item opens the search screen with tab 2 selected.
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals("Asthma|Suggest a topic|", tab(activity, 2));
        assertEquals("Heart failure|Asthma|Suggest a topic|", tab(activity, 0));
        assertEquals("Cardiac|Respiratory|Suggest a topic|", tab(activity, 1));

        // Bookmarked from its screen, a topic joins the Bookmarks tab.
        FragmentFactory.setFragment(activity, item("topic", 100));
        ViewActivity topic = follow(activity, ViewActivity.class);
        await(() -> topic.findViewById(R.id.image_bookmark) != null);
        // A topic opened from the search screen shows a bookmark button and no note button.
        assertEquals(View.GONE, topic.findViewById(R.id.image_note).getVisibility());
        assertTrue(topic.findViewById(R.id.image_bookmark).isShown());
        topic.findViewById(R.id.image_bookmark).performClick();
        Fragment categories = activity.getSupportFragmentManager().findFragmentByTag("f1");
        RecyclerView list = categories.requireView().findViewById(R.id.recycler_view);
        // The first row of the categories tab, Cardiac, opens a second search screen whose topics
        // tab holds only category 7's top-level topic.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        SearchActivity cardiac = follow(activity, SearchActivity.class);
        assertEquals("Heart failure|Suggest a topic|", tab(cardiac, 0));
        // Coming back to the bookmarks tab resumes it, and it reads the bookmarks again.
        assertEquals("Heart failure|Asthma|Suggest a topic|", tab(activity, 2));
    }

    @Test
    public void groupingListShowsTheStoredGroupingsAndOpensOne() throws Exception {
        // Items 1 and 2 are in group 5, at positions 2 and 1. Item 3 is in group 6 and must not
        // appear.
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 1, "name", "Case B", "navigation_destination", "interactive_case_study", "resource_id", 103, "navigation_group_id", 5, "position", 2);
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 2, "name", "Case A", "navigation_destination", "interactive_case_study", "resource_id", 104, "navigation_group_id", 5, "position", 1);
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 3, "name", "Other group", "navigation_destination", "topic", "resource_id", 103, "navigation_group_id", 6, "position", 1);
        insert(DatabaseContract.Topics.CONTENT_URI, "id", 104, "title", "Mrs. Jones", "content", "Dyspnea", "topic_type", "Case Study");

        FragmentActivity host = host();
        // This item opens group 5, and its name becomes the screen title.
        NavigationItemAsset caseStudies = item("interactive_case_studies", 5);
        caseStudies.setName("Case studies");
        FragmentFactory.setFragment(host, caseStudies);
        ViewActivity activity = follow(host, ViewActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() == 2);
        // The title comes first, then the items in position order, Case A before Case B.
        assertEquals("Case studies|Case A|Case B|", texts(activity.findViewById(android.R.id.content)));

        // Case A points at topic 104, so the case-study screen starts with that topic's title and
        // content.
        list.getChildAt(0).performClick();
        ViewActivity caseStudy = follow(activity, InteractiveCaseStudyActivity.class);
        RecyclerView topic = caseStudy.findViewById(R.id.recycler_view);
        await(() -> texts(topic).startsWith("Mrs. Jones|Dyspnea|"));
    }

    @Test
    public void deeplinksOpenOnlyStoredContent() {
        // A stored active user is set before any deeplink is tried.
        insert(DatabaseContract.Users.CONTENT_URI, "id", 5, "email", "ann@example.com");
        UserHelper.setActiveUser(mContext, 5);
        insert(DatabaseContract.Topics.CONTENT_URI, "id", 100, "title", "Heart failure");
        FragmentActivity host = host();

        // Topic 999 has no row, so the deeplink only shows a toast and starts nothing.
        FragmentFactory.startDeeplinkNavigationItem(host, item("topic", 999));
        assertEquals("Topic 999 doesn't exist.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        FragmentFactory.startDeeplinkNavigationItem(host, item("topic", 100));
        // Topic 100 is stored but not among the purchased topics, so the upgrade screen opens
        // instead.
        assertEquals(UpgradeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Paid only here: the purchase data is rebuilt afterwards.
        PurchaseOrderHelper.getInstance(mContext).getPurchaseData().purchasedTopicIds.add(100);
        // Once the id is in purchasedTopicIds, the same deeplink opens the topic.
        FragmentFactory.startDeeplinkNavigationItem(host, item("topic", 100));
        PurchaseOrderHelper.getInstance(mContext).recreateNow();
        assertTrue(follow(host, ViewActivity.class).getSupportFragmentManager().findFragmentById(R.id.container) instanceof TopicFragment);

        insert(DatabaseContract.Decks.CONTENT_URI, "id", 41, "title", "Valves");
        // A stored deck opens its description screen.
        FragmentFactory.startDeeplinkNavigationItem(host, item("deck", 41));
        assertEquals("Valves", text(follow(host, AssetDescriptionActivity.class), R.id.title));
    }

    @Test
    public void dialogShowsTheSetPartsAndItsButtonsDismissUnlessToldNot() {
        FragmentActivity activity = host();
        ArrayList<String> calls = new ArrayList<>();
        // Icon, title, HTML subtitle, a positive button and a dismiss listener are set; no header
        // view is set, which is why it stays hidden.
        CustomDialogFragment dialog = new CustomDialogFragment.Builder(activity)
                .setIcon(R.drawable.ic_credits)
                .setTitle("Out of credits")
                .setSubTitle("Come back <b>tomorrow</b>")
                .setPositiveButton("Upgrade", (d, which) -> calls.add("upgrade"))
                .setOnDismissListener(d -> calls.add("dismissed"))
                .create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = dialog.requireDialog();
        assertTrue(shown.isShowing());
        // Only the title, the rendered subtitle and the positive label are shown as text.
        assertEquals("Out of credits|Come back tomorrow|Upgrade|", texts(shown.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.icon).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.view_header).getVisibility());
        // The click runs the positive listener first and then dismisses, firing the dismiss
        // listener second, as the list order shows.
        shown.findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("upgrade", "dismissed"), calls);
        assertFalse(shown.isShowing());

        CustomDialogFragment lock = new CustomDialogFragment.Builder(activity)
                .setTitle("Locked")
                .setNeutralButton("Leave", (d, which) -> calls.add("leave"))
                .setCancelable(false)
                .setDisableAutoDismiss(true)
                .create();
        lock.show();
        shadowOf(Looper.getMainLooper()).idle();
        lock.requireDialog().findViewById(R.id.button_neutral).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2, because the first dialog already added two entries.
        assertEquals("leave", calls.get(2));
        assertTrue(lock.requireDialog().isShowing());
        // setCancelable(false) on the builder carries through to the fragment.
        assertFalse(lock.isCancelable());
    }
}
