package com.drarero.randomchat.utils;

import android.content.Context;

import com.drarero.randomchat.sharedPrefs.SpInvitation;
import com.drarero.randomchat.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class InvitationUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        resetDatabase();
        // In the EmailBanned key the '.' of this email appears as '@'.
        UserInfo.email = "me@mail.example";
    }

    private void check() {
        // Cleared first, so the assertion proves that this run of the check has finished.
        InvitationUtils.invitation_ban_checked = false;
        new InvitationUtils(context).checkIfAmSuspendedFromInvites(context);
        idle();
        assertTrue(InvitationUtils.invitation_ban_checked);
    }

    private static void report(String key, int from, int to) {
        for (int i = from; i < to; i++) write("InvitesBanned/" + key + "/ReportsCount/reporter" + i, "t");
    }

    @Test
    public void reportsOnDeviceAndEmailCountEachReporterOnceAndTwentyBanForADay() {
        // The device has reporters 0 to 9 and the email has reporters 5 to 18. The shared 5 to 9
        // count once, giving 19.
        report("DeviceBanned/" + AppInfo.getSuspensionToken(context), 0, 10);
        report("EmailBanned/me@mail@example", 5, 19);
        check();
        assertEquals(19, InvitationUtils.invite_bans_count);
        assertFalse(InvitationUtils.invite_permanent_banned || InvitationUtils.invite_temp_banned);

        // The 20th reporter brings the one-day ban.
        report("EmailBanned/me@mail@example", 19, 20);
        check();
        assertEquals(20, InvitationUtils.invite_bans_count);
        assertTrue(InvitationUtils.invite_temp_banned);
        assertFalse(InvitationUtils.invite_permanent_banned);
        SpInvitation prefs = new SpInvitation(context);
        assertEquals(1, prefs.loadInviteTotalBans());
        long unban = prefs.loadInviteUnBanTimestamp();
        // The unban time is about a day ahead; 23 hours leave slack for the run time.
        assertTrue(unban > System.currentTimeMillis() + 23 * 3600000L);
        assertTrue(InvitationUtils.invite_temp_ban_message.contains(new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(unban))));
    }

    @Test
    public void afterTheFirstBanTwentyReportsBanForGood() {
        SpInvitation prefs = new SpInvitation(context);
        // The state after the first ban has run out.
        prefs.setInviteTotalBans(1);
        prefs.setInviteUnBanTimestamp(System.currentTimeMillis() - 1);
        report("DeviceBanned/" + AppInfo.getSuspensionToken(context), 0, 19);
        check();
        // 19 reports are still below the limit after a ban.
        assertFalse(InvitationUtils.invite_temp_banned || InvitationUtils.invite_permanent_banned);

        report("DeviceBanned/" + AppInfo.getSuspensionToken(context), 19, 20);
        check();
        assertTrue(InvitationUtils.invite_permanent_banned);
        assertFalse(InvitationUtils.invite_temp_banned);
    }
}
