/*
 * Eight static lists describing groups, shared for the life of the process. Timestamp and created
 * values are Long, while ids, names, message fields and flags are strings, and nothing here keeps
 * the lists the same length.
 */
package com.drarero.randomchat.temp;

import java.util.ArrayList;

public class GroupsList {
    public static ArrayList<String> GroupIdList = new ArrayList<>();
    public static ArrayList<String> GroupNameList = new ArrayList<>();
    public static ArrayList<Long> TimestampList = new ArrayList<>();
    public static ArrayList<Long> CreatedList = new ArrayList<>();
    public static ArrayList<String> NewMessageIndicatorList = new ArrayList<>();
    public static ArrayList<String> TypeList = new ArrayList<>();
    public static ArrayList<String> MessageList = new ArrayList<>();
    public static ArrayList<String> InGroupList = new ArrayList<>();
}
