/*
 * Draws in one view a title on the left, an "i of n" number on the right and a rounded bar of up
 * to three coloured segments. An optional credit row below adds its own bar and label. The setters
 * store values and invalidate. Visibility changes also request layout, because onMeasure adds a
 * gap plus a bar or a text row for each visible part. The segments are fractions of the width, set
 * at once or animated over 300 ms by setSegments; onDraw then stacks the parts from the top
 * padding down.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

/**
 * The pager's progress header: the title, "i of n" and a bar of coloured segments (green, yellow
 * and red tags, or one colour up to the current card), and below them, when shown, the remaining
 * question credits.
 */
public class ProgressMeter extends View {

    private static final long ANIMATION_DURATION = 300L;

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mClipPath = new Path();

    /**
     * Bar height and the gap between rows are both 6 dp, converted to pixels once here.
     */
    private final float mBarHeight;
    private final float mGap;

    private final int mTrackColor;
    private final int mCreditColor;

    // Segments drawn left to right: green, yellow, red; a single colour after setColors.
    private final int[] mSegmentColors = new int[3];
    /**
     * Fractions of the bar width, 0 to 1 each, in the order of mSegmentColors. They are drawn end
     * to end from the left.
     */
    private final float[] mSegments = new float[3];

    /**
     * The running animation. It is cancelled before any new target is set, so two animators never
     * write mSegments at once.
     */
    @Nullable
    private ValueAnimator mAnimator;

    private String mTitle = "";
    private String mProgressNumber = "";
    private boolean mProgressVisible = true;

    private boolean mCreditProgressVisible;
    private float mCreditPercent;
    private String mCreditLabel = "";

    public ProgressMeter(@NonNull Context context) {
        this(context, null);
    }

    public ProgressMeter(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mBarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        mGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.text_primary));

        mTrackColor = ContextCompat.getColor(context, R.color.black_10_transparent);
        mCreditColor = ContextCompat.getColor(context, R.color.accent_one);
        mSegmentColors[0] = ContextCompat.getColor(context, R.color.accent_four);
        mSegmentColors[1] = ContextCompat.getColor(context, R.color.mastery_orange);
        mSegmentColors[2] = ContextCompat.getColor(context, R.color.accent_two);
    }

    public void updateTitle(@Nullable String title) {
        mTitle = title == null ? "" : title;
        invalidate();
    }

    /**
     * Shows "index of total"; the index is 1-based.
     */
    public void updateProgressNumber(int index, int total) {
        // Also used as the content description, so accessibility reads the same text that is
        // drawn.
        mProgressNumber = getContext().getString(R.string.progress_x_of_y, index, total);
        setContentDescription(mProgressNumber);
        invalidate();
    }

    /**
     * Fills the bar with the tagged cards: green, then yellow, then red, each as a share of total.
     */
    public void updateProgressBar(boolean animate, int total, int red, int yellow, int green) {
        // The order green, yellow, red matches mSegmentColors. For example, total 10 with red 2,
        // yellow 3 and green 5 gives 0.5, 0.3 and 0.2: half the bar is green, then 30% yellow,
        // then 20% red.
        setSegments(animate, fraction(green, total), fraction(yellow, total), fraction(red, total));
    }

    /**
     * Fills the bar up to the position, in the first colour.
     */
    public void updateProgressBar(boolean animate, int total, int position) {
        // For example, position 2 of total 8 fills a quarter of the bar; the other two segments go
        // to zero.
        setSegments(animate, fraction(position, total), 0f, 0f);
    }

    /**
     * Draws every segment in one colour.
     */
    public void setColors(@NonNull Context context, @ColorRes int colorResId) {
        final int color = ContextCompat.getColor(context, colorResId);
        for (int i = 0; i < mSegmentColors.length; i++) {
            mSegmentColors[i] = color;
        }
        invalidate();
    }

    /**
     * Shows or hides the number and the bar; the title stays.
     */
    public void setProgressVisibility(boolean visible) {
        mProgressVisible = visible;
        requestLayout();
        invalidate();
    }

    public void setCreditProgressVisibility(boolean visible) {
        // Layout is requested only on a real change, since the measured height depends on this
        // flag.
        if (mCreditProgressVisible != visible) {
            mCreditProgressVisible = visible;
            requestLayout();
        }
        invalidate();
    }

    /**
     * The share of credits left, 0 to 100, and the label shown beside it.
     */
    public void setCreditProgress(float percent, @Nullable String label) {
        // Clamped, so 120 becomes 100 and -5 becomes 0.
        mCreditPercent = Math.max(0f, Math.min(100f, percent));
        mCreditLabel = label == null ? "" : label;
        invalidate();
    }

    private static float fraction(int count, int total) {
        // A total of zero or less gives 0 instead of dividing. The result is clamped to 0 to 1, so
        // a count of 12 out of 10 gives 1.
        return total <= 0 ? 0f : Math.max(0f, Math.min(1f, count / (float) total));
    }

    private void setSegments(boolean animate, float... targets) {
        if (mAnimator != null) {
            // Cancelling leaves mSegments at whatever partial values the animation last wrote.
            mAnimator.cancel();
            mAnimator = null;
        }

        if (!animate) {
            System.arraycopy(targets, 0, mSegments, 0, mSegments.length);
            invalidate();
            return;
        }

        // The snapshot makes the animation start from what is on screen now, including a
        // half-finished earlier animation.
        final float[] start = mSegments.clone();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(animation -> {
            final float t = (float) animation.getAnimatedValue();
            for (int i = 0; i < mSegments.length; i++) {
                // Linear interpolation: start 0.2, target 0.6 and t 0.5 give 0.4.
                mSegments[i] = start[i] + (targets[i] - start[i]) * t;
            }
            invalidate();
        });
        mAnimator.start();
    }

    private float getTextHeight() {
        final Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // The ascent is negative, so this is the full line height from ascent to descent.
        return fontMetrics.descent - fontMetrics.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float textHeight = getTextHeight();
        // With both optional parts visible, the height is the padding, plus two text rows and two
        // gaps, plus one bar. The credit row counts as a text row because its label is text.
        float height = getPaddingTop() + textHeight + getPaddingBottom();
        if (mProgressVisible) {
            height += mGap + mBarHeight;
        }
        if (mCreditProgressVisible) {
            height += mGap + textHeight;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float left = getPaddingLeft();
        final float right = getWidth() - getPaddingRight();
        final float textHeight = getTextHeight();
        // The ascent is negative, so subtracting it puts the baseline one ascent below the top
        // padding.
        final float baseline = getPaddingTop() - mTextPaint.getFontMetrics().ascent;
        float top = getPaddingTop() + textHeight;

        float numberWidth = 0f;
        if (mProgressVisible && !mProgressNumber.isEmpty()) {
            numberWidth = mTextPaint.measureText(mProgressNumber);
            canvas.drawText(mProgressNumber, right - numberWidth, baseline, mTextPaint);
            // The gap is added so the title stops short of the number.
            numberWidth += mGap;
        }
        // The title is ellipsized to the space left of the number. The max with 0 covers a number
        // wider than the view.
        final CharSequence title = TextUtils.ellipsize(mTitle, mTextPaint, Math.max(0f, right - left - numberWidth), TextUtils.TruncateAt.END);
        canvas.drawText(title, 0, title.length(), left, baseline, mTextPaint);

        if (mProgressVisible) {
            top += mGap;
            drawBar(canvas, left, top, right, mSegments, mSegmentColors);
            top += mBarHeight;
        }

        if (mCreditProgressVisible) {
            top += mGap;
            final float labelWidth = mTextPaint.measureText(mCreditLabel);
            // Centres the credit bar vertically within the text row.
            final float barTop = top + (textHeight - mBarHeight) / 2f;
            // The credit bar ends one gap left of the label and has a single segment of percent /
            // 100; for example, 40 fills 40% of its width.
            drawBar(canvas, left, barTop, right - labelWidth - mGap, new float[]{mCreditPercent / 100f}, new int[]{mCreditColor});
            canvas.drawText(mCreditLabel, right - labelWidth, top - mTextPaint.getFontMetrics().ascent, mTextPaint);
        }
    }

    private void drawBar(@NonNull Canvas canvas, float left, float top, float right, @NonNull float[] segments, @NonNull int[] colors) {
        // Nothing is drawn when the width is not positive, for example when the credit label takes
        // the whole row.
        if (right <= left) {
            return;
        }
        final float radius = mBarHeight / 2f;
        mRect.set(left, top, right, top + mBarHeight);

        canvas.save();
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        // The clip rounds the ends of both the track and the segments, which are drawn as plain
        // rectangles.
        canvas.clipPath(mClipPath);

        mBarPaint.setColor(mTrackColor);
        canvas.drawRect(mRect, mBarPaint);

        float x = left;
        for (int i = 0; i < segments.length; i++) {
            final float width = (right - left) * segments[i];
            mBarPaint.setColor(colors[i]);
            canvas.drawRect(x, top, x + width, top + mBarHeight, mBarPaint);
            x += width;
        }
        // Restoring drops the clip before the next draw call.
        canvas.restore();
    }
}
