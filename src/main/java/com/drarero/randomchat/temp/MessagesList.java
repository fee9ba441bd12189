/*
 * Six static string lists for messages. Timestamps and voice lengths are strings too, so numeric
 * use needs parsing, and the lists stay filled until a caller clears them.
 */
package com.drarero.randomchat.temp;

import java.util.ArrayList;

public class MessagesList {
    public static ArrayList<String> KeyList = new ArrayList<>();
    public static ArrayList<String> FromList = new ArrayList<>();
    public static ArrayList<String> TimestampList = new ArrayList<>();
    public static ArrayList<String> MessageList = new ArrayList<>();
    public static ArrayList<String> TypeList = new ArrayList<>();
    public static ArrayList<String> VoiceMessageLengthList = new ArrayList<>();
}
