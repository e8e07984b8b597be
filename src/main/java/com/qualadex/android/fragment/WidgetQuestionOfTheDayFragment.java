/*
 * Dashboard card that shows the question of the day from a flashcard loaded under LOADER_WIDGET
 * and opens it when tapped. onCreateView inflates the card hidden and wires the click handler;
 * onLoadFinished stores the flashcard in mFlashcardAsset, shows the card, sets the question text
 * and status icon, and cuts the question to its visible lines with a greyed suffix once layout is
 * known. The click handler reads mFlashcardAsset, so taps before a flashcard arrives do nothing.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.QuestionOfTheDayLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

public class WidgetQuestionOfTheDayFragment extends WidgetBaseFragment {
    private TextView mQuestion;
    private ImageView mStatusIcon;
    /**
     * Set only by onLoadFinished; null until a flashcard is loaded or when the loader returns
     * none.
     */
    private FlashcardAsset mFlashcardAsset;

    public static WidgetQuestionOfTheDayFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                             @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        final WidgetQuestionOfTheDayFragment fragment = new WidgetQuestionOfTheDayFragment();
        WidgetQuestionOfTheDayFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        // LOADER_WIDGET must match the id checked in onLoadFinished; other ids go to the base class.
        switch (id) {
            case LOADER_WIDGET:
                return new QuestionOfTheDayLoader(mContext);
        }
        return super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_question_of_the_day, container, false);
        // Starts hidden; only a non-null flashcard makes it visible, and a null result leaves
        // visibility as it was.
        mView.setVisibility(View.GONE);

        // Setup appearance for this fragment.
        setupView("question_of_the_day");

        // Collect UI component references.
        mQuestion = mView.findViewById(R.id.question);
        mStatusIcon = mView.findViewById(R.id.status_icon);

        final View card = mView.findViewById(R.id.question_of_the_day_card);
        // The listener is on the inner card view, not mView. A tap opens the qotd destination with
        // the flashcard id as resource and its category in the extras, then logs whether the
        // question was answered, judged by getCorrect being non-null.
        card.setOnClickListener(view -> {
            if (mFlashcardAsset != null) {
                final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("qotd");
                navigationItemAsset.setResourceId(mFlashcardAsset.getId());
                navigationItemAsset.getExtraBundle().putInt("extra_category_id", mFlashcardAsset.getCategoryId());
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

                final HashMap<String, String> properties = new HashMap<>();
                properties.put(mContext.getString(R.string.property_state), mFlashcardAsset.getCorrect() == null ? mContext.getString(R.string.value_unanswered) : mContext.getString(R.string.value_answered));
                properties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mDashboardWidgetAsset.getDashboardId()));
                properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
                properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(mFlashcardAsset.getId()));
                Analytics.getInstance().trackEvent(R.string.event_selected_qotd_widget, properties);
            }
        });

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        final int id = loader.getId();

        if (id == LOADER_WIDGET) {
            // Ids other than LOADER_WIDGET are ignored here.
            mFlashcardAsset = (FlashcardAsset) data;

            if (mFlashcardAsset != null) {
                mView.setVisibility(View.VISIBLE);

                // Opening and closing p tags are stripped before parsing, so the question text
                // gets no paragraph breaks from them.
                final Spanned spanned = Html.fromHtml(mFlashcardAsset.getQuestion().replaceAll("</?p>", ""), Html.FROM_HTML_MODE_COMPACT);
                mQuestion.setText(spanned);

                // Runs once, just before the next draw when the text layout exists; it removes
                // itself first so it does not run on later frames. Returning false cancels that
                // drawing pass, so the changed text is drawn on a later pass.
                mQuestion.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mQuestion.getViewTreeObserver().removeOnPreDrawListener(this);

                        final Layout layout = mQuestion.getLayout();
                        final int lineNumber = mQuestion.getMaxLines() - 1;
                        if (layout != null && layout.getEllipsisCount(lineNumber) > 0) {
                            final int lineStart = layout.getLineStart(lineNumber);
                            final int ellipsisStart = layout.getEllipsisStart(lineNumber);
                            final String ellipsisSuffix = mContext.getString(R.string.ellipsis_more);
                            // lineStart plus ellipsisStart is where the ellipsis begins in the
                            // full text; stepping back by the suffix length leaves room for it.
                            // For example, a last line starting at 90 with the ellipsis at 30 and
                            // a 7-character suffix keeps characters 0 to 112 and then appends the
                            // suffix.
                            Spannable spannable = new SpannableString(spanned.subSequence(0, lineStart + ellipsisStart - ellipsisSuffix.length()) + ellipsisSuffix);
                            // The last four characters are drawn in black at alpha 120 out of 255,
                            // a translucent grey.
                            spannable.setSpan(new ForegroundColorSpan(Color.argb(120, 0, 0, 0)), spannable.length() - 4, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            mQuestion.setText(spannable);
                        }

                        return false;
                    }
                });

                // getCorrect is a nullable Boolean: null shows the plain radio icon, true the
                // correct one and false the incorrect one.
                final int drawableId = (mFlashcardAsset.getCorrect() == null) ? R.drawable.icon_radio :
                        (mFlashcardAsset.getCorrect() ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect);
                mStatusIcon.setImageResource(drawableId);
                // The content description is set to the drawable id as text, so it holds a number
                // rather than words.
                mStatusIcon.setContentDescription(String.valueOf(drawableId));
            }
        }
    }
}
