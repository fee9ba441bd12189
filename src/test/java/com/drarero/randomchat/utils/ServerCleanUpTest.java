package com.drarero.randomchat.utils;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeSet;

import static com.drarero.randomchat.TestApp.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ServerCleanUpTest {
    private static final long MINUTE = 60 * 1000L;
    private static final String LAST_CLEAN_UP = "Apps/RandomChat/ServerCleanUp/MetaData/LastCleanUp";
    private long now;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        now = System.currentTimeMillis();
        // For each kind, one made a minute within its lifetime and one a minute past it.
        write("People/Global/fresh/Created", now - 1 * MINUTE);
        write("People/Global/stale/Created", now - 3 * MINUTE);
        write("Chats/fresh/MetaData/Created", now - 719 * MINUTE);
        write("Chats/stale/MetaData/Created", now - 721 * MINUTE);
        // A chat without MetaData/Created is removed as well.
        write("Chats/bare/Messages/m1/Message", "hi");
        write("Groups/fresh/GroupMetaData/Created", now - 359 * MINUTE);
        write("Groups/stale/GroupMetaData/Created", now - 361 * MINUTE);
        write("Invitation/Global/fresh/Timestamp", now - 119 * MINUTE);
        write("Invitation/Global/stale/Timestamp", now - 121 * MINUTE);
    }

    private static TreeSet<String> keys(String path) {
        Object node = read(path);
        // A missing node gives an empty set, and TreeSet sorts the keys for the string comparison.
        return node == null ? new TreeSet<>() : new TreeSet<>(((Map<String, ?>) node).keySet());
    }

    @Test
    public void homeStartRemovesStaleDataWhenTheIntervalHasPassed() throws Exception {
        // 31 minutes ago is past the 30-minute interval, so the start of Home cleans up.
        write(LAST_CLEAN_UP, now - 31 * MINUTE);
        signInAnonymously("Ann");
        assertEquals("[fresh]", keys("People/Global").toString());
        assertEquals("[fresh]", keys("Chats").toString());
        assertEquals("[fresh]", keys("Groups").toString());
        assertEquals("[fresh]", keys("Invitation/Global").toString());
        // The clean-up stamps its own run time.
        assertTrue((Long) read(LAST_CLEAN_UP) >= now);
    }

    @Test
    public void nothingIsRemovedBeforeTheIntervalHasPassed() throws Exception {
        // 29 minutes is inside the interval, so nothing is removed and the stamp stays unchanged.
        write(LAST_CLEAN_UP, now - 29 * MINUTE);
        signInAnonymously("Ann");
        assertEquals("[bare, fresh, stale]", keys("Chats").toString());
        assertEquals("[fresh, stale]", keys("People/Global").toString());
        assertEquals("[fresh, stale]", keys("Groups").toString());
        assertEquals("[fresh, stale]", keys("Invitation/Global").toString());
        assertEquals(now - 29 * MINUTE, read(LAST_CLEAN_UP));
    }
}
