/*
 * Wraps an HTML fragment in a fixed page, then loads it with a transparent background. The page
 * has a viewport and CSS that fit images, media and tables to the width. Each touch goes first to
 * a gesture detector. When the detector reports a single tap and a click listener is set, the
 * listener fires and the event is consumed; otherwise the web view handles the touch as usual.
 */
package com.qualadex.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

/**
 * Shows HTML content that a text view cannot render (tables, images, media). A click listener
 * fires on a single tap, which a plain WebView would swallow.
 */
public class ContentWebView extends WebView {

    /**
     * The fragment goes in at %s through String.format, so the literal percent signs of the CSS
     * are written as %%. Any percent sign inside the html argument is inserted as it is, because
     * it is an argument, not part of the format.
     */
    private static final String PAGE = "<html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>body{margin:0;padding:0;word-wrap:break-word;}"
            + "img,video,iframe{max-width:100%%;height:auto;}table{width:100%%;border-collapse:collapse;}"
            + "td,th{border:1px solid #cccccc;padding:4px;}</style>"
            + "</head><body>%s</body></html>";

    private final GestureDetector mGestureDetector;

    @Nullable
    private OnClickListener mOnClickListener;

    public ContentWebView(@NonNull Context context) {
        this(context, null);
    }

    public ContentWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        // Only onSingleTapUp is overridden, so the detector reports true for the up event of a
        // tap.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    /**
     * Renders the HTML of one of the asset's fields; the asset may be null.
     */
    public void setContent(@Nullable Asset asset, @Nullable String html) {
        Debug.v("asset: %s", asset);
        // A null html gives an empty body. The base URL and the history URL are both null.
        loadDataWithBaseURL(null, String.format(PAGE, html == null ? "" : html), "text/html", "UTF-8", null);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // The listener is kept here instead of being passed to super, so the click comes only from
        // onTouchEvent on a tap. This call also does not make the view clickable.
        mOnClickListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is the first operand, so it sees every event even when no listener is set,
        // and it can track the whole gesture from down to up.
        if (mGestureDetector.onTouchEvent(event) && mOnClickListener != null) {
            mOnClickListener.onClick(this);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
