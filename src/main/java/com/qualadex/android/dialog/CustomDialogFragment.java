/*
 * Builds and shows a modal dialog from a single layout, configured through a nested builder. The
 * builder puts the texts, resource ids and flags into the fragment's arguments bundle, but hands
 * the click listeners, dismiss listener and context straight to the new instance as fields.
 * onCreate copies the bundle back into instance fields, and onCreateDialog inflates the layout and
 * makes visible only the sections whose value is set, wiring each shown button to onClick. onClick
 * calls the listener matching the tapped button's id, then dismisses unless auto-dismiss was
 * disabled. show adds the fragment through the builder's context, which must be a
 * FragmentActivity.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Picasso;

public class CustomDialogFragment extends SuperDialogFragment implements View.OnClickListener, DialogInterface {

    /**
     * Bundle keys: create writes each key and onCreate reads the same key back, so renaming a key
     * on one side alone would silently drop that setting.
     */
    private static final String ARGS_HEADER_TITLE = "args_header_title";
    private static final String ARGS_ICON = "args_icon";
    private static final String ARGS_ICON_WIDTH_DIMEN = "args_icon_width_dimen";
    private static final String ARGS_ICON_HEIGHT_DIMEN = "args_icon_height_dimen";
    private static final String ARGS_ICON_URL = "args_icon_url";
    private static final String ARGS_GRAPHIC_LAYOUT = "args_graphic_layout";
    private static final String ARGS_TITLE = "args_title";
    private static final String ARGS_TITLE_SIZE_DIMEN = "args_title_size_dimen";
    private static final String ARGS_SUB_TITLE = "args_sub_title";
    private static final String ARGS_SUB_TITLE_LINE_HEIGHT_MULTIPLIER = "args_sub_title_line_height_multiplier";
    private static final String ARGS_POSITIVE_BUTTON_TEXT = "args_positive_button_text";
    private static final String ARGS_NEGATIVE_BUTTON_TEXT = "args_negative_button_text";
    private static final String ARGS_NEUTRAL_BUTTON_TEXT = "args_neutral_button_text";
    private static final String ARGS_CANCELABLE = "args_cancelable";
    private static final String ARGS_POSITIVE_BUTTON_ALL_CAPS = "args_positive_button_all_caps";
    private static final String ARGS_DISABLE_AUTO_DISMISS = "args_disable_auto_dismiss";
    private static final String ARGS_POSITIVE_BUTTON_BACKGROUND_COLOR_ID = "args_positive_button_background_color_id";

    /**
     * Filled from the arguments in onCreate. For every int resource id here, 0 means unset, and
     * onCreateDialog then skips that part of the layout or leaves the view's default.
     */
    private int mIcon;
    private int mIconHeightDimen;
    private int mIconWidthDimen;
    private String mIconUrl;
    private int mGraphicLayout;
    private CharSequence mTitle;
    private CharSequence mSubTitle;
    private float mSubTitleLineHeightMultiplier;
    private int mTitleSizeDimen;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    private CharSequence mNeutralButtonText;
    private boolean mCancelable;
    private CharSequence mHeaderTitle;
    private boolean mDisableAutoDismiss;
    @ColorRes
    private int mPositiveButtonBackgroundColorId;
    private boolean mPositiveButtonAllCaps;
    /**
     * Not stored in the bundle: only Builder.create sets these, through the private setters, so on
     * any other instance they stay null and onClick just skips the callback.
     */
    private OnClickListener mPositiveButtonListener;
    private OnClickListener mNegativeButtonListener;
    private OnClickListener mNeutralButtonListener;

    public static class Builder {

        /**
         * Used at once by every int overload to turn string ids into text, and later passed to the
         * fragment for inflating, image loading and showing.
         */
        private final Context mContext;
        private int mIcon;
        private int mIconWidthDimen;
        private int mIconHeightDimen;
        private String mIconUrl;
        private int mGraphicLayout;
        private CharSequence mTitle;
        private int mTitleSizeDimen;
        private CharSequence mSubTitle;
        private float mSubTitleLineHeightMultiplier;
        private CharSequence mPositiveButtonText;
        private CharSequence mNegativeButtonText;
        private CharSequence mNeutralButtonText;
        /**
         * Only this flag has a non-default start value; everything else starts at 0, null or
         * false, which the dialog reads as hidden or unchanged.
         */
        private boolean mCancelable = true;
        private SuperDialogFragment.OnDismissListener mOnDismissListener;
        private CharSequence mHeaderTitle;
        private boolean mDisableAutoDismiss;
        @ColorRes
        private int mPositiveButtonBackgroundColorId;
        private boolean mPositiveButtonAllCaps;
        private OnClickListener mPositiveButtonListener;
        private OnClickListener mNegativeButtonListener;
        private OnClickListener mNeutralButtonListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Texts and settings go into the arguments bundle, while the listeners and context are
         * assigned directly on the instance, because they are not values a Bundle carries here.
         */
        public CustomDialogFragment create() {
            CustomDialogFragment fragment = new CustomDialogFragment();

            Bundle arguments = new Bundle();
            arguments.putCharSequence(ARGS_HEADER_TITLE, mHeaderTitle);
            arguments.putInt(ARGS_ICON, mIcon);
            arguments.putInt(ARGS_ICON_WIDTH_DIMEN, mIconWidthDimen);
            arguments.putInt(ARGS_ICON_HEIGHT_DIMEN, mIconHeightDimen);
            arguments.putString(ARGS_ICON_URL, mIconUrl);
            arguments.putInt(ARGS_GRAPHIC_LAYOUT, mGraphicLayout);
            arguments.putCharSequence(ARGS_TITLE, mTitle);
            arguments.putInt(ARGS_TITLE_SIZE_DIMEN, mTitleSizeDimen);
            arguments.putCharSequence(ARGS_SUB_TITLE, mSubTitle);
            arguments.putFloat(ARGS_SUB_TITLE_LINE_HEIGHT_MULTIPLIER, mSubTitleLineHeightMultiplier);
            arguments.putCharSequence(ARGS_POSITIVE_BUTTON_TEXT, mPositiveButtonText);
            arguments.putCharSequence(ARGS_NEGATIVE_BUTTON_TEXT, mNegativeButtonText);
            arguments.putCharSequence(ARGS_NEUTRAL_BUTTON_TEXT, mNeutralButtonText);
            arguments.putBoolean(ARGS_CANCELABLE, mCancelable);
            arguments.putInt(ARGS_POSITIVE_BUTTON_BACKGROUND_COLOR_ID, mPositiveButtonBackgroundColorId);
            arguments.putBoolean(ARGS_POSITIVE_BUTTON_ALL_CAPS, mPositiveButtonAllCaps);
            arguments.putBoolean(ARGS_DISABLE_AUTO_DISMISS, mDisableAutoDismiss);

            fragment.setArguments(arguments);
            fragment.setOnDismissListener(mOnDismissListener);
            fragment.setPositiveButtonListener(mPositiveButtonListener);
            fragment.setNegativeButtonListener(mNegativeButtonListener);
            fragment.setNeutralButtonListener(mNeutralButtonListener);
            // The inherited context field is set directly; onCreateDialog and show both rely on it
            // being the one passed to this builder.
            fragment.mContext = mContext;
            return fragment;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setDisableAutoDismiss(boolean disableAutoDismiss) {
            mDisableAutoDismiss = disableAutoDismiss;
            return this;
        }

        public Builder setGraphicLayout(@LayoutRes int graphicLayout) {
            mGraphicLayout = graphicLayout;
            return this;
        }

        /**
         * The string id is resolved right away through getText, so the bundle holds the text
         * itself (styled CharSequence kept) rather than the id.
         */
        public Builder setHeaderTitle(@StringRes int id) {
            return setHeaderTitle(mContext.getText(id));
        }

        public Builder setHeaderTitle(CharSequence title) {
            mHeaderTitle = title;
            return this;
        }

        public Builder setIcon(@DrawableRes int icon) {
            mIcon = icon;
            return this;
        }

        /**
         * One dimension for both sides, for example a 48dp resource gives a square icon of 96px at
         * density 2.0 once onCreateDialog converts it.
         */
        public Builder setIconSize(@DimenRes int iconWidthHeightDimen) {
            return setIconSize(iconWidthHeightDimen, iconWidthHeightDimen);
        }

        public Builder setIconSize(@DimenRes int iconWidthDimen, @DimenRes int iconHeightDimen) {
            mIconWidthDimen = iconWidthDimen;
            mIconHeightDimen = iconHeightDimen;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            mIconUrl = iconUrl;
            return this;
        }

        public Builder setNegativeButton(@StringRes int id, OnClickListener listener) {
            return setNegativeButton(mContext.getText(id), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(@StringRes int id, OnClickListener listener) {
            return setNeutralButton(mContext.getText(id), listener);
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            mNeutralButtonText = text;
            mNeutralButtonListener = listener;
            return this;
        }

        public Builder setOnDismissListener(SuperDialogFragment.OnDismissListener onDismissListener) {
            mOnDismissListener = onDismissListener;
            return this;
        }

        public Builder setPositiveButton(@StringRes int id, OnClickListener listener) {
            return setPositiveButton(mContext.getText(id), listener);
        }

        /**
         * Leaves all-caps and tint as already set; with their defaults, false and 0,
         * onCreateDialog turns all-caps off and keeps the button's own background.
         */
        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        /**
         * The only setter for all-caps and tint. A backgroundColorId of 0 counts as no tint, and
         * isAllCaps is applied even when no color is given.
         */
        public Builder setPositiveButton(CharSequence text, boolean isAllCaps, @ColorRes int backgroundColorId, OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonBackgroundColorId = backgroundColorId;
            mPositiveButtonAllCaps = isAllCaps;
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setSubTitle(@StringRes int id) {
            return setSubTitle(mContext.getText(id));
        }

        public Builder setSubTitle(CharSequence subTitle) {
            mSubTitle = subTitle;
            return this;
        }

        /**
         * Zero, the default, means the subtitle view keeps its own line height.
         */
        public Builder setSubTitleLineHeightMultiplier(float subTitleLineHeightMultiplier) {
            mSubTitleLineHeightMultiplier = subTitleLineHeightMultiplier;
            return this;
        }

        public Builder setTitle(@StringRes int id) {
            return setTitle(mContext.getText(id));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitleSize(@DimenRes int titleSizeDimen) {
            mTitleSizeDimen = titleSizeDimen;
            return this;
        }
    }

    /**
     * Listeners receive this fragment as their DialogInterface, so calling cancel on it only logs
     * and does not close the dialog; dismiss is done by onClick or by the listener.
     */
    @Override
    public void cancel() {
        Debug.v();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_positive:
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(this, 0);
                }
                break;
            case R.id.button_negative:
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(this, 0);
                }
                break;
            case R.id.button_neutral:
                if (mNeutralButtonListener != null) {
                    mNeutralButtonListener.onClick(this, 0);
                }
                break;
        }

        // The dismiss runs after the listener returns. When auto-dismiss is disabled the listener
        // has to close the dialog itself. The state-loss variant avoids an exception if the host
        // has already saved its state.
        if (!mDisableAutoDismiss) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        Bundle arguments = getArguments();

        // Without arguments every field keeps its Java default, so mCancelable is false here even
        // though the builder defaults it to true.
        if (arguments != null) {
            mHeaderTitle = arguments.getCharSequence(ARGS_HEADER_TITLE);
            mIcon = arguments.getInt(ARGS_ICON);
            mIconWidthDimen = arguments.getInt(ARGS_ICON_WIDTH_DIMEN);
            mIconHeightDimen = arguments.getInt(ARGS_ICON_HEIGHT_DIMEN);
            mIconUrl = arguments.getString(ARGS_ICON_URL);
            mGraphicLayout = arguments.getInt(ARGS_GRAPHIC_LAYOUT);
            mTitle = arguments.getCharSequence(ARGS_TITLE);
            mTitleSizeDimen = arguments.getInt(ARGS_TITLE_SIZE_DIMEN);
            mSubTitle = arguments.getCharSequence(ARGS_SUB_TITLE);
            mSubTitleLineHeightMultiplier = arguments.getFloat(ARGS_SUB_TITLE_LINE_HEIGHT_MULTIPLIER);
            mPositiveButtonText = arguments.getCharSequence(ARGS_POSITIVE_BUTTON_TEXT);
            mNegativeButtonText = arguments.getCharSequence(ARGS_NEGATIVE_BUTTON_TEXT);
            mNeutralButtonText = arguments.getCharSequence(ARGS_NEUTRAL_BUTTON_TEXT);
            // Read without a fallback; the builder always writes this key, so the bundle value is
            // the builder's, true unless setCancelable(false) was called.
            mCancelable = arguments.getBoolean(ARGS_CANCELABLE);
            mPositiveButtonBackgroundColorId = arguments.getInt(ARGS_POSITIVE_BUTTON_BACKGROUND_COLOR_ID);
            mPositiveButtonAllCaps = arguments.getBoolean(ARGS_POSITIVE_BUTTON_ALL_CAPS);
            mDisableAutoDismiss = arguments.getBoolean(ARGS_DISABLE_AUTO_DISMISS);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Debug.v();

        // Inflation and the AlertDialog use the builder's context rather than one taken from the
        // host, so this needs an instance made by Builder.create.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Inflated without a parent and handed to the AlertDialog as its whole view; each block
        // below changes only the sections whose value is set.
        ViewGroup dialog = (ViewGroup) inflater.inflate(R.layout.dialog_custom_view, null, false);
        builder.setView(dialog);

        // Both the header container and its title are made visible, and the title gets the header
        // text as a plain String, so any styling in the CharSequence is lost.
        if (mHeaderTitle != null) {
            dialog.findViewById(R.id.view_header).setVisibility(View.VISIBLE);
            ContentSmartView headerTitleText = dialog.findViewById(R.id.title_header);
            headerTitleText.setVisibility(View.VISIBLE);
            headerTitleText.setContent(null, mHeaderTitle.toString());
        }

        // When both a URL and a drawable id are set the URL wins: Picasso loads it into the view
        // and mIcon is ignored.
        if (!TextUtils.isEmpty(mIconUrl) || mIcon != 0) {
            ImageView iconView = dialog.findViewById(R.id.icon);
            iconView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(mIconUrl)) {
                Picasso.get().load(mIconUrl).into(iconView);
            }
            else {
                iconView.setImageDrawable(ContextCompat.getDrawable(mContext, mIcon));
            }

            // The existing layout params are changed in place. Sizes are converted from dimension
            // resources to pixels, and a 0 id leaves that side as the layout defines it.
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            if (mIconWidthDimen != 0) {
                params.width = getResources().getDimensionPixelSize(mIconWidthDimen);
            }
            if (mIconHeightDimen != 0) {
                params.height = getResources().getDimensionPixelSize(mIconHeightDimen);
            }
        }

        if (mGraphicLayout != 0) {
            FrameLayout graphicView = dialog.findViewById(R.id.graphic_layout);
            graphicView.setVisibility(View.VISIBLE);
            // Inflated with no parent, so the root of the graphic layout gets default params when
            // added to the FrameLayout.
            View view = inflater.inflate(mGraphicLayout, null);
            graphicView.addView(view);
        }

        if (mTitle != null) {
            ContentSmartView titleText = dialog.findViewById(R.id.title);
            titleText.setVisibility(View.VISIBLE);
            titleText.setTextTypeFace(Typeface.BOLD);
            if (mTitleSizeDimen != 0) {
                // Passes the dimension already converted to pixels, for example 20sp at scale 1.5
                // gives 30.
                titleText.setTextSize(getResources().getDimensionPixelSize(mTitleSizeDimen));
            }
            titleText.setContent(null, mTitle.toString());
        }

        if (mSubTitle != null) {
            ContentSmartView subtitleText = dialog.findViewById(R.id.subtitle);
            subtitleText.setVisibility(View.VISIBLE);
            // Exact float compare with zero is what detects the unset builder default.
            if (mSubTitleLineHeightMultiplier != 0F) {
                subtitleText.setLineHeightMultiplier(mSubTitleLineHeightMultiplier);
            }
            subtitleText.setContent(null, mSubTitle.toString());
        }

        // Each button stays as the layout defines it unless its text is non-null. A set text shows
        // the button and routes its clicks to onClick.
        if (mPositiveButtonText != null) {
            Button button = dialog.findViewById(R.id.button_positive);
            button.setVisibility(View.VISIBLE);
            button.setText(mPositiveButtonText);
            button.setOnClickListener(this);
            button.setAllCaps(mPositiveButtonAllCaps);

            // Tinting is applied only for a non-zero color id; the color is resolved from the
            // builder's context into a single-color state list.
            if(mPositiveButtonBackgroundColorId != 0){
                button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, mPositiveButtonBackgroundColorId)));
                button.setAllCaps(mPositiveButtonAllCaps);
            }
        }

        if (mNegativeButtonText != null) {
            Button button = dialog.findViewById(R.id.button_negative);
            button.setVisibility(View.VISIBLE);
            button.setText(mNegativeButtonText);
            button.setOnClickListener(this);
        }

        if (mNeutralButtonText != null) {
            Button button = dialog.findViewById(R.id.button_neutral);
            button.setVisibility(View.VISIBLE);
            button.setText(mNeutralButtonText);
            button.setOnClickListener(this);
        }

        // The cancelable flag goes on the created Dialog, on outside touches and on the fragment
        // alike, so back presses and outside taps follow the same setting.
        Dialog fragmentDialog = builder.create();
        fragmentDialog.setCancelable(mCancelable);
        fragmentDialog.setCanceledOnTouchOutside(mCancelable);

        setCancelable(mCancelable);

        return fragmentDialog;
    }

    /**
     * Used only by Builder.create; after that the listeners are fixed for the life of this
     * instance.
     */
    private void setNegativeButtonListener(OnClickListener onClickListener) {
        mNegativeButtonListener = onClickListener;
    }

    private void setNeutralButtonListener(OnClickListener onClickListener) {
        mNeutralButtonListener = onClickListener;
    }

    private void setPositiveButtonListener(OnClickListener onClickListener) {
        mPositiveButtonListener = onClickListener;
    }

    /**
     * Adds the fragment with a transaction rather than through the DialogFragment show methods. A
     * non-activity context makes the cast throw ClassCastException, and a null context does
     * nothing. Each add uses the same class-name tag, and commitAllowingStateLoss lets it go
     * through after the activity saved its state instead of throwing.
     */
    public void show() {
        Debug.v();

        FragmentActivity activity = (FragmentActivity) mContext;

        if (activity != null && !activity.isFinishing()) {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(this, CustomDialogFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }
}
