/*
 * Keeps three ad id strings in the private preferences file named "ads", each under its own key,
 * with one setter and one loader per id. Each setter opens its own editor and calls commit(),
 * which writes synchronously, so the value is stored before the call returns.
 */
package com.drarero.randomchat.sharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SpAds {
    SharedPreferences preferences;

    public SpAds(Context context) {
        preferences = context.getSharedPreferences("ads", context.MODE_PRIVATE);
    }

    public void setFacebookBanner1(String id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("a_b1", id);
        editor.commit();
    }

    public void setFacebookInterstitial1(String id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("a_i1", id);
        editor.commit();
    }

    public void setFacebookInterstitial2(String id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("a_i2", id);
        editor.commit();
    }

    public String loadFacebookBanner1() {
        // Each loader falls back to "*" when its key was never written, so a stored "*" reads the
        // same as an absent key.
        return preferences.getString("a_b1", "*");
    }

    public String loadFacebookInterstitial1() {
        return preferences.getString("a_i1", "*");
    }

    public String loadFacebookInterstitial2() {
        return preferences.getString("a_i2", "*");
    }
}
