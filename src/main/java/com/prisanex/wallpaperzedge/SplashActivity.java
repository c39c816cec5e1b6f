/*
 * Shows a splash screen that downloads a JSON configuration, copies its values into static fields
 * of AdsManager, and then either opens HomeActivity or shows a blocking notice. onCreate starts
 * open-ad loading, checks connectivity and calls loadUrlData, then builds the wave background and
 * the logo bounce. After a parsed response, goHome runs on the main looper five seconds later and
 * reads STATUS_APP, which loadUrlData sets first. No connectivity, a request error or a parse
 * error each lead to showError, whose retry button repeats the connectivity check and the fetch.
 */
package com.prisanex.wallpaperzedge;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.aliendroid.alienads.AlienOpenAds;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prisanex.wallpaperzedge.gdprads.AdsManager;
import com.prisanex.wallpaperzedge.util.SharedPref;
import com.prisanex.wallpaperzedge.util.WaveView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // This runs before the config fetch, so it passes whatever OPEN_ADS_ADMOB holds now; the
        // downloaded JSON does not set that field.
        AlienOpenAds.LoadOpenAds(AdsManager.OPEN_ADS_ADMOB);

        // When no network is reported, the error dialog appears at once, but the wave and logo
        // animations below still start behind it.
        if (checkConnectivity()) {
            loadUrlData();
        } else {
            showError("No internet connections!");
        }

        WaveView mWaveView = findViewById(R.id.wave_three);
        // Two waves get random values: the first argument falls in [800, 900), the second in [100,
        // 120), the third in [200, 220), the fourth in [0, 50) and the long in [2000, 3000). They
        // also get 0.3f and true.
        for (int i = 0; i < 2; i++) {
            mWaveView.addWaveData(new WaveView.WaveData((float) (Math.random() * 100 + 800), (float) (Math.random() * 20 + 100),
                    (float) (Math.random() * 20 + 200), (float) (Math.random() * 50), getResources().getColor(R.color.colorAccent),
                    getResources().getColor(R.color.colorAccent), 0.3f, (long) (Math.random() * 1000 + 2000), true));
        }
        // This loop runs once and adds a third wave with 0.6f and false, using the same random
        // ranges.
        for (int i = 0; i < 1; i++) {
            mWaveView.addWaveData(new WaveView.WaveData((float) (Math.random() * 100 + 800), (float) (Math.random() * 20 + 100),
                    (float) (Math.random() * 20 + 200), (float) (Math.random() * 50), getResources().getColor(R.color.colorAccent),
                    getResources().getColor(R.color.colorAccent), 0.6f, (long) (Math.random() * 1000 + 2000), false));
        }
        // The animation starts only after all three waves have been added.
        mWaveView.startAnimation();

        setDarkMode();
        ImageView iv = findViewById(R.id.iv_logo);
        doBounceAnimation(iv);
    }

    private void doBounceAnimation(View targetView) {
        // The keyframes 0, 100, 0 move the view down 100 pixels and back. After the 500 ms delay
        // and 2500 ms duration, the bounce is done by 3000 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "translationY", 0, 100, 0);
        animator.setInterpolator(new BounceInterpolator());
        animator.setStartDelay(500);
        animator.setDuration(2500);
        animator.start();
    }

    private void setDarkMode() {
        SharedPref sharedPref = new SharedPref(this);
        // The delegate follows the stored flag: when isNightMode is true, night mode is turned
        // on, otherwise off.
        if (sharedPref.isNightMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    private void loadUrlData() {
        // Volley delivers both the success and error callbacks on the main thread, so the static
        // fields and dialogs are only touched on the UI thread.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, AdsManager.URL_JSON, s -> {
            try {
                JSONObject mainJSON = new JSONObject(s);
                JSONArray jsonArray = mainJSON.getJSONArray("ADS");
                // Every element of "ADS" writes the same fields, so with several elements the last
                // one's values remain. An empty array sets nothing, but goHome is still scheduled.
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AdsManager.STATUS_APP = jsonObject.getString("status_app");
                    AdsManager.LINK_REDIRECT =  jsonObject.getString("link_redirect");
                    AdsManager.SELECT_ADS =  jsonObject.getString("select_main_ads");
                    AdsManager.BACKUP_ADS =  jsonObject.getString("select_backup_ads");
                    AdsManager.MAIN_ADS_BANNER =  jsonObject.getString("main_ads_banner");
                    AdsManager.BACKUP_ADS_BANNER =  jsonObject.getString("backup_ads_banner");
                    AdsManager.MAIN_ADS_INTERTITIAL =  jsonObject.getString("main_ads_intertitial");
                    AdsManager.BACKUP_ADS_INTERTITIAL =  jsonObject.getString("backup_ads_intertitial");
                    AdsManager.INITIALIZE_SDK =  jsonObject.getString("initialize_sdk");
                    AdsManager.INITIALIZE_SDK_BACKUPADS =  jsonObject.getString("initialize_sdk_backup_ads");
                    AdsManager.HIGH_PAYING_KEYWORD1 =  jsonObject.getString("high_paying_keyword_1");
                    AdsManager.HIGH_PAYING_KEYWORD2 =  jsonObject.getString("high_paying_keyword_2");
                    AdsManager.HIGH_PAYING_KEYWORD3 =  jsonObject.getString("high_paying_keyword_3");
                    AdsManager.HIGH_PAYING_KEYWORD4 =  jsonObject.getString("high_paying_keyword_4");
                    AdsManager.HIGH_PAYING_KEYWORD5 =  jsonObject.getString("high_paying_keyword_5");
                    // The counter arrives as a string. "3" gives INTERVAL 3, while "3.5" or "abc"
                    // throws NumberFormatException, which the catch below handles.
                    AdsManager.INTERVAL =  Integer.parseInt(jsonObject.getString("interstitial_counter"));
                    AdsManager.SHOW_CATEGORY =  jsonObject.getString("show_category");
                    AdsManager.KEYWORD_HOMEFRAGMENT =  jsonObject.getString("keyword_home_fragment");
                }
                // Navigation is scheduled only after a successful parse. A malformed config or a
                // counter that is not a number shows the error dialog instead.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(this::goHome, 5000);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                showError("Failed to retrieve daya");
            }
        }, volleyError -> showError("Failed to retrieve daya"));
        // Each call, including each retry, creates its own request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(SplashActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Used when STATUS_APP is "1". The dialog cannot be cancelled, so the user must press LATER,
     * which finishes the activity, or DOWNLOAD, which opens LINK_REDIRECT in an external viewer
     * and then finishes. Neither path reaches HomeActivity.
     */
    private void showNotif() {
        BottomSheetDialog dialogNews = new BottomSheetDialog(SplashActivity.this);
        View viewNews = getLayoutInflater().inflate(R.layout.dialog_ban, null);
        dialogNews.setContentView(viewNews);
        dialogNews.setCancelable(false);
        TextView msg = viewNews.findViewById(R.id.msg);
        msg.setText(getResources().getString(R.string.message));
        Button bt_cancel = viewNews.findViewById(R.id.btn1);
        bt_cancel.setText("LATER");
        bt_cancel.setOnClickListener(view -> {
            dialogNews.dismiss();
            finish();
        });
        Button bt_download = viewNews.findViewById(R.id.btn2);
        bt_download.setText("DOWNLOAD");
        bt_download.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdsManager.LINK_REDIRECT));
            startActivity(browserIntent);
            finish();
        });
        dialogNews.show();
    }

    /**
     * Reuses the dialog_ban layout, with btn1 as exit and btn2 as retry. The message comes from
     * the caller, so the same dialog serves connectivity, request and parse failures.
     */
    private void showError(String message) {
        BottomSheetDialog dialogError = new BottomSheetDialog(SplashActivity.this);
        View viewError = getLayoutInflater().inflate(R.layout.dialog_ban, null);
        dialogError.setContentView(viewError);
        dialogError.setCancelable(false);
        TextView msg = viewError.findViewById(R.id.msg);
        msg.setText(message);
        Button bt_exit = viewError.findViewById(R.id.btn1);
        bt_exit.setText("EXIT");
        bt_exit.setOnClickListener(view -> {
            dialogError.dismiss();
            finish();
        });
        Button bt_retry = viewError.findViewById(R.id.btn2);
        bt_retry.setText("RETRY");
        // The new attempt starts before this dialog is dismissed. When still offline, a fresh
        // error dialog is created first and this one closes afterwards.
        bt_retry.setOnClickListener(view -> {
            if (checkConnectivity()) {
                loadUrlData();
            } else {
                showError("No internet connections!");
            }
            dialogError.dismiss();
        });
        dialogError.show();
    }

    private void goHome() {
        // Any STATUS_APP value other than "1" goes straight to HomeActivity.
        if (AdsManager.STATUS_APP.equals("1"))
        {
            showNotif();
        }
        else
        {
            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            // NEW_TASK with CLEAR_TASK empties the current task, so HomeActivity becomes its root
            // and Back cannot return to the splash.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // The fade pair replaces the default transition for this switch; finish() then removes
            // the splash.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    private boolean checkConnectivity() {
        // All three checks must pass. A null active network, as when no network is up, yields
        // false before either method is called on it.
        NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
    }

}
