package com.drarero.randomchat.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.activities.Home;
import com.drarero.randomchat.activities.Messaging;
import com.drarero.randomchat.activities.SplashScreen;
import com.drarero.randomchat.rwd.InternalStorageFile;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    /**
     * Characters 5 to 9 of an id ("bobby" here) are what a row shows as the name until the real
     * name has been loaded by opening the chat.
     */
    private static final String BOB = "aaaaabobby0000000000000000xx";
    /**
     * A fixed send time, so the expected row time can be formatted from the same instant.
     */
    private static final long SENT = 1700000000000L;
    private ActivityController<Home> home;
    private String me;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        SplashScreen splash = launch(SplashScreen.class);
        click(splash, R.id.A_SS_ACCEPT_TERMS_BUTTON);
        type(splash, R.id.A_SS_USER_NAME, "Ann");
        click(splash, R.id.A_SS_ANONYMOUS_SIGN_IN_BUTTON);
        // Home is built from the intent the splash screen started, so it gets the same extras as
        // in the app.
        home = Robolectric.buildActivity(Home.class, nextStarted()).setup();
        idle();
        // Read after sign-in, which is when the user id is set.
        me = UserInfo.userId;
        // Bob's name is needed for the Messaging title and for the row once the chat has been
        // opened.
        write("Users/" + BOB + "/Name", "Bob");
    }

    @Test
    public void listsAChatWithItsLastMessageAndATapOpensIt() throws Exception {
        // The message and its LastMessage pointer are in place before the chat entry that makes
        // the row appear.
        write("Chats/c1/Messages/k1", message("hello there"));
        write("Chats/c1/MetaData/LastMessage", "k1");
        write("Users/" + me + "/Chats/c1", chat(1L, BOB, "Y"));
        // Formats with the default zone and locale, as the row does, so the expectation holds in
        // any time zone.
        String time = new SimpleDateFormat("hh:mm a").format(new Date(SENT));
        assertEquals("[bobby|hello there|" + time + "|New]", rows().toString());

        // The click listener sits on the inner layout, not on the item view.
        row(0).performClick();
        Intent open = nextStarted();
        assertEquals(Messaging.class.getName(), open.getComponent().getClassName());
        assertEquals("c1", open.getStringExtra("CHAT_ID"));
        assertEquals(BOB, open.getStringExtra("USER_ID"));
        // IS_GROUP travels as the string "false", not as a boolean extra.
        assertEquals("false", open.getStringExtra("IS_GROUP"));
        assertEquals("CHATS", open.getStringExtra("ACTIVITY"));
        Messaging messaging = launch(Messaging.class, open);
        assertEquals("Bob", ((TextView) messaging.findViewById(R.id.A_M_NAME)).getText().toString());
        messaging.finish();

        // After the chat has been opened, the row shows the loaded name and the unread badge is
        // gone.
        backToHome();
        assertEquals("[Bob|hello there|" + time + "|]", rows().toString());
    }

    @Test
    public void rowsShowTheStateOfEachChatNewestCreatedFirst() {
        // Created 100, 300 and 200 put the rows in the order c2, c3, c1. "N" reads as
        // disconnected, and a chat without messages reads as "Connected".
        write("Users/" + me + "/Chats/c1", chat(100L, "aaaaaconne000000000000000000", "Y"));
        write("Users/" + me + "/Chats/c2", chat(300L, "aaaaagone0000000000000000000", "N"));
        // A last message of type "i" shows as "Photo" instead of its text.
        write("Chats/c3/Messages/k3", map("From", "other", "Message", "token", "Timestamp", SENT, "Type", "i"));
        write("Chats/c3/MetaData/LastMessage", "k3");
        write("Users/" + me + "/Chats/c3", chat(200L, "aaaaaphoto000000000000000000", "Y"));

        List<String> rows = rows();
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("gone0|User Disconnected|"));
        assertTrue(rows.get(1), rows.get(1).startsWith("photo|Photo|"));
        assertTrue(rows.get(2), rows.get(2).startsWith("conne|Connected|"));

        // A missing IsChatting flag counts the same as "N".
        write("Users/" + me + "/Chats/c1/IsChatting", null);
        assertTrue(rows().get(2).startsWith("conne|User Disconnected|"));
    }

    @Test
    public void aRemovedChatLosesItsRowAndItsLocalHistory() throws Exception {
        write("Users/" + me + "/Chats/c1", chat(1L, BOB, "Y"));
        row(0).performClick();
        // Opening the chat is what writes its six local history files.
        Messaging messaging = launch(Messaging.class, nextStarted());
        write("Chats/c1/Messages/k1", message("hello there"));
        messaging.finish();
        backToHome();
        String[] history = {"KeyList", "FromList", "MessageList", "TimestampList", "TypeList", "VoiceMessageLengthList"};
        for (String file : history) assertTrue(file, historyFile(file).exists());

        // Removing the user's chat entry removes the row, lowers UserInfo.chats and deletes the
        // history files.
        write("Users/" + me + "/Chats/c1", null);
        assertEquals(0, rows().size());
        assertEquals(0, UserInfo.chats);
        for (String file : history) assertFalse(file, historyFile(file).exists());
    }

    @Test
    public void aChatWithoutItsUserIsLeftOutAndTheOtherRowsStayRight() {
        // c1 has no UserId and would sort first (200 > 100). It must be skipped without leaving a
        // blank row at position 0.
        write("Users/" + me + "/Chats/c1", map("Created", 200L, "IsChatting", "Y"));
        write("Users/" + me + "/Chats/c2", chat(100L, BOB, "Y"));
        // With no message, the time column shows the chat's Created time.
        assertEquals("[bobby|Connected|" + new SimpleDateFormat("hh:mm a").format(new Date(100L)) + "|]", rows().toString());
    }

    @Test
    public void aRecycledRowShowsThePictureOfItsOwnUser() {
        String cat = "aaaaacathy0000000000000000xx";
        // Reflection reaches Picasso's private memory cache so pictures can be put in without any
        // network.
        Cache cache = ReflectionHelpers.getField(Picasso.get(), "cache");
        Bitmap[] pictures = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            String user = i == 0 ? BOB : cat;
            // The stored token becomes part of the picture URL that the row asks Picasso for.
            new InternalStorageFile().writeInFile("Users_" + user + "_ProfilePicUrl.txt", home.get(), "t" + i);
            pictures[i] = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            // Picasso's memory-cache key is the request URI followed by a newline, so this entry
            // is found at once when the row loads.
            cache.set(AppInfo.getBaseStorageUrl() + "UsersProfilePicture%2F" + user + ".jpg?alt=media&token=t" + i + "\n", pictures[i]);
            // Created 2 for Bob and 1 for the other user put Bob at position 0.
            write("Users/" + me + "/Chats/c" + i, chat(2L - i, user, "Y"));
        }
        // Binding position 0 into the holder of position 1 acts like a recycled row. That view
        // must end up with Bob's bitmap, not the one it showed before.
        RecyclerView.ViewHolder second = list().findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) list().getAdapter()).onBindViewHolder(second, 0);
        assertSame(pictures[0], ((BitmapDrawable) ((android.widget.ImageView) second.itemView.findViewById(R.id.L_SC_PROFILE_PIC)).getDrawable()).getBitmap());
    }

    private java.io.File historyFile(String name) {
        return home.get().getFileStreamPath("ChatsHistory_c1_" + name + ".txt");
    }

    private void backToHome() {
        // Takes Home through the steps of coming back from another activity, then runs the posted
        // work.
        home.pause().stop().restart().start().resume();
        idle();
    }

    private RecyclerView list() {
        RecyclerView rv = home.get().findViewById(R.id.F_C_RV);
        // Without a measure and layout pass the list has no view holders; 1920 px is tall enough
        // for every row used here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.L_SC_LAYOUT);
    }

    /** Each row: name|message|time|New (when the unread badge shows). */
    private List<String> rows() {
        RecyclerView rv = list();
        List<String> rows = new ArrayList<>();
        // Relies on every row being laid out; a row off screen would give a null holder.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            rows.add(text(row, R.id.L_SC_NAME) + "|" + text(row, R.id.L_SC_MESSAGE) + "|" + text(row, R.id.L_SC_TIME) + "|"
                    + (row.findViewById(R.id.L_SC_NEW_MESSAGES).getVisibility() == View.VISIBLE ? "New" : ""));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Map<String, Object> message(String text) {
        return map("From", "00000", "Message", text, "Timestamp", SENT, "Type", "t");
    }

    private static Map<String, Object> chat(long created, String user, String chatting) {
        return map("Created", created, "UserId", user, "IsChatting", chatting);
    }

    /**
     * Alternating keys and values. Keys must be strings, values may be null, and an odd count
     * throws.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
