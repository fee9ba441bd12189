package com.drarero.randomchat.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Messaging in a group chat (opened from the Groups tab): messages with their senders' names, group info, adding members, leaving. */
@RunWith(RobolectricTestRunner.class)
public class MessagingGroupTest {

    private static final String BOB = "bob00BOBBYbob00bob00bob00bob";
    private static final String DAVE = "dave0DAVIDdave0dave0dave0dav";
    private static final String GROUP = "-hikersAAAAAAAA";
    private static final long HOUR = 3600000L;
    private Activity home;
    private String me;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        home = signInAnonymously("Ann1e");
        me = UserInfo.userId;
        write("Users/" + BOB + "/Name", "Bobby");
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** "Hikers", written as CreateGroup writes it: its admin first, then the other members. */
    private void group(long created, String... members) {
        write("Groups/" + GROUP + "/GroupMetaData", map("Created", created, "GroupName", "Hikers"));
        for (int i = 0; i < members.length; i++) {
            write("Groups/" + GROUP + "/Participants/" + members[i] + "/Status", i == 0 ? "a" : "p");
            write("Users/" + members[i] + "/Groups/" + GROUP, map("Created", created, "InGroup", "Y"));
        }
    }

    private Messaging openFromGroupsTab() throws Exception {
        ((RecyclerView) home.findViewById(R.id.F_G_RV)).getChildAt(0).findViewById(R.id.L_SC_LAYOUT).performClick();
        return follow(Messaging.class);
    }

    /**
     * The popup is not really shown, so its click listener is called directly with the chosen
     * item.
     */
    private static void menu(Messaging chat, int item) {
        click(chat, R.id.A_M_OM);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    private GroupInfo openGroupInfo() throws Exception {
        menu(openFromGroupsTab(), R.id.M_G_OM_GROUP_INFO);
        return follow(GroupInfo.class);
    }

    /**
     * The right button confirms leaving and the left one cancels, as the tests below show.
     */
    private static void exitGroup(Messaging chat, int button) {
        menu(chat, R.id.M_G_OM_EXIT_GROUP);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        idle();
    }

    /**
     * Searches only laid-out rows by their shown name and fails with that name when none matches.
     */
    private static View member(Activity screen, int list, String name) {
        RecyclerView rows = screen.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.L_SP_NAME)).getText().toString().equals(name))
                return rows.getChildAt(i);
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void groupChatShowsTheMembersMessagesWithTheSendersNames() throws Exception {
        group(System.currentTimeMillis(), me, BOB);
        ((RecyclerView) home.findViewById(R.id.F_G_RV)).getChildAt(0).findViewById(R.id.L_SC_LAYOUT).performClick();
        Intent intent = nextStarted();
        assertEquals(GROUP, intent.getStringExtra("CHAT_ID"));
        // Group chats pass "group" as USER_ID instead of a person's id.
        assertEquals("group", intent.getStringExtra("USER_ID"));
        assertEquals("true", intent.getStringExtra("IS_GROUP"));
        assertEquals("GROUPS", intent.getStringExtra("ACTIVITY"));
        Messaging chat = launch(Messaging.class, intent);

        // From carries characters 5 to 9 of the sender's id; the chat is expected to show the
        // sender's Name "Bobby" for it.
        write("Groups/" + GROUP + "/Messages/-m0", map("From", BOB.substring(5, 10), "Message", "hi all", "Timestamp", System.currentTimeMillis(), "Type", "t"));
        type(chat, R.id.A_M_MESSAGE, "hello");
        click(chat, R.id.A_M_SEND_OR_MICROPHONE);

        // MetaData/LastMessage holds the key of the latest message, which here is the user's own.
        Map<?, ?> mine = (Map<?, ?>) read("Groups/" + GROUP + "/Messages/" + read("Groups/" + GROUP + "/MetaData/LastMessage"));
        assertEquals(me.substring(5, 10), mine.get("From"));
        assertEquals("hello", mine.get("Message"));
        String shown = texts(chat);
        assertTrue(shown, shown.startsWith("Hikers\n"));
        assertTrue(shown, shown.contains("Bobby\nhi all\n"));
        assertTrue(shown, shown.contains("\nhello\n"));
    }

    @Test
    public void exitGroupRemovesTheUsersParticipantAndGroupEntries() throws Exception {
        group(System.currentTimeMillis(), me, BOB);
        Messaging chat = openFromGroupsTab();
        exitGroup(chat, R.id.D_TEMPLATE_1000_BUTTON_RIGHT);
        assertNull(read("Groups/" + GROUP + "/Participants/" + me));
        assertNull(read("Users/" + me + "/Groups/" + GROUP));
        assertEquals("p", read("Groups/" + GROUP + "/Participants/" + BOB + "/Status"));
        assertTrue(chat.isFinishing());
        // After leaving, the group must also disappear from Home's Groups tab.
        assertFalse(texts(home).contains("Hikers"));
    }

    @Test
    public void cancelledOrOfflineExitKeepsTheUserInTheGroup() throws Exception {
        group(System.currentTimeMillis(), me, BOB);
        Messaging chat = openFromGroupsTab();
        exitGroup(chat, R.id.D_TEMPLATE_1000_BUTTON_LEFT);
        assertFalse(chat.isFinishing());

        shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        exitGroup(chat, R.id.D_TEMPLATE_1000_BUTTON_RIGHT);
        assertEquals("Poor or no internet connection", ShadowToast.getTextOfLatestToast());
        // Offline, both the participant entry and the user's group entry stay as written.
        assertEquals("a", read("Groups/" + GROUP + "/Participants/" + me + "/Status"));
        assertEquals("Y", read("Users/" + me + "/Groups/" + GROUP + "/InGroup"));
    }
    @Test
    public void groupInfoListsTheMembersWithTheAdminMarked() throws Exception {
        group(System.currentTimeMillis(), me, BOB);
        GroupInfo info = openGroupInfo();
        assertEquals("Hikers", ((TextView) info.findViewById(R.id.A_GI_GROUP_NAME)).getText().toString());
        assertEquals("2", ((TextView) info.findViewById(R.id.A_GI_GROUP_MEMBERS_NUMBER)).getText().toString());
        // The user signed in as "Ann1e" but is expected shown as "Ann*e"; L_SP_LABEL marks the
        // admin.
        assertTrue(member(info, R.id.A_GI_GROUP_MEMBERS_RV, "Ann*e").findViewById(R.id.L_SP_LABEL).isShown());
        assertFalse(member(info, R.id.A_GI_GROUP_MEMBERS_RV, "Bobby").findViewById(R.id.L_SP_LABEL).isShown());
    }

    @Test
    public void theAdminAddsAMemberThroughPeople() throws Exception {
        // Bob is a chat partner and Dave a friend, so both appear in People as candidates.
        write("Users/" + me + "/Chats/chatBob0000000", map("Created", 2000L, "UserId", BOB, "IsChatting", "Y"));
        write("Users/" + me + "/Friends/" + DAVE, map("ChatId", "chatDave000000", "Created", 1000L, "IsChatting", "Y", "IsFriend", "Y"));
        group(System.currentTimeMillis(), me, BOB);
        GroupInfo info = openGroupInfo();
        assertTrue(info.findViewById(R.id.A_GI_ADD_NEW_MEMBER).isShown());
        click(info, R.id.A_GI_ADD_NEW_MEMBER);
        People people = follow(People.class);
        // Bob is already a member, so his row shows L_SP_INFO and tapping him adds nothing.
        assertTrue(member(people, R.id.A_PE_ALL_PEOPLE_RV, "BOBBY").findViewById(R.id.L_SP_INFO).isShown());
        assertFalse(member(people, R.id.A_PE_ALL_PEOPLE_RV, "DAVID").findViewById(R.id.L_SP_INFO).isShown());
        member(people, R.id.A_PE_ALL_PEOPLE_RV, "BOBBY").performClick();
        member(people, R.id.A_PE_ALL_PEOPLE_RV, "DAVID").performClick();
        idle();
        click(people, R.id.A_PE_NEXT);

        assertEquals("p", read("Groups/" + GROUP + "/Participants/" + DAVE + "/Status"));
        assertEquals("Y", read("Users/" + DAVE + "/Groups/" + GROUP + "/InGroup"));
        assertTrue(read("Users/" + DAVE + "/Groups/" + GROUP + "/Created") instanceof Long);
        // Three participants: the user, Bob and Dave. Bob's tap did not add him again.
        assertEquals(3, ((Map<?, ?>) read("Groups/" + GROUP + "/Participants")).size());
        assertTrue(people.isFinishing());
        // Adding members closes both People and GroupInfo.
        assertTrue(info.isFinishing());
    }

    @Test
    public void aMemberWhoIsNotAdminCannotAddMembers() throws Exception {
        // Bob is listed first, so he is the admin and the user is a plain member.
        group(System.currentTimeMillis(), BOB, me);
        assertEquals(View.GONE, openGroupInfo().findViewById(R.id.A_GI_ADD_NEW_MEMBER).getVisibility());
    }

    @Test
    public void noMembersAreAddedToAnExpiredGroup() throws Exception {
        // A group created seven hours ago counts as expired and hides the add button.
        group(System.currentTimeMillis() - 7 * HOUR, me, BOB);
        assertEquals(View.GONE, openGroupInfo().findViewById(R.id.A_GI_ADD_NEW_MEMBER).getVisibility());
    }

    @Test
    public void aFullGroupTakesNoMoreMembers() throws Exception {
        // Five members reach the limit named in the toast below.
        group(System.currentTimeMillis(), me, BOB, DAVE, "eve00EVELYeve00eve00eve00eve", "fred0FREDDfred0fred0fred0fre");
        GroupInfo info = openGroupInfo();
        click(info, R.id.A_GI_ADD_NEW_MEMBER);
        assertEquals("You can have only 5 members in a group.", ShadowToast.getTextOfLatestToast());
        // At the limit, People must not be started.
        assertNull(nextStarted());
    }
}
