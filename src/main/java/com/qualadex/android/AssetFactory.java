package com.qualadex.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.qualadex.android.network.AssetData;

/**
 * Turns backend and A/B JSON into model objects. Only fields marked with @Expose are read.
 */
public final class AssetFactory {

    private static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    private AssetFactory() {
    }

    /**
     * @return the object the JSON describes, or null when the JSON is null or cannot be read
     */
    @Nullable
    public static <T> T createAssetFromResponse(@NonNull Class<T> assetClass, @Nullable String json) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, assetClass);
        } catch (JsonParseException e) {
            Debug.w(e);
            return null;
        }
    }

    /**
     * Reads a JSON array into a list of assets.
     *
     * @throws JsonParseException when the JSON is not an array of such objects
     */
    @NonNull
    public static <T> AssetData<T> createAssetsFromResponse(@NonNull Class<T> assetClass, @NonNull String json) {
        final JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        final AssetData<T> assetData = new AssetData<>();
        for (JsonElement element : array) {
            assetData.assets.add(GSON.fromJson(element, assetClass));
        }
        assetData.successful = true;
        return assetData;
    }
}
