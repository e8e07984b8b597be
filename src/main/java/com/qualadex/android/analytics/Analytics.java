package com.qualadex.android.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qualadex.android.Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics front end. Events, screens and profile values are logged through Debug;
 * no analytics service is attached. Custom dimensions are kept in memory so callers can read
 * them back.
 */
public class Analytics {

    private static Analytics sInstance;

    private final Map<Integer, Integer> mCustomDimensions = new HashMap<>();

    private Analytics() {
    }

    @NonNull
    public static synchronized Analytics getInstance() {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public void trackEvent(@StringRes int event) {
        trackEvent(event, null);
    }

    public void trackEvent(@StringRes int event, @Nullable HashMap<String, String> properties) {
        Debug.v("event: 0x%08x, properties: %s", event, properties);
    }

    public void tagScreen(@NonNull String screen) {
        Debug.v("screen: %s", screen);
    }

    public void identify(@NonNull HashMap<String, String> properties) {
        Debug.v("identify: %s", properties);
    }

    public void setSailthruAttribute(@NonNull String key, @Nullable String value) {
        Debug.v("%s: %s", key, value);
    }

    public void incrementProfileProperty(@StringRes int property, long amount) {
        Debug.v("profile property: 0x%08x, +%d", property, amount);
    }

    public synchronized void incrementCustomDimension(int dimension) {
        Integer value = mCustomDimensions.get(dimension);
        mCustomDimensions.put(dimension, value == null ? 1 : value + 1);
        Debug.v("dimension %d: %d", dimension, mCustomDimensions.get(dimension));
    }

    /**
     * @return the dimension's value, 0 when it was never set
     */
    public synchronized int getLocalyticsDimensionAsInt(int dimension) {
        Integer value = mCustomDimensions.get(dimension);
        return value == null ? 0 : value;
    }
}
