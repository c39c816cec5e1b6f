/*
 * Runs the main screen: a ViewPager of three or four fragment pages kept in step with a bottom
 * navigation bar, plus a toggled search bar and an exit flow. onCreate starts the ad helpers and
 * builds both the pages and the menu from the same SHOW_CATEGORY flag. It links two listeners, so
 * tapping a nav item moves the pager and swiping checks the matching item. A search query is
 * handed to WallGridActivity. Back presses check a stored flag: until the user has rated, a bottom
 * sheet offers rating, more apps or leaving.
 */
package com.prisanex.wallpaperzedge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationBarView;
import com.prisanex.wallpaperzedge.fragment.CategoryFragment;
import com.prisanex.wallpaperzedge.fragment.FavoriteFragment;
import com.prisanex.wallpaperzedge.fragment.HomeFragment;
import com.prisanex.wallpaperzedge.fragment.SettingFragment;
import com.prisanex.wallpaperzedge.gdprads.AdsManager;
import com.prisanex.wallpaperzedge.util.BottomNavigationViewBehavior;
import com.prisanex.wallpaperzedge.util.SharedPref;
import com.prisanex.wallpaperzedge.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity {

    private SharedPref sharedPref;
    /**
     * Menu item checked by the last page change; it is null until the first change, when item 0 is
     * unchecked instead.
     */
    private MenuItem prevMenuItem;
    private BottomNavigationView navigation;
    public ViewPager viewPager;
    /**
     * Pages in pager order, filled through ViewPagerAdapter.addFragment before setAdapter; each
     * index must match the position of its bottom menu item.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private LinearLayout search_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        sharedPref = new SharedPref(this);
        RelativeLayout mAdContainer = findViewById(R.id.admob_banner_view_container); // ADS
        AdsManager.LoadGdpr(this); // ADS
        AdsManager.InitializeAds(this); // ADS
        AdsManager.BannerAds(this, mAdContainer); // ADS
        AdsManager.LoadInterstitial(this); // ADS

        search_bar = findViewById(R.id.search_bar);
        findViewById(R.id.btnClose).setOnClickListener(view -> {
            Tools.animateHeartButton(view);
            search_bar.setVisibility(View.GONE);
        });

        findViewById(R.id.searchBtn).setOnClickListener(view -> {
            Tools.animateHeartButton(view);
            search_bar.setVisibility(View.VISIBLE);
        });

        searchBar();

        navigation = findViewById(R.id.navigation);
        // Cleared before inflating so only the chosen menu's items are present, which keeps menu
        // item index equal to page index.
        navigation.getMenu().clear();
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Fragment order must match the indexes the item listener below uses: with categories Home
        // 0, Category 1, Favorite 2, Settings 3; without, Home 0, Favorite 1, Settings 2.
        if (AdsManager.SHOW_CATEGORY.equals("yes")) {
            navigation.inflateMenu(R.menu.bottom_nav_menu_home);
            adapter.addFragment(new HomeFragment());
            adapter.addFragment(new CategoryFragment());
            adapter.addFragment(new FavoriteFragment());
            adapter.addFragment(new SettingFragment());
        } else {
            navigation.inflateMenu(R.menu.bottom_nav_menu_home_nocat);
            adapter.addFragment(new HomeFragment());
            adapter.addFragment(new FavoriteFragment());
            adapter.addFragment(new SettingFragment());
        }
        navigation.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        ((CoordinatorLayout.LayoutParams) navigation.getLayoutParams()).setBehavior(new BottomNavigationViewBehavior());
        viewPager = findViewById(R.id.vp_horizontal_ntb);
        viewPager.setOffscreenPageLimit(100); // keeps fragments from being reloaded when switching pages
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        // Maps each nav id to a page index; returning true lets the bar show the tapped item as
        // selected, and an unknown id returns false.
        if (AdsManager.SHOW_CATEGORY.equals("yes")) {
            navigation.setOnItemSelectedListener(item -> {
                switch (item.getItemId()) {
                    case R.id.l_item_home:
                        viewPager.setCurrentItem(0);
                        return true;
                    case R.id.l_item_category:
                        viewPager.setCurrentItem(1);
                        return true;
                    case R.id.l_item_favorite:
                        viewPager.setCurrentItem(2);
                        return true;
                    case R.id.l_item_settings:
                        viewPager.setCurrentItem(3);
                        return true;
                }
                return false;
            });
        } else {
            navigation.setOnItemSelectedListener(item -> {
                switch (item.getItemId()) {
                    case R.id.l_item_home:
                        viewPager.setCurrentItem(0);
                        return true;
                    case R.id.l_item_favorite:
                        viewPager.setCurrentItem(1);
                        return true;
                    case R.id.l_item_settings:
                        viewPager.setCurrentItem(2);
                        return true;
                }
                return false;
            });
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Runs both on swipes and on setCurrentItem calls from the nav listener, so the bar
            // follows the pager either way. getItem(position) needs the menu to have at least as
            // many items as the adapter has pages.
            @Override
            public void onPageSelected(int position) {
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    navigation.getMenu().getItem(0).setChecked(false);
                }

                navigation.getMenu().getItem(position).setChecked(true);
                prevMenuItem = navigation.getMenu().getItem(position);

            }
        });

    }

    /**
     * Serves fragments from the outer list. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
     * visible page is resumed; the rest are held at started even though the offscreen limit keeps
     * them all alive.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }


        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adding after setAdapter would need notifyDataSetChanged; onCreate adds every page first.
         */
        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

    }

    /**
     * Wires two triggers, a keyboard action and the search icon, to one flow: trim the text and
     * reject it if empty, otherwise open WallGridActivity with the query under "titlecat" and
     * clear the field.
     */
    private void searchBar() {
        AppCompatEditText et_search = findViewById(R.id.et_search);
        et_search.setText("");
        et_search.setOnEditorActionListener((view, keyCode, event) -> {
            // && binds tighter than ||, so the test reads search, or done, or an Enter key-down;
            // for search or done the event is never read.
            if (keyCode == EditorInfo.IME_ACTION_SEARCH ||
                    keyCode == EditorInfo.IME_ACTION_DONE ||
                    event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                String search = et_search.getText().toString().trim();
                // A query of only spaces trims to empty, e.g. "  " has length 0, and gets the
                // toast instead of a search.
                if (search.length() <= 0) {
                    showShortToast(getResources().getString(R.string.no_write));
                    hideKeyBoard();
                } else {
                    hideKeyBoard();
                    Intent intent = new Intent(HomeActivity.this, WallGridActivity.class);
                    intent.putExtra("titlecat", search);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    et_search.getText().clear();
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        });

        ImageView btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(view -> {
            String search = et_search.getText().toString().trim();
            if (search.length() <= 0) {
                showShortToast(getResources().getString(R.string.no_write));
                hideKeyBoard();
            } else {
                hideKeyBoard();
                Intent intent = new Intent(HomeActivity.this, WallGridActivity.class);
                intent.putExtra("titlecat", search);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                et_search.getText().clear();
            }
        });


    }

    /**
     * Cancels the toast after 500 ms, shorter than LENGTH_SHORT would show it.
     */
    private void showShortToast(final String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, 500);
    }

    /**
     * Uses the focused view's window token; with nothing focused the keyboard is left as it is.
     */
    private void hideKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Once "NOT_RATE_APP" holds "TRUE", back leaves normally; any other stored value shows the
     * exit sheet. The equals call needs getString to return non-null for an unset key.
     */
    @Override
    public void onBackPressed() {
        if (sharedPref.getString("NOT_RATE_APP").equals("TRUE")) {
            super.onBackPressed();
        } else {
            exitDialog();
        }
    }

    /**
     * Later closes the sheet and the activity, More opens the more-apps link and finishes, and a
     * rating made by the user closes the sheet.
     */
    private void exitDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.exitdialog, null);
        dialog.setContentView(view);
        AppCompatRatingBar ratingBar = view.findViewById(R.id.AppCompatRatingBar_dialog_rating_app);
        LinearLayout linear_layout_rate = view.findViewById(R.id.linear_layout_rate);

        view.findViewById(R.id.later).setOnClickListener(view1 -> {
            dialog.dismiss();
            finish();
        });

        view.findViewById(R.id.more).setOnClickListener(view1 -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
            finish();
        });

        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
            if(fromUser) {
                // A rating above 1.0 opens the store page and stores the flag, so later back
                // presses skip this sheet; a rating of 1.0 or less stores nothing, so the sheet
                // returns next time.
                if (rating > 1.0f){
                    final String appPackageName = getApplication().getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    sharedPref.setString("NOT_RATE_APP","TRUE");

                } else {
                    linear_layout_rate.setVisibility(View.GONE);
                }
                dialog.dismiss();
            }
        });

        // Consumes every key: back only dismisses the sheet and leaves the activity open.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
            }
            return true;
        });

        dialog.show();
    }

}
