package com.drarero.randomchat.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.temp.ChatsList;
import com.drarero.randomchat.temp.FriendsList;
import com.drarero.randomchat.temp.GroupMembersList;
import com.drarero.randomchat.temp.GroupsList;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Messaging in a group chat: messages with their senders' names, and leaving the group. */
@RunWith(RobolectricTestRunner.class)
public class MessagingGroupTest {

    private static final String BOB = "bob00BOBBYbob00bob00bob00bob";
    private static final String GROUP = "-hikersAAAAAAAA";
    private Activity home;
    private String me;

    /** The user and Bob in the group "Hikers" that the user created, written as CreateGroup writes it. */
    @Before
    public void setUp() throws Exception {
        FirebaseAuth.getInstance().signOut();
        resetDatabase();
        AppInfo.friends_set = AppInfo.groups_set = AppInfo.chats_set = 0;
        UserInfo.groups = 0;
        for (Class<?> list : new Class<?>[]{FriendsList.class, ChatsList.class, GroupsList.class, GroupMembersList.class})
            for (Field f : list.getFields()) if (List.class.isAssignableFrom(f.getType())) ((List<?>) f.get(null)).clear();
        home = signInAnonymously("Ann1e");
        me = UserInfo.userId;
        write("Users/" + BOB + "/Name", "Bobby");
        long now = System.currentTimeMillis();
        write("Groups/" + GROUP + "/GroupMetaData", map("Created", now, "GroupName", "Hikers"));
        write("Groups/" + GROUP + "/Participants", map(me, map("Status", "a"), BOB, map("Status", "p")));
        write("Users/" + BOB + "/Groups/" + GROUP, map("Created", now, "InGroup", "Y"));
        write("Users/" + me + "/Groups/" + GROUP, map("Created", now, "InGroup", "Y"));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private Messaging openFromGroupsTab() throws Exception {
        ((RecyclerView) home.findViewById(R.id.F_G_RV)).getChildAt(0).findViewById(R.id.L_SC_LAYOUT).performClick();
        return follow(Messaging.class);
    }

    private static void exitGroup(Messaging chat, int button) {
        click(chat, R.id.A_M_OM);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.M_G_OM_EXIT_GROUP));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        idle();
    }

    @Test
    public void groupChatShowsTheMembersMessagesWithTheSendersNames() throws Exception {
        ((RecyclerView) home.findViewById(R.id.F_G_RV)).getChildAt(0).findViewById(R.id.L_SC_LAYOUT).performClick();
        Intent intent = nextStarted();
        assertEquals(GROUP, intent.getStringExtra("CHAT_ID"));
        assertEquals("group", intent.getStringExtra("USER_ID"));
        assertEquals("true", intent.getStringExtra("IS_GROUP"));
        assertEquals("GROUPS", intent.getStringExtra("ACTIVITY"));
        Messaging chat = launch(Messaging.class, intent);

        write("Groups/" + GROUP + "/Messages/-m0", map("From", BOB.substring(5, 10), "Message", "hi all", "Timestamp", System.currentTimeMillis(), "Type", "t"));
        type(chat, R.id.A_M_MESSAGE, "hello");
        click(chat, R.id.A_M_SEND_OR_MICROPHONE);

        Map<?, ?> messages = (Map<?, ?>) read("Groups/" + GROUP + "/Messages");
        assertEquals(2, messages.size());
        Object mine = read("Groups/" + GROUP + "/MetaData/LastMessage");
        assertEquals(map("From", me.substring(5, 10), "Message", "hello", "Type", "t", "Timestamp", ((Map<?, ?>) messages.get(mine)).get("Timestamp")), messages.get(mine));
        String shown = texts(chat);
        assertTrue(shown, shown.startsWith("Hikers\n"));
        assertTrue(shown, shown.contains("Bobby\nhi all\n"));
        assertTrue(shown, shown.contains("\nhello\n"));
    }

    @Test
    public void exitGroupRemovesTheUsersParticipantAndGroupEntries() throws Exception {
        Messaging chat = openFromGroupsTab();
        exitGroup(chat, R.id.D_TEMPLATE_1000_BUTTON_RIGHT);
        assertNull(read("Groups/" + GROUP + "/Participants/" + me));
        assertNull(read("Users/" + me + "/Groups/" + GROUP));
        assertEquals("p", read("Groups/" + GROUP + "/Participants/" + BOB + "/Status"));
        assertTrue(chat.isFinishing());
        assertFalse(texts(home).contains("Hikers"));
    }

    @Test
    public void cancelledOrOfflineExitKeepsTheUserInTheGroup() throws Exception {
        Messaging chat = openFromGroupsTab();
        exitGroup(chat, R.id.D_TEMPLATE_1000_BUTTON_LEFT);
        assertFalse(chat.isFinishing());

        shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        exitGroup(chat, R.id.D_TEMPLATE_1000_BUTTON_RIGHT);
        assertEquals("Poor or no internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("a", read("Groups/" + GROUP + "/Participants/" + me + "/Status"));
        assertEquals("Y", read("Users/" + me + "/Groups/" + GROUP + "/InGroup"));
    }
}
