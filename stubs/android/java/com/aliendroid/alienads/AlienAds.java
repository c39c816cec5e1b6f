// A stand-in for the ad SDK, which is not served here: it loads and shows no ad, and each call
// logs one line under the tag "AlienAds", so a run shows which ads the app asked for.
package com.aliendroid.alienads;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

public class AlienAds {

    public static final String TAG = "AlienAds";

    static void log(String line) {
        Log.i(TAG, line);
    }

    public static void LoadGdpr(Activity activity, String network) {
        log("LoadGdpr network=" + network);
    }

    public static void Initialize(Activity activity, String network, String sdkKey, String backupNetwork, String backupSdkKey) {
        log("Initialize network=" + network + " key=" + sdkKey + " backup=" + backupNetwork + " backupKey=" + backupSdkKey);
    }

    public static void ShowBanner(Activity activity, RelativeLayout layout, String network, String unit, String backupNetwork, String backupUnit) {
        log("ShowBanner screen=" + activity.getClass().getSimpleName()
                + " container=" + layout.getResources().getResourceEntryName(layout.getId())
                + " network=" + network + " unit=" + unit + " backup=" + backupNetwork + " backupUnit=" + backupUnit);
    }

    public static void LoadInterstitial(Activity activity, String network, String unit, String backupNetwork, String backupUnit) {
        log("LoadInterstitial network=" + network + " unit=" + unit + " backup=" + backupNetwork + " backupUnit=" + backupUnit);
    }

    public static void ShowInterstitial(Activity activity, String network, String unit, String backupNetwork, String backupUnit) {
        log("ShowInterstitial network=" + network + " unit=" + unit + " backup=" + backupNetwork + " backupUnit=" + backupUnit);
    }

}
