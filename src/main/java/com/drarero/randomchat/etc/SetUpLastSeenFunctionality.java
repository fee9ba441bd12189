/*
 * Saves the user's last-seen time in Firebase when the user leaves the app or the device goes idle
 * or down. watchOnHome creates a HomeWatcher, stores it in AppInfo, gives it a listener and starts
 * it. On home, recents, screen off, shutdown and reboot, the listener stops experience mining for
 * AppInfo.home_context when that context is set. Then, if a user id is set, it writes the server
 * timestamp to Users/<id>/LastSeen and unregisters the watcher. A long home press only
 * unregisters, with no write.
 */
package com.drarero.randomchat.etc;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.drarero.randomchat.interfaces.OnHomePressedListener;
import com.drarero.randomchat.user.UserInfo;
import com.drarero.randomchat.utils.AppInfo;
import com.drarero.randomchat.utils.ExperienceUtils;

public class SetUpLastSeenFunctionality {
    /**
     * Root reference created once when the class loads and reused for every write.
     */
    private static DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();

    public static void watchOnHome(Context context) {

        AppInfo.mHomeWatcher = new HomeWatcher(context);
        AppInfo.mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (AppInfo.home_context!=null){
                    ExperienceUtils.stopMiningExperience(AppInfo.home_context);
                }
                // With an empty user id nothing is written and the watcher stays registered, so a
                // later event can still record the time.
                if (!UserInfo.userId.equals("")){
                    // ServerValue.TIMESTAMP is filled in by the Firebase server with its own epoch
                    // milliseconds, so the device clock does not affect the stored value.
                    root_ref.child("Users").child(UserInfo.userId).child("LastSeen").setValue(ServerValue.TIMESTAMP);
                    // stopWatch comes before nulling the static receiver because stopWatch checks
                    // that field. Nulling it first would skip unregistering.
                    AppInfo.mHomeWatcher.stopWatch();
                    HomeWatcher.mReceiver = null;
                }
            }

            @Override
            public void onHomeLongPressed() {
                // This path stops neither experience mining nor anything else; it skips the
                // timestamp write and the user id check, and only detaches the watcher.
                AppInfo.mHomeWatcher.stopWatch();
                HomeWatcher.mReceiver = null;
            }

            @Override
            public void onShutdown() {
                if (AppInfo.home_context!=null){
                    ExperienceUtils.stopMiningExperience(AppInfo.home_context);
                }
                if (!UserInfo.userId.equals("")){
                    root_ref.child("Users").child(UserInfo.userId).child("LastSeen").setValue(ServerValue.TIMESTAMP);
                    AppInfo.mHomeWatcher.stopWatch();
                    HomeWatcher.mReceiver = null;
                }
            }

            @Override
            public void onReboot() {
                if (AppInfo.home_context!=null){
                    ExperienceUtils.stopMiningExperience(AppInfo.home_context);
                }
                if (!UserInfo.userId.equals("")){
                    root_ref.child("Users").child(UserInfo.userId).child("LastSeen").setValue(ServerValue.TIMESTAMP);
                    AppInfo.mHomeWatcher.stopWatch();
                    HomeWatcher.mReceiver = null;
                }
            }

            @Override
            public void onPowerPressed() {
                if (AppInfo.home_context!=null){
                    ExperienceUtils.stopMiningExperience(AppInfo.home_context);
                }

                if (!UserInfo.userId.equals("")){
                    root_ref.child("Users").child(UserInfo.userId).child("LastSeen").setValue(ServerValue.TIMESTAMP);
                    AppInfo.mHomeWatcher.stopWatch();
                    HomeWatcher.mReceiver = null;
                }
            }

            @Override
            public void onRecentButtonPressed() {
                if (AppInfo.home_context!=null){
                    ExperienceUtils.stopMiningExperience(AppInfo.home_context);
                }
                if (!UserInfo.userId.equals("")){
                    root_ref.child("Users").child(UserInfo.userId).child("LastSeen").setValue(ServerValue.TIMESTAMP);
                    AppInfo.mHomeWatcher.stopWatch();
                    HomeWatcher.mReceiver = null;
                }
            }
        });
        // Registers the receiver made by setOnHomePressedListener above; without that earlier
        // call, startWatch would find no receiver and do nothing.
        AppInfo.mHomeWatcher.startWatch();
    }
}
