package com.drarero.randomchat.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.drarero.randomchat.R;
import com.drarero.randomchat.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests for random matching through People/Global, where waiters post an entry and
 * searchers claim one.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetNewPeopleTest {

    private static final String OTHER = "otheruser0000000000000000000";
    private String me;

    @Before
    public void setUp() throws Exception {
        freshInstall();
    }

    @Test
    public void searcherMatchesAWaitingUserAndBothOpenTheChat() throws Exception {
        MeetNewPeople mnp = openFromChatsTab();
        // Written before searching starts with a current Created, so the searcher treats it as a
        // fresh waiting user.
        write("People/Global/" + OTHER, waiting(System.currentTimeMillis()));
        startAs(mnp, "search");

        Intent chat = nextStarted();
        assertOpensChatWith(chat, OTHER);
        String cid = chat.getStringExtra("CHAT_ID");
        // The searcher overwrites the waiter's entry with the ChatId and its own id; that write is
        // how the waiter learns of the match.
        assertEquals(map("ChatId", cid, "UserId", me), read("People/Global/" + OTHER));
        assertTrue(mnp.isFinishing());

        launch(Messaging.class, chat);
        assertChatEntry(cid, OTHER);
    }

    @Test
    public void waiterIsFoundBySearcherAndOpensTheChat() throws Exception {
        MeetNewPeople mnp = openFromChatsTab();
        startAs(mnp, "wait");
        Map<?, ?> entry = (Map<?, ?>) read("People/Global/" + me);
        // A fresh user is expected to wait as "M"; the waiting OTHER is written as "F".
        assertEquals("M", entry.get("Gender"));
        assertTrue(entry.get("Created") instanceof Long);

        // Simulates a searcher claiming this user's waiting entry.
        write("People/Global/" + me, map("ChatId", "chatFromSearcher", "UserId", OTHER));
        Intent chat = nextStarted();
        assertOpensChatWith(chat, OTHER);
        assertEquals("chatFromSearcher", chat.getStringExtra("CHAT_ID"));
        assertTrue(mnp.isFinishing());

        launch(Messaging.class, chat);
        assertChatEntry("chatFromSearcher", OTHER);
    }

    @Test
    public void stopEndsTheSearchAndALateMatchOpensNothing() throws Exception {
        MeetNewPeople mnp = openFromChatsTab();
        startAs(mnp, "wait");
        assertEquals(View.VISIBLE, mnp.findViewById(R.id.mnp_stop_searching).getVisibility());

        click(mnp, R.id.mnp_stop_searching);
        assertNull(read("People/Global/" + me));
        assertEquals(View.VISIBLE, mnp.findViewById(R.id.mnp_start_searching).getVisibility());
        assertEquals(View.GONE, mnp.findViewById(R.id.mnp_stop_searching).getVisibility());
        assertEquals(View.GONE, mnp.findViewById(R.id.mnp_progressBar).getVisibility());

        // After stop, a claim on the entry must open nothing and leave the screen open.
        write("People/Global/" + me, map("ChatId", "late", "UserId", OTHER));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(mnp.isFinishing());
    }

    @Test
    public void searcherRemovesAStaleWaitingUserInsteadOfMatching() throws Exception {
        MeetNewPeople mnp = openFromChatsTab();
        // Created a minute ago, old enough to count as stale and be deleted instead of matched.
        write("People/Global/" + OTHER, waiting(System.currentTimeMillis() - 60000));
        startAs(mnp, "search");
        // Polls for up to about 500 ms (50 × 10 ms) for the removal to land.
        for (int i = 0; i < 50 && read("People/Global/" + OTHER) != null; i++) Thread.sleep(10);

        assertNull(read("People/Global/" + OTHER));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Stops searching so no search keeps running after the test.
        click(mnp, R.id.mnp_stop_searching);
    }

    @Test
    public void offlineStartShowsAToastAndDoesNotWait() throws Exception {
        MeetNewPeople mnp = openFromChatsTab();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        click(mnp, R.id.mnp_start_searching);
        assertEquals("Poor or no internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, mnp.findViewById(R.id.mnp_start_searching).getVisibility());
        assertNull(read("People/Global/" + me));
    }

    @Test
    public void chatLimitRefusesANewSearch() throws Exception {
        // MdVersion must change too, or the new MaxEverything is not reread.
        write("Apps/RandomChat/MetaData/MaxEverything", 1L);
        write("Apps/RandomChat/MetaData/MdVersion", 2L);
        android.app.Activity home = signInAnonymously("Ann");
        me = UserInfo.userId;
        // One open chat already reaches the limit of 1.
        write("Users/" + me + "/Chats/c1", map("Created", 1L, "UserId", OTHER, "IsChatting", "Y"));

        click(home, R.id.F_C_MNP);
        assertEquals("You can have only 1 chats. Please remove the chats which aren't of your interest anymore to connect to new people.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Writing null deletes the chat and frees the slot.
        write("Users/" + me + "/Chats/c1", null);
        click(home, R.id.F_C_MNP);
        assertEquals(MeetNewPeople.class.getName(), nextStarted().getComponent().getClassName());
    }

    private MeetNewPeople openFromChatsTab() throws Exception {
        android.app.Activity home = signInAnonymously("Ann");
        me = UserInfo.userId;
        click(home, R.id.F_C_MNP);
        return follow(MeetNewPeople.class);
    }

    /** Starts searching until the app picks the role wanted (its choice is random): "wait" or "search". */
    private void startAs(MeetNewPeople mnp, String role) throws Exception {
        for (int attempt = 0; attempt < 40; attempt++) {
            click(mnp, R.id.mnp_start_searching);
            String got = "search";
            for (int i = 0; i < 30; i++) {
                Thread.sleep(5);
                if (read("People/Global/" + me) != null) got = "wait";
                if (got.equals("wait") || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) break;
            }
            if (got.equals(role)) return;
            // Stops before the next try so each start begins with no entry left behind.
            click(mnp, R.id.mnp_stop_searching);
            Thread.sleep(20);
            idle();
        }
        fail("the app never chose to " + role);
    }

    private void assertOpensChatWith(Intent chat, String user) {
        assertEquals(Messaging.class.getName(), chat.getComponent().getClassName());
        assertEquals(user, chat.getStringExtra("USER_ID"));
        assertEquals("false", chat.getStringExtra("IS_GROUP"));
        assertEquals("MNP", chat.getStringExtra("ACTIVITY"));
        assertNotNull(chat.getStringExtra("CHAT_ID"));
    }

    private void assertChatEntry(String cid, String user) {
        Map<?, ?> entry = (Map<?, ?>) read("Users/" + me + "/Chats/" + cid);
        assertEquals(user, entry.get("UserId"));
        assertEquals("Y", entry.get("IsChatting"));
        assertTrue(entry.get("Created") instanceof Long);
    }

    private static Map<String, Object> waiting(long created) {
        return map("Created", created, "Gender", "F");
    }

    /**
     * Keys sit at even indexes and values at odd ones; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
