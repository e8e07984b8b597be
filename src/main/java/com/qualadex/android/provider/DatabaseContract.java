/*
 * Names the provider's authority and, for each table, the table name, its content URI and its
 * column list. DatabaseProvider reads every public nested class here by reflection and takes its
 * static TABLE and COLUMNS fields. It creates one SQLite table per class: id as INTEGER PRIMARY
 * KEY, columns ending in _id as INTEGER, the rest untyped. It accepts only URIs whose first path
 * segment is a known TABLE, and a nested class without those two fields makes the provider's class
 * loading fail. SyncUtils.upload also uses TABLE as the backend path for a local write, and the
 * column names become the JSON fields it sends.
 */
package com.qualadex.android.provider;

import android.net.Uri;

/**
 * Tables of the app's content provider. Each nested class gives a table's name, its content URI
 * (content://com.qualadex.android.provider/&lt;table&gt;) and the columns the models read and write.
 */
public final class DatabaseContract {
  /**
   * ContentResolver routes every CONTENT_URI below, and the applyBatch in SyncUtils.store, by this
   * string, so it has to equal the authority DatabaseProvider is registered under.
   */
  public static final String AUTHORITY = "com.qualadex.android.provider";
  /**
   * Carries no path segment, so DatabaseProvider.table rejects it; only the per-table URIs name a
   * table.
   */
  public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

  private DatabaseContract() {
  }

  private static Uri contentUri(String table) {
    return BASE_CONTENT_URI.buildUpon().appendPath(table).build();
  }

  /**
   * The signed-in users; see UserAsset.
   */
  public static final class Users {
    /**
     * Singular, unlike the other tables. SyncUtils.upload tests a table against this string and
     * then sends only the active user's own row, as PUT, for inserts and updates, and nothing for
     * deletes.
     */
    public static final String TABLE = "user";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * None of these ends in _id, so apart from the primary key every column is untyped and SQLite
     * keeps each value in the type it was inserted with. Tables are created from COLUMNS only when
     * the database file is first made, so a column added to any array here reaches only databases
     * created after that.
     */
    public static final String[] COLUMNS = {
            "id", "email", "first_name", "last_name", "authentication_token",
            "reset_password_token", "longest_streak", "last_reset_at", "tester", "previewer",
            "sign_in_count", "ab_test_opt_out", "estimated_test_date", "expected_graduation_date",
            "classification", "facebook_authentication_token", "account_type", "institution",
            "last_forced_mobile_data_reset_at", "phone", "last_shown_share_message", "zip_code",
            "catalog_pricing_enabled", "banned_from_discussions", "marketing_segment",
            "rate_limiting_enabled", "current_credits", "credits_updated_at", "credits_reset_at",
            "google_authentication_token"
    };
  }

  public static final class Classifications {
    public static final String TABLE = "classifications";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * Yields the smallest table, CREATE TABLE classifications (id INTEGER PRIMARY KEY, name); the
     * "id" entry is skipped because the primary key is written first.
     */
    public static final String[] COLUMNS = {
            "id", "name"
    };
  }

  /**
   * A single row describing the app's product.
   */
  public static final class Apps {
    public static final String TABLE = "apps";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    public static final String[] COLUMNS = {
            "id", "product_name", "purchase_order_type_name"
    };
  }

  public static final class QuestionOfTheDays {
    public static final String TABLE = "question_of_the_days";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * v3_flashcard_id and category_id end in _id and get INTEGER affinity, so a selection
     * "category_id = ?" with the argument "7" matches a stored 7; date stays untyped.
     */
    public static final String[] COLUMNS = {
            "id", "date", "v3_flashcard_id", "category_id"
    };
  }

  /**
   * Server-defined product variables, as text by name.
   */
  public static final class ProductVars {
    public static final String TABLE = "product_vars";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    public static final String[] COLUMNS = {
            "id", "name", "value"
    };
  }

  /**
   * The user's progress per category.
   */
  public static final class CategoryStates {
    public static final String TABLE = "category_states";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * category_id, user_id and category_status_id become INTEGER columns; paging_index and
     * streak_count lack the suffix and are stored as given.
     */
    public static final String[] COLUMNS = {
            "id", "category_id", "user_id", "category_status_id", "paging_index", "streak_count"
    };
  }

  public static final class Categories {
    public static final String TABLE = "categories";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    public static final String[] COLUMNS = {
            "id", "name", "category_type_id", "parent_category_id", "position"
    };
  }

  /**
   * Status names (In Progress, Completed) mapped to their ids.
   */
  public static final class CategoryStatuses {
    public static final String TABLE = "category_statuses";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    public static final String[] COLUMNS = {
            "id", "name"
    };
  }

  public static final class Flashcards {
    public static final String TABLE = "flashcards";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * Only category_id is typed INTEGER here; question_type, blank_text_columns and
     * matrix_grid_column_headers keep whatever type the model puts in.
     */
    public static final String[] COLUMNS = {
            "id", "category_id", "question", "question_type", "rationale", "blank_text_columns",
            "matrix_grid_column_headers", "position"
    };
  }

  public static final class Answers {
    public static final String TABLE = "answers";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * flashcard_id and navigation_item_id are INTEGER columns. correct, correct_order and
     * matrix_grid_correct are untyped, and a Boolean put in ContentValues is bound as 1 or 0.
     */
    public static final String[] COLUMNS = {
            "id", "flashcard_id", "text", "rationale", "correct", "correct_order",
            "navigation_item_id", "matrix_grid_correct", "position"
    };
  }

  /**
   * The target rectangle of a hotspot flashcard, in image pixels.
   */
  public static final class Hotspots {
    public static final String TABLE = "hotspots";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * width, height and the x1, y1, x2, y2 corners are untyped, so each number keeps the integer
     * or real type it was inserted with; flashcard_id is INTEGER.
     */
    public static final String[] COLUMNS = {
            "id", "flashcard_id", "image_url", "width", "height", "x1", "y1", "x2", "y2"
    };
  }

  /**
   * The user's answer state per flashcard.
   */
  public static final class FlashcardStates {
    public static final String TABLE = "flashcard_states";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * answer_ids ends in _ids rather than _id, so it gets no INTEGER affinity and keeps whatever
     * value it is given, while flashcard_id, user_id and flashcard_status_id do get it.
     */
    public static final String[] COLUMNS = {
            "id", "flashcard_id", "user_id", "flashcard_status_id", "correct", "raw_answer_data",
            "time_in_seconds", "mobile_created_at", "mobile_updated_at", "answer_ids"
    };
  }

  /**
   * Status names (Unanswered, Red, Yellow, Green) mapped to their ids.
   */
  public static final class FlashcardStatuses {
    public static final String TABLE = "flashcard_statuses";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    public static final String[] COLUMNS = {
            "id", "name"
    };
  }

  public static final class NavigationItems {
    public static final String TABLE = "navigation_items";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    public static final String[] COLUMNS = {
            "id", "name", "navigation_destination", "resource_id", "navigation_group_id", "position"
    };
  }

  public static final class DashboardWidgets {
    public static final String TABLE = "dashboard_widgets";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * dashboard_id, navigation_group_id and question_id are INTEGER columns; config is untyped, so
     * a string stored there comes back unchanged.
     */
    public static final String[] COLUMNS = {
            "id", "dashboard_id", "name", "widget_type", "navigation_group_id", "question_id",
            "position", "config"
    };
  }

  public static final class PurchaseOrders {
    public static final String TABLE = "purchase_orders";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * google_product_id ends in _id and so has INTEGER affinity; SQLite converts only text that
     * reads as an integer, so other text is stored as text. app_dashboard_ids ends in _ids and
     * stays untyped.
     */
    public static final String[] COLUMNS = {
            "id", "name", "google_product_id", "purchase_order_type_name", "free",
            "description_html", "app_dashboard_ids", "days_until_expiration",
            "expired_banner_text_template", "expired_banner_action_text",
            "extend_banner_text_template", "extend_banner_action_text", "extend_banner_show_days"
    };
  }

  public static final class PurchaseReceipts {
    public static final String TABLE = "purchase_receipts";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * expires_at and unrealized are untyped; each receipt's id is the primary key, so a receipt
     * stored again with the same id replaces the old one.
     */
    public static final String[] COLUMNS = {
            "id", "purchase_order_id", "user_id", "expires_at", "unrealized"
    };
  }

  public static final class CatalogPages {
    public static final String TABLE = "catalog_pages";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    public static final String[] COLUMNS = {
            "id", "title", "questionnaire_id"
    };
  }

  /**
   * The purchase orders that each catalog page sells.
   */
  public static final class CatalogPagePurchaseOrders {
    public static final String TABLE = "catalog_page_purchase_orders";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * Each link row has its own id as primary key, so two rows may pair the same page and order if
     * their ids differ.
     */
    public static final String[] COLUMNS = {
            "id", "catalog_page_id", "purchase_order_id"
    };
  }

  /**
   * The categories, navigation items and topics each purchase order unlocks.
   */
  public static final class PurchaseOrderAssets {
    public static final String TABLE = "purchase_order_assets";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * asset_id is an INTEGER column and asset_type an untyped one; only id is unique, not the
     * pair.
     */
    public static final String[] COLUMNS = {
            "id", "purchase_order_id", "asset_type", "asset_id"
    };
  }

  /**
   * A deck's cards, each naming an attachment, topic or deck by asset_id and asset_type.
   */
  public static final class Cards {
    public static final String TABLE = "cards";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    public static final String[] COLUMNS = {
            "id", "deck_id", "asset_id", "asset_type", "position"
    };
  }

  /**
   * The attachments, decks and topics linked from a field of a card or topic, e.g. a rationale.
   */
  public static final class AssetAssociations {
    public static final String TABLE = "asset_associations";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * asset_id and associable_id are INTEGER columns; asset_type, field and associable_type are
     * untyped.
     */
    public static final String[] COLUMNS = {
            "id", "asset_id", "asset_type", "field", "associable_id", "associable_type"
    };
  }

  public static final class Attachments {
    public static final String TABLE = "attachments";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    public static final String[] COLUMNS = {
            "id", "title", "description", "content_content_type", "content_url", "content_source_id"
    };
  }

  public static final class Decks {
    public static final String TABLE = "decks";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    public static final String[] COLUMNS = {
            "id", "title", "description", "content_source_id"
    };
  }

  public static final class Topics {
    public static final String TABLE = "topics";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    public static final String[] COLUMNS = {
            "id", "title", "content", "topic_type", "parent_id", "category_id", "sub_topic_path"
    };
  }

  public static final class LearningModules {
    public static final String TABLE = "learning_modules";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    public static final String[] COLUMNS = {
            "id", "title"
    };
  }

  public static final class ContentSources {
    public static final String TABLE = "content_sources";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    public static final String[] COLUMNS = {
            "id", "name", "description", "url"
    };
  }

  /**
   * View counts per asset.
   */
  public static final class AssetViews {
    public static final String TABLE = "asset_views";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * views is untyped, so a count keeps the integer type it was inserted with; asset_id is
     * INTEGER.
     */
    public static final String[] COLUMNS = {
            "id", "asset_id", "asset_type", "views"
    };
  }

  /**
   * The user's rating of a Rateable asset.
   */
  public static final class RatingStates {
    public static final String TABLE = "rating_states";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    public static final String[] COLUMNS = {
            "id", "rateable_id", "rateable_type", "rating_type", "rating"
    };
  }

  /**
   * Assets the user has tagged.
   */
  public static final class TagsAssets {
    public static final String TABLE = "tags_assets";
    public static final Uri CONTENT_URI = contentUri(TABLE);
    /**
     * tag_id and asset_id are INTEGER columns; asset_title is untyped.
     */
    public static final String[] COLUMNS = {
            "id", "tag_id", "asset_id", "asset_type", "asset_title"
    };
  }
}
