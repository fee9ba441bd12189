/*
 * Five static lists about friends, kept for the life of the process. Timestamps are Long and the
 * rest are strings, and positions line up only if callers fill each list together.
 */
package com.drarero.randomchat.temp;

import java.util.ArrayList;

public class FriendsList {
    public static ArrayList<String> ChatIdList = new ArrayList<>();
    public static ArrayList<String> UserIdList = new ArrayList<>();
    public static ArrayList<Long> TimestampList = new ArrayList<>();
    public static ArrayList<String> IsChattingList = new ArrayList<>();
    public static ArrayList<String> IsFriendList = new ArrayList<>();
}
