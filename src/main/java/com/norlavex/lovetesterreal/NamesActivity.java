/*
 * Collects both names, turns them into a match percentage and opens the result screen with it. The
 * percentage comes only from the two strings' hash codes, so the same pair always scores the same,
 * whichever field each name is in. Before leaving, the fields are made read-only and the keyboard
 * hidden; onResume restores typing using the input type saved in onCreate. Like the gender screen,
 * it fades in and sometimes requests an ad.
 */
package com.norlavex.lovetesterreal;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class NamesActivity extends Activity {

    MyAd myAd;
    public int result;
    RelativeLayout rlRoot;
    boolean isBoy = false;
    int nameInputType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_names);
        rlRoot = findViewById(R.id.rlBackgroundNames);
        // A missing extra means false, which keeps the layout's default background.
        isBoy = getIntent().getBooleanExtra(Constants.IS_BOY, false);
        if (isBoy) {
            rlRoot.setBackgroundResource(R.drawable.bgboy);
        }
        myAd = new MyAd(this);
        // Read before calculateAndgoToResultScreen clears the key listeners, which also resets the
        // input type, so onResume has the original type to restore; both fields get YourName's
        // type.
        nameInputType = ((EditText) findViewById(R.id.YourName)).getInputType();

        // 0..99, so 25 of 100 values request an ad.
        int per = (int) (Math.random() * 100);
        if (per >= 75) {
            myAd.showTheAds();
        }

        Fade enterTransition = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            enterTransition = new Fade();
            enterTransition.setDuration(getResources().getInteger(R.integer.anim_duration_600));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(enterTransition);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setAllowEnterTransitionOverlap(false);
        }

        Button calculateNamesbtn = findViewById(R.id.btnCalculate);
        calculateNamesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText yourNameET = findViewById(R.id.YourName);
                EditText personYouLoveNameET = findViewById(R.id.PersonYouLoveName);
                String yourName = yourNameET.getText().toString();
                String personYouLoveName = personYouLoveNameET.getText().toString();


                // Either name empty only shows a toast; whitespace-only names count as entered.
                if (yourName.length() == 0 || personYouLoveName.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter names!", Toast.LENGTH_SHORT).show();

                } else {
                    calculateAndgoToResultScreen();
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Typing is blocked while the result screen opens; coming back allows new names.
        ((EditText) findViewById(R.id.YourName)).setInputType(nameInputType);
        ((EditText) findViewById(R.id.PersonYouLoveName)).setInputType(nameInputType);
    }

    /**
     * Acts only from Lollipop on, reopening the gender screen with a scene transition; below that
     * the call does nothing.
     */
    public void fadetranstition(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
            Intent intent = new Intent(getBaseContext(), GenderActivity.class);
            intent.putExtra(Constants.KEY_ANIM_TYPE, Constants.TransitionType.FadeJava);
            startActivity(intent, activityOptions.toBundle());
        }
    }

    public void calculateAndgoToResultScreen() {

        TextView tvResult = findViewById(R.id.textResult);
        tvResult.setVisibility(View.GONE);

        EditText yourNameET = findViewById(R.id.YourName);
        EditText personYouLoveNameET = findViewById(R.id.PersonYouLoveName);
        String yourName = yourNameET.getText().toString();
        String personYouLoveName = personYouLoveNameET.getText().toString();
        // Addition is commutative, so swapping the names gives the same sum; int overflow wraps,
        // and a negative sum is made positive.
        int sum = yourName.hashCode() + personYouLoveName.hashCode();
        if (sum < 0) {
            sum = sum * -1;
        }


        // 0..19 gets +20 and 20..90 gets +10, while 91..99 stay, so results fall in 20..100; for
        // example a sum of 1234 gives 34, then 44, and a sum of 1207 gives 7, then 27.
        result = (sum) % 100;
        if (result < 20) {
            result = result + 20;
        } else if (result <= 90) {

            result = result + 10;
        } else if (result < 30) {
            result = result + 60;
        }
        if (result < 0)
            result = result * -1;


        // The always-hidden soft-input mode together with hideKeyboard keeps the keyboard from
        // reappearing on this window.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        yourNameET.setKeyListener(null);
        personYouLoveNameET.setKeyListener(null);
        hideKeyboard(this);


        ActivityOptions activityOptions = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
        }

        Intent intent = new Intent(getBaseContext(), ResultActivity.class);
        // IS_BOY is sent only when true; ResultActivity reads a missing extra as false.
        if (isBoy) {
            intent.putExtra(Constants.IS_BOY, true);
        }

        intent.putExtra(Constants.RESULT_LOVE_MATCH, result);
        // The names line ends with the label text; ResultActivity shows it as is and appends the
        // percentage when sharing, giving e.g. X+Y, a newline, then Love Match is: 44%.
        intent.putExtra(Constants.NAMES, yourName + "+" + personYouLoveName + "\nLove Match is: ");
        intent.putExtra(Constants.KEY_ANIM_TYPE, Constants.TransitionType.FadeJava);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, activityOptions.toBundle());
        } else {
            startActivity(intent);
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
