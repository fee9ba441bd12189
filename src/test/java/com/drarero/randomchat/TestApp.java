package com.drarero.randomchat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarero.randomchat.activities.SplashScreen;
import com.drarero.randomchat.temp.*;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.InvitationUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the database's starting data, the main looper, screens and their texts. */
public final class TestApp {

    private TestApp() {}

    /** A new install: nobody signed in, the database's starting data and a new process of the app. */
    public static void freshInstall() throws Exception {
        FirebaseAuth.getInstance().signOut();
        resetDatabase();
        newProcess();
    }

    /**
     * The app's statics as a new process of it has them: empty lists, no listeners, nothing checked yet, no Picasso (the
     * old process's threads end, so that they deliver nothing late), its content providers made.
     */
    public static void newProcess() throws Exception {
        // Ends the Picasso threads left from the previous process, so they deliver nothing into
        // the next test.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof HandlerThread && thread.getName().startsWith("Picasso")) ((HandlerThread) thread).quit();
        // With the singleton cleared, the next Picasso.get() builds a new instance.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        Start.createProviders();
        AppInfo.removeListenerForChats();
        AppInfo.removeListenerForFriend();
        AppInfo.removeListenerForGroups();
        DatabaseReference global = FirebaseDatabase.getInstance().getReference().child("Invitation").child("Global");
        // Removed through a limitToLast(10) query of Global, since a listener comes off only a
        // query with the same parameters.
        if (InvitationUtils.add_invitation_child_listener != null) global.limitToLast(10).removeEventListener(InvitationUtils.add_invitation_child_listener);
        if (InvitationUtils.remove_invitation_child_listener != null) global.removeEventListener(InvitationUtils.remove_invitation_child_listener);
        for (Class<?> list : new Class<?>[]{AllPeopleList.class, ChatMessagesHistoryList.class, ChatsList.class, FriendsList.class, GroupMembersList.class,
                GroupsList.class, InvitationsList.class, MessagesList.class, MessagesSentList.class, SelectedPeopleList.class})
            for (Field f : list.getFields()) if (List.class.isAssignableFrom(f.getType())) ((List<?>) f.get(null)).clear();
        AppInfo.chats_set = AppInfo.groups_set = 0;
        AppInfo.chats_loaded_from_memory = AppInfo.friends_loaded_from_memory = AppInfo.groups_loaded_from_memory = 0;
        UserInfo.chats = UserInfo.friends = UserInfo.groups = 0;
        InvitationUtils.i_name = InvitationUtils.i_message = "";
        InvitationUtils.i_status = InvitationUtils.i_zodiac = InvitationUtils.i_purpose = InvitationUtils.i_available = InvitationUtils.i_ages = 0;
        // A new process starts with language 3, not 0.
        InvitationUtils.i_language = 3;
        InvitationUtils.invitation_ban_checked = InvitationUtils.invite_layout_set = false;
        InvitationUtils.invite_permanent_banned = InvitationUtils.invite_temp_banned = false;
        InvitationUtils.invitation_adapter_set = InvitationUtils.flag_reached_end = false;
        InvitationUtils.previous_invitation_added_timestamp = 0;
    }

    /** Puts the database back to the data it starts from. */
    public static void resetDatabase() throws Exception {
        InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-database.json");
        // The "\\A" delimiter makes the whole stream a single token.
        FirebaseDatabase.getInstance().getReference().setValue(map(new JSONObject(new Scanner(in).useDelimiter("\\A").next())));
        idle();
    }

    private static Map<String, Object> map(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // JSON ints become Long, the type the database gives back for whole numbers, so values
            // read back compare equal. Arrays and other values pass through unchanged.
            map.put(key, value instanceof JSONObject ? map((JSONObject) value) : value instanceof Integer ? (Object) ((Integer) value).longValue() : value);
        }
        return map;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads a value of the database as the app gets it. */
    public static Object read(String path) {
        // A one-slot array lets the anonymous listener hand back the value.
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {}
        });
        // If the listener has not run by the end of idle(), this returns null.
        idle();
        return value[0];
    }

    /** Writes a value as another client of the database would. */
    public static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    /** The download URL that Storage gives for the path, with the token that it holds for the file there. */
    public static String storageUrl(String path) {
        Task<Uri> url = FirebaseStorage.getInstance().getReference().child(path).getDownloadUrl();
        idle();
        // getResult throws unless the task has completed successfully.
        return url.getResult().toString();
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The next screen that the app started, waiting a while for one started by a thread of the app. */
    public static Intent nextStarted() throws InterruptedException {
        // Up to 100 tries 20 ms apart, about 2 seconds in all, then null.
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(20);
            idle();
        }
        return null;
    }

    /** Opens the next screen that the app started, which must be the one given. */
    public static <T extends Activity> T follow(Class<T> screen) throws InterruptedException {
        Intent intent = nextStarted();
        // A null intent also fails, with "got null" in the message.
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName()))
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
        return launch(screen, intent);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Does not idle; a later click or idle runs anything the text change posted.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts that the screen shows, one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        // Unlike Start.print, an empty text still adds an empty line, so positions stay fixed.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    /** A fresh install signs in anonymously through the splash screen; gives the Home screen it opens. */
    public static Activity signInAnonymously(String name) throws Exception {
        // The terms are accepted before the name is typed and the anonymous sign-in button is
        // pressed.
        SplashScreen splash = launch(SplashScreen.class);
        click(splash, R.id.A_SS_ACCEPT_TERMS_BUTTON);
        type(splash, R.id.A_SS_USER_NAME, name);
        click(splash, R.id.A_SS_ANONYMOUS_SIGN_IN_BUTTON);
        return follow(com.drarero.randomchat.activities.Home.class);
    }
}
