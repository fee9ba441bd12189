package com.drarero.randomchat.activities;

import android.app.Activity;
import android.widget.Switch;
import android.widget.TextView;

import com.drarero.randomchat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String HIDDEN = "* The invite message is hidden.";

    @Before
    public void setUp() throws Exception {
        freshInstall();
    }

    /** An invitation posted by another user, as CreateInvitation writes it. */
    private static void invitationOfAnotherUser() {
        Map<String, Object> invitation = new HashMap<>();
        invitation.put("Name", "Bob");
        invitation.put("Message", "Anyone up for a chat about films");
        invitation.put("UserId", "otherUserId0000000000000000");
        invitation.put("Timestamp", System.currentTimeMillis());
        for (String key : new String[]{"Status", "Zodiac", "Purpose", "Available", "Ages", "Background"}) invitation.put(key, "0");
        invitation.put("Language", "3");
        write("Invitation/Global/-Nbob0000000000000", invitation);
    }

    private static String invitationCards(Activity home) throws Exception {
        click(home, R.id.F_D_JAI_BUTTON);
        Invitation invitations = follow(Invitation.class);
        String shown = texts(invitations);
        // Finished so the next call's follow() gets a fresh Invitation, built under the switch's
        // current value.
        invitations.finish();
        return shown;
    }

    @Test
    public void invitationMessageSwitchChangesWhatInvitationCardsShow() throws Exception {
        invitationOfAnotherUser();
        Activity home = signInAnonymously("Ann");
        click(home, R.id.H_ND_SETTINGS_LAYOUT);
        Settings settings = follow(Settings.class);
        Switch showMessages = settings.findViewById(R.id.A_S_SHOW_INVITE_MESSAGE);
        // Messages are hidden by default on a fresh install.
        assertFalse(showMessages.isChecked());
        String cards = invitationCards(home);
        // The cards text is the failure message, to show what was rendered.
        assertTrue(cards, cards.contains("Bob") && cards.contains(HIDDEN));
        assertFalse(cards.contains("Anyone up for a chat about films"));

        click(settings, R.id.A_S_SHOW_INVITE_MESSAGE);
        assertTrue(showMessages.isChecked());
        cards = invitationCards(home);
        assertTrue(cards, cards.contains("Anyone up for a chat about films"));
        assertFalse(cards.contains(HIDDEN));

        // A newly launched Settings reads the switch back, so the choice outlives the screen that
        // changed it.
        assertTrue(launch(Settings.class).<Switch>findViewById(R.id.A_S_SHOW_INVITE_MESSAGE).isChecked());
    }

    @Test
    public void faqEntriesOpenBriefingWithTheirTitleAndText() throws Exception {
        Activity home = signInAnonymously("Ann");
        click(home, R.id.H_ND_SETTINGS_LAYOUT);
        click(follow(Settings.class), R.id.A_S_FAQ);
        Faq faq = follow(Faq.class);
        // The three arrays pair by index: entry, expected title, start of the expected text.
        int[] entries = {R.id.A_FAQ_L_HRW, R.id.A_FAQ_L_FR, R.id.A_FAQ_L_EP};
        String[] titles = {"How reports work ?", "Fake reports", "Experience points"};
        String[] starts = {"Whenever you encounter a user", "Please refrain yourself", "For about every 5 minutes"};
        for (int i = 0; i < entries.length; i++) {
            click(faq, entries[i]);
            Briefing briefing = follow(Briefing.class);
            assertEquals(titles[i], ((TextView) briefing.findViewById(R.id.A_B_TITLE)).getText().toString());
            assertTrue(((TextView) briefing.findViewById(R.id.A_B_DESCRIPTION)).getText().toString().startsWith(starts[i]));
        }
    }
}
