/*
 * Six static string lists for chat history entries, shared process-wide. Nothing here keeps their
 * sizes equal, so code that reads them by one index must fill and clear them together.
 */
package com.drarero.randomchat.temp;

import java.util.ArrayList;

public class ChatMessagesHistoryList {
    public static ArrayList<String> TempKeyList = new ArrayList<>();
    public static ArrayList<String> TempFromList = new ArrayList<>();
    public static ArrayList<String> TempTimestampList = new ArrayList<>();
    public static ArrayList<String> TempMessageList = new ArrayList<>();
    public static ArrayList<String> TempTypeList = new ArrayList<>();
    public static ArrayList<String> TempVoiceMessageLengthList = new ArrayList<>();
}
