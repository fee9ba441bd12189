/*
 * A single static list of selected user id strings, shared process-wide.
 */
package com.drarero.randomchat.temp;

import java.util.ArrayList;

public class SelectedPeopleList {
    public static ArrayList<String> UserIdList = new ArrayList<>();
}
