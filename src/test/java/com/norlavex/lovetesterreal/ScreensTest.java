/*
 * Checks the gender and names screens through clicks and the intents they start, read back with
 * getNextStartedActivity(). That call hands out each started intent once, in order, and returns
 * null when there is none. withText() finds buttons by label, names() builds the names screen for
 * a gender, and calculate() fills in both names, presses Calculate and returns what was started.
 * The last test pins the score rule at its band edges.
 */
package com.norlavex.lovetesterreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The gender screen, the names screen and the score rule. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * findViewsWithText matches any view whose text contains the string, ignoring case, and get(0)
     * throws when nothing matches. The first view found in the tree wins.
     */
    static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private NamesActivity names(boolean isBoy) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NamesActivity.class);
        return Robolectric.buildActivity(NamesActivity.class, intent.putExtra(Constants.IS_BOY, isBoy)).setup().get();
    }

    private Intent calculate(NamesActivity activity, String yourName, String personYouLoveName) {
        ((EditText) activity.findViewById(R.id.YourName)).setText(yourName);
        ((EditText) activity.findViewById(R.id.PersonYouLoveName)).setText(personYouLoveName);
        activity.findViewById(R.id.btnCalculate).performClick();
        // Null when the click started nothing, which anEmptyNameOpensNothing relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensGenderScreen() {
        // Limiting the launcher query to the app's own package keeps the match to this app's
        // manifest.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(GenderActivity.class.getName(), info.activityInfo.name);

        GenderActivity activity = Robolectric.buildActivity(GenderActivity.class).setup().get();
        assertTrue(withText(activity, "Boy").isShown());
        assertTrue(withText(activity, "Girl").isShown());
    }

    @Test
    public void boyAndGirlOpenNamesScreenWithTheirBackground() {
        GenderActivity gender = Robolectric.buildActivity(GenderActivity.class).setup().get();
        withText(gender, "Boy").performClick();
        Intent boy = shadowOf(gender).getNextStartedActivity();
        assertEquals(NamesActivity.class.getName(), boy.getComponent().getClassName());
        assertTrue(boy.getBooleanExtra(Constants.IS_BOY, false));
        withText(gender, "Girl").performClick();
        Intent girl = shadowOf(gender).getNextStartedActivity();
        assertEquals(NamesActivity.class.getName(), girl.getComponent().getClassName());
        // The girl intent is read with a default of true, so a false result means the extra really
        // is false.
        assertFalse(girl.getBooleanExtra(Constants.IS_BOY, true));

        NamesActivity boyNames = Robolectric.buildActivity(NamesActivity.class, boy).setup().get();
        assertEquals(R.drawable.bgboy,
                shadowOf(boyNames.findViewById(R.id.rlBackgroundNames).getBackground()).getCreatedFromResId());
        NamesActivity girlNames = Robolectric.buildActivity(NamesActivity.class, girl).setup().get();
        // The girl screen's background is a plain colour, hence the ColorDrawable cast. The boy
        // screen's background comes from a drawable resource.
        assertEquals(girlNames.getColor(R.color.bggirl),
                ((ColorDrawable) girlNames.findViewById(R.id.rlBackgroundNames).getBackground()).getColor());
    }

    @Test
    public void twoNamesOpenResultWithARepeatableScore() {
        Intent result = calculate(names(true), "Anna", "Bob");
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Anna+Bob\nLove Match is: ", result.getStringExtra(Constants.NAMES));
        assertTrue(result.getBooleanExtra(Constants.IS_BOY, false));
        int score = result.getIntExtra(Constants.RESULT_LOVE_MATCH, -1);
        assertTrue(score >= 20 && score <= 100);
        // The same names with the other gender give the same score, so gender does not enter the
        // rule.
        assertEquals(score, calculate(names(false), "Anna", "Bob").getIntExtra(Constants.RESULT_LOVE_MATCH, -1));
    }

    @Test
    public void namesCanBeTypedAgainAfterComingBack() {
        // Built with no IS_BOY extra. The pause-to-resume sequence stands for coming back from the
        // result screen.
        ActivityController<NamesActivity> controller = Robolectric.buildActivity(NamesActivity.class).setup();
        assertEquals(ResultActivity.class.getName(),
                calculate(controller.get(), "Anna", "Bob").getComponent().getClassName());
        controller.pause().stop().restart().start().resume();
        for (int id : new int[] {R.id.YourName, R.id.PersonYouLoveName}) {
            EditText name = controller.get().findViewById(id);
            // A single key-down for X must add an x to each field, which shows both still take
            // typing after the return.
            name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
            assertTrue(name.getText().toString(), name.getText().toString().contains("x"));
        }
    }

    @Test
    public void anEmptyNameOpensNothing() {
        NamesActivity activity = names(false);
        // Leaving either name empty starts nothing. The toast is checked only for the first case.
        assertNull(calculate(activity, "Anna", ""));
        assertEquals("Please enter names!", ShadowToast.getTextOfLatestToast());
        assertNull(calculate(activity, "", "Bob"));
    }

    @Test
    public void backOpensGenderScreen() {
        NamesActivity activity = names(false);
        withText(activity, "Back").performClick();
        assertEquals(GenderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scoreRuleMapsEachRemainderBand() {
        // Remainders 19 and 20, 90 and 91, and a negative hash sum (remainder 71).
        String[][] pairs = {{"Dee", "Kim"}, {"Hal", "Liz"}, {"Ann", "Jo"}, {"Liz", "Leo"}, {"Romeo", "Juliet"}};
        // From these pairs, remainder 19 gives 39, 20 gives 30, 90 gives 100, 91 gives 91 and 71
        // gives 81. That fits adding 20 below 20, adding 10 from 20 to 90, and adding nothing from
        // 91.
        int[] scores = {39, 30, 100, 91, 81};
        for (int i = 0; i < pairs.length; i++) {
            Intent result = calculate(names(false), pairs[i][0], pairs[i][1]);
            // The first name serves as the failure message, telling which pair broke.
            assertEquals(pairs[i][0], scores[i], result.getIntExtra(Constants.RESULT_LOVE_MATCH, -1));
        }
    }
}
