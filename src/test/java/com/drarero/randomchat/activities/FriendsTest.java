package com.drarero.randomchat.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.user.UserInfo;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests for the Friends screen, reached from Home's A_H_S button or from the drawer,
 * reading friends from Users/<me>/Friends.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Characters 5 to 9 of each id (BOBBY, CARLY) are what the list is expected to show, not the
     * stored Name "Bobby".
     */
    private static final String BOB = "bob00BOBBYbob00bob00bob00bob";
    private static final String CARL = "carl0CARLYcarl0carl0carl0car";
    private Activity home;
    private String me;

    /** A fresh user on Home with two friends as Messaging writes them: Bob, and Carl (older) who removed the user. */
    @Before
    public void setUp() throws Exception {
        freshInstall();
        home = signInAnonymously("Ann1e");
        me = UserInfo.userId;
        write("Users/" + BOB + "/Name", "Bobby");
        // Carl is written first and has the older Created (1000 vs 2000), yet is expected second,
        // so rows follow Created, newest first, not write order.
        write("Users/" + me + "/Friends/" + CARL, friend("chatCarl000000", 1000L, "Y", null));
        write("Users/" + me + "/Friends/" + BOB, friend("chatBob0000000", 2000L, "Y", "Y"));
    }

    private static Map<String, Object> friend(String chatId, long created, String isChatting, String isFriend) {
        Map<String, Object> map = new HashMap<>();
        map.put("ChatId", chatId);
        map.put("Created", created);
        map.put("IsChatting", isChatting);
        // An absent IsFriend marks a friend who removed the user; such a row is expected to show
        // "Removed you as a friend".
        if (isFriend != null) map.put("IsFriend", isFriend);
        return map;
    }

    private static View row(Activity friends, int i, int id) {
        // getChildAt counts laid-out rows, which matches adapter positions here only because both
        // rows fit on screen.
        return ((RecyclerView) friends.findViewById(R.id.A_F_RV)).getChildAt(i).findViewById(id);
    }

    private Friends openFromDrawer() throws Exception {
        ((NavigationView) home.findViewById(R.id.A_H_NV)).getHeaderView(0).findViewById(R.id.H_ND_FRIENDS_LAYOUT).performClick();
        return follow(Friends.class);
    }

    @Test
    public void friendsButtonListsFriendsAndATapOpensTheFriendsChat() throws Exception {
        click(home, R.id.A_H_S);
        Friends friends = follow(Friends.class);
        assertEquals("BOBBY\nCARLY\nRemoved you as a friend\n", texts(friends));

        row(friends, 0, R.id.L_SF_LAYOUT).performClick();
        Intent chat = nextStarted();
        assertEquals(Messaging.class.getName(), chat.getComponent().getClassName());
        assertEquals("chatBob0000000", chat.getStringExtra("CHAT_ID"));
        assertEquals(BOB, chat.getStringExtra("USER_ID"));
        assertEquals("false", chat.getStringExtra("IS_GROUP"));
        assertEquals("FRIENDS", chat.getStringExtra("ACTIVITY"));
        // Opening a friend's chat is expected to close Friends.
        assertTrue(friends.isFinishing());
        assertTrue(texts(launch(Messaging.class, chat)).contains("Bobby"));
    }

    @Test
    public void drawerItemOpensFriendsWhereTheRemoveIconDeletesAFriendWhoRemovedYou() throws Exception {
        Friends friends = openFromDrawer();
        // Bob is still a friend, so his row hides the remove icon; only Carl's row offers it.
        assertEquals(View.GONE, row(friends, 0, R.id.L_SF_REMOVE_FRIEND).getVisibility());
        row(friends, 1, R.id.L_SF_REMOVE_FRIEND).performClick();
        idle();
        assertNull(read("Users/" + me + "/Friends/" + CARL));
        assertEquals("BOBBY\n", texts(friends));
    }

    @Test
    public void aFriendWhoRemovedYouDoesNotOpenAndOfflineRemovalKeepsTheEntry() throws Exception {
        Friends friends = openFromDrawer();
        row(friends, 1, R.id.L_SF_LAYOUT).performClick();
        // Tapping a friend who removed the user must start nothing.
        assertNull(nextStarted());
        assertFalse(friends.isFinishing());

        // A null active network is how these tests simulate being offline.
        shadowOf((ConnectivityManager) friends.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(friends, 1, R.id.L_SF_REMOVE_FRIEND).performClick();
        idle();
        assertEquals("Poor or no internet connection", ShadowToast.getTextOfLatestToast());
        assertNotNull(read("Users/" + me + "/Friends/" + CARL));
    }

    @Test
    public void firstMessageInAFriendsClosedChatOpensItAgainForBoth() throws Exception {
        // "N" marks the friend chat as closed; sending a message should reopen it on both sides.
        write("Users/" + me + "/Friends/" + BOB + "/IsChatting", "N");
        click(home, R.id.A_H_S);
        row(follow(Friends.class), 0, R.id.L_SF_LAYOUT).performClick();
        Messaging chat = follow(Messaging.class);
        type(chat, R.id.A_M_MESSAGE, "hi again");
        click(chat, R.id.A_M_SEND_OR_MICROPHONE);

        Map<?, ?> mine = (Map<?, ?>) read("Users/" + me + "/Chats/chatBob0000000");
        assertEquals(BOB, mine.get("UserId"));
        assertEquals("Y", mine.get("IsChatting"));
        Map<?, ?> his = (Map<?, ?>) read("Users/" + BOB + "/Chats/chatBob0000000");
        assertEquals(me, his.get("UserId"));
        // The other user's entry is marked IsRecreated rather than IsChatting.
        assertEquals("Y", his.get("IsRecreated"));
        assertEquals("Y", read("Users/" + me + "/Friends/" + BOB + "/IsChatting"));
        assertEquals("Y", read("Users/" + BOB + "/Friends/" + me + "/IsChatting"));
    }
}
