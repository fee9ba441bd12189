package com.drarero.randomchat.activities;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.ExperienceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static com.drarero.randomchat.activities.InvitationTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bob's invitation lets a signed-in user reveal it for 10 points, reply into a new chat, report
 * it, or be refused.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenInvitationTest {

    private static final String BOB = "bobUid0123456789abcdefghijk";

    @Before
    public void setUp() throws Exception {
        // Bob's record gives the report test its ban keys: DM, HSN and GSF make
        // "Dm-Acme~Sno-SN1~Gsf-G1", and the e-mail has every "." turned into "@".
        freshInstall();
        Map<String, Object> bob = new HashMap<>();
        bob.put("Name", "Bob");
        bob.put("DM", "Acme");
        bob.put("HSN", "SN1");
        bob.put("GSF", "G1");
        bob.put("Email", "bob@mail.example");
        write("Users/" + BOB, bob);
    }

    /** Home → Discover's join button → the list → the card of the only invitation. */
    private static OpenInvitation open(Activity home) throws Exception {
        // open() always takes the first card, so each test must leave exactly one invitation in
        // the list.
        RecyclerView cards = openList(home).findViewById(R.id.A_I_RECYCLER_VIEW);
        cards.getChildAt(0).findViewById(R.id.L_I_CARD).performClick();
        return follow(OpenInvitation.class);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    @Test
    public void replyRevealedFor10XpCreatesTheChatForBothAndNotifiesTheAuthor() throws Exception {
        postAs(BOB, "-Inv01", "Bob", "Chess tonight?", System.currentTimeMillis());
        Activity home = signInAnonymously("Ann1e");
        OpenInvitation invitation = open(home);
        // The invitation's message stays hidden until the reveal is paid for.
        assertFalse(shown(invitation, R.id.A_OI_RECEIVED_MESSAGE_LAYOUT));
        int xp = ExperienceUtils.current_xp;
        click(invitation, R.id.A_OI_CHAT);
        // The reveal costs exactly 10 points, taken at the click.
        assertEquals("10 exp deducted !", ShadowToast.getTextOfLatestToast());
        assertEquals(xp - 10, ExperienceUtils.current_xp);
        // The message is checked only after a second of queued main-thread work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(invitation, R.id.A_OI_RECEIVED_MESSAGE_LAYOUT));
        assertTrue(texts(invitation).contains("Chess tonight?"));

        type(invitation, R.id.A_OI_REPLY_MESSAGE, "see you there");
        click(invitation, R.id.A_OI_SEND);
        assertEquals("Message sent. Check in chats.", ShadowToast.getTextOfLatestToast());
        // Sending finishes the screen; the chat is then looked for in the data, not on this
        // screen.
        assertTrue(invitation.isFinishing());

        // Both users get an entry under the same chat id, each pointing at the other; only Bob's
        // entry also carries Invited.
        Map<?, ?> mine = (Map<?, ?>) read("Users/" + UserInfo.userId + "/Chats");
        assertEquals(1, mine.size());
        String chatId = (String) mine.keySet().iterator().next();
        assertEquals(BOB, ((Map<?, ?>) mine.get(chatId)).get("UserId"));
        assertEquals(UserInfo.userId, read("Users/" + BOB + "/Chats/" + chatId + "/UserId"));
        assertEquals(BOB, read("Users/" + BOB + "/Chats/" + chatId + "/Invited"));
        assertEquals(2, ((Map<?, ?>) read("Chats/" + chatId + "/Messages")).size());
        Map<?, ?> notification = (Map<?, ?>) ((Map<?, ?>) read("Notifications/Invitation/" + BOB)).values().iterator().next();
        assertEquals("see you there", notification.get("Message"));
        // The sender name keeps the sign-in masking of digits: "Ann1e" is stored as "Ann*e".
        assertEquals("Ann*e", notification.get("SenderName"));

        // Home's chat list picks up the new chat without being reopened.
        RecyclerView chats = home.findViewById(R.id.F_C_RV);
        assertEquals(1, chats.getAdapter().getItemCount());
    }

    @Test
    public void chatIsRefusedForOnesOwnInvitationAndForTooFewPoints() throws Exception {
        Activity home = signInAnonymously("Ann1e");
        // Posted after sign-in, because the author id must be the signed-in uid, which exists only
        // then.
        postAs(UserInfo.userId, "-Inv01", "Ann", "Mine", System.currentTimeMillis());
        OpenInvitation own = open(home);
        click(own, R.id.A_OI_CHAT);
        assertEquals("This invitation is created by you. You can't start a chat here.", ShadowToast.getTextOfLatestToast());
        own.finish();

        newProcess();
        // Removes the own invitation so Bob's is the only card open() can take.
        write("Invitation/Global/-Inv01", null);
        postAs(BOB, "-Inv02", "Bob", "Chess tonight?", System.currentTimeMillis());
        OpenInvitation other = open(home);
        // Set after the screen is open, so 5 is the balance at the click, under the 10 a reveal
        // costs.
        ExperienceUtils.current_xp = 5;
        click(other, R.id.A_OI_CHAT);
        assertEquals("You don't have enough exp to open this invitation.", ShadowToast.getTextOfLatestToast());
        // A refused reveal takes no points.
        assertEquals(5, ExperienceUtils.current_xp);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown(other, R.id.A_OI_RECEIVED_MESSAGE_LAYOUT));
        assertFalse(texts(other).contains("Chess tonight?"));
    }

    @Test
    public void reportFromTheMenuIsWrittenUnderInvitesBanned() throws Exception {
        postAs(BOB, "-Inv01", "Bob", "Chess tonight?", System.currentTimeMillis());
        OpenInvitation invitation = open(signInAnonymously("Ann1e"));
        click(invitation, R.id.A_OI_OM);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.OI_OM_REPORT_USER));
        idle();
        assertEquals("Thanks for reporting the offensive content and keeping the community safe !", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, invitation.findViewById(R.id.A_OI_PLEASE_WAIT).getVisibility());

        String me = UserInfo.userId;
        // Each reporter is recorded once, under their own uid, in both the device branch and the
        // e-mail branch.
        assertEquals("t", read("InvitesBanned/DeviceBanned/Dm-Acme~Sno-SN1~Gsf-G1/ReportsCount/" + me));
        assertEquals("Chess tonight?", read("InvitesBanned/DeviceBanned/Dm-Acme~Sno-SN1~Gsf-G1/Report/" + me + "/Message"));
        assertEquals("t", read("InvitesBanned/EmailBanned/bob@mail@example/ReportsCount/" + me));
    }

    @Test
    public void aUserWithTheMostChatsCannotOpenAnInvitation() throws Exception {
        postAs(BOB, "-Inv01", "Bob", "Chess tonight?", System.currentTimeMillis());
        Activity home = signInAnonymously("Ann1e");
        // Ten existing chats reach the limit, so even tapping the card is refused.
        for (int i = 0; i < 10; i++) {
            Map<String, Object> chat = new HashMap<>();
            chat.put("Created", System.currentTimeMillis() + i);
            chat.put("UserId", "user" + i + "Uid0123456789abcdefghij");
            chat.put("IsChatting", "Y");
            write("Users/" + UserInfo.userId + "/Chats/chat" + i, chat);
        }
        RecyclerView cards = openList(home).findViewById(R.id.A_I_RECYCLER_VIEW);
        cards.getChildAt(0).findViewById(R.id.L_I_CARD).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You can have only 10 chats."));
        // No OpenInvitation is started.
        assertNull(nextStarted());
    }
}
