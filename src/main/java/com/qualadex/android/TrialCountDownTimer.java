/*
 * Turns each one-second tick of Android's CountDownTimer into the hours, minutes and seconds left
 * and passes them to the subclass's updateTimerView; subclasses must still supply onFinish.
 */
package com.qualadex.android;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * Counts down to a time, once a second, and hands the remaining hours, minutes and seconds to
 * {@link #updateTimerView(TimeHolder)}.
 */
public abstract class TrialCountDownTimer extends CountDownTimer {

    private static final long INTERVAL = 1000L;

    public static class TimeHolder {
        public long hours;
        public long minutes;
        public long seconds;
    }

    public TrialCountDownTimer(long millisInFuture) {
        super(millisInFuture, INTERVAL);
    }

    public abstract void updateTimerView(@NonNull TimeHolder timeHolder);

    @Override
    public void onTick(long millisUntilFinished) {
        TimeHolder timeHolder = new TimeHolder();
        timeHolder.hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
        // Minutes and seconds wrap at 60 but hours do not: 3,725,000 ms gives 1 hour, 62 % 60 = 2
        // minutes and 3725 % 60 = 5 seconds.
        timeHolder.minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
        timeHolder.seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;
        updateTimerView(timeHolder);
    }
}
