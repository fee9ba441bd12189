/*
 * Persists a user profile (name, gender, id, picture URL, about text, a doj timestamp and two
 * experience numbers) in the private "user" preferences file. Each setter commits its one key
 * synchronously on the calling thread. Every string field reads as an empty string until written,
 * and putString with null removes the key, so a missing value comes back as "" rather than null.
 */
package com.drarero.randomchat.sharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUser {
    SharedPreferences preferences;

    public SpUser(Context context) {
        preferences = context.getSharedPreferences("user", context.MODE_PRIVATE);
    }

    public void setName(String name) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("name", name);
        editor.commit();
    }

    public void setGender(String gender) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("gender", gender);
        editor.commit();
    }

    public void setUserId(String id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userId", id);
        editor.commit();
    }

    public void setPpUrl(String url) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("profile_pic_url", url);
        editor.commit();
    }

    public void setAbout(String text) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("about", text);
        editor.commit();
    }

    public void setDoj(long timestamp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("doj", timestamp);
        editor.commit();
    }

    public void setGatheredXp(int xp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("gathered_experience", xp);
        editor.commit();
    }

    public void setXp(int xp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("experience", xp);
        editor.commit();
    }

    public String loadName() {
        return preferences.getString("name", "");
    }

    public String loadGender() {
        return preferences.getString("gender", "");
    }

    public String loadUserId() {
        return preferences.getString("userId", "");
    }

    public String loadPpUrl() {
        return preferences.getString("profile_pic_url", "");
    }

    public String loadAbout() {
        return preferences.getString("about", "");
    }

    public long loadDoj() {
        // Returns 0 when no doj was stored.
        return preferences.getLong("doj", 0);
    }

    public int loadGatheredXp() {
        return preferences.getInt("gathered_experience", 0);
    }

    public int loadXp() {
        // Experience reads as 50 when unset, while gathered experience reads as 0; the two keys
        // are independent, and nothing here keeps them in step.
        return preferences.getInt("experience", 50);
    }
}
