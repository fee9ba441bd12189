/*
 * Holds ad network identifiers and ad timing values as mutable static fields that other code reads
 * and updates at runtime.
 */
package com.drarero.randomchat.utils;

public class AdsInfo
{
    // Facebook banner unit id
    public static String facebook_Banner_Id = "*";

    // Facebook interstitial id
    public static String facebook_Interstitial_Id = "*";
    public static String facebook_Interstitial_Id_2 = "*";
    public static int adTimer;
    public static long last_ad_displayed;
    public static String ironSource_AppId = "";
}
