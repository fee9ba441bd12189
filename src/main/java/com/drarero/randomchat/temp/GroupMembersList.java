/*
 * Static lists of group member ids, short ids, statuses, names and Integer colors, shared
 * process-wide until a caller clears them.
 */
package com.drarero.randomchat.temp;

import java.util.ArrayList;

public class GroupMembersList {
    public static ArrayList<String> UserIdList = new ArrayList<>();
    public static ArrayList<String> ShortUserIdList = new ArrayList<>();
    public static ArrayList<String> StatusList = new ArrayList<>();
    public static ArrayList<String> NameList = new ArrayList<>();
    public static ArrayList<Integer> ColorList = new ArrayList<>();
}
