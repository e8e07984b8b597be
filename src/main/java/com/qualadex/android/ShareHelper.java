package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.App;
import com.qualadex.android.model.FlashcardShareData;

import java.util.HashMap;

public final class ShareHelper {

    private ShareHelper() {
    }

    /**
     * The sharing set-up for flashcards (texts and links). It comes from the backend; until it is
     * stored there is none, and cards show no share button.
     */
    @Nullable
    public static FlashcardShareData getFlashcardShareData(@NonNull Context context) {
        Debug.v();
        return null;
    }

    /**
     * Opens the system share sheet for the card.
     */
    public static void shareFlashcard(@NonNull Activity activity, @NonNull FlashcardShareData flashcardShareData,
                                      int flashcardId, @NonNull HashMap<String, String> analyticsProperties) {
        Debug.v("flashcardId: %d, properties: %s", flashcardId, analyticsProperties);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, App.getInstance(activity).getProductName());
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
