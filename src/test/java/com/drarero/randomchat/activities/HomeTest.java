package com.drarero.randomchat.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.utils.AppInfo;
import com.facebook.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;

/**
 * Robolectric tests for Home: tabs, banner, config loading, LastSeen and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        freshInstall();
    }

    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Throws if no activity was started, which fails the test.
     */
    private static String started() throws Exception {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void homeShowsTabsAndBannerAndLoadsTheConfigAtStart() throws Exception {
        // Written before sign-in so the first Home start already reads them.
        write("Apps/RandomChat/MetaData/MaxEverything", 7L);
        write("Apps/RandomChat/MetaData/MatchingAlgorithm", 1L);
        Activity home = signInAnonymously("Ann");

        TabLayout tabs = home.findViewById(R.id.A_H_TL);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Chats", tabs.getTabAt(0).getText().toString());
        assertEquals("Discover", tabs.getTabAt(1).getText().toString());
        assertEquals("Groups", tabs.getTabAt(2).getText().toString());
        assertTrue(((LinearLayout) home.findViewById(R.id.A_H_AD)).getChildAt(0) instanceof AdView);

        assertEquals("YOUR_BANNER_PLACEMENT_ID", prefs("ads").getString("a_b1", null));
        // No MdVersion was written, yet version 1 is expected to be stored.
        assertEquals(1, prefs("app").getInt("md_version", 0));
        assertEquals(120000, prefs("app").getInt("ad_t", 0));
        assertEquals(7, prefs("app").getInt("max_everything", 0));
        assertEquals(1, prefs("app").getInt("mat_al", 0));
        assertEquals(7, AppInfo.maxChatsAndFriends);

        String token = (String) read("Users/" + uid() + "/NToken");
        assertTrue(token.length() > 10);
        assertTrue(prefs("settings").getBoolean("s_notification_token_set", false));
        // "o" in LastSeen marks the user online while Home is in front; leaving replaces it with a
        // Long time.
        assertEquals("o", read("Users/" + uid() + "/LastSeen"));
    }

    @Test
    public void configIsReloadedOnlyWhenItsVersionChangesAndTheTokenIsWrittenOnce() throws Exception {
        signInAnonymously("Ann");
        write("Apps/RandomChat/MetaData/MaxEverything", 3L);
        write("Users/" + uid() + "/NToken", "old");
        launch(Home.class);
        // Still 10 from the first start, because MaxEverything 3 was written after that start and
        // the version did not change.
        assertEquals(10, prefs("app").getInt("max_everything", 0));
        assertEquals("old", read("Users/" + uid() + "/NToken"));

        // Raising MdVersion to 2 is what makes the next start reread MaxEverything.
        write("Apps/RandomChat/MetaData/MdVersion", 2L);
        launch(Home.class);
        assertEquals(3, prefs("app").getInt("max_everything", 0));
        assertEquals(2, prefs("app").getInt("md_version", 0));
    }

    @Test
    public void pressingHomeOrLeavingSetsLastSeenToTheTime() throws Exception {
        signInAnonymously("Ann");
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        idle();
        String lastSeen = "Users/" + uid() + "/LastSeen";
        assertEquals("o", read(lastSeen));

        // This is the broadcast the system sends when the Home key is pressed; Home is expected to
        // react by writing the time.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(read(lastSeen) instanceof Long);

        // Coming back to the front sets LastSeen to "o" again.
        controller.pause().stop().restart().resume();
        idle();
        assertEquals("o", read(lastSeen));

        Home home = controller.get();
        // The first back press only warns with a toast; the second finishes Home and writes the
        // time.
        home.onBackPressed();
        idle();
        assertEquals("Click back again to exit the app", ShadowToast.getTextOfLatestToast());
        assertEquals("o", read(lastSeen));
        home.onBackPressed();
        idle();
        assertTrue(read(lastSeen) instanceof Long);
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerShowsTheUserAndOpensItsEntries() throws Exception {
        Activity home = signInAnonymously("Ann");
        click(home, R.id.A_H_H_M);
        assertEquals("Ann", text(home, R.id.H_ND_USERNAME));
        assertEquals("Busy", text(home, R.id.H_ND_ABOUT));
        assertEquals("50", text(home, R.id.H_ND_TOTAL_XP));

        click(home, R.id.H_ND_PROFILE_LAYOUT);
        assertEquals(Profile.class.getName(), started());
        click(home, R.id.H_ND_FRIENDS_LAYOUT);
        assertEquals(Friends.class.getName(), started());
        click(home, R.id.H_ND_SETTINGS_LAYOUT);
        assertEquals(Settings.class.getName(), started());

        // Refreshing exp only shows a toast and starts no activity.
        click(home, R.id.H_ND_EXP_LAYOUT);
        assertEquals("Exp refreshed !", ShadowToast.getTextOfLatestToast());

        click(home, R.id.H_ND_SHARE_APP);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Random Chat", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("\nMake friends and date!\n\n" + AppInfo.app_share_link, share.getStringExtra(Intent.EXTRA_TEXT));

        click(home, R.id.H_ND_RATE_APP);
        assertEquals(AppInfo.app_review_link, nextStarted().getDataString());
        click(home, R.id.H_ND_CG);
        assertEquals(AppInfo.cg_link, nextStarted().getDataString());
        click(home, R.id.H_NV_PP_TC_LINK);
        assertEquals(AppInfo.tc_pp_link, nextStarted().getDataString());
    }
}
