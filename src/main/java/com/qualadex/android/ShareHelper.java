package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.qualadex.android.model.App;
import com.qualadex.android.model.FlashcardShareData;

import java.util.HashMap;

public final class ShareHelper {

    private ShareHelper() {
    }

    /**
     * The sharing set-up for flashcards: the stored app's product name and a link to the app.
     */
    @NonNull
    public static FlashcardShareData getFlashcardShareData(@NonNull Context context) {
        Debug.v();
        final FlashcardShareData flashcardShareData = new FlashcardShareData();
        flashcardShareData.message = App.getInstance(context).getProductName();
        flashcardShareData.url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        return flashcardShareData;
    }

    /**
     * Opens the system share sheet for the card, with the share data's message and link.
     */
    public static void shareFlashcard(@NonNull Activity activity, @NonNull FlashcardShareData flashcardShareData,
                                      int flashcardId, @NonNull HashMap<String, String> analyticsProperties) {
        Debug.v("flashcardId: %d, properties: %s", flashcardId, analyticsProperties);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, flashcardShareData.message + " " + flashcardShareData.url);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
