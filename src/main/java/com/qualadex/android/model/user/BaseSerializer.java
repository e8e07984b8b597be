package com.qualadex.android.model.user;

import androidx.annotation.NonNull;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualadex.android.annotation.ExcludeSerialization;

/**
 * A request body for the backend. toString gives the JSON of the subclass's fields marked with
 * {@code @Expose}, leaving out those marked {@link ExcludeSerialization}.
 */
public abstract class BaseSerializer {
  private static final Gson GSON = new GsonBuilder()
          .excludeFieldsWithoutExposeAnnotation()
          .addSerializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
              return f.getAnnotation(ExcludeSerialization.class) != null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
              return false;
            }
          })
          .create();

  @NonNull
  @Override
  public String toString() {
    return GSON.toJson(this);
  }
}
