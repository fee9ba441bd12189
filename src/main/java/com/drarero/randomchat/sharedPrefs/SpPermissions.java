/*
 * Persists a single integer audio count in the private "permissions" preferences file; it reads as
 * 0 until setAudioCount has committed a value, and each set writes synchronously.
 */
package com.drarero.randomchat.sharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SpPermissions {
    SharedPreferences preferences;

    public SpPermissions(Context context) {
        preferences = context.getSharedPreferences("permissions", context.MODE_PRIVATE);
    }

    public void setAudioCount(int audioCount) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("audio_count", audioCount);
        editor.commit();
    }

    public int loadAudioCount() {
        return preferences.getInt("audio_count", 0);
    }
}
