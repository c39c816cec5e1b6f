package com.prisanex.wallpaperzedge.gdprads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.aliendroid.alienads.AlienAds;

/**
 * Ad settings and calls. SplashActivity overwrites the fields from the remote config; the defaults
 * let the app run before the config arrives or without one.
 */
public class AdsManager {

    /**
     * The system property replaces this default when it is set.
     */
    public static String SERVER_URL = System.getProperty("wallpaperzedge.server", "http://localhost:8080");
    /**
     * Built once from SERVER_URL at class load. Changing SERVER_URL later leaves it stale, so set
     * both together, as Harness does.
     */
    public static String URL_JSON = SERVER_URL + "/config";

    // Read by SplashActivity before the config is fetched, so it never comes from the config.
    public static String OPEN_ADS_ADMOB = "open-unit";

    public static String STATUS_APP = "0";
    public static String LINK_REDIRECT = "";
    public static String SELECT_ADS = "ADMOB";
    public static String BACKUP_ADS = "ADMOB";
    public static String MAIN_ADS_BANNER = "banner-unit";
    public static String BACKUP_ADS_BANNER = "backup-banner-unit";
    public static String MAIN_ADS_INTERTITIAL = "interstitial-unit";
    public static String BACKUP_ADS_INTERTITIAL = "backup-interstitial-unit";
    public static String INITIALIZE_SDK = "sdk-key";
    public static String INITIALIZE_SDK_BACKUPADS = "backup-sdk-key";
    public static String HIGH_PAYING_KEYWORD1 = "";
    public static String HIGH_PAYING_KEYWORD2 = "";
    public static String HIGH_PAYING_KEYWORD3 = "";
    public static String HIGH_PAYING_KEYWORD4 = "";
    public static String HIGH_PAYING_KEYWORD5 = "";
    /**
     * An interval of 0 or 1 shows an interstitial on every ShowInterstitial call.
     */
    public static int INTERVAL = 3;
    public static String SHOW_CATEGORY = "yes";
    public static String KEYWORD_HOMEFRAGMENT = "nature";

    // Calls to ShowInterstitial since the last interstitial was shown.
    private static int counter = 0;

    public static void LoadGdpr(Activity activity) {
        AlienAds.LoadGdpr(activity, SELECT_ADS);
    }

    public static void InitializeAds(Activity activity) {
        AlienAds.Initialize(activity, SELECT_ADS, INITIALIZE_SDK, BACKUP_ADS, INITIALIZE_SDK_BACKUPADS);
    }

    public static void BannerAds(Activity activity, RelativeLayout layout) {
        AlienAds.ShowBanner(activity, layout, SELECT_ADS, MAIN_ADS_BANNER, BACKUP_ADS, BACKUP_ADS_BANNER);
    }

    public static void LoadInterstitial(Activity activity) {
        AlienAds.LoadInterstitial(activity, SELECT_ADS, MAIN_ADS_INTERTITIAL, BACKUP_ADS, BACKUP_ADS_INTERTITIAL);
    }

    /**
     * Shows an interstitial on every INTERVAL-th call; with INTERVAL 3 that is calls 3, 6, 9...
     */
    public static void ShowInterstitial(Activity activity) {
        // The count is static, so it carries over between activities.
        counter++;
        if (counter >= INTERVAL) {
            // Reset before showing, so counting starts again whatever the ad call does.
            counter = 0;
            ShowInterstitialNoCounter(activity);
        }
    }

    /**
     * Shows at once and leaves the counter untouched.
     */
    public static void ShowInterstitialNoCounter(Activity activity) {
        AlienAds.ShowInterstitial(activity, SELECT_ADS, MAIN_ADS_INTERTITIAL, BACKUP_ADS, BACKUP_ADS_INTERTITIAL);
    }

}
