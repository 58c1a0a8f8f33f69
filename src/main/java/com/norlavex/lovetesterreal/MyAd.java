/*
 * Decides whether and which interstitial ad to show, and reads a remote JSON config that can
 * demand an app update. Construction with a context fires the config request; its callback fills
 * shad, shafb and fbId, which showAdFB reads, so a show requested before the response arrives uses
 * the defaults. showTheAds and showAdFB both stop on stored opt-out flags; otherwise a Facebook
 * interstitial is loaded and shown, with StartApp as the fallback when shafb is false or loading
 * fails.
 */
package com.norlavex.lovetesterreal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.startapp.android.publish.adsCommon.StartAppAd;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAd {

    Context context;
    SharedPreferences pref;

    public MyAd(Context context) {
        this.context = context;
        if (context != null) {
            pref = PreferenceManager.getDefaultSharedPreferences(context);
            checkUpdate();
        }
    }

    public void showTheAds() {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        // noads and REMAD are stored preferences; either being true suppresses every ad request
        // made through this method.
        if (pref.getBoolean("noads", false))
            return;
        if (pref.getBoolean(MyConstant.REMAD, false))
            return;
        showAdFB();
    }

    /**
     * Remote switches overwritten by checkUpdate's callback: shad false disables ads in showAdFB,
     * shafb false uses StartApp instead of Facebook, and fbId replaces the fixed placement id.
     */
    boolean shad = true;
    boolean shafb = true;
    String fbId = "";

    public void showAdFB() {
        if (pref.getBoolean("noads", false))
            return;

        // nod is written true when the user accepts the promotion dialog in ResultActivity.
        if (pref.getBoolean("nod", false))
            return;

        if (!shad)
            return;

        if (!shafb) {
            StartAppAd.showAd(context);
            return;
        }

        // A configured id must be longer than two characters to be used; otherwise the fixed
        // placement id is.
        if (fbId != null && fbId.length() > 2)
            fbinterstitialAd = new InterstitialAd(context, fbId);
        else
            fbinterstitialAd = new InterstitialAd(context, "FB_PLACEMENT_ID_PLACEHOLDER");

        // Set listeners for the Interstitial Ad
        fbinterstitialAd.setAdListener(new InterstitialAdListener() {

            // A failed load falls back to a StartApp interstitial, so a Facebook error still ends
            // in an ad request.
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                StartAppAd.showAd(context);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                try {
                    if (fbinterstitialAd != null) {
                        Toast.makeText(context, "Loading Ad... ", Toast.LENGTH_SHORT).show();
                        // The toast warns the user, then show() runs 2.5 seconds later on a
                        // Handler bound to the calling thread's looper; exceptions thrown while
                        // scheduling are swallowed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fbinterstitialAd.show();
                            }
                        }, 2500);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Loading is asynchronous; the ad is displayed only from onAdLoaded.
        fbinterstitialAd.loadAd();
    }

    private void checkUpdate() {
        // Fetches the JSON config asynchronously; network errors and null bodies are ignored,
        // leaving the fields at their defaults.
        Ion.with(context)
                .load("https://updates.example/app/config")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null)
                            return;

                        if (result == null)
                            return;

                        try {


                            Log.d("RESULT_", result);
                            JSONObject jsonObject = new JSONObject(result);

                            // getBoolean and getString throw JSONException on a missing key, so a
                            // config without to_upd changes nothing, and one missing a later key
                            // keeps the values assigned before it.
                            boolean to_upd = jsonObject.getBoolean("to_upd");

                            // The update dialog is raised before the ad switches are read, and
                            // still appears if those keys are absent.
                            if (to_upd) {
                                String upd_pack = jsonObject.getString("upd_pack");
                                String upd_mes = jsonObject.getString("upd_mes");
                                updateNow(upd_pack, upd_mes);
                            }

                            shad = jsonObject.getBoolean("shad");
                            shafb = jsonObject.getBoolean("shafb");
                            fbId = jsonObject.getString("fbId");
                            Log.d("FB_ID", "" + fbId);


                        } catch (JSONException ex) {
                            Log.d("JsonObjectIs", "ERROR! " + ex.getMessage());
                        }

                    }
                });
    }


    /**
     * Shows a non-cancelable update prompt. Yes opens the store page and, because a button click
     * closes the dialog, calls itself to show it again, so only Exit leaves it; Exit finishes the
     * activity, which requires context to be an Activity.
     */
    private void updateNow(final String upd_pack, final String upd_mes) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setCancelable(false);
        builder.setTitle("Update")
                .setMessage(upd_mes)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        goToApp(upd_pack);
                        updateNow(upd_pack, upd_mes);


                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ((Activity) context).finish();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    InterstitialAd fbinterstitialAd;

    /**
     * Opens the store listing for the package name through the market scheme, falling back to the
     * store's web page when no app handles that scheme.
     */
    public void goToApp(String name) {
        Uri marketUri = Uri.parse("market://details?id=" + name);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + name)));
        }


    }

    private void saveBool(String key, boolean b) {
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, b);
        edit.commit();
    }

}
