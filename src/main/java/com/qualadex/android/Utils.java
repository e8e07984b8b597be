package com.qualadex.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionOfTheDayAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * Assorted helpers: answer checking, deeplinks, support e-mail, store rating and small Android
 * chores.
 */
public final class Utils {

    /**
     * Deeplinks have the form qualadex://&lt;navigation destination&gt;/&lt;resource id&gt;, e.g.
     * qualadex://topic/42. qualadex://admin_login opens the admin sign in.
     */
    public static final String DEEPLINK_SCHEME = "qualadex";
    private static final String DEEPLINK_HOST_ADMIN_LOGIN = "admin_login";

    private static final String KEY_DASHBOARD_NAME = "key_dashboard_name";

    private Utils() {
    }

    /**
     * Builds an e-mail to the support address and hands it to an e-mail app.
     */
    public static class SupportEmailIntentBuilder {

        private final Activity mActivity;
        private String mSubject;
        private String mBody;

        public SupportEmailIntentBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        public SupportEmailIntentBuilder setSubject(@Nullable String subject) {
            mSubject = subject;
            return this;
        }

        public SupportEmailIntentBuilder setBody(@Nullable String body) {
            mBody = body;
            return this;
        }

        /**
         * Without a subject, the product name is the subject.
         */
        public void startIntent() {
            final String subject = mSubject != null ? mSubject : App.getInstance(mActivity).getProductName();
            final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mActivity.getString(R.string.support_email)});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (mBody != null) {
                intent.putExtra(Intent.EXTRA_TEXT, mBody);
            }
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Debug.w(e);
            }
        }
    }

    @NonNull
    public static String[] mergeStringArrays(@NonNull String[]... arrays) {
        final List<String> merged = new ArrayList<>();
        for (String[] array : arrays) {
            Collections.addAll(merged, array);
        }
        return merged.toArray(new String[0]);
    }

    /**
     * @return the id of the drawable with that name, 0 when there is none
     */
    public static int getResourceDrawableFromString(@NonNull Context context, @NonNull String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static boolean isDeeplinkUri(@Nullable Uri uri) {
        return uri != null && DEEPLINK_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isAdminLoginDeeplinkUri(@Nullable Uri uri) {
        return isDeeplinkUri(uri) && DEEPLINK_HOST_ADMIN_LOGIN.equalsIgnoreCase(uri.getHost());
    }

    @NonNull
    public static Uri createDeeplinkUri(@NonNull NavigationItemAsset navigationItemAsset) {
        final Uri.Builder builder = new Uri.Builder().scheme(DEEPLINK_SCHEME);
        if (navigationItemAsset.getNavigationDestination() != null) {
            builder.authority(navigationItemAsset.getNavigationDestination());
        }
        return builder.appendPath(String.valueOf(navigationItemAsset.getResourceId())).build();
    }

    /**
     * @return the navigation item a deeplink in the intent's data points at, or null when the
     * intent carries no deeplink
     */
    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromIntent(@NonNull Activity activity, @NonNull Intent intent) {
        final Uri uri = intent.getData();
        if (!isDeeplinkUri(uri) || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(uri.getHost());
        final String resourceId = uri.getLastPathSegment();
        if (resourceId != null) {
            try {
                navigationItemAsset.setResourceId(Integer.parseInt(resourceId));
            } catch (NumberFormatException e) {
                Debug.v("Ignoring resource id: %s", resourceId);
            }
        }
        Debug.v("deeplink: %s", navigationItemAsset);
        return navigationItemAsset;
    }

    /**
     * Copies the name of the dashboard an item was opened from, used in analytics.
     */
    public static void copyDashboardNameBundleExtra(@NonNull NavigationItemAsset from, @NonNull NavigationItemAsset to) {
        final String dashboardName = from.getExtraBundle().getString(KEY_DASHBOARD_NAME);
        if (dashboardName != null) {
            to.getExtraBundle().putString(KEY_DASHBOARD_NAME, dashboardName);
        }
    }

    /**
     * Adds the item's text, number and flag extras to analytics properties, as text.
     */
    public static void addBundleExtras(@Nullable NavigationItemAsset navigationItemAsset, @NonNull HashMap<String, String> properties) {
        if (navigationItemAsset == null) {
            return;
        }
        final Bundle bundle = navigationItemAsset.getExtraBundle();
        for (String key : bundle.keySet()) {
            final Object value = bundle.get(key);
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                properties.put(key, String.valueOf(value));
            }
        }
    }

    /**
     * @return a new, modifiable list of navigation item ids hidden from tiered subscription users;
     * none are hidden in this form
     */
    @NonNull
    public static List<Integer> getHiddenNavItemIdsTieredUsers(@NonNull Context context) {
        return new ArrayList<>();
    }

    @ColorInt
    public static int getSearchWidgetColor(@NonNull Context context) {
        return ContextCompat.getColor(context, R.color.accent_one);
    }

    public static void openSearchViaWidget(@NonNull Context context) {
        if (!(context instanceof Activity)) {
            Debug.v("Search needs an activity");
            return;
        }
        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("search");
        FragmentFactory.startSearchTabActivity((Activity) context, null, navigationItemAsset);
    }

    /**
     * Opens a card: an attachment or deck in the asset description screen, a topic in the
     * reader. Nothing happens without a card.
     */
    public static void openCardAsset(@NonNull Activity activity, @Nullable AssetAssociable cardAsset) {
        Debug.v(cardAsset);
        if (cardAsset instanceof AttachmentAsset) {
            MediaHelper.startMediaAttachments(activity, (AttachmentAsset) cardAsset, null);
        } else if (cardAsset instanceof DeckAsset) {
            final ArrayList<AssetDescription> assetDescriptions = new ArrayList<>();
            assetDescriptions.add((DeckAsset) cardAsset);
            FragmentFactory.startAssetDescriptionActivity(activity, assetDescriptions, 0);
        } else if (cardAsset instanceof TopicAsset) {
            final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("topic");
            navigationItemAsset.setResourceId(cardAsset.getAssetId());
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    /**
     * @param size not used in this form: an image attachment's own content is its preview
     * @return the address of the attachment's image, empty when it is not an image
     */
    @NonNull
    public static String getImagePreviewUrl(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset, int size) {
        final String contentUrl = attachmentAsset.getContentUrl();
        return contentUrl != null && MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType()) ? contentUrl : "";
    }

    @NonNull
    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull Activity activity, @NonNull ArrayList<FlashcardAsset> flashcards) {
        final ArrayList<FlashcardAsset> randomized = new ArrayList<>(flashcards);
        Collections.shuffle(randomized);
        return randomized;
    }

    /**
     * @param forToday false for the day before
     * @return noon of the question of the day's date, whose day starts
     * QuestionOfTheDayAsset.DAY_START_OFFSET_HOURS after midnight
     */
    @NonNull
    public static Calendar getQuestionOfTheDayCalendar(boolean forToday) {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -QuestionOfTheDayAsset.DAY_START_OFFSET_HOURS);
        if (!forToday) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Noon keeps the same date when the time is shown in UTC.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static void hideKeyboard(@NonNull Context context, @Nullable View view) {
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the app's store page so the user can rate it.
     */
    public static void requestAppRating(@NonNull Activity activity) {
        final String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException noStoreApp) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                Debug.w(e);
            }
        }
    }

    /**
     * @return app and device details to append to a support e-mail
     */
    @NonNull
    public static String getAppAndDeviceInfo(@NonNull Context context) {
        String version = "";
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName + " (" + PackageInfoCompat.getLongVersionCode(packageInfo) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            Debug.w(e);
        }
        return String.format(Locale.US, "\n\n---\nApp: %s %s\nDevice: %s %s\nAndroid: %s (API %d)",
                App.getInstance(context).getProductName(), version, Build.MANUFACTURER, Build.MODEL,
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }

    /**
     * @return the ids of the selected answers, in answer order
     */
    @NonNull
    public static int[] createSelectedAnswersIds(@NonNull List<AnswerAsset> answers) {
        final List<Integer> ids = new ArrayList<>();
        for (AnswerAsset answer : answers) {
            if (answer.isSelected()) {
                ids.add(answer.getId());
            }
        }
        final int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * @return whether a matrix grid row's selections are exactly its correct columns
     */
    public static boolean isSingleMatrixGridAnswerCorrect(@NonNull AnswerAsset answerAsset) {
        return Objects.equals(answerAsset.getMatrixGridSelected(), answerAsset.getMatrixGridCorrect());
    }

    /**
     * Judges the user's current answer to the card from its answers' selections and its raw
     * answer data.
     */
    public static boolean isAnsweredCorrectly(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset) {
        final ArrayList<AnswerAsset> answers = flashcardAsset.getAnswers();
        final String rawAnswerData = flashcardAsset.getFlashcardState() == null ? null
                : flashcardAsset.getFlashcardState().getRawAnswerData();
        final String questionType = flashcardAsset.getQuestionType() == null ? "" : flashcardAsset.getQuestionType();

        switch (questionType) {
            case "Numeric Entry":
                // The typed text may carry a unit after the number, e.g. "12.5 mg".
                return !answers.isEmpty() && isSameNumber(new AnswerNumericEntry(rawAnswerData).getNumeric(),
                        answers.get(0).getAnswerAsNumericEntry().getNumeric());
            case "Fractional Numeric Entry": {
                if (answers.isEmpty() || rawAnswerData == null || !rawAnswerData.contains("/")) {
                    return false;
                }
                final AnswerNumericEntry correct = answers.get(0).getAnswerAsNumericEntry();
                final AnswerNumericEntry given = new AnswerNumericEntry(rawAnswerData);
                return isSameNumber(given.getNumerator(), correct.getNumerator())
                        && isSameNumber(given.getDenominator(), correct.getDenominator());
            }
            case "Hotspot": {
                final HotspotAsset hotspotAsset = flashcardAsset.getHotspotAsset();
                return hotspotAsset != null && flashcardAsset.getFlashcardState() != null
                        && flashcardAsset.getFlashcardState().getRawAnswerDataAsHotspotEntry().isAnsweredCorrectly(hotspotAsset);
            }
            case "Ordered Response": {
                // Each answer must be shown at the place its correct order gives it.
                final List<AnswerAsset> sorted = new ArrayList<>(answers);
                sorted.sort(Comparator.comparingInt(AnswerAsset::getCorrectOrder));
                return sorted.equals(answers);
            }
            case "Matrix Grid":
                for (AnswerAsset answer : answers) {
                    if (!isSingleMatrixGridAnswerCorrect(answer)) {
                        return false;
                    }
                }
                return true;
            default: {
                // Multiple Choice, SATA, Single Correct SATA and Blank Text Completion: the
                // selected answers must be exactly the correct ones.
                final Set<Integer> selected = new HashSet<>();
                final Set<Integer> correct = new HashSet<>();
                for (AnswerAsset answer : answers) {
                    if (answer.isSelected()) {
                        selected.add(answer.getId());
                    }
                    if (answer.getCorrect()) {
                        correct.add(answer.getId());
                    }
                }
                return !selected.isEmpty() && selected.equals(correct);
            }
        }
    }

    private static boolean isSameNumber(@Nullable String given, @Nullable String expected) {
        if (TextUtils.isEmpty(given) || TextUtils.isEmpty(expected)) {
            return false;
        }
        try {
            return Double.parseDouble(given.trim()) == Double.parseDouble(expected.trim());
        } catch (NumberFormatException e) {
            return given.trim().equalsIgnoreCase(expected.trim());
        }
    }
}
