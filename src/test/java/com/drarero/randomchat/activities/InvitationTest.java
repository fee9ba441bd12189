package com.drarero.randomchat.activities;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.sharedPrefs.SpInvitation;
import com.drarero.randomchat.temp.InvitationsList;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.InvitationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests for posting invitations and for the list that shows them with paging.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    @Before
    public void setUp() throws Exception {
        freshInstall();
    }

    /** Another user's invitation, as CreateInvitation writes it. */
    static void postAs(String userId, String key, String name, String message, long timestamp) {
        Map<String, Object> invitation = new HashMap<>();
        invitation.put("Name", name);
        invitation.put("Message", message);
        invitation.put("UserId", userId);
        invitation.put("Timestamp", timestamp);
        for (String option : new String[]{"Status", "Zodiac", "Purpose", "Available", "Ages", "Background"}) invitation.put(option, "1");
        invitation.put("Language", "3");
        write("Invitation/Global/" + key, invitation);
    }

    static Invitation openList(Activity home) throws Exception {
        // Advancing the main looper two seconds lets Home's delayed work run before the button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(home, R.id.F_D_JAI_BUTTON);
        return follow(Invitation.class);
    }

    @Test
    public void postedInvitationShowsInTheListWithItsOptionLabels() throws Exception {
        // The template is saved before sign-in, so CreateInvitation posts these values without any
        // form input.
        SpInvitation template = new SpInvitation(RuntimeEnvironment.getApplication());
        template.setName("Quiet Fox");
        template.setMessage("Chess tonight?");
        template.setStatus(2);
        template.setZodiac(5);
        template.setPurpose(2);
        template.setAvailable(1);
        template.setAges(2);
        template.setLanguage(13);
        Activity home = signInAnonymously("Ann1e");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(home, R.id.F_D_CAI_BUTTON);
        CreateInvitation create = follow(CreateInvitation.class);
        click(create, R.id.A_CI_POST);
        assertEquals("Invitation created", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());

        assertEquals(UserInfo.userId, read("Invitation/Global/" + new SpInvitation(home).loadLastInvitationKey() + "/UserId"));

        String card = texts(openList(home));
        for (String label : new String[]{"Quiet Fox", "Taken", "Leo", "Here for dating", "Available now", "Prefers ages 25 - 34", "Speaks Spanish", "Right now"})
            assertTrue(label + " in " + card, card.contains(label));
        // Every option is set above, so no label may fall back to "None".
        assertFalse(card.contains("None"));
    }

    @Test
    public void aReopenedListShowsInvitationsPostedWhileItIsOpen() throws Exception {
        postAs("other1", "-Inv01", "Name1", "hi", System.currentTimeMillis() - 60000L);
        Activity home = signInAnonymously("Ann1e");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(home, R.id.F_D_JAI_BUTTON);
        // A first list is opened and destroyed so the check below covers a list opened a second
        // time.
        Robolectric.buildActivity(Invitation.class, nextStarted()).setup().pause().stop().destroy();

        Invitation list = openList(home);
        postAs("other2", "-Inv02", "Name2", "hello", System.currentTimeMillis());
        // One second of looper time lets the live listener deliver the invitation posted after
        // opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String cards = texts(list);
        assertTrue(cards, cards.contains("Name1\n") && cards.contains("Name2\n"));
    }

    @Test
    public void aBlockedWordIsHiddenWhateverItsCase() throws Exception {
        postAs("other1", "-Inv01", "Name1", "Sex?", System.currentTimeMillis());
        openList(signInAnonymously("Ann1e"));
        // The three-letter word becomes four stars whatever its case, and the "?" stays.
        assertEquals("****?", InvitationsList.InvitationMessageList.get(0));
    }

    @Test
    public void scrollingToTheEndPagesBackThroughOlderInvitations() throws Exception {
        long now = System.currentTimeMillis();
        // Timestamps run from 12 minutes old (-Inv01) to 1 minute old (-Inv12), so keys sort
        // oldest first.
        for (int i = 1; i <= 12; i++) postAs("other" + i, String.format("-Inv%02d", i), "Name" + i, "hi", now - (13 - i) * 60000L);
        Invitation list = openList(signInAnonymously("Ann1e"));
        RecyclerView cards = list.findViewById(R.id.A_I_RECYCLER_VIEW);
        // The first page holds only the 10 newest of the 12.
        assertEquals(10, cards.getAdapter().getItemCount());

        // Position 0 holds the oldest card, so scrolling there asks for the older page.
        cards.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(12, cards.getAdapter().getItemCount());
        assertEquals("-Inv01", InvitationsList.InvitationKeyList.get(0));
        assertEquals("-Inv12", InvitationsList.InvitationKeyList.get(11));

        // A second scroll finds nothing older: the end flag is set and the count stays at 12.
        cards.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(InvitationUtils.flag_reached_end);
        assertEquals(12, cards.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Name1\n"));
    }
}
