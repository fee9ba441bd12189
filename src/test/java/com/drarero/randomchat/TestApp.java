package com.drarero.randomchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarero.randomchat.activities.SplashScreen;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the database's starting data, the main looper, screens and their texts. */
public final class TestApp {

    private TestApp() {}

    /** Puts the database back to the data it starts from. */
    public static void resetDatabase() throws Exception {
        InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-database.json");
        FirebaseDatabase.getInstance().getReference().setValue(map(new JSONObject(new Scanner(in).useDelimiter("\\A").next())));
        idle();
    }

    private static Map<String, Object> map(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? map((JSONObject) value) : value instanceof Integer ? (Object) ((Integer) value).longValue() : value);
        }
        return map;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads a value of the database as the app gets it. */
    public static Object read(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {}
        });
        idle();
        return value[0];
    }

    /** Writes a value as another client of the database would. */
    public static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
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
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName()))
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
        return launch(screen, intent);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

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
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    /** A fresh install signs in anonymously through the splash screen; gives the Home screen it opens. */
    public static Activity signInAnonymously(String name) throws Exception {
        SplashScreen splash = launch(SplashScreen.class);
        click(splash, R.id.A_SS_ACCEPT_TERMS_BUTTON);
        type(splash, R.id.A_SS_USER_NAME, name);
        click(splash, R.id.A_SS_ANONYMOUS_SIGN_IN_BUTTON);
        return follow(com.drarero.randomchat.activities.Home.class);
    }
}
