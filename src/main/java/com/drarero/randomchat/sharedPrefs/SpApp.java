/*
 * Stores app-level counters, timestamps and numeric settings in the private preferences file
 * "app", one key per value. Each setter opens its own editor and calls commit(), which writes
 * synchronously on the calling thread, so setting several values in a row costs one disk write
 * each. Each loader supplies its own default for a key never written, and these defaults differ,
 * so some values read as 1, 2, 10 or -1 rather than 0 before they are first set.
 */
package com.drarero.randomchat.sharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SpApp {
    /**
     * Handle to the "app" file, assigned once in the constructor and used by every accessor.
     */
    SharedPreferences preferences;

    public SpApp(Context context) {
        preferences = context.getSharedPreferences("app", context.MODE_PRIVATE);
    }

    public void setLastActive(long timestamp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_active", timestamp);
        editor.commit();
    }

    public void setAdTimer(int adTimer) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ad_t", adTimer);
        editor.commit();
    }

    public void setAppEnterCount(long count) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("app_enter_count", count);
        editor.commit();
    }

    public void setMdVersion(int version) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("md_version", version);
        editor.commit();
    }

    public void setContactSupportToken(String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("contact_support_token", token);
        editor.commit();
    }

    public void setMatchingAlgo(int num) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("mat_al", num);
        editor.commit();
    }

    public void setMaxEverything(int num) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("max_everything", num);
        editor.commit();
    }

    public void setVersionCode(int num) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("version_code", num);
        editor.commit();
    }

    public void setLastRated(long timestamp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_rated", timestamp);
        editor.commit();
    }

    public long loadLastActive() {
        return preferences.getLong("last_active", 0);
    }

    public int loadAdTimer() {
        return preferences.getInt("ad_t", 0);
    }

    public long loadAppEnterCount() {
        // An unset count reads as 1, not 0, so a caller that adds one to an unset count stores 2.
        return preferences.getLong("app_enter_count", 1);
    }

    public int loadMdVersion() {
        return preferences.getInt("md_version", 0);
    }

    public String loadContactSupportToken() {
        // Returns an empty string until a token has been stored.
        return preferences.getString("contact_support_token", "");
    }

    public int loadMatchingAlgo() {
        return preferences.getInt("mat_al", 2);
    }

    public int loadMaxEverything() {
        return preferences.getInt("max_everything", 10);
    }

    public int loadVersionCode() {
        // Returns -1 until setVersionCode has run, which lets a caller tell an unset value from
        // any non-negative code it stored.
        return preferences.getInt("version_code", -1);
    }

    public long loadLastRated() {
        return preferences.getLong("last_rated", 0);
    }
}
