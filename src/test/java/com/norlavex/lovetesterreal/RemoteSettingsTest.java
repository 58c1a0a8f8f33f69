package com.norlavex.lovetesterreal;

import static com.norlavex.lovetesterreal.ConfigServerStandIn.await;
import static com.norlavex.lovetesterreal.ConfigServerStandIn.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.koushikdutta.ion.Ion;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;

/** Forced update, ad choice and the remove-ads offer, against the settings server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
    private static final String PLACEHOLDER = "FB_PLACEMENT_ID_PLACEHOLDER";

    @BeforeClass
    public static void startServer() throws Exception {
        ConfigServerStandIn.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ConfigServerStandIn.stop();
    }

    private static SharedPreferences pref() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Advances the main looper's clock and runs the delayed tasks that fall due within the span,
     * which a plain idle() would leave waiting.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idling after the click runs whatever the click posted, such as a follow-up dialog, before
     * the test looks.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gender screen once its MyAd has read the settings and any ad of its start has shown. */
    private static GenderActivity genderScreen() throws Exception {
        // Trust has to be in place before the activity is built, because building it starts the
        // settings request.
        ConfigServerStandIn.trust(RuntimeEnvironment.getApplication());
        GenderActivity activity = Robolectric.buildActivity(GenderActivity.class).setup().get();
        Ion ion = Ion.getDefault(activity);
        await(() -> ion.getPendingRequestCount(activity) == 0);
        // Lets any ad scheduled at start show, then clears the log so adShown() sees only the
        // lines of its own call.
        idleFor(3000);
        ShadowLog.clear();
        return activity;
    }

    /** What the ad stand-ins logged for one showTheAds call, or null when no ad showed. */
    private static String adShown(MyAd myAd) {
        myAd.showTheAds();
        // 3000 ms covers the delayed show, which the first test places between 2400 and 2500 ms
        // after the call.
        idleFor(3000);
        // Takes the first line under either ad tag and clears the log so the next call starts
        // empty.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("InterstitialAd") || item.tag.equals("StartAppAd")) {
                ShadowLog.clear();
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void facebookAdUsesPlacementFromSettings() throws Exception {
        serve("fbId", "settings-placement");
        GenderActivity activity = genderScreen();
        assertEquals("settings-placement", activity.myAd.fbId);

        int toasts = ShadowToast.shownToastCount();
        activity.myAd.showTheAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Loading Ad... ", ShadowToast.getTextOfLatestToast());
        // Nothing is logged by 2400 ms but a line is there by 2500 ms, which pins the delay of the
        // show.
        idleFor(2400);
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        idleFor(100);
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.endsWith(" settings-placement"));
    }

    @Test
    public void adChoiceFollowsPreferencesAndSettings() throws Exception {
        // An fbId of two characters is too short: the built-in placement shows.
        serve("fbId", "ab");
        MyAd myAd = genderScreen().myAd;
        assertTrue(adShown(myAd).endsWith(" " + PLACEHOLDER));
        // Each key is set alone and cleared afterwards, so every one of the three must block the
        // ad by itself.
        for (String optOut : new String[]{"noads", MyConstant.REMAD, "nod"}) {
            pref().edit().putBoolean(optOut, true).commit();
            assertNull(optOut, adShown(myAd));
            pref().edit().clear().commit();
        }

        // Each serve() starts over from stubs/config.json, so the second call sets only shafb. A
        // new screen is built each time because the settings are fetched when a screen starts.
        serve("shad", false);
        assertNull(adShown(genderScreen().myAd));
        serve("shafb", false);
        assertTrue(adShown(genderScreen().myAd).contains("StartApp"));
    }

    @Test
    public void forcedUpdateKeepsAskingUntilExit() throws Exception {
        serve("to_upd", true, "upd_pack", "com.example.newer", "upd_mes", "Please update.");
        GenderActivity activity = genderScreen();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        assertEquals("Please update.", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        // Agreeing opens the store page for upd_pack, yet a new dialog shows at once, so there is
        // no way past the update.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.newer",
                shadowOf(activity).getNextStartedActivity().getDataString());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        // Where no app takes market:// links, the store's web page opens instead.
        String web = "https://play.google.com/store/apps/details?id=com.example.newer";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checks on, starting an intent that nothing resolves throws. The market
        // link now fails and only the browser entry resolves, so the web page is expected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(again, AlertDialog.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noServerOrBrokenSettingsChangeNothing() throws Exception {
        // Written straight to the file instead of through serve(), since the JSON must be cut off
        // midway. The expected result is no dialog and shad still true.
        Files.write(ConfigServerStandIn.CONFIG, "{\"to_upd\": true, \"shad\"".getBytes());
        MyAd myAd = genderScreen().myAd;
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(myAd.shad);

        // With the server down the request fails, so the file that serve() writes is never read.
        // start() in the finally block brings the server back for later tests and for
        // stopServer(), which needs a running process.
        ConfigServerStandIn.stop();
        try {
            serve("to_upd", true, "shad", false);
            myAd = genderScreen().myAd;
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(myAd.shad);
        } finally {
            ConfigServerStandIn.start();
        }
    }

    @Test
    public void removeAdsOfferShowsOnceAndOpensStore() throws Exception {
        // These tests treat remad_prec as a chance: 100 here must produce the offer, and 0 in the
        // next test must not.
        serve("remad_prec", 100, "remad_title", "No ads?", "remad_mes", "Remove them.", "remad_lin", "com.example.noads");
        ConfigServerStandIn.trust(RuntimeEnvironment.getApplication());
        ResultActivity activity = ResultScreenTest.result(20, false);
        ResultScreenTest.countUp();
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No ads?", shadowOf(dialog).getTitle().toString());
        assertEquals("Remove them.", shadowOf(dialog).getMessage().toString());
        // The flag is cleared as soon as the offer is asked, before any button is pressed.
        assertFalse(pref().getBoolean(MyConstant.ASK_REMAD, true));

        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Accepting sets both ad opt-out keys and opens the store page for remad_lin.
        assertTrue(pref().getBoolean(MyConstant.REMAD, false));
        assertTrue(pref().getBoolean("nod", false));
        assertEquals("market://details?id=com.example.noads",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Asked once ever: with ASK_REMAD set again, no second offer.
        pref().edit().putBoolean(MyConstant.ASK_REMAD, true).commit();
        activity.checkRemad();
        // A cleared flag shows the check has run again. The latest dialog is still the first one,
        // so nothing new was offered.
        assertTrue(await(() -> !pref().getBoolean(MyConstant.ASK_REMAD, true)));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void removeAdsOfferFollowsItsChance() throws Exception {
        serve("remad_prec", 0);
        ConfigServerStandIn.trust(RuntimeEnvironment.getApplication());
        ResultActivity activity = ResultScreenTest.result(20, false);
        // checkRemad() is called directly, without a count-up, and the cleared flag shows that it
        // has run.
        activity.checkRemad();
        assertTrue(await(() -> !pref().getBoolean(MyConstant.ASK_REMAD, true)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
