/*
 * Shows the match percentage as a wave gauge that counts up from 1 to the value sent by the names
 * screen, then reveals the verdict, try-again and share controls. At the end it creates a MyAd,
 * which fetches the remote config, and 1.5 seconds later usually requests an ad and checks the
 * same config for a one-time promotion dialog. Accepting that dialog stores flags that stop MyAd
 * from showing ads and opens a store page. Back never leaves the screen; only Try Again does.
 */
package com.norlavex.lovetesterreal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends Activity {
    MyAd myAd;
    private TextView tvResult;
    ImageView btnShareResult;
    TextView tvResultNames;
    TextView tryAgain;
    WaveLoadingView waveLoadingView;
    /**
     * Current gauge value; starts at 1 and is raised once per tick until it reaches the result.
     */
    int counter = 1;
    int loveMatchResult;
    String names = "";
    /**
     * Set when the count-up ends; it only changes the back-button toast.
     */
    private boolean isFinishedResult = false;
    LinearLayout llBackgroundResult;
    boolean isBoy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        llBackgroundResult = findViewById(R.id.llBackgroundResult);
        isBoy = getIntent().getBooleanExtra(Constants.IS_BOY, false);
        if (isBoy) {
            llBackgroundResult.setBackgroundResource(R.drawable.bgboy);
        }
        // init must run first: it binds tvResult and waveLoadingView, which DisplayResultAnimation
        // uses.
        init();

        // Without the extra the gauge counts to 93.
        loveMatchResult = getIntent().getIntExtra(Constants.RESULT_LOVE_MATCH, 93);
        names = getIntent().getStringExtra(Constants.NAMES);
        DisplayResultAnimation(loveMatchResult);
        // The verdict text is set but kept hidden until the count-up finishes.
        tvResult.setVisibility(View.GONE);
    }

    SharedPreferences pref;

    private void init() {
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        tvResultNames = findViewById(R.id.tvResultNames);
        btnShareResult = findViewById(R.id.btnShareResult);
        tryAgain = findViewById(R.id.tryAgain);
        tvResult = findViewById(R.id.tvResult);
        waveLoadingView = findViewById(R.id.waveLoadingView);
        waveLoadingView.setProgressValue(0);
        tvResultNames.setText(getIntent().getStringExtra(Constants.NAMES));
        btnShareResult.setVisibility(View.GONE);

    }

    /**
     * Verdict bands are 2..29, 30..49, 50..79, 80..94 and 95 up; a result of 1 or less leaves the
     * layout's text. The names screen sends 20..100, so for example 44 falls in the 30..49 band.
     */
    public void DisplayResultAnimation(final int result) {


        if (result > 1 && result < 30) {
            tvResult.setText("Sorry, you're not a good fit for each other!");
        } else if (result >= 30 && result < 50) {
            tvResult.setText("There's a little something!");
        } else if (result >= 50 && result < 80) {
            tvResult.setText("You guys can be a good couple!");
        } else if (result >= 80 && result < 95) {
            tvResult.setText("What a perfect match!");
        } else if (result >= 95) {
            tvResult.setText("GET MARRIED!");
        }

        waveLoadingView.setVisibility(View.VISIBLE);
        waveLoadingView.setAnimDuration(10000);
        waveLoadingView.startAnimation();
        // Each tick adds 1 and re-posts itself after a random 0..199 ms while counter is below
        // result, so a result of 44 takes 43 ticks and stops at 44%; a result of 2 or less stops
        // after one tick at 2.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                counter++;
                waveLoadingView.setProgressValue(counter);
                // %d%% renders the number followed by a percent sign, such as 44%.
                waveLoadingView.setCenterTitle(String.format("%d%%", counter));
                if (counter < result) {
                    handler.postDelayed(this, (int) (Math.random() * 200));
                } else {
                    tvResult.setVisibility(View.VISIBLE);
                    tryAgain.setVisibility(View.VISIBLE);
                    btnShareResult.setVisibility(View.VISIBLE);
                    isFinishedResult = true;
                    // Created only now, so the config request in its constructor starts once the
                    // count-up is done.
                    myAd = new MyAd(ResultActivity.this);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 0..99 with per >= 10 requests an ad in 90 of 100 cases; checkRemad
                            // runs either way.
                            int per = (int) (Math.random() * 100);
                            if (per >= 10) {
                                myAd.showTheAds();
                            }

                            checkRemad();
                        }
                    }, 1500);
                }

            }
        }, 140);
    }

    /**
     * Starts a new gender screen on top and finishes this one; the earlier screens stay on the
     * stack since no flags are set.
     */
    public void tryAgainResult_onClick(View view) {
        startActivity(new Intent(ResultActivity.this, GenderActivity.class));
        finish();
    }

    public void share_onClick(View view) {
        String tryOut = "Check out your chance for love with this app: ";
        String linkStore = " https://play.google.com/store/apps/details?id=";


        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shared text is the names line plus the percentage, a fixed invitation and the store link
        // built from this app's package name.
        sendIntent.putExtra(Intent.EXTRA_TEXT, tvResultNames.getText().toString() + loveMatchResult + "% " + tryOut + linkStore + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);

    }

    @Override
    public void onBackPressed() {
        if (isFinishedResult) {
            Toast.makeText(ResultActivity.this, "Click on Try Again button", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(ResultActivity.this, "Please wait for results..", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Fetches the remote config again; errors, null bodies and missing keys end silently, the last
     * through the caught JSONException.
     */
    public void checkRemad() {
        Ion.with(this)
                .load("https://updates.example/app/config")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        if (e != null) {
                            return;
                        }
                        if (result == null)
                            return;

                        try {

                            JSONObject jsonObject = new JSONObject(result);

                            boolean remad_after_result = jsonObject.getBoolean("remad_after_result");
                            // ASK_REMAD defaults to true, so the first finished result with stored
                            // preferences unset can qualify.
                            boolean ASK_REMAD_b = pref.getBoolean(MyConstant.ASK_REMAD, true);


                            if (remad_after_result && ASK_REMAD_b) {
                                // Cleared before the remaining keys are read, so even a config
                                // missing them uses up the single chance.
                                saveBool(MyConstant.ASK_REMAD, false);
                                int remad_prec = jsonObject.getInt("remad_prec");
                                String remad_title = jsonObject.getString("remad_title");
                                String remad_mes = jsonObject.getString("remad_mes");
                                String remad_lin = jsonObject.getString("remad_lin");

                                // per is 1..100, so remad_prec is the percent chance of asking;
                                // for example 30 shows the dialog for per 1..30.
                                int per = ((int) (Math.random() * 100)) + 1;

                                if (per <= remad_prec) {
                                    remadNow(remad_title, remad_mes, remad_lin);
                                } else {
                                    saveBool(MyConstant.ASK_REMAD, false);
                                }
                            }


                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                });
    }

    private void saveBool(String key, boolean b) {
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, b);
        edit.commit();
    }


    /**
     * asked_real is set before the dialog appears, so the dialog is shown at most once per stored
     * preferences, whichever button is pressed.
     */
    private void remadNow(String title, String message, final String remad_lin) {


        String asked_real = "asked_real";
        boolean asked_realB = pref.getBoolean(asked_real, false);

        if (asked_realB) {
            return;
        }

        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(asked_real, true);
        edit.commit();

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setCancelable(false);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // REMAD stops showTheAds and nod stops showAdFB in MyAd, so accepting
                        // turns off ads from both entry points.
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putBoolean(MyConstant.REMAD, true);
                        edit.putBoolean("nod", true);
                        edit.commit();

                        goToApp(remad_lin);

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only dismisses; asked_real is already set, so the dialog does not
                    // return.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Same store navigation as MyAd.goToApp, but started from this activity.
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
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + name)));
        }


    }


}
