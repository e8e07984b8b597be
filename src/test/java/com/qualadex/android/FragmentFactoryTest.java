/*
 * Checks how FragmentFactory routes a navigation item's destination string, under Robolectric,
 * either to the fragment that shows it or to the activity class that hosts it. The two helpers
 * build items: `item` sets only the destination, and `userAccount` adds a `key_user_action` int on
 * top. An action of 0 leaves that key out entirely, so the tests reach the branch taken when no
 * action is given.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FragmentFactoryTest {
    /**
     * Builds a bare NavigationItemAsset whose only set field is its destination; nothing else in
     * the bundle or the item is filled in.
     */
    private static NavigationItemAsset item(String destination) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        return item;
    }

    private static NavigationItemAsset userAccount(int action) {
        NavigationItemAsset item = item("user_account");
        // Zero means no key at all rather than a stored 0; the profile case needs the bundle to
        // lack the key.
        if (action != 0) {
            item.getExtraBundle().putInt("key_user_action", action);
        }
        return item;
    }

    @Test
    public void getFragmentSendsDestinationsToTheirScreens() {
        assertTrue(FragmentFactory.getFragment(item("dashboard")) instanceof DashboardWidgetFragment);
        assertTrue(FragmentFactory.getFragment(userAccount(100)) instanceof SignInFragment);
        assertTrue(FragmentFactory.getFragment(userAccount(101)) instanceof SignUpFragment);
        assertTrue(FragmentFactory.getFragment(userAccount(103)) instanceof ResetPasswordFragment);
        assertTrue(FragmentFactory.getFragment(userAccount(104)) instanceof UpdatePasswordFragment);
        assertTrue(FragmentFactory.getFragment(userAccount(105)) instanceof WelcomeFragment);
        // No action defaults to the user profile.
        assertTrue(FragmentFactory.getFragment(userAccount(0)) instanceof UserProfileFragment);
        // Both an unknown user action (999) and an unknown destination give null rather than a
        // fallback fragment.
        assertNull(FragmentFactory.getFragment(userAccount(999)));
        assertNull(FragmentFactory.getFragment(item("no_such_destination")));
    }

    @Test
    public void getNewActivityClassPicksTheHostActivity() {
        // getNewActivityClass takes an activity, so a created plain Activity is built as its
        // context.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Quiz and internal_exhibit are given this one-card list, while home, search, user_account
        // and about pass null assets.
        ArrayList<BaseAsset> assets = new ArrayList<>();
        assets.add(new FlashcardAsset());

        assertEquals(HomeWidgetActivity.class, FragmentFactory.getNewActivityClass(activity, item("home"), null));
        assertEquals(SearchActivity.class, FragmentFactory.getNewActivityClass(activity, item("search"), null));
        assertEquals(UserAccountActivity.class, FragmentFactory.getNewActivityClass(activity, item("user_account"), null));
        assertEquals(ViewPagerActivity.class, FragmentFactory.getNewActivityClass(activity, item("quiz"), assets));
        assertEquals(ExhibitTabActivity.class, FragmentFactory.getNewActivityClass(activity, item("internal_exhibit"), assets));
        // The about destination maps to the generic ViewActivity here.
        assertEquals(ViewActivity.class, FragmentFactory.getNewActivityClass(activity, item("about"), null));
    }
}
