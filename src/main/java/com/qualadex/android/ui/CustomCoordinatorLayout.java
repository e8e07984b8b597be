/*
 * Adds a floating action button at the bottom end on first use; it stays hidden until setupMenu
 * shows it. setupMenu copies the navigation items and sets the tap handler. In mode 1, or with no
 * items, a tap runs the primary action. Otherwise a tap builds a popup menu of item names whose
 * ids are list indexes, and a choice reports that index and then the item. setFabIcon and
 * setupMenu both reach the button through getFab, so they work in either order.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.PopupMenu;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qualadex.android.Debug;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordinator layout with a floating action button at the bottom end. In mode 1 the button is a
 * single primary action; in other modes it opens a menu of navigation items.
 */
public class CustomCoordinatorLayout extends CoordinatorLayout {

    /**
     * Actions of the floating button and its menu, handled by the screen.
     */
    public interface ViewActions {
        void onButtonAssetTrayClick();

        void onButtonPrimaryClick();

        void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable);

        void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset);

        /**
         * Receives the index, in the list given to setupMenu, of the chosen menu item.
         */
        void sendMenuAnalytics(int index);
    }

    /**
     * With this mode each tap runs the primary action; any other mode opens the menu when there
     * are items.
     */
    private static final int MODE_PRIMARY_BUTTON = 1;

    /**
     * Created once by getFab and then reused, so a second setupMenu call replaces the tap handler
     * on the same button instead of adding another button.
     */
    @Nullable
    private FloatingActionButton mFab;

    public CustomCoordinatorLayout(@NonNull Context context) {
        super(context);
    }

    public CustomCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the floating button and routes its taps to the view actions.
     */
    public void setupMenu(int mode, @Nullable List<NavigationItemAsset> menuItems, @NonNull ViewActions viewActions) {
        Debug.v("mode: %d", mode);
        // The copy keeps later changes to the caller's list from shifting which item an index maps
        // to. A null list becomes empty, which falls through to the primary action.
        final List<NavigationItemAsset> items = menuItems == null ? new ArrayList<>() : new ArrayList<>(menuItems);

        final FloatingActionButton fab = getFab();
        fab.setOnClickListener(view -> {
            if (mode == MODE_PRIMARY_BUTTON || items.isEmpty()) {
                viewActions.onButtonPrimaryClick();
                return;
            }

            // A new popup is built on every tap and anchored to the button.
            final PopupMenu popupMenu = new PopupMenu(getContext(), view);
            for (int i = 0; i < items.size(); i++) {
                // Group 0, id i, order i: the id is the index into items. For example, the third
                // item has id 2, so choosing it sends 2 to sendMenuAnalytics and items.get(2) to
                // onMenuItemSelected.
                popupMenu.getMenu().add(0, i, i, items.get(i).getName());
            }
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                // Analytics is sent before the selection is handled.
                viewActions.sendMenuAnalytics(menuItem.getItemId());
                viewActions.onMenuItemSelected(items.get(menuItem.getItemId()));
                return true;
            });
            popupMenu.show();
        });
        fab.show();
    }

    public void setFabIcon(@DrawableRes int iconResId, @ColorInt int color) {
        final FloatingActionButton fab = getFab();
        fab.setImageResource(iconResId);
        fab.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    @NonNull
    private FloatingActionButton getFab() {
        if (mFab == null) {
            // 16 dp converted to pixels; at density 2.0 the margin is 32 px on each side.
            final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.END;
            params.setMargins(margin, margin, margin, margin);

            mFab = new FloatingActionButton(getContext());
            // Hidden at creation, so the button stays out of sight until setupMenu calls show.
            mFab.hide();
            addView(mFab, params);
        }
        return mFab;
    }
}
