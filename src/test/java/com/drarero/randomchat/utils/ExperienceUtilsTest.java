package com.drarero.randomchat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.drarero.randomchat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExperienceUtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshInstall();
        // Mining is stopped before the prefs are cleared, so whatever the stop stores is wiped
        // too.
        ExperienceUtils.stopMiningExperience(app);
        user().edit().clear().commit();
    }

    private SharedPreferences user() {
        return app.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static void openFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Mines for the given time from the stored experience, and stores what was mined. */
    private void session(Duration time) {
        ExperienceUtils.startMiningExperience(app);
        openFor(time);
        ExperienceUtils.stopMiningExperience(app);
    }

    @Test
    public void experienceGrowsWhileTheAppIsOpen() throws Exception {
        Activity home = signInAnonymously("Ann");
        // One second past 5 minutes makes sure the first 10 points have been earned: 50 at the
        // start + 10 = 60.
        openFor(Duration.ofMinutes(5).plusSeconds(1));
        click(home, R.id.H_ND_EXP_LAYOUT);
        assertEquals("60", ((TextView) home.findViewById(R.id.H_ND_TOTAL_XP)).getText().toString());
        assertEquals(60, user().getInt("experience", 0));
    }

    @Test
    public void openingAnInvitationSpendsTenPointsWhenTheUserHasThem() {
        user().edit().putInt("experience", 15).commit();
        // Loads the stored 15 into current_xp.
        ExperienceUtils.startMiningExperience(app);
        assertTrue(ExperienceUtils.spendXp());
        assertEquals(5, ExperienceUtils.current_xp);
        // 5 is below the price of 10, so the spend fails and nothing is taken.
        assertFalse(ExperienceUtils.spendXp());
        assertEquals(5, ExperienceUtils.current_xp);
        ExperienceUtils.stopMiningExperience(app);
        assertEquals(5, user().getInt("experience", 0));
    }

    @Test
    public void everyFullFiveMinutesEarnTenPointsUpTo990AndShorterTimeIsKept() {
        // A fresh user starts at 50. 295 s give no points and are kept in gathered_experience.
        session(Duration.ofSeconds(295));
        assertEquals(50, user().getInt("experience", 0));
        assertEquals(295, user().getInt("gathered_experience", -1));
        // The kept 295 s + 5 s make a full 300 s: 60 points, and the remainder goes back to 0.
        session(Duration.ofSeconds(5));
        assertEquals(60, user().getInt("experience", 0));
        assertEquals(0, user().getInt("gathered_experience", -1));
        // Ten minutes give two lots: 80.
        session(Duration.ofMinutes(10));
        assertEquals(80, user().getInt("experience", 0));
        user().edit().putInt("experience", 985).commit();
        // 985 + 10 would be 995 but is capped at 990.
        session(Duration.ofMinutes(5));
        assertEquals(990, user().getInt("experience", 0));
    }
}
