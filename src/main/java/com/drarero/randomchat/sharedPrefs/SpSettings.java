/*
 * Stores two boolean flags in the private "settings" preferences file, each with a setter that
 * commits synchronously and a matching loader. Both flags read as false until first set, so
 * callers cannot distinguish an unset flag from one explicitly set to false.
 */
package com.drarero.randomchat.sharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SpSettings {
    SharedPreferences preferences;

    public SpSettings(Context context) {
        preferences = context.getSharedPreferences("settings", context.MODE_PRIVATE);
    }

    public void setShowInviteMessage(boolean status) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("s_show_invite_message", status);
        editor.commit();
    }

    public boolean loadShowInviteMessage() {
        return preferences.getBoolean("s_show_invite_message", false);
    }

    public void setNotificationTokenSet(boolean status) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("s_notification_token_set", status);
        editor.commit();
    }

    public boolean loadNotificationTokenSet() {
        return preferences.getBoolean("s_notification_token_set", false);
    }
}
