/*
 * Reads the app's content through its content provider and turns each row into a model object, and
 * writes user progress back the same way. Every read goes through query or queryFirst, which run a
 * selection with string arguments and hand each cursor row to a CursorReader, mostly a model
 * constructor. Loaders then attach related rows, such as answers, user states, hotspots and
 * receipts, by running more queries per object. Per-user state tables are written by trying an
 * update first and inserting only when no row matched. The active user comes from UserHelper, or
 * from the provider itself where only a ContentResolver is at hand.
 */
package com.qualadex.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionOfTheDayAsset;
import com.qualadex.android.model.Rateable;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the app's data through its content provider. Where the data has no table yet
 * (counters) the methods give their default and write nothing.
 */
public final class AssetHelper {

    /**
     * Maps the row the cursor is on to one object; query moves the cursor, so a reader must only
     * read columns and never move it, or rows would be skipped.
     */
    private interface CursorReader<T> {
        T read(@NonNull Cursor cursor);
    }

    private AssetHelper() {
    }

    @NonNull
    private static <T> ArrayList<T> query(@NonNull ContentResolver contentResolver, @NonNull Uri uri,
                                          @NonNull String[] projection, @Nullable String selection,
                                          @Nullable String[] selectionArgs, @Nullable String sortOrder,
                                          @NonNull CursorReader<T> reader) {
        // Always returns a list, never null: an empty one when no row matches or the provider
        // gives no cursor.
        final ArrayList<T> assets = new ArrayList<>();
        // try-with-resources closes the cursor even when a reader throws, so a failing row does
        // not leak it.
        try (Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    assets.add(reader.read(cursor));
                }
            }
        }
        return assets;
    }

    @Nullable
    private static <T> T queryFirst(@NonNull ContentResolver contentResolver, @NonNull Uri uri,
                                    @NonNull String[] projection, @Nullable String selection,
                                    @Nullable String[] selectionArgs, @Nullable String sortOrder,
                                    @NonNull CursorReader<T> reader) {
        // Reads every matching row and keeps the first, so the sort order given decides which one
        // wins; null when nothing matched.
        final ArrayList<T> assets = query(contentResolver, uri, projection, selection, selectionArgs, sortOrder, reader);
        return assets.isEmpty() ? null : assets.get(0);
    }

    @NonNull
    private static String[] args(Object... values) {
        // Converts each value with String.valueOf, so ints and strings can be mixed and a null
        // value is bound as the text "null", not as SQL NULL.
        final String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    //<editor-fold desc="Product variables">

    @Nullable
    private static String loadProductVar(@NonNull Context context, @NonNull String name) {
        // Reads the "value" column of the row whose name matches; null when the variable is not
        // stored, which the typed overloads below turn into their default.
        return queryFirst(context.getContentResolver(), DatabaseContract.ProductVars.CONTENT_URI, new String[]{"value"},
                "name=?", args(name), null, cursor -> cursor.getString(0));
    }

    /**
     * Only "true" in any letter case or "1" give true; any other stored text, e.g. "yes" or "0",
     * gives false, and only a missing row gives the default.
     */
    public static boolean loadProductVar(@NonNull Context context, @NonNull String name, boolean defaultValue) {
        final String value = loadProductVar(context, name);
        return value == null ? defaultValue : "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * The stored text is trimmed before parsing, so " 12 " gives 12; text that is not a whole
     * number, e.g. "1.5", throws NumberFormatException instead of falling back to the default.
     */
    public static int loadProductVar(@NonNull Context context, @NonNull String name, int defaultValue) {
        final String value = loadProductVar(context, name);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    @Nullable
    public static String loadProductVar(@NonNull Context context, @NonNull String name, @Nullable String defaultValue) {
        // Unlike the boolean and int forms, a stored empty string is returned as it is; only a
        // missing row gives the default.
        final String value = loadProductVar(context, name);
        return value == null ? defaultValue : value;
    }
    //</editor-fold>

    //<editor-fold desc="User">

    @Nullable
    public static UserAsset loadUser(@NonNull Context context, int userId) {
        // Ids of zero or below are answered with null at once, without asking the provider.
        if (userId <= 0) {
            return null;
        }
        return queryFirst(context.getContentResolver(), DatabaseContract.Users.CONTENT_URI, UserAsset.PROJECTION,
                "id=?", args(userId), null, UserAsset::new);
    }

    /**
     * @param userAsset the user, or null for the active user
     */
    public static int getLongestStreak(@NonNull Context context, @Nullable UserAsset userAsset) {
        // When no user is passed, the active user is loaded; if that lookup finds no row the
        // streak is 0.
        final UserAsset user = userAsset != null ? userAsset : loadUser(context, UserHelper.getActiveUser(context));
        return user == null ? 0 : user.getLongestStreak();
    }

    /**
     * Stores the active user's longest streak.
     */
    public static void updateUserState(@NonNull Context context, int longestStreak) {
        // Only longest_streak is put, so the user's other columns are left as stored.
        final ContentValues values = new ContentValues();
        values.put("longest_streak", longestStreak);
        // This is an update only: if the active user has no row, nothing is written.
        context.getContentResolver().update(DatabaseContract.Users.CONTENT_URI, values,
                "id=?", args(UserHelper.getActiveUser(context)));
    }
    //</editor-fold>

    //<editor-fold desc="Categories">

    /**
     * @param includeStatus attach the stored category state
     * @param includeCounts not used in this form
     */
    @Nullable
    public static CategoryAsset loadCategory(@NonNull ContentResolver contentResolver, int categoryId,
                                             boolean includeStatus, boolean includeCounts) {
        // The category row is read first; the state query runs only when it exists and
        // includeStatus is set.
        final CategoryAsset categoryAsset = queryFirst(contentResolver, DatabaseContract.Categories.CONTENT_URI, CategoryAsset.PROJECTION,
                "id=?", args(categoryId), null, CategoryAsset::new);
        if (categoryAsset != null && includeStatus) {
            try (Cursor cursor = contentResolver.query(DatabaseContract.CategoryStates.CONTENT_URI,
                    new String[]{"category_status_id", "paging_index", "streak_count"}, "category_id=?", args(categoryId), null)) {
                // A category the user has no state row for keeps the state it was built with.
                if (cursor != null && cursor.moveToFirst()) {
                    categoryAsset.setState(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                }
            }
        }
        return categoryAsset;
    }

    /**
     * @return every category below the given one, at any depth; every category for id 0
     */
    @NonNull
    public static ArrayList<CategoryAsset> loadCategorySubcategoriesRecursive(@NonNull ContentResolver contentResolver, int categoryId) {
        // Id 0 is treated as the root: every category is returned in one query, ordered by
        // position, not just the ones with a parent.
        if (categoryId == 0) {
            return query(contentResolver, DatabaseContract.Categories.CONTENT_URI, CategoryAsset.PROJECTION,
                    null, null, "position", CategoryAsset::new);
        }
        // Walks the tree breadth first: parentIds is a queue and remove(0) takes its head, so
        // direct children come before grandchildren. For id 5 with children 7 and 8, where 7 has
        // child 9, the result is 7, 8, 9.
        final ArrayList<CategoryAsset> categories = new ArrayList<>();
        final List<Integer> parentIds = new ArrayList<>();
        parentIds.add(categoryId);
        while (!parentIds.isEmpty()) {
            final ArrayList<CategoryAsset> children = query(contentResolver, DatabaseContract.Categories.CONTENT_URI,
                    CategoryAsset.PROJECTION, "parent_category_id=?", args(parentIds.remove(0)), "position", CategoryAsset::new);
            for (CategoryAsset child : children) {
                // A child already collected, as judged by CategoryAsset.equals, is neither added
                // again nor queued for its own children.
                if (!categories.contains(child)) {
                    categories.add(child);
                    parentIds.add(child.getId());
                }
            }
        }
        return categories;
    }

    /**
     * Stores the active user's state of the category; a null paging index or streak keeps the stored one.
     */
    public static void updateCategoryState(@NonNull Context context, @Nullable CategoryAsset categoryAsset, int categoryStatus,
                                           @Nullable Integer pagingIndex, @Nullable Integer streakCount) {
        Debug.v("category: %s, status: %d, pagingIndex: %s, streak: %s", categoryAsset, categoryStatus, pagingIndex, streakCount);
        // The call is logged before the null check, so a null category still leaves a trace but
        // writes nothing.
        if (categoryAsset == null) {
            return;
        }
        final int userId = UserHelper.getActiveUser(context);
        final ContentValues values = new ContentValues();
        values.put("category_id", categoryAsset.getId());
        values.put("user_id", userId);
        values.put("category_status_id", categoryStatus);
        // A null paging index or streak leaves its column out of the values; on update the stored
        // value stays, and on insert the column gets the table's default.
        if (pagingIndex != null) {
            values.put("paging_index", pagingIndex);
        }
        if (streakCount != null) {
            values.put("streak_count", streakCount);
        }
        final ContentResolver contentResolver = context.getContentResolver();
        // Update-then-insert keyed on category and user: the insert runs only when no state row
        // matched, so each call leaves one state for the pair whether or not one existed.
        if (contentResolver.update(DatabaseContract.CategoryStates.CONTENT_URI, values, "category_id=? AND user_id=?",
                args(categoryAsset.getId(), userId)) == 0) {
            contentResolver.insert(DatabaseContract.CategoryStates.CONTENT_URI, values);
        }
    }

    /**
     * @return the categories that hold topics, in position order
     */
    @NonNull
    public static ArrayList<CategoryAsset> loadTopicCategories(@NonNull Context context) {
        // The subquery keeps only categories that at least one topic names in its category_id.
        return query(context.getContentResolver(), DatabaseContract.Categories.CONTENT_URI, CategoryAsset.PROJECTION,
                "id IN (SELECT category_id FROM topics)", null, "position", CategoryAsset::new);
    }
    //</editor-fold>

    //<editor-fold desc="Flashcards">

    /**
     * @param categoryId              0 for any category
     * @param includeState            attach the active user's state of the card
     * @param includeHotspot          attach the card's hotspot
     * @param includeAssetAssociables attach the assets linked from the card's rationale
     * @return the card with its answers in position order, or null
     */
    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, int flashcardId, int categoryId,
                                               boolean includeState, boolean includeHotspot, boolean includeAssetAssociables) {
        // Category 0 means the card is looked up by id alone; any other category must also match,
        // so a card from another category gives null.
        final FlashcardAsset flashcardAsset = categoryId == 0
                ? queryFirst(context.getContentResolver(), DatabaseContract.Flashcards.CONTENT_URI, FlashcardAsset.PROJECTION,
                "id=?", args(flashcardId), null, FlashcardAsset::new)
                : queryFirst(context.getContentResolver(), DatabaseContract.Flashcards.CONTENT_URI, FlashcardAsset.PROJECTION,
                "id=? AND category_id=?", args(flashcardId, categoryId), null, FlashcardAsset::new);
        if (flashcardAsset != null) {
            // Answers are always attached, before the state, because loadState marks the chosen
            // answers on this list.
            loadAnswers(context, flashcardAsset);
            if (includeState) {
                loadState(context, flashcardAsset);
            }
            if (includeHotspot) {
                loadHotspot(context, flashcardAsset);
            }
            if (includeAssetAssociables) {
                // Linked assets are read from the card's "rationale" field.
                flashcardAsset.setAssetAssociables(loadAssetAssociables(context, flashcardAsset, "rationale"));
            }
        }
        return flashcardAsset;
    }

    private static void loadAnswers(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset) {
        flashcardAsset.setAnswers(query(context.getContentResolver(), DatabaseContract.Answers.CONTENT_URI, AnswerAsset.PROJECTION,
                "flashcard_id=?", args(flashcardAsset.getId()), "position", AnswerAsset::new));
    }

    /**
     * Attaches the active user's state of the card, marking the answers it chose; a card never
     * answered gets an unanswered one.
     */
    private static void loadState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset) {
        // A card's state is read for the active user only.
        final int userId = UserHelper.getActiveUser(context);
        FlashcardState flashcardState = queryFirst(context.getContentResolver(), DatabaseContract.FlashcardStates.CONTENT_URI,
                FlashcardState.PROJECTION, "flashcard_id=? AND user_id=?", args(flashcardAsset.getId(), userId), null, FlashcardState::new);
        if (flashcardState == null) {
            // A card never answered gets a fresh state with the unanswered status, so callers can
            // read getFlashcardState() without a null check.
            flashcardState = new FlashcardState();
            flashcardState.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);
        } else if (flashcardState.getAnswerIds() != null) {
            // The stored answer ids are comma separated; for "3,7" the answers with ids 3 and 7
            // are marked selected and every other answer is unmarked. Ids are compared as text, so
            // the stored ids must be written without spaces.
            final List<String> answerIds = Arrays.asList(flashcardState.getAnswerIds().split(","));
            for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
                answerAsset.setSelected(answerIds.contains(String.valueOf(answerAsset.getId())));
            }
        }
        // The card and user ids are set on both paths, so a fresh state is ready to be stored.
        flashcardState.setFlashcardId(flashcardAsset.getId());
        flashcardState.setUserId(userId);
        flashcardAsset.setFlashcardState(flashcardState);
    }

    private static void loadHotspot(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset) {
        // Keeps the first hotspot row for the card; null when it has none.
        flashcardAsset.setHotspotAsset(queryFirst(context.getContentResolver(), DatabaseContract.Hotspots.CONTENT_URI,
                HotspotAsset.PROJECTION, "flashcard_id=?", args(flashcardAsset.getId()), null, HotspotAsset::new));
    }

    /**
     * @param includeSubcategories also load the cards of every category below it
     * @return the category's cards in position order, with their answers, hotspots and the active
     * user's states
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcards(@NonNull Context context, int categoryId, boolean includeSubcategories) {
        // The category's own cards come first, each group in position order; the subcategories'
        // cards follow in the breadth-first order of loadCategorySubcategoriesRecursive.
        final ArrayList<FlashcardAsset> flashcards = query(context.getContentResolver(), DatabaseContract.Flashcards.CONTENT_URI,
                FlashcardAsset.PROJECTION, "category_id=?", args(categoryId), "position", FlashcardAsset::new);
        if (includeSubcategories) {
            for (CategoryAsset subcategory : loadCategorySubcategoriesRecursive(context.getContentResolver(), categoryId)) {
                flashcards.addAll(query(context.getContentResolver(), DatabaseContract.Flashcards.CONTENT_URI,
                        FlashcardAsset.PROJECTION, "category_id=?", args(subcategory.getId()), "position", FlashcardAsset::new));
            }
        }
        // Runs two or three more queries per card, so loading a large category with subcategories
        // costs many provider calls.
        for (FlashcardAsset flashcardAsset : flashcards) {
            loadAnswers(context, flashcardAsset);
            loadState(context, flashcardAsset);
            // A hotspot is loaded only for cards whose question type is exactly "Hotspot".
            if ("Hotspot".equals(flashcardAsset.getQuestionType())) {
                loadHotspot(context, flashcardAsset);
            }
        }
        return flashcards;
    }

    /**
     * @param userAsset not used in this form; the active user's states are read
     * @return the category's cards whose status is the given one
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStatusId(@NonNull Context context,
                                                                                        @Nullable UserAsset userAsset,
                                                                                        int categoryId, int flashcardStatusId,
                                                                                        boolean includeSubcategories) {
        final ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
        for (FlashcardAsset flashcardAsset : loadFlashcards(context, categoryId, includeSubcategories)) {
            // getFlashcardState() is never null here, because loadFlashcards attaches a state to
            // every card through loadState.
            if (flashcardAsset.getFlashcardState().getFlashcardStatusId() == flashcardStatusId) {
                flashcards.add(flashcardAsset);
            }
        }
        return flashcards;
    }

    /**
     * @return the cards of every category of that type
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsRateLimit(@NonNull Context context, int categoryTypeId) {
        final ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
        // Categories of the type are visited in position order, and each contributes its own cards
        // only, without its subcategories.
        for (CategoryAsset categoryAsset : query(context.getContentResolver(), DatabaseContract.Categories.CONTENT_URI,
                CategoryAsset.PROJECTION, "category_type_id=?", args(categoryTypeId), "position", CategoryAsset::new)) {
            flashcards.addAll(loadFlashcards(context, categoryAsset.getId(), false));
        }
        return flashcards;
    }

    /**
     * @return today's question of the day, or null
     */
    @Nullable
    public static FlashcardAsset loadQuestionOfTheDay(@NonNull Context context) {
        // The date is formatted with Locale.US so the text has ASCII digits and matches the stored
        // key whatever the device language.
        final String date = new SimpleDateFormat(QuestionOfTheDayAsset.DATE_FORMAT, Locale.US)
                .format(Utils.getQuestionOfTheDayCalendar(true).getTime());
        final QuestionOfTheDayAsset questionOfTheDayAsset = queryFirst(context.getContentResolver(),
                DatabaseContract.QuestionOfTheDays.CONTENT_URI, DatabaseContract.QuestionOfTheDays.COLUMNS,
                "date=?", args(date), null, QuestionOfTheDayAsset::new);
        Debug.v("date: %s, qotd: %s", date, questionOfTheDayAsset);
        if (questionOfTheDayAsset == null) {
            return null;
        }
        // Category 0 lets the card come from any category; its state and hotspot are attached, its
        // linked assets are not.
        return loadFlashcard(context, questionOfTheDayAsset.getV3FlashcardId(), 0, true, true, false);
    }

    /**
     * Records the user's attempt on the card's state and stores it.
     */
    public static void updateFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset,
                                            @Nullable Integer flashcardStatusId, @Nullable Boolean correct,
                                            @Nullable int[] answerIds, @Nullable String rawAnswerData, int timeInSeconds) {
        // The card's in-memory state is updated in place, so the caller's card shows the attempt
        // without reloading.
        FlashcardState flashcardState = flashcardAsset.getFlashcardState();
        if (flashcardState == null) {
            flashcardState = new FlashcardState();
            flashcardAsset.setFlashcardState(flashcardState);
        }
        final int userId = UserHelper.getActiveUser(context);
        // Timestamps are stored in whole seconds since the epoch, not milliseconds.
        final long now = System.currentTimeMillis() / 1000L;
        flashcardState.setFlashcardId(flashcardAsset.getId());
        flashcardState.setUserId(userId);
        // A null status keeps the one already on the state, while correct, answer ids, raw data
        // and time are always overwritten, even with null.
        if (flashcardStatusId != null) {
            flashcardState.setFlashcardStatusId(flashcardStatusId);
        }
        flashcardState.setCorrect(correct);
        flashcardState.setAnswerIds(answerIds);
        flashcardState.setRawAnswerData(rawAnswerData);
        flashcardState.setTimeInSeconds(timeInSeconds);
        // The creation time is set only when it is still 0, so it marks the first attempt; the
        // update time below is set on every attempt.
        if (flashcardState.getMobileCreatedAt() == 0) {
            flashcardState.setMobileCreatedAt(now);
        }
        flashcardState.setMobileUpdatedAt(now);

        final ContentResolver contentResolver = context.getContentResolver();
        final ContentValues values = flashcardState.getContentValues();
        // Update-then-insert keyed on card and active user: the row is inserted only when no state
        // matched.
        final int updated = contentResolver.update(DatabaseContract.FlashcardStates.CONTENT_URI, values,
                "flashcard_id=? AND user_id=?", args(flashcardAsset.getId(), userId));
        if (updated == 0) {
            contentResolver.insert(DatabaseContract.FlashcardStates.CONTENT_URI, values);
        }
    }

    /**
     * The daily count of answered questions is not stored yet; nothing is written.
     */
    public static void incrementQuestionsAnsweredCountState(@NonNull ContentResolver contentResolver, @NonNull Calendar calendar) {
        Debug.v();
    }
    //</editor-fold>

    //<editor-fold desc="Navigation items">

    @Nullable
    public static NavigationItemAsset loadNavigationItem(@NonNull Context context, @NonNull String navigationItemId) {
        // The id is bound as text, so it is compared as the provider compares a string argument
        // with the id column.
        return queryFirst(context.getContentResolver(), DatabaseContract.NavigationItems.CONTENT_URI,
                NavigationItemAsset.PROJECTION, "id=?", args(navigationItemId), null, NavigationItemAsset::new);
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @Nullable String navigationDestination, int resourceId) {
        // A null destination is bound as the text "null" by args.
        return query(context.getContentResolver(), DatabaseContract.NavigationItems.CONTENT_URI, NavigationItemAsset.PROJECTION,
                "navigation_destination=? AND resource_id=?", args(navigationDestination, resourceId), "position", NavigationItemAsset::new);
    }

    /**
     * @return the first stored item with the destination, in position order, or null
     */
    @Nullable
    public static NavigationItemAsset loadFirstNavigationItem(@NonNull Context context, @NonNull String navigationDestination) {
        return queryFirst(context.getContentResolver(), DatabaseContract.NavigationItems.CONTENT_URI, NavigationItemAsset.PROJECTION,
                "navigation_destination=?", args(navigationDestination), "position", NavigationItemAsset::new);
    }

    /**
     * @return the group's items in position order without the hidden ones, each marked purchased
     * when the user's purchases unlock it
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(@NonNull Context context, int navigationGroupId,
                                                                                        @NonNull List<Integer> hiddenNavigationItemIds) {
        // Purchase data is read once before the loop and reused for every item.
        final PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();
        final ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        for (NavigationItemAsset navigationItemAsset : query(context.getContentResolver(), DatabaseContract.NavigationItems.CONTENT_URI,
                NavigationItemAsset.PROJECTION, "navigation_group_id=?", args(navigationGroupId), "position", NavigationItemAsset::new)) {
            // Hidden items are left out entirely rather than returned unmarked.
            if (!hiddenNavigationItemIds.contains(navigationItemAsset.getId())) {
                // An item counts as purchased only when its id is among the purchased navigation
                // item ids of the purchase data.
                navigationItemAsset.setPurchased(purchaseData.purchasedNavigationItemIds.contains(navigationItemAsset.getId()));
                navigationItemAssets.add(navigationItemAsset);
            }
        }
        return navigationItemAssets;
    }

    /**
     * Item counts are not worked out yet; the item is left as it is.
     */
    public static void setNavItemCounts(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
    }
    //</editor-fold>

    //<editor-fold desc="Purchases">

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        // The receipt attached is the one for the user the provider reports as active.
        final PurchaseOrderAsset purchaseOrderAsset = queryFirst(contentResolver, DatabaseContract.PurchaseOrders.CONTENT_URI,
                PurchaseOrderAsset.PROJECTION, "id=?", args(purchaseOrderId), null, PurchaseOrderAsset::new);
        if (purchaseOrderAsset != null) {
            // Attached only when the order exists; with no receipt the order gets null.
            purchaseOrderAsset.setPurchaseReceipt(loadPurchaseReceipt(contentResolver, purchaseOrderId, activeUser(contentResolver)));
        }
        return purchaseOrderAsset;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver contentResolver) {
        // Only the first order whose free column is 1 is returned; with no sort order the
        // provider's row order decides between several.
        return queryFirst(contentResolver, DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION,
                "free=1", null, null, PurchaseOrderAsset::new);
    }

    /**
     * @param purchaseOrderTypeName null for every type
     * @return the orders of that type, each with the active user's receipt when there is one
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @Nullable String purchaseOrderTypeName) {
        // Orders come back sorted by id, and the active user is asked for once, not per order.
        final ArrayList<PurchaseOrderAsset> purchaseOrderAssets = purchaseOrderTypeName == null
                ? query(contentResolver, DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION,
                null, null, "id", PurchaseOrderAsset::new)
                : query(contentResolver, DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION,
                "purchase_order_type_name=?", args(purchaseOrderTypeName), "id", PurchaseOrderAsset::new);
        final int userId = activeUser(contentResolver);
        for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrderAssets) {
            // One receipt query per order.
            purchaseOrderAsset.setPurchaseReceipt(loadPurchaseReceipt(contentResolver, purchaseOrderAsset.getId(), userId));
        }
        return purchaseOrderAssets;
    }

    /**
     * @return the paid orders of a tiered-pricing app's own type, else the paid subscription
     * orders, in the order their tabs are shown
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersForTieredSubscription(@NonNull Context context) {
        final ArrayList<PurchaseOrderAsset> tiers = new ArrayList<>();
        // A tiered-pricing app uses its own order type; any other type, null included, falls back
        // to "Subscription".
        final String type = App.getInstance(context).getPurchaseOrderTypeName();
        for (PurchaseOrderAsset purchaseOrderAsset : loadAllPurchaseOrders(context.getContentResolver(),
                "Tiered Pricing".equals(type) ? type : "Subscription")) {
            // Free orders are dropped, so only paid tiers are offered.
            if (!purchaseOrderAsset.isFree()) {
                tiers.add(purchaseOrderAsset);
            }
        }
        return tiers;
    }

    /**
     * @param userAsset whose receipts count, or null for any stored receipt
     * @return the best order of that type with an active receipt: a paid one before a free one,
     * then the later one; null when there is none
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset,
                                                                   @Nullable String purchaseOrderTypeName) {
        // A null user becomes id 0, which loadPurchaseReceipt reads as any user.
        final int userId = userAsset == null ? 0 : userAsset.getId();
        // Milliseconds, as isPurchaseReceiptActive is given here and in
        // loadPurchaseReceiptCatalog.
        final long now = System.currentTimeMillis();
        PurchaseOrderAsset highest = null;
        // Orders are visited by ascending id. The receipt attached by loadAllPurchaseOrders is for
        // the active user, so the one for the given user is read again here.
        for (PurchaseOrderAsset purchaseOrderAsset : loadAllPurchaseOrders(contentResolver, purchaseOrderTypeName)) {
            final PurchaseReceiptAsset receipt = loadPurchaseReceipt(contentResolver, purchaseOrderAsset.getId(), userId);
            // A candidate replaces the current best when there is none yet, when the best is free,
            // or when the candidate is paid, so a free order never replaces a paid one. With
            // active receipts on orders 1 paid, 2 free and 3 paid, the best goes 1, stays 1, then
            // becomes 3.
            if (receipt != null && UserHelper.isPurchaseReceiptActive(receipt, now)
                    && (highest == null || highest.isFree() || !purchaseOrderAsset.isFree())) {
                highest = purchaseOrderAsset;
            }
        }
        return highest;
    }

    /**
     * @param activeOnly false to include expired and unrealized receipts
     * @return the active user's receipt for the order, or null
     */
    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptCatalog(@NonNull Context context, int purchaseOrderId, boolean activeOnly) {
        final PurchaseReceiptAsset receipt = loadPurchaseReceipt(context.getContentResolver(), purchaseOrderId,
                UserHelper.getActiveUser(context));
        // With activeOnly, an existing but inactive receipt is turned into null; without it, any
        // stored receipt is returned.
        if (receipt != null && activeOnly && !UserHelper.isPurchaseReceiptActive(receipt, System.currentTimeMillis())) {
            return null;
        }
        return receipt;
    }

    /**
     * @return the active user's id, which the provider keeps
     */
    private static int activeUser(@NonNull ContentResolver contentResolver) {
        // Asks the provider through its call method named "active_user" and reads the int stored
        // under the same key in the Bundle it returns.
        return contentResolver.call(DatabaseContract.BASE_CONTENT_URI, "active_user", null, null).getInt("active_user");
    }

    /**
     * @param userId 0 for any user
     * @return the receipt for the order that lasts longest, or null
     */
    @Nullable
    private static PurchaseReceiptAsset loadPurchaseReceipt(@NonNull ContentResolver contentResolver, int purchaseOrderId, int userId) {
        // "expires_at=0 DESC" sorts rows whose expires_at is 0 first, and the rest follow by
        // latest expiry. Receipts expiring at 100, 0 and 250 come out as 0, 250, 100, so the one
        // at 0 is picked.
        final String sortOrder = "expires_at=0 DESC, expires_at DESC";
        return userId == 0
                ? queryFirst(contentResolver, DatabaseContract.PurchaseReceipts.CONTENT_URI, PurchaseReceiptAsset.PROJECTION,
                "purchase_order_id=?", args(purchaseOrderId), sortOrder, PurchaseReceiptAsset::new)
                : queryFirst(contentResolver, DatabaseContract.PurchaseReceipts.CONTENT_URI, PurchaseReceiptAsset.PROJECTION,
                "purchase_order_id=? AND user_id=?", args(purchaseOrderId, userId), sortOrder, PurchaseReceiptAsset::new);
    }

    @Nullable
    public static CatalogPageAsset loadCatalogPageAssetByPurchaseOrder(@NonNull Context context, int purchaseOrderId) {
        // The page is found through the catalog_page_purchase_orders link table; with no sort
        // order, the provider's row order decides when several pages hold the order.
        return queryFirst(context.getContentResolver(), DatabaseContract.CatalogPages.CONTENT_URI, CatalogPageAsset.PROJECTION,
                "id IN (SELECT catalog_page_id FROM catalog_page_purchase_orders WHERE purchase_order_id=?)", args(purchaseOrderId),
                null, CatalogPageAsset::new);
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersForCatalogPage(@NonNull Context context, int catalogPageId) {
        // Sorted by id.
        return query(context.getContentResolver(), DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION,
                "id IN (SELECT purchase_order_id FROM catalog_page_purchase_orders WHERE catalog_page_id=?)", args(catalogPageId),
                "id", PurchaseOrderAsset::new);
    }

    @NonNull
    public static ArrayList<CatalogPageAsset> loadCatalogPages(@NonNull Context context) {
        return query(context.getContentResolver(), DatabaseContract.CatalogPages.CONTENT_URI, CatalogPageAsset.PROJECTION,
                null, null, "id", CatalogPageAsset::new);
    }

    /**
     * @param assetType e.g. "Category" or "Topic"
     * @return the catalog pages whose purchase orders hold the asset
     */
    @NonNull
    public static ArrayList<CatalogPageAsset> loadCatalogPagesForAsset(@NonNull Context context, @NonNull String assetType, int assetId) {
        // Two nested subqueries: first the orders holding the asset, from purchase_order_assets,
        // then the pages linking those orders.
        return query(context.getContentResolver(), DatabaseContract.CatalogPages.CONTENT_URI, CatalogPageAsset.PROJECTION,
                "id IN (SELECT catalog_page_id FROM catalog_page_purchase_orders WHERE purchase_order_id IN "
                        + "(SELECT purchase_order_id FROM purchase_order_assets WHERE asset_type=? AND asset_id=?))",
                args(assetType, assetId), "id", CatalogPageAsset::new);
    }

    /**
     * @return whether a paid order of the type holds the asset
     */
    public static boolean hasPaidPurchaseOrderForAsset(@NonNull Context context, @Nullable String purchaseOrderTypeName,
                                                       @NonNull String assetType, int assetId) {
        // Only the id column is read; the result is true when at least one paid order of the type
        // holds the asset. A null type is bound as the text "null".
        return queryFirst(context.getContentResolver(), DatabaseContract.PurchaseOrders.CONTENT_URI, new String[]{"id"},
                "free=0 AND purchase_order_type_name=? AND id IN (SELECT purchase_order_id FROM purchase_order_assets WHERE asset_type=? AND asset_id=?)",
                args(purchaseOrderTypeName, assetType, assetId), null, cursor -> cursor.getInt(0)) != null;
    }

    /**
     * @param assetType "Category", "NavigationItem" or "Topic"
     */
    @NonNull
    public static ArrayList<Integer> loadPurchaseOrderAssetIds(@NonNull Context context, int purchaseOrderId, @NonNull String assetType) {
        // Returns the asset ids alone, unsorted; the caller picks which kind through assetType.
        return query(context.getContentResolver(), DatabaseContract.PurchaseOrderAssets.CONTENT_URI, new String[]{"asset_id"},
                "purchase_order_id=? AND asset_type=?", args(purchaseOrderId, assetType), null, cursor -> cursor.getInt(0));
    }
    //</editor-fold>

    //<editor-fold desc="Attachments, decks and topics">

    @Nullable
    public static AttachmentAsset loadAttachment(@NonNull Context context, int attachmentId) {
        return queryFirst(context.getContentResolver(), DatabaseContract.Attachments.CONTENT_URI, AttachmentAsset.PROJECTION,
                "id=?", args(attachmentId), null, AttachmentAsset::new);
    }

    @Nullable
    public static DeckAsset loadDeckAsset(@NonNull Context context, int deckId) {
        return queryFirst(context.getContentResolver(), DatabaseContract.Decks.CONTENT_URI, DeckAsset.PROJECTION,
                "id=?", args(deckId), null, DeckAsset::new);
    }

    @Nullable
    private static AssetAssociable loadCard(@NonNull Context context, @NonNull Cursor cursor) {
        // Column 0 is the asset id and column 1 its type, the order of every projection loadCards
        // and loadCardAsset pass.
        final int assetId = cursor.getInt(0);
        // String.valueOf turns a null type into "null", so the switch does not throw on null and
        // the row falls to the default case.
        switch (String.valueOf(cursor.getString(1))) {
            case "Attachment":
                return loadAttachment(context, assetId);
            case "Deck":
                return loadDeckAsset(context, assetId);
            case "Topic":
                return loadTopicAsset(context, assetId);
            default:
                // Unknown types give null, as does a known type whose row is missing; loadCards
                // drops both.
                return null;
        }
    }

    @NonNull
    private static ArrayList<AssetAssociable> loadCards(@NonNull Context context, @NonNull Uri uri, @NonNull String[] projection,
                                                        @NonNull String selection, @NonNull String[] selectionArgs, @NonNull String sortOrder) {
        // Each row triggers one more query for the asset it points to.
        final ArrayList<AssetAssociable> cards = query(context.getContentResolver(), uri, projection, selection, selectionArgs,
                sortOrder, cursor -> loadCard(context, cursor));
        // Removes every null entry, so the list holds only assets that were found, in the row
        // order of the query.
        cards.removeAll(Collections.singleton(null));
        return cards;
    }

    /**
     * @return the deck's cards in position order
     */
    @NonNull
    public static ArrayList<AssetAssociable> loadCardAssets(@NonNull Context context, int deckId) {
        // The deck's cards are read in position order.
        return loadCards(context, DatabaseContract.Cards.CONTENT_URI, new String[]{"asset_id", "asset_type"}, "deck_id=?", args(deckId), "position");
    }

    /**
     * @param field e.g. "rationale" of a card or "content" of a topic
     * @return the attachments, decks and topics linked from the asset's field
     */
    @NonNull
    public static ArrayList<AssetAssociable> loadAssetAssociables(@NonNull Context context, @NonNull BaseAsset asset, @NonNull String field) {
        // Associations are kept in the order of their own id. The asset's type from getType() is
        // bound as asset_type, so it must match the stored type text.
        return loadCards(context, DatabaseContract.AssetAssociations.CONTENT_URI, new String[]{"associable_id", "associable_type"},
                "asset_id=? AND asset_type=? AND field=?", args(asset.getId(), asset.getType(), field), "id");
    }

    @Nullable
    public static AssetAssociable loadCardAsset(@NonNull Context context, int cardId) {
        // Null when the card row is missing or its type is not one loadCard knows.
        return queryFirst(context.getContentResolver(), DatabaseContract.Cards.CONTENT_URI, new String[]{"asset_id", "asset_type"},
                "id=?", args(cardId), null, cursor -> loadCard(context, cursor));
    }

    @Nullable
    public static TopicAsset loadTopicAsset(@NonNull Context context, int topicId) {
        return queryFirst(context.getContentResolver(), DatabaseContract.Topics.CONTENT_URI, TopicAsset.PROJECTION,
                "id=?", args(topicId), null, TopicAsset::new);
    }

    @NonNull
    public static ArrayList<TopicAsset> loadTopicAssetSubtopics(@NonNull Context context, int topicId) {
        // Direct subtopics only, by id; deeper levels need further calls.
        return query(context.getContentResolver(), DatabaseContract.Topics.CONTENT_URI, TopicAsset.PROJECTION,
                "parent_id=?", args(topicId), "id", TopicAsset::new);
    }

    /**
     * @param categoryId 0 for every category
     * @return the root topics of the category
     */
    @NonNull
    public static ArrayList<TopicAsset> loadTopics(@NonNull Context context, int categoryId) {
        // A parent_id of 0 marks a root topic.
        return categoryId == 0
                ? query(context.getContentResolver(), DatabaseContract.Topics.CONTENT_URI, TopicAsset.PROJECTION,
                "parent_id=0", null, "id", TopicAsset::new)
                : query(context.getContentResolver(), DatabaseContract.Topics.CONTENT_URI, TopicAsset.PROJECTION,
                "parent_id=0 AND category_id=?", args(categoryId), "id", TopicAsset::new);
    }

    /**
     * @return the topics the user tagged
     */
    @NonNull
    public static ArrayList<TopicAsset> loadBookmarkedTopics(@NonNull Context context) {
        // Every topic with a tags_assets row of the topic type counts as bookmarked.
        return query(context.getContentResolver(), DatabaseContract.Topics.CONTENT_URI, TopicAsset.PROJECTION,
                "id IN (SELECT asset_id FROM tags_assets WHERE asset_type=?)", args(Rateable.Type.TOPIC), "id", TopicAsset::new);
    }

    public static boolean isTopicBookmarked(@NonNull Context context, int topicId) {
        // True when any tags_assets row exists for the topic.
        return queryFirst(context.getContentResolver(), DatabaseContract.TagsAssets.CONTENT_URI, new String[]{"id"},
                "asset_id=? AND asset_type=?", args(topicId, Rateable.Type.TOPIC), null, cursor -> cursor.getInt(0)) != null;
    }

    /**
     * Adds or removes the topic's tags_assets row, which the Bookmarks tab lists.
     */
    public static void saveTopicBookmark(@NonNull Context context, @NonNull TopicAsset topicAsset, boolean bookmarked) {
        final ContentResolver contentResolver = context.getContentResolver();
        // The title is stored with the row so the Bookmarks tab can show it without reading the
        // topic.
        if (bookmarked) {
            final ContentValues values = new ContentValues();
            values.put("asset_id", topicAsset.getId());
            values.put("asset_type", Rateable.Type.TOPIC);
            values.put("asset_title", topicAsset.getTitle());
            contentResolver.insert(DatabaseContract.TagsAssets.CONTENT_URI, values);
        } else {
            // Removes every row for the topic and type, so one call unbookmarks it whatever number
            // of rows there were.
            contentResolver.delete(DatabaseContract.TagsAssets.CONTENT_URI, "asset_id=? AND asset_type=?",
                    args(topicAsset.getId(), Rateable.Type.TOPIC));
        }
    }
    //</editor-fold>

    //<editor-fold desc="Ratings">

    /**
     * Stores the user's rating of the asset, null removing it, and puts it on the asset.
     */
    public static void saveRatingState(@NonNull Context context, @NonNull Rateable rateable, @NonNull String ratingType, @Nullable Integer rating) {
        // The state is built and set on the object even when the rating is null, so the in-memory
        // object matches what is stored.
        final RatingState ratingState = new RatingState(rateable.getId(), rateable.getRateableType(), ratingType, rating);
        rateable.setRatingState(ratingState);

        final ContentResolver contentResolver = context.getContentResolver();
        // Deleting before inserting leaves at most one row per asset, type and rating type from
        // this method; reversing the order would delete the row just inserted.
        contentResolver.delete(DatabaseContract.RatingStates.CONTENT_URI, "rateable_id=? AND rateable_type=? AND rating_type=?",
                args(rateable.getId(), rateable.getRateableType(), ratingType));
        if (rating != null) {
            contentResolver.insert(DatabaseContract.RatingStates.CONTENT_URI, ratingState.getContentValues());
        }
    }

    /**
     * Puts the stored rating of the asset on it; an empty rating when there is none.
     */
    public static void loadRatingStateForAssetId(@NonNull ContentResolver contentResolver, @NonNull Rateable rateable, @NonNull String ratingType) {
        final RatingState ratingState = queryFirst(contentResolver, DatabaseContract.RatingStates.CONTENT_URI, RatingState.PROJECTION,
                "rateable_id=? AND rateable_type=? AND rating_type=?", args(rateable.getId(), rateable.getRateableType(), ratingType),
                null, RatingState::new);
        // An asset without a stored rating gets a state with a null rating instead of null, so
        // callers need no null check.
        rateable.setRatingState(ratingState != null ? ratingState
                : new RatingState(rateable.getId(), rateable.getRateableType(), ratingType, null));
    }
    //</editor-fold>
}
