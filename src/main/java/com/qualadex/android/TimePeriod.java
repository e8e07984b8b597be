package com.qualadex.android;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ISO 8601 period as Google Play gives it for subscription and free trial lengths, e.g. "P1M",
 * "P3M", "P1Y", "P7D" or "P1W". An empty, null or unreadable value is a zero period.
 */
public class TimePeriod {

    private static final Pattern PATTERN = Pattern.compile(
            "P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?");

    private final int mYears;
    private final int mMonths;
    private final int mWeeks;
    private final int mDays;

    private TimePeriod(int years, int months, int weeks, int days) {
        mYears = years;
        mMonths = months;
        mWeeks = weeks;
        mDays = days;
    }

    @NonNull
    public static TimePeriod parse(@Nullable String iso8601) {
        if (TextUtils.isEmpty(iso8601)) {
            return new TimePeriod(0, 0, 0, 0);
        }
        Matcher matcher = PATTERN.matcher(iso8601.trim().toUpperCase(Locale.US));
        if (!matcher.matches()) {
            Debug.v("Unreadable period: %s", iso8601);
            return new TimePeriod(0, 0, 0, 0);
        }
        return new TimePeriod(group(matcher, 1), group(matcher, 2), group(matcher, 3), group(matcher, 4));
    }

    private static int group(Matcher matcher, int index) {
        String value = matcher.group(index);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Years and months count as whole months: "P1Y" is 12.
     */
    public int toTotalMonths() {
        return mYears * 12 + mMonths;
    }

    /**
     * The length in days. Weeks count 7 days; months and years are counted as 30 and 365 days,
     * since the period is not tied to a start date.
     */
    public int getDays() {
        return mYears * 365 + mMonths * 30 + mWeeks * 7 + mDays;
    }
}
