/*
 * Eleven static per-chat lists (ids, names, timestamps, message fields and string flags) that stay
 * filled for the life of the process unless cleared. Timestamp and created values are Long while
 * every other list holds strings. The lists are separate objects, so code that indexes them in
 * parallel has to append to and clear every one together to keep positions aligned.
 */
package com.drarero.randomchat.temp;

import java.util.ArrayList;

public class ChatsList {
    public static ArrayList<String> ChatIdList = new ArrayList<>();
    public static ArrayList<String> UserIdList = new ArrayList<>();
    public static ArrayList<String> NameList = new ArrayList<>();
    public static ArrayList<Long> TimestampList = new ArrayList<>();
    public static ArrayList<Long> CreatedList = new ArrayList<>();
    public static ArrayList<String> NewMessageIndicatorList = new ArrayList<>();
    public static ArrayList<String> TypeList = new ArrayList<>();
    public static ArrayList<String> MessageList = new ArrayList<>();
    public static ArrayList<String> InvitedList = new ArrayList<>();
    public static ArrayList<String> IsChattingList = new ArrayList<>();
    public static ArrayList<String> ProfilePicSetList = new ArrayList<>();
}
