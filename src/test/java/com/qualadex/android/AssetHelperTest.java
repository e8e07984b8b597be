/*
 * Checks AssetHelper's lookups against rows stored as sync stores them, parsed by AssetFactory and
 * written as batched provider operations, or inserted directly through TestData. The tests cover
 * ordering and joining of related rows and defaults where no row exists. They also cover how a
 * repeated store and a delete change what comes back, and which linked assets resolve through a
 * type column. Each test reads results only through AssetHelper or App.
 */
package com.qualadex.android;

import static com.qualadex.android.TestData.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AssetHelperTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();

    /** Stores a backend record the way the sync does: parsed by AssetFactory, written in a batch. */
    private BaseAsset store(Class<? extends BaseAsset> assetClass, String json) throws Exception {
        // The asset is returned so a test can reuse it, as the delete test does with its delete
        // operations.
        BaseAsset asset = AssetFactory.createAssetFromResponse(assetClass, json);
        mResolver.applyBatch(DatabaseContract.AUTHORITY, asset.createInsertDatabaseOperations());
        return asset;
    }

    @Test
    public void storedDataComesBackAsTheScreensAskForIt() throws Exception {
        // The user carries a classification name. The classification row inserted next gives that
        // name id 3, which loadUser must resolve.
        UserAsset user = AssetFactory.createAssetFromResponse(UserAsset.class, "{\"id\":7,\"email\":\"ann@example.com\",\"classification\":\"RN\"}");
        mResolver.insert(DatabaseContract.Users.CONTENT_URI, user.getContentValues());
        insert(DatabaseContract.Classifications.CONTENT_URI, "id", 3, "name", "RN");
        UserHelper.setActiveUser(mContext, 7);
        store(CategoryAsset.class, "{\"id\":5,\"name\":\"Cardiac\"}");
        store(CategoryAsset.class, "{\"id\":6,\"name\":\"Valves\",\"parent_category_id\":5}");
        // Card 11 (position 2) is stored before card 10 (position 1), so the order asserted later
        // comes from position, not from insertion.
        store(FlashcardAsset.class, "{\"id\":11,\"category_id\":5,\"question\":\"Q2\",\"position\":2}");
        store(FlashcardAsset.class, "{\"id\":10,\"category_id\":5,\"question\":\"Q1\",\"position\":1}");
        // Card 12 belongs to subcategory 6 of category 5. Card 13 belongs to category 8, which is
        // not under 5.
        store(FlashcardAsset.class, "{\"id\":12,\"category_id\":6,\"question\":\"Q3\"}");
        store(FlashcardAsset.class, "{\"id\":13,\"category_id\":8,\"question\":\"other\"}");
        store(AnswerAsset.class, "{\"id\":21,\"flashcard_id\":10,\"text\":\"B\",\"position\":2}");
        store(AnswerAsset.class, "{\"id\":20,\"flashcard_id\":10,\"text\":\"A\",\"correct\":true,\"position\":1}");
        // Only card 10 gets a state row; card 11 has none.
        store(FlashcardState.class, "{\"flashcard_id\":10,\"user_id\":7,\"flashcard_status_id\":4,\"correct\":true}");

        UserAsset loaded = AssetHelper.loadUser(mContext, 7);
        assertEquals("ann@example.com", loaded.getEmail());
        assertEquals(3, loaded.getClassificationId());

        // With false, only category 5's own cards come back: 10 then 11.
        ArrayList<FlashcardAsset> cards = AssetHelper.loadFlashcards(mContext, 5, false);
        assertEquals(2, cards.size());
        assertEquals("Q1", cards.get(0).getQuestion());
        assertEquals("Q2", cards.get(1).getQuestion());
        // Answers are sorted by position as well, so 20 comes before 21 even though 21 was stored
        // first.
        assertEquals(Arrays.asList(20, 21), Arrays.asList(cards.get(0).getAnswers().get(0).getId(), cards.get(0).getAnswers().get(1).getId()));
        assertEquals(Boolean.TRUE, cards.get(0).getCorrect());
        assertEquals(4, cards.get(0).getFlashcardState().getFlashcardStatusId());
        // A card with no state row has no correct flag, and its state defaults to the unanswered
        // status.
        assertNull(cards.get(1).getCorrect());
        assertEquals(FlashcardStatus.getInstance(mContext).unanswered, cards.get(1).getFlashcardState().getFlashcardStatusId());
        // With true, the subcategory's card joins, making 10, 11 and 12. Card 13 stays out.
        assertEquals(3, AssetHelper.loadFlashcards(mContext, 5, true).size());

        CategoryStatus categoryStatus = CategoryStatus.getInstance(mContext);
        CategoryAsset category = AssetHelper.loadCategory(mResolver, 5, false, false);
        assertEquals("Cardiac", category.getName());
        // The second update passes null for paging index and streak. The reload still shows 3 and
        // 2, so null leaves those fields as they were.
        AssetHelper.updateCategoryState(mContext, category, categoryStatus.inProgress, 3, 2);
        AssetHelper.updateCategoryState(mContext, category, categoryStatus.completed, null, null);
        category = AssetHelper.loadCategory(mResolver, 5, true, false);
        assertEquals(categoryStatus.completed, category.getCategoryStatusId());
        assertEquals(3, category.getPagingIndex());
        assertEquals(2, category.getStreakCount());

        // No signup_disabled row exists, so the default true comes back.
        assertTrue(AssetHelper.loadProductVar(mContext, "signup_disabled", true));
    }

    @Test
    public void storedSettingsOverrideTheirDefaults() {
        insert(DatabaseContract.ProductVars.CONTENT_URI, "name", "on", "value", "true");
        insert(DatabaseContract.ProductVars.CONTENT_URI, "name", "off", "value", "0");
        insert(DatabaseContract.ProductVars.CONTENT_URI, "name", "credits", "value", "15");
        insert(DatabaseContract.ProductVars.CONTENT_URI, "name", "text", "value", "Hello");
        assertTrue(AssetHelper.loadProductVar(mContext, "on", false));
        // "true" and "0" each override a default of the opposite value.
        assertFalse(AssetHelper.loadProductVar(mContext, "off", true));
        // The stored "15" comes back as the int 15 rather than the default 10.
        assertEquals(15, AssetHelper.loadProductVar(mContext, "credits", 10));
        assertEquals("Hello", AssetHelper.loadProductVar(mContext, "text", "default"));

        // destroy drops the cached App so that getInstance reads the table again. With no Apps
        // row, the product name falls back to the app_name string.
        App.destroy();
        assertEquals(mContext.getString(R.string.app_name), App.getInstance(mContext).getProductName());
        insert(DatabaseContract.Apps.CONTENT_URI, "id", 1, "product_name", "NCLEX Prep");
        App.destroy();
        assertEquals("NCLEX Prep", App.getInstance(mContext).getProductName());
        // Cleared once more so that no later test starts with the App cached here.
        App.destroy();
    }

    @Test
    public void syncWritesReplaceAndDeleteRows() throws Exception {
        store(CategoryAsset.class, "{\"id\":5,\"name\":\"Old\"}");
        // Stores id 5 a second time; the load below shows the newer name.
        CategoryAsset category = (CategoryAsset) store(CategoryAsset.class, "{\"id\":5,\"name\":\"New\"}");
        assertEquals("New", AssetHelper.loadCategory(mResolver, 5, false, false).getName());
        // Only one category comes back from the recursive load from 0, so the second store
        // replaced the row rather than adding one.
        assertEquals(1, AssetHelper.loadCategorySubcategoriesRecursive(mResolver, 0).size());
        mResolver.applyBatch(DatabaseContract.AUTHORITY, category.createDeleteDatabaseOperations());
        assertNull(AssetHelper.loadCategory(mResolver, 5, false, false));
        // A URI naming sqlite_master is refused with IllegalArgumentException rather than queried.
        assertThrows(IllegalArgumentException.class, () -> mResolver.query(
                DatabaseContract.BASE_CONTENT_URI.buildUpon().appendPath("sqlite_master").build(), null, null, null, null));
    }

    @Test
    public void linkedAssetsResolveByTheirType() throws Exception {
        store(AttachmentAsset.class, "{\"id\":30,\"title\":\"Chart\"}");
        store(DeckAsset.class, "{\"id\":40,\"title\":\"Deck\"}");
        // Card rows link deck 40 to an attachment, to the deck itself and to a Video with no
        // stored row, at positions 2, 1 and 3.
        insert(DatabaseContract.Cards.CONTENT_URI, "id", 1, "deck_id", 40, "asset_id", 30, "asset_type", "Attachment", "position", 2);
        insert(DatabaseContract.Cards.CONTENT_URI, "id", 2, "deck_id", 40, "asset_id", 40, "asset_type", "Deck", "position", 1);
        insert(DatabaseContract.Cards.CONTENT_URI, "id", 3, "deck_id", 40, "asset_id", 9, "asset_type", "Video", "position", 3);
        ArrayList<AssetAssociable> cards = AssetHelper.loadCardAssets(mContext, 40);
        // Two results: the Video card is left out, and the other two follow position, so the deck
        // (1) comes before the chart (2).
        assertEquals(2, cards.size());
        assertEquals("Deck", cards.get(0).getDisplayTitle());
        assertEquals("Chart", cards.get(1).getDisplayTitle());
        // loadCardAsset takes the card row id, here 1, and returns the attachment that card points
        // at.
        assertTrue(AssetHelper.loadCardAsset(mContext, 1) instanceof AttachmentAsset);

        insert(DatabaseContract.CatalogPages.CONTENT_URI, "id", 50, "title", "Add-ons");
        // The link table ties catalog page 50 to purchase order 60. Order 61 has no link and gives
        // null.
        insert(DatabaseContract.CatalogPagePurchaseOrders.CONTENT_URI, "catalog_page_id", 50, "purchase_order_id", 60);
        assertEquals("Add-ons", AssetHelper.loadCatalogPageAssetByPurchaseOrder(mContext, 60).getTitle());
        assertNull(AssetHelper.loadCatalogPageAssetByPurchaseOrder(mContext, 61));
    }
}
