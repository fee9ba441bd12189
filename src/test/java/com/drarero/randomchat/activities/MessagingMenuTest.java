package com.drarero.randomchat.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.temp.FriendsList;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Messaging, one to one: the chat's menu (friend requests, reports, leaving) and the other user leaving. */
@RunWith(RobolectricTestRunner.class)
public class MessagingMenuTest {

    private static int run;
    private String me, other, cid;

    @Before
    public void setUp() throws Exception {
        FirebaseAuth.getInstance().signOut();
        resetDatabase();
        // a fresh process has no friends yet; the chat and the other user are new in each test
        FriendsList.UserIdList.clear();
        FriendsList.ChatIdList.clear();
        FriendsList.TimestampList.clear();
        FriendsList.IsChattingList.clear();
        FriendsList.IsFriendList.clear();
        UserInfo.friends = 0;
        AppInfo.friends_set = 0;
        run++;
        other = "otherUserUidForMenu" + run + "xyz";
        cid = "ChatIdForMenu" + run;
        signInAnonymously("Bob");
        me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        write("Users/" + other + "/Name", "Amy");
        write("Users/" + other + "/Chats/" + cid, map("Created", 1700000000000L, "UserId", me, "IsChatting", "Y"));
        write("Users/" + me + "/Chats/" + cid, map("Created", 1700000000000L, "UserId", other, "IsChatting", "Y"));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Opens the chat as a tap on the Chats tab does. */
    private Messaging open() {
        Messaging messaging = launch(Messaging.class, new Intent(RuntimeEnvironment.getApplication(), Messaging.class)
                .putExtra("CHAT_ID", cid).putExtra("USER_ID", other).putExtra("IS_GROUP", "false").putExtra("ACTIVITY", "CHATS"));
        while (shadowOf(messaging).getNextStartedActivityForResult() != null) ; // forget the screens started before
        return messaging;
    }

    /** Opens the chat's menu and taps the item. */
    private static void menu(Messaging messaging, int item) {
        click(messaging, R.id.A_M_OM);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup.getMenu().findItem(item));
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** Taps a view of the dialog shown last. */
    private static Dialog tap(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static View row(Messaging messaging, int position) {
        RecyclerView list = messaging.findViewById(R.id.A_M_RECYCLER_VIEW);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String requestTo(String userId) {
        return "Chats/" + cid + "/FriendRequests/" + userId + "/Requested";
    }

    /** What the other user's app writes when it accepts my request. */
    private void otherAccepts() {
        Map<String, Object> friend = map("ChatId", cid, "Created", 1700000001000L, "IsFriend", "Y", "IsChatting", "Y");
        write("Users/" + other + "/Friends/" + me, friend);
        write("Users/" + me + "/Friends/" + other, friend);
        write(requestTo(other), "accepted");
    }

    @Test
    public void sentFriendRequestAcceptedMakesAFriend() {
        Messaging messaging = open();
        menu(messaging, R.id.M_C_OM_SEND_FRIEND_REQUEST);
        assertEquals("true", read(requestTo(other)));
        assertEquals("Sent friend request", ShadowToast.getTextOfLatestToast());

        otherAccepts();
        assertEquals("You made a new friend.", ShadowToast.getTextOfLatestToast());
        menu(messaging, R.id.M_F_OM_REMOVE_FRIEND); // the friend's menu now
    }

    @Test
    public void acceptingAReceivedRequestWritesBothFriends() {
        Messaging messaging = open();
        write(requestTo(me), "true");
        assertEquals("Friend Request", text(ShadowDialog.getLatestDialog(), R.id.D_TEMPLATE_1000_TITLE));
        tap(R.id.D_TEMPLATE_1000_BUTTON_RIGHT);

        for (String[] pair : new String[][]{{me, other}, {other, me}}) {
            Map<?, ?> friend = (Map<?, ?>) read("Users/" + pair[0] + "/Friends/" + pair[1]);
            assertEquals(cid, friend.get("ChatId"));
            assertEquals("Y", friend.get("IsFriend"));
            assertEquals("Y", friend.get("IsChatting"));
            assertTrue(friend.get("Created") instanceof Long);
        }
        assertEquals("accepted", read(requestTo(me)));
        assertEquals("Friend added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectionsEitherWay() {
        Messaging messaging = open();
        write(requestTo(me), "true");
        tap(R.id.D_TEMPLATE_1000_BUTTON_LEFT);
        assertEquals("rejected", read(requestTo(me)));
        assertNull(read("Users/" + me + "/Friends"));

        menu(messaging, R.id.M_C_OM_SEND_FRIEND_REQUEST);
        write(requestTo(other), "rejected");
        assertEquals("Your request got rejected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void atTheFriendLimitRequestsAreRefusedBothWays() {
        for (int i = 0; i < 10; i++)
            write("Users/" + me + "/Friends/friendUid0000" + i, map("ChatId", "friendChat" + i, "Created", 1600000000000L + i, "IsFriend", "Y", "IsChatting", "Y"));
        Messaging messaging = open();
        menu(messaging, R.id.M_C_OM_SEND_FRIEND_REQUEST);
        assertEquals("You can only have 10 friends", ShadowToast.getTextOfLatestToast());
        assertNull(read(requestTo(other)));

        write(requestTo(me), "true");
        assertEquals("rejected", read(requestTo(me)));
        assertEquals("You can only have 10 friends", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportUserNeedsAReasonAndWritesIt() {
        Messaging messaging = open();
        menu(messaging, R.id.M_C_OM_REPORT_USER);
        tap(R.id.D_T_1001_BUTTON_RIGHT);
        assertEquals("Mention your reason to report this user.", ShadowToast.getTextOfLatestToast());
        assertNull(read("ReportUsers/" + other));

        type(ShadowDialog.getLatestDialog(), "  rude words ");
        assertFalse(tap(R.id.D_T_1001_BUTTON_RIGHT).isShowing());
        Map<?, ?> report = (Map<?, ?>) read("ReportUsers/" + other + "/" + me);
        assertEquals("99", report.get("Code"));
        assertEquals("rude words", report.get("Data"));
        assertTrue(report.get("Timestamp") instanceof Long);
        assertEquals("Thanks for reporting and keeping the community safe for all.", ShadowToast.getTextOfLatestToast());
    }

    private static void type(Dialog dialog, String text) {
        ((TextView) dialog.findViewById(R.id.D_T_1001_DIRECT_INPUT)).setText(text);
    }

    @Test
    public void longPressReportsAReceivedMessageButNotMyOwn() {
        Messaging messaging = open();
        write("Chats/" + cid + "/Messages/-M1", map("From", other.substring(5, 10), "Message", "buy my stuff", "Timestamp", 1700000002000L, "Type", "t"));
        write("Chats/" + cid + "/Messages/-M2", map("From", me.substring(5, 10), "Message", "no thanks", "Timestamp", 1700000003000L, "Type", "t"));

        Dialog before = ShadowDialog.getLatestDialog();
        row(messaging, 1).findViewById(R.id.L_SM_ROOT_LAYOUT).performLongClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        row(messaging, 0).findViewById(R.id.L_SM_ROOT_LAYOUT).performLongClick();
        assertEquals("buy my stuff", text(ShadowDialog.getLatestDialog(), R.id.D_T_1002_MTR));
        tap(R.id.D_T_1002_BUTTON_RIGHT);
        Map<?, ?> report = (Map<?, ?>) read("ReportUsers/" + other + "/" + me);
        assertEquals("00", report.get("Code"));
        assertEquals("c~t~buy my stuff", report.get("Data"));
    }

    @Test
    public void leavingRemovesTheChatForBothAndCloses() {
        Messaging messaging = open();
        menu(messaging, R.id.M_C_OM_LEAVE);
        tap(R.id.D_TEMPLATE_1000_BUTTON_RIGHT);
        assertNull(read("Users/" + me + "/Chats/" + cid));
        assertNull(read("Users/" + other + "/Chats/" + cid + "/IsChatting"));
        assertEquals(me, read("Users/" + other + "/Chats/" + cid + "/UserId"));
        assertTrue(messaging.isFinishing());
    }

    @Test
    public void leavingOfflineKeepsTheChat() {
        Messaging messaging = open();
        ConnectivityManager connectivity = (ConnectivityManager) messaging.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu(messaging, R.id.M_C_OM_LEAVE);
        tap(R.id.D_TEMPLATE_1000_BUTTON_RIGHT);
        assertEquals("Poor or no internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", read("Users/" + me + "/Chats/" + cid + "/IsChatting"));
        assertEquals("Y", read("Users/" + other + "/Chats/" + cid + "/IsChatting"));
    }

    @Test
    public void whenTheOtherUserLeavesNothingMoreCanBeSent() {
        Messaging messaging = open();
        write("Users/" + me + "/Chats/" + cid + "/IsChatting", null); // what the other user's Leave removes
        assertEquals("User Disconnected", ((TextView) row(messaging, 0).findViewById(R.id.L_SM_AIL_TITLE)).getText().toString());
        assertFalse(messaging.findViewById(R.id.A_M_MESSAGE).isEnabled());

        click(messaging, R.id.A_M_OPEN_GALLERY);
        assertNull(shadowOf(messaging).getNextStartedActivityForResult());
        View mic = messaging.findViewById(R.id.A_M_SEND_OR_MICROPHONE);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        assertFalse(messaging.findViewById(R.id.A_M_VOICE_MESSAGE_RECORDING_LAYOUT).isShown());
        menu(messaging, R.id.M_C_OM_SEND_FRIEND_REQUEST);
        assertNull(read(requestTo(other)));
    }
}
