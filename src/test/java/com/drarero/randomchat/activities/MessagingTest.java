package com.drarero.randomchat.activities;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.temp.MessagesList;
import com.drarero.randomchat.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Characters 5 to 9 of this uid are "bobby", the same as the From of fromBob, so Bob's
     * messages show as received.
     */
    private static final String BOB = "aaaaabobby0000000000000000xx";
    private Activity home;
    private ActivityController<Messaging> controller;
    private String me;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        home = signInAnonymously("Ann");
        me = UserInfo.userId;
        write("Users/" + BOB + "/Name", "Bob");
        // Only my side of the chat is written. It is row 0 of the Chats tab.
        write("Users/" + me + "/Chats/c1", map("Created", 1L, "UserId", BOB, "IsChatting", "Y"));
    }

    @Test
    public void sendingATextWritesTheMessageAndTheChatMetaData() throws Exception {
        Messaging chat = openChat();
        type(chat, R.id.A_M_MESSAGE, "hi bob");
        // Typing marks me "T" in the chat's Status, and sending clears it.
        assertEquals("T", read("Chats/c1/Status/" + me));
        click(chat, R.id.A_M_SEND_OR_MICROPHONE);

        Map<?, ?> messages = (Map<?, ?>) read("Chats/c1/Messages");
        assertEquals(1, messages.size());
        String key = (String) messages.keySet().iterator().next();
        Map<?, ?> sent = (Map<?, ?>) messages.get(key);
        assertEquals(me.substring(5, 10), sent.get("From"));
        assertEquals("hi bob", sent.get("Message"));
        assertEquals("t", sent.get("Type"));
        assertTrue(sent.get("Timestamp") instanceof Long);
        Map<?, ?> meta = (Map<?, ?>) read("Chats/c1/MetaData");
        assertEquals(key, meta.get("LastMessage"));
        assertEquals("Y", meta.get("HasMessages"));
        assertTrue(meta.get("Created") instanceof Long);

        assertEquals("", ((TextView) chat.findViewById(R.id.A_M_MESSAGE)).getText().toString());
        assertNull(read("Chats/c1/Status/" + me));
        assertEquals("[sent:hi bob]", messages(chat).toString());
        Map<?, ?> notifications = (Map<?, ?>) read("Notifications/Chat/" + BOB);
        // One notification per message is written under Bob's uid, with my name and the text.
        assertEquals(map("SenderName", "Ann", "Message", "hi bob"), notifications.values().iterator().next());
    }

    @Test
    public void aMessageFromTheOtherUserAppearsAndComesBackOnceWhenTheChatReopens() throws Exception {
        Messaging chat = openChat();
        bobSendsTwoMessages();
        assertEquals("[received:hey ann, received:how are you?]", messages(chat).toString());
        leave();

        chat = openChat();
        write("Chats/c1/Messages/-k2", fromBob("still there?"));
        // Waits up to 50 times 10 ms for the third message. The first two must still appear once
        // each, not twice.
        for (int i = 0; i < 50 && messages(chat).size() < 3; i++) Thread.sleep(10);
        assertEquals("[received:hey ann, received:how are you?, received:still there?]", messages(chat).toString());
    }

    @Test
    public void storedHistoryJoinsTheShownMessagesOnTheMainThread() throws Exception {
        Messaging chat = openChat();
        bobSendsTwoMessages();
        leave();

        List<Runnable> loaders = new ArrayList<>();
        // The AsyncTask's runnable is captured instead of run, so the history load can run on
        // another thread.
        ShadowPausedAsyncTask.overrideExecutor(loaders::add);
        chat = openChat();
        // The first captured task is the history load. If opening starts none, get(0) throws.
        Thread loader = new Thread(loaders.get(0));
        loader.start();
        loader.join();
        assertEquals("[-k1]", MessagesList.KeyList.toString()); // only what the listener fetched on the main thread
        assertEquals("[received:hey ann, received:how are you?]", messages(chat).toString());
    }

    @Test
    public void aRunOfSevenDigitsIsMaskedWarnedAboutAndSelfReported() throws Exception {
        Messaging chat = openChat();
        type(chat, R.id.A_M_MESSAGE, "room 123456");
        click(chat, R.id.A_M_SEND_OR_MICROPHONE);
        // Six digits are left alone: no warning and no self-report.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(read("SelfReport/" + me));

        type(chat, R.id.A_M_MESSAGE, "call 1234567 now");
        click(chat, R.id.A_M_SEND_OR_MICROPHONE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView warning = ShadowDialog.getLatestDialog().findViewById(R.id.D_T_1003_DISPLAY_DATA);
        assertTrue(warning.getText().toString().contains("share contact information"));
        Map<?, ?> reports = (Map<?, ?>) read("SelfReport/" + me);
        assertEquals(1, reports.size());
        String key = (String) reports.keySet().iterator().next();
        assertEquals("call 1234567 now", ((Map<?, ?>) reports.get(key)).get("Message"));
        // The seven digits become nine asterisks. The self-report shares its key with the message.
        assertEquals("call ********* now", read("Chats/c1/Messages/" + key + "/Message"));
        assertEquals("[sent:room 123456, sent:call ********* now]", messages(chat).toString());
    }

    @Test
    public void theHeaderShowsTheOtherUsersPresence() throws Exception {
        Messaging chat = openChat();
        TextView status = chat.findViewById(R.id.A_M_LAST_SEEN);
        // The presence line stays hidden until Bob has a LastSeen value.
        assertEquals(View.GONE, status.getVisibility());

        write("Users/" + BOB + "/LastSeen", "o");
        assertEquals("Online", status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        write("Chats/c1/Status/" + BOB, "T");
        assertEquals("typing...", status.getText().toString());
        write("Chats/c1/Status/" + BOB, null);
        assertEquals("Online", status.getText().toString());

        // A timestamp 5 × 60000 ms old is shown as minutes.
        write("Users/" + BOB + "/LastSeen", System.currentTimeMillis() - 5 * 60000);
        assertEquals("Last seen 5 minutes ago", status.getText().toString());
        write("Users/" + BOB + "/LastSeen", null);
        assertEquals(View.GONE, status.getVisibility());
    }

    /** Taps the chat's row in the Chats tab. */
    private Messaging openChat() throws Exception {
        RecyclerView rv = layOut(home.findViewById(R.id.F_C_RV));
        // Opening from the Chats tab gives Messaging the extras that tab builds.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.L_SC_LAYOUT).performClick();
        controller = Robolectric.buildActivity(Messaging.class, nextStarted()).setup();
        idle();
        return controller.get();
    }

    /** Leaves the chat with its back button, as far as its destruction. */
    private void leave() {
        click(controller.get(), R.id.A_M_BACK);
        assertTrue(controller.get().isFinishing());
        // Driving the activity to destroy before the chat reopens lets the reopen check that
        // nothing is shown twice.
        controller.pause().stop().destroy();
        idle();
    }

    /** The bubbles shown, as sent:text or received:text. */
    private static List<String> messages(Messaging chat) {
        RecyclerView rv = layOut(chat.findViewById(R.id.A_M_RECYCLER_VIEW));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // Sent and received rows share one layout, and the visible part tells which one a row
            // is.
            boolean sent = row.findViewById(R.id.L_SM_TEXT_MESSAGE_SENT_LAYOUT).getVisibility() == View.VISIBLE;
            TextView text = row.findViewById(sent ? R.id.L_SM_TEXT_SENT_MESSAGE : R.id.L_SM_TEXT_RECEIVED_MESSAGE);
            out.add((sent ? "sent:" : "received:") + text.getText());
        }
        return out;
    }

    private static RecyclerView layOut(RecyclerView rv) {
        idle();
        // The height of 5000 lays out every row. findViewHolderForAdapterPosition returns null for
        // a row not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    /** Bob's two messages and the chat's metadata, as his app writes them. */
    private static void bobSendsTwoMessages() {
        write("Chats/c1/Messages/-k0", fromBob("hey ann"));
        write("Chats/c1/Messages/-k1", fromBob("how are you?"));
        // LastMessage names the newer of the two keys.
        write("Chats/c1/MetaData", map("LastMessage", "-k1", "HasMessages", "Y", "Created", 1700000000000L));
    }

    private static Map<String, Object> fromBob(String text) {
        return map("From", "bobby", "Message", text, "Timestamp", 1700000000000L, "Type", "t");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
