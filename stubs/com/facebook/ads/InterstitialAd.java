// Stand-in for the Facebook Audience Network interstitial: no ad service here. loadAd always
// "loads" (onAdLoaded on the main thread) and show() logs the placement that would show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(this));
    }

    public void show() {
        Log.i("InterstitialAd", "would show Facebook interstitial " + placementId);
    }
}
