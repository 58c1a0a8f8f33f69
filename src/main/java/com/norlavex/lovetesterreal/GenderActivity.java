/*
 * Starting screen where the user picks a gender; it fades in, sometimes requests an ad, and opens
 * the names screen with the choice. openBoy and openGirl differ only in the IS_BOY value they
 * send, which the names and result screens use to pick the boy background.
 */
package com.norlavex.lovetesterreal;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;

public class GenderActivity extends Activity {

    MyAd myAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);

        myAd = new MyAd(this);

        // Math.random() * 100 truncates to 0..99, so values 75..99 give a 25 in 100 chance of
        // requesting an ad on each creation.
        int per = (int) (Math.random() * 100);
        if (per >= 75) {
            myAd.showTheAds();
        }

        Fade enterTransition = null;
        // Fade exists from KitKat, but a window enter transition is only set from Lollipop, so on
        // KitKat the Fade is built and not applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            enterTransition = new Fade();
            enterTransition.setDuration(getResources().getInteger(R.integer.anim_duration_600));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(enterTransition);
        }

        // Without overlap, this screen's fade starts only after the calling screen's exit
        // transition finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setAllowEnterTransitionOverlap(false);
        }
    }

    public void openBoy(View view) {
        ActivityOptions activityOptions = null;
        // activityOptions stays null below Lollipop; it is dereferenced only under the same
        // version check further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
        }

        Intent intent = new Intent(getBaseContext(), NamesActivity.class);
        intent.putExtra(Constants.IS_BOY, true);
        intent.putExtra(Constants.KEY_ANIM_TYPE, Constants.TransitionType.FadeJava);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, activityOptions.toBundle());
        } else {
            startActivity(intent);
        }

    }

    public void openGirl(View view) {
        ActivityOptions activityOptions = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
        }
        Intent intent = new Intent(getBaseContext(), NamesActivity.class);
        intent.putExtra(Constants.IS_BOY, false);
        intent.putExtra(Constants.KEY_ANIM_TYPE, Constants.TransitionType.FadeJava);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, activityOptions.toBundle());
        } else {
            startActivity(intent);
        }
    }
}
