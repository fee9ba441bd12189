/*
 * Twelve static string lists holding invitation entries. Every field is kept as a String,
 * including the timestamp and the choices that SpInvitation stores as int, so any numeric use
 * needs parsing. The lists stay filled for the life of the process and are aligned only if callers
 * add to all twelve together.
 */
package com.drarero.randomchat.temp;

import java.util.ArrayList;

public class InvitationsList {
    public static ArrayList<String> InvitationKeyList = new ArrayList<>();
    public static ArrayList<String> InvitationTimestampList = new ArrayList<>();
    public static ArrayList<String> InvitationUserIdList = new ArrayList<>();
    public static ArrayList<String> InvitationMessageList = new ArrayList<>();
    public static ArrayList<String> InvitationNameList = new ArrayList<>();
    public static ArrayList<String> InvitationStatusList = new ArrayList<>();
    public static ArrayList<String> InvitationZodiacList = new ArrayList<>();
    public static ArrayList<String> InvitationPurposeList = new ArrayList<>();
    public static ArrayList<String> InvitationAvailableList = new ArrayList<>();
    public static ArrayList<String> InvitationAgesList = new ArrayList<>();
    public static ArrayList<String> InvitationLanguageList = new ArrayList<>();
    public static ArrayList<String> InvitationBackgroundList = new ArrayList<>();
}
