// Stand-in for the StartApp interstitial: no ad service here; it logs that an ad would show.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    public static void showAd(Context context) {
        Log.i("StartAppAd", "would show StartApp interstitial");
    }
}
