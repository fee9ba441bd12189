package com.drarero.randomchat.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.activities.Home;
import com.drarero.randomchat.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;

/** The Groups tab's list and its new-group button. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Characters 5 to 9 ("BOBBY") are what a message's From field holds for Bob.
     */
    private static final String BOB = "bob00BOBBYbob00bob00bob00bob";
    private static final long HOUR = 3600000L;
    private Activity home;
    private String me;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        home = signInAnonymously("Ann1e");
        me = UserInfo.userId;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** A group that Bob created with the user in it, written as CreateGroup writes it. */
    private void groupOfBob(String group, String name, long created) {
        write("Groups/" + group + "/GroupMetaData", map("Created", created, "GroupName", name));
        write("Groups/" + group + "/Participants", map(BOB, map("Status", "a"), me, map("Status", "p")));
        write("Users/" + BOB + "/Groups/" + group, map("Created", created, "InGroup", "Y"));
        write("Users/" + me + "/Groups/" + group, map("Created", created, "InGroup", "Y"));
    }

    /**
     * Looks only at laid-out children and returns null when no row shows the name.
     */
    private View row(String name) {
        RecyclerView list = home.findViewById(R.id.F_G_RV);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.L_SC_NAME)).getText().toString().equals(name))
                return list.getChildAt(i);
        return null;
    }

    private String message(String name) {
        return ((TextView) row(name).findViewById(R.id.L_SC_MESSAGE)).getText().toString();
    }

    @Test
    public void rowsShowTheLastMessageRemovalOrExpiryAndGoWhenTheGroupIsLeft() throws Exception {
        long now = System.currentTimeMillis();
        // The message and the group MetaData go in before the group, so the row finds them when it
        // appears.
        write("Groups/-hikersAAAAAAAA/Messages/-m1", map("From", BOB.substring(5, 10), "Message", "see you", "Timestamp", now, "Type", "t"));
        write("Groups/-hikersAAAAAAAA/MetaData", map("LastMessage", "-m1", "HasMessages", "Y"));
        groupOfBob("-hikersAAAAAAAA", "Hikers", now);
        // Created 7 hours ago, so the row reads "Group expired".
        groupOfBob("-oldAAAAAAAAAAA", "Old", now - 7 * HOUR);
        groupOfBob("-goneAAAAAAAAAA", "Gone", now);
        // The group stays, but without InGroup the row reads "Removed you".
        write("Users/" + me + "/Groups/-goneAAAAAAAAAA/InGroup", null);
        groupOfBob("-quietAAAAAAAAA", "Quiet", now);

        assertEquals("see you", message("Hikers"));
        assertTrue(row("Hikers").findViewById(R.id.L_SC_NEW_MESSAGES).isShown());
        assertEquals("Group expired", message("Old"));
        assertEquals("Removed you", message("Gone"));
        assertEquals("Connected", message("Quiet"));
        // The expired and removed groups still count: 4.
        assertEquals(4, UserInfo.groups);

        // Dropping the user's group entry removes the row and lowers the count to 3.
        write("Users/" + me + "/Groups/-hikersAAAAAAAA", null);
        assertNull(row("Hikers"));
        assertEquals(3, UserInfo.groups);
    }

    @Test
    public void aRecreatedHomeStillListsNewGroups() throws Exception {
        // After recreate, the new Home instance must still receive groups added later.
        home = Robolectric.buildActivity(Home.class).setup().recreate().get();
        idle();
        groupOfBob("-newAAAAAAAAAAAA", "New", System.currentTimeMillis());
        assertEquals("Connected", message("New"));
    }

    @Test
    public void newGroupButtonRefusesASixthGroup() throws Exception {
        // Five groups reach the limit, so the button starts nothing and only shows a toast.
        for (int i = 0; i < 5; i++) groupOfBob("-group" + i + "AAAAAAAA", "G" + i, System.currentTimeMillis());
        click(home, R.id.F_G_CNG);
        assertNull(nextStarted());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You can have only 5 groups."));
    }
}
