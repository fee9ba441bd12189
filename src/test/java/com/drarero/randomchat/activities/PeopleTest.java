package com.drarero.randomchat.activities;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.drarero.randomchat.R;
import com.drarero.randomchat.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;

/** Creating a group: the Groups tab's button, People's picker, CreateGroup. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /**
     * The People list shows these users as "BOBBY" and "CARLY", which the texts assertion relies
     * on.
     */
    private static final String BOB = "bob00BOBBYbob00bob00bob00bob";
    private static final String CARL = "carl0CARLYcarl0carl0carl0car";
    private Activity home;
    private String me;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        home = signInAnonymously("Ann1e");
        me = UserInfo.userId;
    }

    /**
     * Keys sit at even positions with their value right after; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Bob, a chat partner, and the given friends, as Meet new people and Messaging write them. */
    private void chatPartnerAndFriends(String... friends) {
        // Bob's chat has Created 9000 and friends get 8000, 7000, ... in argument order, which
        // keeps the rows in the order the tests pick by index. Each friend's ChatId is "chat" plus
        // the first ten characters of the uid, e.g. "chatcarl0CARLY".
        write("Users/" + me + "/Chats/chatBob0000000", map("Created", 9000L, "UserId", BOB, "IsChatting", "Y"));
        for (int i = 0; i < friends.length; i++)
            write("Users/" + me + "/Friends/" + friends[i], map("ChatId", "chat" + friends[i].substring(0, 10), "Created", 1000L * (8 - i), "IsChatting", "Y", "IsFriend", "Y"));
    }

    private People openPeople() throws Exception {
        click(home, R.id.F_G_CNG);
        return follow(People.class);
    }

    private static void pick(People people, int row) {
        ((RecyclerView) people.findViewById(R.id.A_PE_ALL_PEOPLE_RV)).getChildAt(row).performClick();
        // Idles so the selection strip has updated before the next pick or assertion.
        idle();
    }

    private static RecyclerView strip(People people) {
        return people.findViewById(R.id.A_PE_SELECTED_PEOPLE_RV);
    }

    @Test
    public void groupsButtonCreatesANamedGroupWithThePickedPeople() throws Exception {
        chatPartnerAndFriends(CARL);
        People people = openPeople();
        assertEquals("New Group\nAdd participants\nBOBBY\nCARLY\nNext\n", texts(people));
        pick(people, 0);
        pick(people, 1);
        assertTrue(people.findViewById(R.id.A_PE_SELECTED_PEOPLE_LL).isShown());
        assertEquals(2, strip(people).getChildCount());
        click(people, R.id.A_PE_NEXT);

        CreateGroup create = follow(CreateGroup.class);
        type(create, R.id.A_CG_NAME, "Hikers");
        click(create, R.id.A_CG_CREATE);
        assertTrue(create.isFinishing());
        assertTrue(people.isFinishing());

        String group = ((Map<?, ?>) read("Users/" + me + "/Groups")).keySet().iterator().next().toString();
        assertEquals("Hikers", read("Groups/" + group + "/GroupMetaData/GroupName"));
        // The creator is stored with Status "a", every picked person with "p".
        assertEquals(map(me, map("Status", "a"), BOB, map("Status", "p"), CARL, map("Status", "p")), read("Groups/" + group + "/Participants"));
        for (String member : new String[]{me, BOB, CARL})
            assertEquals("Y", read("Users/" + member + "/Groups/" + group + "/InGroup"));
        // Home's Groups tab lists the new group once People and CreateGroup have finished.
        assertTrue(texts(home).contains("Hikers\n"));
    }

    @Test
    public void pickerStopsAtTheLimitAndNextStillGoesOn() throws Exception {
        chatPartnerAndFriends(CARL, "dave0DAVIDdave0dave0dave0dav", "eve00EVELYeve00eve00eve00eve", "fred0FREDDfred0fred0fred0fre");
        People people = openPeople();
        // Five candidates (Bob and four friends); the fifth pick is refused.
        for (int row = 0; row < 5; row++) pick(people, row);
        assertEquals(4, strip(people).getChildCount());
        assertEquals("You can only add 4 participants in a group", ShadowToast.getTextOfLatestToast());
        // Reaching the limit does not block moving on with four.
        click(people, R.id.A_PE_NEXT);
        follow(CreateGroup.class);
    }

    @Test
    public void aPersonIsPickedOnceATapOnTheStripUnpicksAndNextNeedsSomeone() throws Exception {
        chatPartnerAndFriends(CARL);
        People people = openPeople();
        pick(people, 0);
        // A second tap on the same row adds no duplicate.
        pick(people, 0);
        assertEquals(1, strip(people).getChildCount());
        // Tapping the picked person's image in the strip removes them, and the strip hides once
        // empty.
        strip(people).getChildAt(0).findViewById(R.id.L_PS_CIV).performClick();
        idle();
        assertFalse(people.findViewById(R.id.A_PE_SELECTED_PEOPLE_LL).isShown());
        click(people, R.id.A_PE_NEXT);
        assertEquals("Select at least one person to add.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void aGroupNeedsAName() throws Exception {
        chatPartnerAndFriends();
        People people = openPeople();
        pick(people, 0);
        click(people, R.id.A_PE_NEXT);
        CreateGroup create = follow(CreateGroup.class);
        // A name of spaces only counts as no name; nothing is written.
        type(create, R.id.A_CG_NAME, "  ");
        click(create, R.id.A_CG_CREATE);
        assertEquals("Enter a group name.", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertNull(read("Groups"));
        assertNull(read("Users/" + me + "/Groups"));
    }
}
