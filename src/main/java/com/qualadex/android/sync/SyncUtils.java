package com.qualadex.android.sync;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AssetAssociationAsset;
import com.qualadex.android.model.AssetViewAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPagePurchaseOrderAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderAssetAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionOfTheDayAsset;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Content and state synchronisation with the backend: each download is stored in the database, a
 * record replacing the stored one with the same id.
 */
public final class SyncUtils {

    private static final String KEY_LAST_CONTENT_SYNC = "last_content_sync";

    private static final Class<?>[] STATES = {UserAsset.class, FlashcardState.class, RatingState.class,
            AssetViewAsset.class, PurchaseReceiptAsset.class};

    private static final Class<?>[] CONTENT = {AppAsset.class, CategoryAsset.class, FlashcardAsset.class,
            AnswerAsset.class, TopicAsset.class, DeckAsset.class, AttachmentAsset.class, NavigationItemAsset.class,
            DashboardWidgetAsset.class, PurchaseOrderAsset.class, CatalogPageAsset.class, QuestionOfTheDayAsset.class,
            LearningModuleAsset.class, ContentSourceAsset.class, ProductVarAsset.class, PurchaseOrderAssetAsset.class,
            CatalogPagePurchaseOrderAsset.class, CardAsset.class, HotspotAsset.class, ClassificationAsset.class,
            AssetAssociationAsset.class};

    private static final Gson GSON = new Gson();
    /** Uploads of local state, in the order they were written. */
    private static final Executor UPLOADS = Executors.newSingleThreadExecutor();

    private static Context sContext;

    private SyncUtils() {
    }

    /**
     * The app syncs as its active user; this keeps the context that syncContent runs with.
     */
    public static void setupSyncAccount(@NonNull Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Downloads all content as the active user.
     */
    public static void syncContent() {
        syncContent(sContext);
    }

    public static boolean syncContent(@Nullable Context context) {
        final UserAsset userAsset = context == null ? null : AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        boolean successful = userAsset != null;
        for (int i = 0; successful && i < CONTENT.length; i++) {
            successful = download(context, userAsset, CONTENT[i]).successful;
        }
        if (successful) {
            rebuild(context);
        }
        return successful;
    }

    /**
     * Downloads the user's state assets of one type.
     */
    @NonNull
    public static <T> AssetData<T> downloadStates(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull Class<T> assetClass) {
        return download(context, userAsset, assetClass);
    }

    /**
     * Downloads all of the user's state assets, the user included.
     */
    public static void downloadStates(@NonNull Context context, @NonNull UserAsset userAsset) {
        for (Class<?> assetClass : STATES) {
            download(context, userAsset, assetClass);
        }
        rebuild(context);
    }

    /**
     * Rebuilds the app record and the purchase data from what was stored.
     */
    private static void rebuild(@NonNull Context context) {
        App.destroy();
        PurchaseOrderHelper.getInstance(context).recreateNow();
    }

    /**
     * @return whether the table holds the user's state, which the app downloads and uploads
     */
    public static boolean isState(@NonNull String table) {
        for (Class<?> assetClass : STATES) {
            if (assetClass.getAnnotation(Api.class).path().equals(table)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a local write of the active user's state to the backend in the background: a state row
     * as POST (its values and id) or DELETE (its id) on the table's path, the user's own row as PUT user.
     */
    public static void upload(@NonNull Context context, @NonNull String table, @NonNull NetworkClient.Method method,
                              @Nullable ContentValues values, @NonNull List<Long> ids) {
        final UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (userAsset == null || userAsset.getAuthenticationToken() == null) {
            return;
        }
        final JsonObject body = new JsonObject();
        if (values != null) {
            for (Map.Entry<String, Object> value : values.valueSet()) {
                body.add(value.getKey(), GSON.toJsonTree(value.getValue()));
            }
        }
        final boolean user = table.equals(DatabaseContract.Users.TABLE);
        final String url = NetworkClient.API_URL + table + "?authentication_token=" + userAsset.getAuthenticationToken();
        for (long id : ids) {
            if (!user || id == userAsset.getId() && method == NetworkClient.Method.POST) {
                final JsonObject row = body.deepCopy();
                row.addProperty("id", id);
                UPLOADS.execute(() -> new NetworkClient.Builder(context).setMethod(user ? NetworkClient.Method.PUT : method)
                        .setUrl(url).setRequestBody(row.toString()).buildAndRunSynchronously());
            }
        }
    }

    /**
     * Syncs the content when it has never been synced, or when the backend forced a reset of the
     * app's data since the last sync.
     */
    public static void updateSyncLogic(@NonNull Context context, @NonNull UserAsset userAsset) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final long lastSync = preferences.getLong(KEY_LAST_CONTENT_SYNC, 0);
        if ((lastSync == 0 || userAsset.getLastForcedMobileDataResetAt() > lastSync) && syncContent(context)) {
            preferences.edit().putLong(KEY_LAST_CONTENT_SYNC, System.currentTimeMillis()).apply();
        }
    }

    /**
     * @return the model's endpoint, e.g. https://backend.example/api/v3/user, with the user's token
     */
    @NonNull
    public static String getApiUrl(@NonNull Class<?> assetClass, @Nullable UserAsset userAsset) {
        final String url = NetworkClient.API_URL + assetClass.getAnnotation(Api.class).path();
        return userAsset == null ? url : url + "?authentication_token=" + userAsset.getAuthenticationToken();
    }

    /**
     * Reads a model that the backend serves without storing it, e.g. a card's discussions. It runs
     * after the uploads queued before it, so the answer counts the user's own writes.
     *
     * @param query more of the query, e.g. "&flashcard_id=3"
     * @return the answer's JSON, or null when the call failed
     */
    @Nullable
    public static String get(@NonNull Context context, @NonNull Class<?> assetClass, @NonNull String query) {
        return get(context, getApiUrl(assetClass, AssetHelper.loadUser(context, UserHelper.getActiveUser(context))) + query);
    }

    /**
     * Runs a GET after the uploads queued before it, so that no download overtakes the user's own writes.
     */
    @Nullable
    private static String get(@NonNull Context context, @NonNull String url) {
        final Response response = CompletableFuture.supplyAsync(() -> new NetworkClient.Builder(context).setUrl(url)
                .buildAndRunSynchronously(), UPLOADS).join();
        return response.successful ? response.content : null;
    }

    /**
     * Stores backend records (BaseAssets and users) in the database.
     */
    public static void store(@NonNull Context context, @NonNull List<?> assets) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Object asset : assets) {
            if (asset instanceof BaseAsset) {
                operations.addAll(((BaseAsset) asset).createInsertDatabaseOperations());
            } else {
                operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                        DatabaseContract.Users.CONTENT_URI)).withValues(((UserAsset) asset).getContentValues()).build());
            }
        }
        try {
            context.getContentResolver().applyBatch(DatabaseContract.AUTHORITY, operations);
        } catch (Exception e) {
            Debug.w(e);
        }
    }

    @NonNull
    private static <T> AssetData<T> download(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull Class<T> assetClass) {
        final String content = get(context, getApiUrl(assetClass, userAsset));
        if (content == null) {
            return new AssetData<>();
        }
        final AssetData<T> assetData = AssetFactory.createAssetsFromResponse(assetClass, content);
        Debug.v("%s: %d", assetClass.getSimpleName(), assetData.assets.size());
        store(context, assetData.assets);
        return assetData;
    }
}
