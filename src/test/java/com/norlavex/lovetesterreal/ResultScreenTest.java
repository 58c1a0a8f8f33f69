/*
 * Drives the result screen through its extras and the main looper's clock. result() builds the
 * screen with a score, the names and, for boys, the boy flag. countUp() runs the count to its end,
 * after which the verdict, try-again and share views show. RemoteSettingsTest reuses both helpers.
 */
package com.norlavex.lovetesterreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The count-up and verdict, try again, share and back. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    /**
     * The same text the names screen sends for Anna and Bob. It is shown as is and also starts the
     * share text.
     */
    private static final String NAMES = "Anna+Bob\nLove Match is: ";

    static ResultActivity result(int score, boolean isBoy) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra(Constants.RESULT_LOVE_MATCH, score).putExtra(Constants.NAMES, NAMES);
        // The flag is added only for boys, so girl screens are built with no IS_BOY extra at all.
        if (isBoy) {
            intent.putExtra(Constants.IS_BOY, true);
        }
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    /**
     * Shared with RemoteSettingsTest. 99 ticks of 200 ms come to 19.8 s, which fits inside the 20
     * s idled.
     */
    static void countUp() {
        // Up to 99 ticks of at most 200 ms each.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    }

    @Test
    public void countsUpThenRevealsVerdict() {
        ResultActivity activity = result(60, true);
        assertEquals(View.GONE, activity.findViewById(R.id.tvResult).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tryAgain).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnShareResult).getVisibility());
        assertEquals(R.drawable.bgboy,
                shadowOf(activity.findViewById(R.id.llBackgroundResult).getBackground()).getCreatedFromResId());
        assertEquals(NAMES, ((TextView) activity.findViewById(R.id.tvResultNames)).getText().toString());

        // After 140 ms the count has started but not reached 60, and the centre title follows the
        // value with a percent sign.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(140));
        int progress = activity.waveLoadingView.getProgressValue();
        assertTrue(progress >= 2 && progress < 60);
        assertEquals(progress + "%", activity.waveLoadingView.getCenterTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.tvResult).getVisibility());

        countUp();
        // After the count-up the value lands exactly on the score, not past it.
        assertEquals(60, activity.waveLoadingView.getProgressValue());
        assertEquals("60%", activity.waveLoadingView.getCenterTitle());
        TextView verdict = activity.findViewById(R.id.tvResult);
        assertEquals(View.VISIBLE, verdict.getVisibility());
        assertEquals("You guys can be a good couple!", verdict.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tryAgain).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShareResult).getVisibility());
    }

    @Test
    public void tryAgainOpensGenderScreenAndCloses() {
        ResultActivity activity = result(20, false);
        countUp();
        activity.findViewById(R.id.tryAgain).performClick();
        assertEquals(GenderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsNamesScoreAndStoreLink() {
        ResultActivity activity = result(73, false);
        countUp();
        activity.findViewById(R.id.btnShareResult).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // For 73 the text is the names line, then "73%", then the message. The two spaces before
        // the link come from the message's trailing space plus the link's leading one.
        assertEquals(NAMES + "73% Check out your chance for love with this app: "
                        + " https://play.google.com/store/apps/details?id=com.norlavex.lovetesterreal",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backStaysAndHints() {
        ResultActivity activity = result(40, false);
        // Back before the count ends asks the user to wait, and back after it points to Try Again.
        // Neither case finishes the screen.
        activity.onBackPressed();
        assertEquals("Please wait for results..", ShadowToast.getTextOfLatestToast());
        countUp();
        activity.onBackPressed();
        assertEquals("Click on Try Again button", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void verdictBandsChangeAtTheirEdges() {
        // Each pair sits on either side of a band edge: below 30, 30 to 49, 50 to 79, 80 to 94,
        // and 95 up.
        int[] scores = {29, 30, 49, 50, 79, 80, 94, 95};
        String[] verdicts = {"Sorry, you're not a good fit for each other!", "There's a little something!",
                "There's a little something!", "You guys can be a good couple!",
                "You guys can be a good couple!", "What a perfect match!", "What a perfect match!", "GET MARRIED!"};
        for (int i = 0; i < scores.length; i++) {
            // The verdict is read without running the count-up, so its text must be set when the
            // screen starts, even though it stays hidden until the end.
            TextView verdict = result(scores[i], false).findViewById(R.id.tvResult);
            assertEquals(verdicts[i], verdict.getText().toString());
        }
    }
}
