package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.regex.Pattern;

/**
 * Shows a piece of content, plain text or HTML. Simple markup is rendered in a text view; markup a
 * text view cannot show (tables, images, media) is rendered in a {@link ContentWebView}. The text
 * attributes (size, colour, style, gravity) of the layout apply to the text view.
 */
public class ContentSmartView extends FrameLayout {

    private static final Pattern WEB_CONTENT = Pattern.compile("<(table|img|iframe|video|audio|svg|math)\\b", Pattern.CASE_INSENSITIVE);

    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] TEXT_ATTRS = {android.R.attr.textSize, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.gravity};

    private final TextView mTextView;

    @Nullable
    private ContentWebView mContentWebView;

    private int mTypefaceStyle = Typeface.NORMAL;

    private float mTextAlpha = 1.0f;

    public ContentSmartView(@NonNull Context context) {
        this(context, null);
    }

    public ContentSmartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mTextView = new TextView(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        if (typedArray.hasValue(0)) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(0, 0));
        }
        mTypefaceStyle = typedArray.getInt(1, Typeface.NORMAL);
        ColorStateList textColor = typedArray.getColorStateList(2);
        if (textColor != null) {
            mTextView.setTextColor(textColor);
        }
        mTextView.setGravity(typedArray.getInt(3, mTextView.getGravity()));
        typedArray.recycle();

        mTextView.setTypeface(null, mTypefaceStyle);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setContent(@Nullable Asset asset, @Nullable String content) {
        setContent(asset, content, null);
    }

    /**
     * Renders a field of the asset (for example its "title" or "content"); the asset may be null.
     */
    public void setContent(@Nullable Asset asset, @Nullable String content, @Nullable String fieldName) {
        Debug.v("asset: %s, field: %s", asset, fieldName);

        if (content != null && WEB_CONTENT.matcher(content).find()) {
            if (mContentWebView == null) {
                mContentWebView = new ContentWebView(getContext());
                addView(mContentWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            boolean bold = (mTypefaceStyle & Typeface.BOLD) != 0;
            mContentWebView.setContent(asset, bold ? "<b>" + content + "</b>" : content);
            mContentWebView.setAlpha(mTextAlpha);
            mContentWebView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);
            return;
        }

        if (mContentWebView != null) {
            mContentWebView.setVisibility(View.GONE);
        }
        mTextView.setVisibility(View.VISIBLE);

        Spanned spanned = Html.fromHtml(content == null ? "" : content, Html.FROM_HTML_MODE_COMPACT);
        mTextView.setText(trimTrailingWhitespace(spanned));

        // Only text with links takes touches; other text lets taps reach the parent.
        if (spanned.getSpans(0, spanned.length(), URLSpan.class).length > 0) {
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            mTextView.setMovementMethod(null);
            mTextView.setClickable(false);
            mTextView.setLongClickable(false);
            mTextView.setFocusable(false);
        }
    }

    /**
     * The view that shows the content: the text view or the web view.
     */
    @NonNull
    public View getRenderedView() {
        return mContentWebView != null && mContentWebView.getVisibility() == View.VISIBLE ? mContentWebView : mTextView;
    }

    public void setTextAlpha(float alpha) {
        mTextAlpha = alpha;
        mTextView.setAlpha(alpha);
        if (mContentWebView != null) {
            mContentWebView.setAlpha(alpha);
        }
    }

    /**
     * Takes a {@link Typeface} style; web content is made bold with markup when it is rendered.
     */
    public void setTextTypeFace(int style) {
        mTypefaceStyle = style;
        mTextView.setTypeface(null, style);
    }

    /**
     * Takes a size in pixels.
     */
    public void setTextSize(int sizePx) {
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    public void setLineHeightMultiplier(float multiplier) {
        mTextView.setLineSpacing(0, multiplier);
    }

    private static CharSequence trimTrailingWhitespace(@NonNull Spanned spanned) {
        int end = spanned.length();
        while (end > 0 && Character.isWhitespace(spanned.charAt(end - 1))) {
            end--;
        }
        return spanned.subSequence(0, end);
    }
}
