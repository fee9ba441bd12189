/*
 * Persists a set of invitation fields (a name, several integer choices and a message), the last
 * invitation key and two ban values in the private preferences file "invite". Loaders and setters
 * pair up by key, and each setter commits its single key synchronously. Calling the field setters
 * one after another therefore costs one write each, and a process that stops between two of them
 * leaves old and new values mixed.
 */
package com.drarero.randomchat.sharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SpInvitation {
    SharedPreferences preferences;

    public SpInvitation(Context context) {
        // MODE_PRIVATE limits the file to this app's own user id.
        preferences = context.getSharedPreferences("invite", context.MODE_PRIVATE);
    }

    public String loadLastInvitationKey() {
        // Before any key is saved this returns the literal "default", not an empty string.
        return preferences.getString("last_invitation_key", "default");
    }

    public String loadName() {
        return preferences.getString("i_name", "");
    }

    public int loadStatus() {
        return preferences.getInt("i_status", 0);
    }

    public int loadZodiac() {
        return preferences.getInt("i_zodiac", 0);
    }

    public int loadPurpose() {
        return preferences.getInt("i_purpose", 0);
    }

    public int loadAvailable() {
        return preferences.getInt("i_available", 0);
    }

    public int loadAges() {
        return preferences.getInt("i_ages", 0);
    }

    public int loadLanguage() {
        // The language field alone defaults to 3; every other int field in this class defaults to
        // 0.
        return preferences.getInt("i_language", 3);
    }

    public int loadBackground() {
        return preferences.getInt("i_background", 0);
    }

    public String loadMessage() {
        return preferences.getString("i_message", "");
    }

    public long loadInviteTotalBans() {
        // Both ban values are longs that read as 0 until they are first written.
        return preferences.getLong("invite_total_bans", 0);
    }

    public long loadInviteUnBanTimestamp() {
        return preferences.getLong("invite_unban_timestamp", 0);
    }

    public void setLastInvitationKey(String key) {
        // Each setter follows the same steps: a new editor, one put, then commit(); commit()
        // returns whether the write succeeded, and that result is not passed back to the caller.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_invitation_key", key);
        editor.commit();
    }

    public void setName(String name) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("i_name", name);
        editor.commit();
    }

    public void setStatus(int status) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("i_status", status);
        editor.commit();
    }

    public void setZodiac(int zodiac) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("i_zodiac", zodiac);
        editor.commit();
    }

    public void setPurpose(int purpose) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("i_purpose", purpose);
        editor.commit();
    }

    public void setAvailable(int available) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("i_available", available);
        editor.commit();
    }

    public void setAges(int ages) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("i_ages", ages);
        editor.commit();
    }

    public void setLanguage(int language) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("i_language", language);
        editor.commit();
    }

    public void setBackground(int background) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("i_background", background);
        editor.commit();
    }

    public void setMessage(String message) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("i_message", message);
        editor.commit();
    }

    public void setInviteTotalBans(long timestamp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("invite_total_bans", timestamp);
        editor.commit();
    }

    public void setInviteUnBanTimestamp(long timestamp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("invite_unban_timestamp", timestamp);
        editor.commit();
    }
}
