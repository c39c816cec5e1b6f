// A stand-in for the ad SDK, which is not served here: it loads and shows no ad, it only logs the
// request.
package com.aliendroid.alienads;

public class AlienOpenAds {

    public static void LoadOpenAds(String unit) {
        AlienAds.log("LoadOpenAds unit=" + unit);
    }

}
