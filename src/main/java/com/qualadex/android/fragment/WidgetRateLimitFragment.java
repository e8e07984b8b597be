/*
 * Dashboard widget that shows how many rate-limit credits remain and offers a button to keep
 * answering or to unlock more. onCreate starts a loader for the widget's config, onViewCreated
 * styles the view and hides it, and onLoadFinished shows it only when the result is a
 * WidgetRateLimitConfig, rate limiting is enabled and the config is visible. renderWidgetData then
 * fills background, count, text and button from the config and from RateLimitHelper's credit
 * state. The button opens either the rate-limited questions or the upgrade screen, and logs one
 * analytics event with the path taken.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.google.android.material.button.MaterialButton;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.WidgetRateLimitLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetRateLimitConfig;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Objects;

public class WidgetRateLimitFragment extends WidgetBaseFragment {
    /**
     * Loader id matched in onCreateLoader and onLoadFinished; other ids go to the base class.
     */
    private static final int LOADER_WIDGET_RATE_LIMIT = 100;

    public static WidgetRateLimitFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                      @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetRateLimitFragment fragment = new WidgetRateLimitFragment();
        WidgetRateLimitFragment
                .setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    private void renderWidgetData(@NonNull WidgetRateLimitConfig widgetRateLimitConfig) {
        Debug.v("widgetRateLimitConfig: %s", widgetRateLimitConfig);

        // Credit count and remaining flag are read once per render; the click handler keeps this
        // flag, so a tap acts on the state at render time, not at tap time.
        final int currentLimitCount = RateLimitHelper.getInstance(mContext).getCurrentCredits();
        final boolean limitCountRemains = RateLimitHelper.getInstance(mContext).hasRemainingCredits();

        final ImageView background = mView.findViewById(R.id.background);
        final AttachmentAsset backgroundAttachmentAsset = widgetRateLimitConfig.backgroundAttachmentAsset;

        if (backgroundAttachmentAsset != null) {
            final String imageUrl = Utils.getImagePreviewUrl(mContext, backgroundAttachmentAsset, 1);

            // The URL is kept in the view's tag so a repeat render with the same URL skips
            // reloading; an empty URL leaves the current image untouched.
            if (!Objects.equals(background.getTag(), imageUrl) && !TextUtils.isEmpty(imageUrl)) {
                background.setTag(imageUrl);
                Picasso.get()
                        .load(imageUrl)
                        .into(background);
            }
        } else {
            // Resource id 0 clears the image when the config has no background attachment.
            background.setImageResource(0);
        }

        TextView count = mView.findViewById(R.id.count);
        count.setText(String.valueOf(currentLimitCount));

        TextView text = mView.findViewById(R.id.text);
        text.setText(widgetRateLimitConfig.questions_remaining_text);

        MaterialButton button = mView.findViewById(R.id.button);
        // Green button when credits remain, orange when they don't; if the drawable can't be found
        // the current background stays.
        Drawable drawable = ContextCompat.getDrawable(mContext,
                limitCountRemains
                        ? R.drawable.btn_mastery_green : R.drawable.btn_mastery_orange);
        if (drawable != null) {
            button.setBackground(drawable);
        }
        button.setIconResource(limitCountRemains ? R.drawable.ic_rate_limit_question : R.drawable.ic_rate_limit_lock);
        button.setText(limitCountRemains ? widgetRateLimitConfig.resume_button_text : widgetRateLimitConfig.unlock_button_text);
        // A new listener replaces the old one on each render. The properties shared by both paths
        // come from the navigation item and the widget asset.
        button.setOnClickListener(view -> {
            Debug.v();

            HashMap<String, String> properties = new HashMap<>();
            properties.put(
                    mContext.getString(R.string.property_dashboard_id),
                    String.valueOf(mNavigationItemAsset.getId())
            );
            properties.put(
                    mContext.getString(R.string.property_dashboard_title),
                    mNavigationItemAsset.getName()
            );
            properties.put(
                    mContext.getString(R.string.property_widget_id),
                    String.valueOf(mDashboardWidgetAsset.getId())
            );
            properties.put(
                    mContext.getString(R.string.property_widget_type),
                    mDashboardWidgetAsset.getWidgetType()
            );
            properties.put(
                    mContext.getString(R.string.property_widget_title),
                    mDashboardWidgetAsset.getName()
            );
            // With credits left, navigate to the rate-limited questions for the config's category
            // type id, carrying over the dashboard name extra.
            if (limitCountRemains) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("internal_rete_limit_questions");
                navigationItemAsset.setResourceId(widgetRateLimitConfig.category_type_id);
                Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, navigationItemAsset);
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

                properties.put(
                        mContext.getString(R.string.property_destination),
                        "flashcard_categories"
                );
                properties.put(
                        mContext.getString(R.string.property_destination_id),
                        String.valueOf(widgetRateLimitConfig.category_type_id)
                );
            } else {
                // Without credits, open the upgrade screen for the config's purchase order, tagged
                // with this widget's id as the source.
                FragmentFactory.showUpgradeScreen(mContext,
                        widgetRateLimitConfig.purchaseOrderAsset,
                        mContext.getString(R.string.property_upgrade_screen_source_rate_limit_widget),
                        String.valueOf(mDashboardWidgetAsset.getId())
                );
                properties.put(
                        mContext.getString(R.string.property_destination),
                        "purchase_order"
                );
                properties.put(
                        mContext.getString(R.string.property_destination_id),
                        String.valueOf(widgetRateLimitConfig.purchaseOrderAsset.getId())
                );
            }

            // Logged after navigation starts, with the destination and its id added by the branch
            // taken.
            Analytics.getInstance().trackEvent(R.string.event_selected_rate_limit_widget, properties);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // No args are passed; the loader takes the dashboard widget asset directly in
        // onCreateLoader.
        mLoaderManager.initLoader(LOADER_WIDGET_RATE_LIMIT, null, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_WIDGET_RATE_LIMIT: {
                return new WidgetRateLimitLoader(mContext, mDashboardWidgetAsset);
            }
        }

        return super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_rate_limit, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        final int id = loader.getId();
        Debug.v(id);

        switch (id) {
            case LOADER_WIDGET_RATE_LIMIT: {
                // instanceof is also false for null, so a missing result hides the widget.
                if (!(data instanceof WidgetRateLimitConfig)) {
                    mView.setVisibility(View.GONE);
                    return;
                }

                // Hidden when rate limiting is off or this config is marked not visible;
                // renderWidgetData only runs for a shown widget.
                if (!RateLimitHelper.getInstance(mContext).isRateLimitEnabled() || !((WidgetRateLimitConfig) data).visible) {
                    mView.setVisibility(View.GONE);
                    return;
                }

                mView.setVisibility(View.VISIBLE);

                renderWidgetData((WidgetRateLimitConfig) data);
            }
            break;
            default: {
                super.onLoadFinished(loader, data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Setup appearance for this fragment.
        setupView(mDashboardWidgetAsset.getWidgetType());

        // Kept hidden until onLoadFinished decides; setupView runs here because onCreateView only
        // inflates.
        view.setVisibility(View.GONE);
    }
}
