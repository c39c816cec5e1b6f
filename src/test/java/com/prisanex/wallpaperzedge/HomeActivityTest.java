/*
 * Drives the home screen through its own views and checks what it starts or shows: the bottom bar
 * and the pager, the search bar, the exit dialog and its rating branches, and the night-mode
 * switch. Each test starts a fresh HomeActivity and acts on it by clicks, editor actions or back
 * presses. Results are read from the Robolectric shadows of the activity, toasts and dialogs. Some
 * tests set AdsManager statics or the default night mode before starting the activity, so those
 * values shape what the activity builds.
 */
package com.prisanex.wallpaperzedge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prisanex.wallpaperzedge.gdprads.AdsManager;
import com.prisanex.wallpaperzedge.util.SharedPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends Harness {

    @Test
    public void bottomBarAndPagerStayInStep() {
        HomeActivity home = start(HomeActivity.class, null);
        BottomNavigationView navigation = home.findViewById(R.id.navigation);
        // With the category page shown there are four pages and four menu items. Selecting the
        // favourite item must land on page 2, and moving the pager to page 3 must check the fourth
        // menu item, so the two stay in step both ways.
        assertEquals(4, home.viewPager.getAdapter().getCount());
        assertEquals(4, navigation.getMenu().size());
        navigation.setSelectedItemId(R.id.l_item_favorite);
        assertEquals(2, home.viewPager.getCurrentItem());
        home.viewPager.setCurrentItem(3);
        assertTrue(navigation.getMenu().getItem(3).isChecked());

        // SHOW_CATEGORY is read when the activity is built, so a new HomeActivity is started. With
        // one page fewer, the settings item lands on page 2 instead of 3.
        AdsManager.SHOW_CATEGORY = "no";
        home = start(HomeActivity.class, null);
        navigation = home.findViewById(R.id.navigation);
        assertEquals(3, home.viewPager.getAdapter().getCount());
        assertEquals(3, navigation.getMenu().size());
        navigation.setSelectedItemId(R.id.l_item_settings);
        assertEquals(2, home.viewPager.getCurrentItem());
    }

    @Test
    public void searchOpensGridForTypedKeywordAndAsksForOneWhenEmpty() {
        HomeActivity home = start(HomeActivity.class, null);
        home.findViewById(R.id.searchBtn).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.search_bar).getVisibility());

        // An empty field must not start a search: the toast asks for a keyword and no activity is
        // started.
        home.findViewById(R.id.btnSearch).performClick();
        assertEquals(home.getString(R.string.no_write), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        EditText search = home.findViewById(R.id.et_search);
        // Surrounding spaces are trimmed, so "  city " is sent as "city", and the field is emptied
        // once the grid is opened.
        search.setText("  city ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent grid = shadowOf(home).getNextStartedActivity();
        assertEquals(WallGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("city", grid.getStringExtra("titlecat"));
        assertEquals("", search.getText().toString());
    }

    @Test
    public void exitDialogRatingBranches() {
        HomeActivity home = start(HomeActivity.class, null);
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A rating of 1 hides the rate row and closes the dialog without sending the user
        // anywhere.
        rate(dialog, 1f);
        assertEquals(View.GONE, dialog.findViewById(R.id.linear_layout_rate).getVisibility());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // A rating of 4 opens this package's store page through a market URI.
        rate(dialog, 4f);
        assertEquals("market://details?id=com.prisanex.wallpaperzedge",
                shadowOf(home).getNextStartedActivity().getDataString());

        // Rated once: back now leaves at once, with no dialog.
        home.onBackPressed();
        // Comparing with the dialog from the second back press is how the test proves that no new
        // dialog was built.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(home.isFinishing());
    }

    private static void rate(Dialog dialog, float rating) {
        RatingBar bar = dialog.findViewById(R.id.AppCompatRatingBar_dialog_rating_app);
        // Calls the listener directly with fromUser set to true, the way a touch on the bar
        // reports a change.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, rating, true);
    }

    @Test
    public void exitDialogLaterClosesAndMoreOpensStore() {
        HomeActivity home = start(HomeActivity.class, null);
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.later).performClick();
        assertTrue(home.isFinishing());

        home = start(HomeActivity.class, null);
        home.onBackPressed();
        // More opens the page from play_more_apps as a VIEW intent and also finishes the activity,
        // just as Later does.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(home.getString(R.string.play_more_apps), more.getDataString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void nightModeSwitchIsStoredAndAppliedNowAndAtStart() {
        HomeActivity home = start(HomeActivity.class, null);
        // With four pages, page 3 is the settings page, which holds the night switch.
        home.viewPager.setCurrentItem(3);
        SwitchCompat night = home.findViewById(R.id.switch_night_mode);
        assertFalse(night.isChecked());
        night.performClick();
        // The mode changes at once, while the stored flag is checked only after 100 ms of run
        // time.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        run(100);
        assertTrue(new SharedPref(home).isNightMode());

        // Clearing the mode first shows that SplashActivity reads the stored flag and applies it
        // again at launch.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        start(SplashActivity.class, null);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        home = start(HomeActivity.class, null);
        home.viewPager.setCurrentItem(3);
        night = home.findViewById(R.id.switch_night_mode);
        // A new HomeActivity shows the switch checked from the stored flag, and a click turns
        // night mode off.
        assertTrue(night.isChecked());
        night.performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }
}
