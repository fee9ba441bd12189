package com.drarero.randomchat.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.activities.Home;
import com.drarero.randomchat.activities.SplashScreen;
import com.drarero.randomchat.sharedPrefs.SpApp;
import com.drarero.randomchat.sharedPrefs.SpInvitation;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Before
    public void setUp() throws Exception {
        freshInstall();
    }

    /** Signs in, lets other users report this user's device the given times, and starts the app again. */
    private static Activity reportedHome(int reports) throws Exception {
        signInAnonymously("Ann1e");
        // Two seconds let the device values DM, HSN and GSF reach the user's record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Map<?, ?> me = (Map<?, ?>) read("Users/" + UserInfo.userId);
        // The device key is built from those three stored values, the same way the app builds it.
        String device = AppInfo.prepareSuspensionToken((String) me.get("DM"), (String) me.get("HSN"), (String) me.get("GSF"));
        // One child per reporter; each reporter counts once however often it is written.
        for (int i = 0; i < reports; i++) write("InvitesBanned/DeviceBanned/" + device + "/ReportsCount/reporter" + i, "t");
        // A new process clears the static ban state, so the next start checks again.
        newProcess();
        launch(SplashScreen.class);
        Activity home = follow(Home.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return home;
    }

    private static String infoText(Activity home) {
        click(home, R.id.F_D_INVITATION_INFO);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.D_T_1003_DISPLAY_DATA)).getText().toString();
    }

    @Test
    public void twentyReportsBanForADayThenForGood() throws Exception {
        // Twenty reports on a first offence give the one-day ban: the invite controls are hidden
        // and the unban text names an "until" time.
        Activity home = reportedHome(20);
        assertEquals(View.GONE, home.findViewById(R.id.F_D_CAI_BUTTON).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.F_D_CHECKING_FOR_BANS).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.F_D_ICSL).getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.F_D_UNBAN_INFO)).getText().toString().contains("until"));
        assertTrue(infoText(home).endsWith("Currently there are 20 reports against you."));

        // The ban day is over but the 20 reports remain, so this start finds the permanent ban.
        dayPassed(home);
        newProcess();
        launch(SplashScreen.class);
        home = follow(Home.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, home.findViewById(R.id.F_D_CAI_BUTTON).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.F_D_UNBAN_INFO).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.F_D_ICSL).getVisibility());
    }

    /** The first ban's day is over. */
    private static void dayPassed(Context context) {
        // One earlier ban whose unban time is 1 ms in the past.
        new SpInvitation(context).setInviteTotalBans(1);
        new SpInvitation(context).setInviteUnBanTimestamp(System.currentTimeMillis() - 1);
    }

    @Test
    public void contactSupportWritesItsTokenAndOpensAMailChooser() throws Exception {
        // Set before sign-in so that the 20 reports lead to the permanent ban.
        dayPassed(RuntimeEnvironment.getApplication());
        Activity home = reportedHome(20);
        click(home, R.id.F_D_CS_BUTTON);
        String token = new SpApp(home).loadContactSupportToken();
        // The server record is keyed by the token stored on the device and holds the user id.
        assertEquals(UserInfo.userId, read("InvitationContactSupport/" + token + "/UserId"));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@contact.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Contact support token : " + token + "."));

        // A second click reuses the stored token: no second server record, and the same token goes
        // into the mail.
        click(home, R.id.F_D_CS_BUTTON);
        assertEquals(token, new SpApp(home).loadContactSupportToken());
        assertEquals(1, ((Map<?, ?>) read("InvitationContactSupport")).size());
        assertTrue(((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(token));
    }
}
