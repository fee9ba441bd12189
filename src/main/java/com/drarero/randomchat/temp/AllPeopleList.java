/*
 * Holds user id strings in one static list shared across the whole process.
 */
package com.drarero.randomchat.temp;

import java.util.ArrayList;

public class AllPeopleList {
    public static ArrayList<String> UserIdList = new ArrayList<>();
}
