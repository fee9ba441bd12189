package com.drarero.randomchat.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.activities.Home;
import com.drarero.randomchat.activities.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateTheAppTest {
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() throws Exception {
        freshInstall();
    }

    private static SharedPreferences app() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    private static void aMinute() {
        // Just over the one-minute delay before the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    /** Whether the rate dialog comes up when the app asks for it on the given screen; the dialog is dismissed again. */
    private static boolean shows(Activity screen) {
        // Compared with the earlier dialog, so that only a new one counts; it is dismissed so the
        // next call starts clean.
        Dialog before = ShadowDialog.getLatestDialog();
        new RateTheApp(screen, screen).showRateOurAppDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean shown = dialog != before && dialog.isShowing();
        if (shown) dialog.dismiss();
        return shown;
    }

    @Test
    public void rateDialogShowsAMinuteIntoTheSecondStartAndOkOpensTheStore() throws Exception {
        signInAnonymously("Ann");
        // The first start shows no dialog even after a minute.
        aMinute();
        assertNull(ShadowDialog.getLatestDialog());

        launch(Home.class);
        aMinute();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate the app", ((TextView) dialog.findViewById(R.id.D_TEMPLATE_1000_TITLE)).getText().toString());
        dialog.findViewById(R.id.D_TEMPLATE_1000_BUTTON_RIGHT).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The right button opens the review link and sets last_rated to now.
        assertEquals(AppInfo.app_review_link, nextStarted().getDataString());
        assertTrue(System.currentTimeMillis() - app().getLong("last_rated", 0) < 5000);
    }

    @Test
    public void dialogComesOnEverySecondStartAtMostOnceAWeekAndLaterOnlyClosesIt() {
        Activity screen = launch(SplashScreen.class);
        assertFalse(shows(screen));
        new RateTheApp(screen, screen).showRateOurAppDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The left button closes the dialog without setting last_rated.
        dialog.findViewById(R.id.D_TEMPLATE_1000_BUTTON_LEFT).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, app().getLong("last_rated", 0));
        // The dialog comes on the second and fourth of these calls, never on two in a row.
        // Together with the launch, that makes 5 counted starts.
        assertFalse(shows(screen));
        assertTrue(shows(screen));
        assertEquals(5, app().getLong("app_enter_count", 0));

        // With the count at a showing value, 6 days since the last rating are too few and just
        // over 7 are enough.
        app().edit().putLong("app_enter_count", 2).putLong("last_rated", System.currentTimeMillis() - 6 * DAY).commit();
        assertFalse(shows(screen));
        app().edit().putLong("app_enter_count", 2).putLong("last_rated", System.currentTimeMillis() - 7 * DAY - 1000).commit();
        assertTrue(shows(screen));
    }
}
