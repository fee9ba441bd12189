/*
 * Caches a persisted show-invite-message setting in a static field: get loads it from SpSettings,
 * set saves it and updates the cache.
 */
package com.drarero.randomchat.utils;

import android.content.Context;

import com.drarero.randomchat.sharedPrefs.SpSettings;

public class SettingsUtils
{
    private static SpSettings spSettings;
    /**
     * Stays false, Java's default, until one of the two methods runs.
     */
    public static boolean show_invite_message;

    public static void getShowInviteMessageFlag(Context context)
    {
        spSettings = new SpSettings(context);
        show_invite_message = spSettings.loadShowInviteMessage();
    }

    public static void setShowInviteMessageFlag(boolean val, Context context)
    {
        spSettings = new SpSettings(context);
        spSettings.setShowInviteMessage(val);
        show_invite_message = val;
    }
}
