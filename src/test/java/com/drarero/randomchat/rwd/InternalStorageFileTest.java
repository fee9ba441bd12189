package com.drarero.randomchat.rwd;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InternalStorageFileTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final InternalStorageFile file = new InternalStorageFile();

    @Test
    public void readGivesEachLineEndedOrTheSentinelWhenTheFileCantBeRead() {
        // A file that cannot be read gives this sentinel string, not null or an exception.
        assertEquals("---------exception---------", file.readFromFile("Chats_1_Name.txt", context));
        file.writeInFile("Chats_1_Name.txt", context, "old");
        // A write replaces earlier content. On reading, every line ends with "\n", the last one
        // too.
        file.writeInFile("Chats_1_Name.txt", context, "Ann\nBob");
        assertEquals("Ann\nBob\n", file.readFromFile("Chats_1_Name.txt", context));
        file.deleteThisFile("Chats_1_Name.txt", context);
        assertEquals("---------exception---------", file.readFromFile("Chats_1_Name.txt", context));
    }

    @Test
    public void recordsThatMayHoldLineBreaksComeBackWhole() {
        // true keeps a record with line breaks whole for readFileByLineBreaks; false stores one
        // record per line for readFileByLines.
        file.appendInFile("ChatsHistory_1_MessageList.txt", context, "hi\nthere", true);
        file.appendInFile("ChatsHistory_1_MessageList.txt", context, "bye", true);
        file.appendInFile("ChatsHistory_1_TypeList.txt", context, "t", false);
        file.appendInFile("ChatsHistory_1_TypeList.txt", context, "i", false);
        assertEquals(Arrays.asList("hi\nthere", "bye"), file.readFileByLineBreaks("ChatsHistory_1_MessageList.txt", context));
        assertEquals(Arrays.asList("t", "i"), file.readFileByLines("ChatsHistory_1_TypeList.txt", context));
    }
}
